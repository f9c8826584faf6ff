// Stand-in for the host map application's ActionBarView: the root view of a tool's action bar layout.
package com.galdetix.android.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ActionBarView extends LinearLayout {

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for the host map application's AbstractWidgetMapComponent: a map component that creates its map widgets on
// create and removes them on destroy.
package com.galdetix.android.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.galdetix.android.maps.MapView;

public abstract class AbstractWidgetMapComponent {

    public void onCreate(Context context, Intent intent, MapView view) {
        onCreateWidgets(context, intent, view);
    }

    public void onDestroy(Context context, MapView view) {
        onDestroyWidgets(context, view);
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    protected abstract void onCreateWidgets(Context context, Intent intent, MapView view);

    protected abstract void onDestroyWidgets(Context context, MapView view);
}

// Stand-in for the host map application's MapTextFormat: the typeface and font size of map text.
package com.galdetix.android.maps;

import android.graphics.Typeface;

public class MapTextFormat {

    private final Typeface typeface;
    private final int fontSize;

    public MapTextFormat(Typeface typeface, int fontSize) {
        this.typeface = typeface;
        this.fontSize = fontSize;
    }
}

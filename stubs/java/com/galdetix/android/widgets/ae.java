// Stand-in for the host map application's text widget (renamed ae): a text in a format and a colour.
package com.galdetix.android.widgets;

import android.graphics.Color;

import com.galdetix.android.maps.MapTextFormat;

public class ae extends s {

    private String text;
    private final MapTextFormat format;
    private int color = Color.WHITE;

    public ae(String text, MapTextFormat format) {
        this.text = text;
        this.format = format;
    }

    /** Text. */
    public void b(String text) {
        this.text = text;
    }

    /** Colour. */
    public void a(int color) {
        this.color = color;
    }
}

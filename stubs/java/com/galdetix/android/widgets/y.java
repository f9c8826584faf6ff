// Stand-in for the host map application's root layout widget (renamed y): one layout widget for each corner and edge
// of the map.
package com.galdetix.android.widgets;

public class y extends s {

    /** 0 top left, 1 top edge, 2 top right, 3 left edge, 4 right edge, 5 bottom left, 6 bottom right, 7 bottom edge. */
    private final q[] layouts = new q[8];

    public y() {
        for (int i = 0; i < layouts.length; i++) {
            layouts[i] = new q();
        }
    }

    /** The layout widget of a corner or an edge. */
    public q g(int position) {
        return layouts[position];
    }
}

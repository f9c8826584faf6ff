// Stand-in for the host map application's linear layout widget (renamed q): child widgets in a row or a column.
package com.galdetix.android.widgets;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class q extends s {

    private final List<s> children = new CopyOnWriteArrayList<>();
    private int orientation;

    /** Orientation: 0 horizontal, 1 vertical. */
    public void g(int orientation) {
        this.orientation = orientation;
    }

    /** Adds a child widget. */
    public void a(s child) {
        children.add(child);
    }

    public List<s> getChildren() {
        return children;
    }

    /** Removes a child widget. */
    public void b(s child) {
        children.remove(child);
    }
}

// Stand-in for the host map application's map widget base class (renamed s): name, visibility, margins, padding, and the
// press and unpress listeners the host's touch handling calls.
package com.galdetix.android.widgets;

import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class s {

    /** Press listener. */
    public interface e {
        void onMapWidgetPress(s widget, MotionEvent event);
    }

    /** Unpress (release) listener. */
    public interface f {
        void onMapWidgetUnpress(s widget, MotionEvent event);
    }

    private final List<e> pressListeners = new CopyOnWriteArrayList<>();
    private final List<f> unpressListeners = new CopyOnWriteArrayList<>();
    private String name;
    private boolean visible = true;
    private final float[] margins = new float[4];
    private final float[] padding = new float[4];

    /** Name. */
    public void e(String name) {
        this.name = name;
    }

    /** Visibility. */
    public void a_(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Margins: left, top, right, bottom. */
    public void a(float left, float top, float right, float bottom) {
        margins[0] = left;
        margins[1] = top;
        margins[2] = right;
        margins[3] = bottom;
    }

    /** Padding: left, top, right, bottom. */
    public void b(float left, float top, float right, float bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void a(e listener) {
        pressListeners.add(listener);
    }

    public void a(f listener) {
        unpressListeners.add(listener);
    }

    public void onPress(MotionEvent event) {
        for (e listener : pressListeners) {
            listener.onMapWidgetPress(this, event);
        }
    }

    public void onUnpress(MotionEvent event) {
        for (f listener : unpressListeners) {
            listener.onMapWidgetUnpress(this, event);
        }
    }
}

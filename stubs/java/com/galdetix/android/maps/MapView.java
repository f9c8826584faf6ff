// Stand-in for the host map application's MapView: the map's View, the content of the host activity, with the
// component extras the host publishes (the root layout widget).
package com.galdetix.android.maps;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.FrameLayout;

import com.galdetix.android.widgets.y;

import java.util.HashMap;
import java.util.Map;

public class MapView extends FrameLayout {

    private static MapView mapView;

    private final Map<String, Object> componentExtras = new HashMap<>();

    public MapView(Activity activity) {
        super(activity);
        componentExtras.put("rootLayoutWidget", new y());
        activity.setContentView(this);
        mapView = this;
    }

    public static MapView getMapView() {
        return mapView;
    }

    public Object getComponentExtra(String key) {
        return componentExtras.get(key);
    }

    public static MapTextFormat getTextFormat(Typeface typeface, int fontSize) {
        return new MapTextFormat(typeface, fontSize);
    }
}

package atakplugin.wave;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.wave.WaveMapComponent;
import com.galdetix.android.wave.widget.WaveIntercomMapWidgetComponent;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;

import java.util.List;

/**
 * The plug-in's shared objects. The plug-in's lifecycle sets {@link #context} before it starts WaveMapComponent;
 * WaveMapComponent.onCreate sets mapView, mapComponent and widgetComponent, and building the graph
 * ({@link PluginComponentImpl.Builder#build}) sets the component, under each of its names.
 */
public final class PluginContext {

    /** The plug-in's own Context: its resources and layouts. */
    public static Context context;
    public static MapView mapView;
    public static WaveMapComponent mapComponent;
    public static WaveIntercomMapWidgetComponent widgetComponent;
    public static PluginComponent component, injector, plugin, waveSdk;
    public static final PttController pttController = new PttController(), pttSelection = pttController;
    public static final Analytics analytics = new Analytics();

    private PluginContext() {
    }

    public static String getString(int id) {
        return context.getString(id);
    }

    /** Drops the cached WAVE credentials: the next connect reads them from the host's store again. */
    public static void resetCredentials() {
        WaveCredentials.reset();
    }

    /** The name a WAVE user is shown under: that of its endpoint when the data controller knows it, else the user name. */
    public static String getDisplayName(SharedPreferences preferences, String username) {
        final List<WSDKEndpoint> endpoints = component.get(WSDKDataController.class).getEndpointsByUsername(username);
        return endpoints.isEmpty() ? username : endpoints.get(0).getDisplayName();
    }

    /** Channel push-to-talk on or off: off while a person (a private call or a contact) is the PTT target. */
    public static final class PttController {
        public void setEnabled(boolean enabled) {
            final PTTManager pttManager = component.get(PTTManager.class);
            if (enabled) {
                pttManager.addPttTargetSource(component.channelManager());
            } else {
                pttManager.removePttTargetSource(component.channelManager());
            }
        }

        public void setChannelSelected(boolean selected) {
            setEnabled(selected);
        }
    }

    /** The plug-in's analytics events, sent through the SDK's analytics. */
    public static final class Analytics {
        public void logEvent(String category, String action, String label) {
            component.get(AnalyticsManager.class).sendAnalyticsEvent(category, action, label);
        }
    }
}

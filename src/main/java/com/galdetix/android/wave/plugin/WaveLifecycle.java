package com.galdetix.android.wave.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import atakplugin.wave.PluginContext;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.wave.WaveMapComponent;
import com.galdetix.coremap.log.Log;
import com.zalvidor.wave512.thinclient.session.HardPTTButton.PTTButtonReceiverFactory;

/**
 * The plug-in's lifecycle, created by the host with the plug-in Context when it loads the plug-in (plugin.xml):
 * creates the WaveMapComponent and passes the host's lifecycle calls on to it.
 */
public class WaveLifecycle {

    private static final String TAG = "WaveLifecycle";

    private final Context pluginContext;
    private WaveMapComponent mapComponent;
    private MapView mapView;

    public WaveLifecycle(final Context pluginContext) {
        this.pluginContext = pluginContext;
    }

    public void onCreate(final Activity activity, final MapView mapView) {
        Log.d(TAG, "onCreate");
        this.mapView = mapView;

        PluginContext.context = pluginContext;
        // the host may load the plug-in again in the same process, its credentials changed meanwhile
        PluginContext.resetCredentials();

        mapComponent = new WaveMapComponent();
        mapComponent.onCreate(pluginContext, activity.getIntent(), mapView);
    }

    public void onStart() {
        mapComponent.onStart(pluginContext, mapView);
    }

    public void onResume() {
        mapComponent.onResume(pluginContext, mapView);
    }

    public void onPause() {
        mapComponent.onPause(pluginContext, mapView);
    }

    public void onStop() {
        mapComponent.onStop(pluginContext, mapView);
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        mapComponent.onDestroy(pluginContext, mapView);
        // registered with the graph (PluginModule)
        PTTButtonReceiverFactory.unregisterHardPTTReceiver(mapView.getContext());
    }

    public void onConfigurationChanged(final Configuration configuration) {
        mapComponent.onConfigurationChanged(configuration);
    }
}

package atakplugin.wave;

import android.view.MotionEvent;

import com.galdetix.android.wave.plugin.R;
import com.galdetix.android.widgets.s;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;

/**
 * The intercom map widget, the push-to-talk button of the widget's channel: press to talk, release to stop. Its icon
 * shows the state: disconnected, idle, transmitting or error.
 */
public class IntercomWidget extends s implements s.e, s.f {

    private boolean connected;
    private int icon = R.drawable.wave_disconnected;

    public int getIcon() {
        return icon;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        showIdle();
    }

    public void showIdle() {
        icon = connected ? R.drawable.wave_connected : R.drawable.wave_disconnected;
    }

    public void showTransmitting() {
        icon = R.drawable.wave_transmitting;
    }

    public void showError() {
        icon = R.drawable.wave_error;
    }

    @Override
    public void onMapWidgetPress(s widget, MotionEvent event) {
        PluginContext.mapComponent.getPttManager().onButtonPress(PTTManager.InputSource.WIDGET);
    }

    @Override
    public void onMapWidgetUnpress(s widget, MotionEvent event) {
        PluginContext.mapComponent.getPttManager().onButtonRelease(PTTManager.InputSource.WIDGET);
    }
}

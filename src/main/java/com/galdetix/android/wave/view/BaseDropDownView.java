package com.galdetix.android.wave.view;

import androidx.fragment.app.Fragment;

import atakplugin.wave.PluginContext;

import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;

/**
 * Base of the drop-down pages: a Fragment whose handler receives the session messages of the WaveSessionController.
 */
public abstract class BaseDropDownView extends Fragment implements
        WtcWeakReferenceHandler.WeakReferenceHandlerTarget {

    /** Receives the session messages once attached to the session controller. */
    protected WtcWeakReferenceHandler handler;

    /** The session controller the handler is attached to (two names). */
    protected WaveSessionController dispatcher;
    protected WaveSessionController handlerHolder;

    protected void setUp() {
        dispatcher = PluginContext.component.get(WaveSessionController.class);
        handlerHolder = dispatcher;
    }

    protected void prepare() {
        setUp();
    }

    public void dispose() {
        if (handler != null) {
            handlerHolder.detach(handler);
        }
    }

    public void onDropDownHidden() {
        /** Nothing to do here */
    }
}

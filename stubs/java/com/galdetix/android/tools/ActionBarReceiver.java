// Stand-in for the host map application's ActionBarReceiver: holds the tool view shown in the host's action bar.
package com.galdetix.android.tools;

public class ActionBarReceiver {

    private static ActionBarReceiver instance;

    private ActionBarView toolView;

    public static synchronized ActionBarReceiver getInstance() {
        if (instance == null) {
            instance = new ActionBarReceiver();
        }
        return instance;
    }

    public void setToolView(ActionBarView toolView) {
        this.toolView = toolView;
    }

    public ActionBarView getToolView() {
        return toolView;
    }
}

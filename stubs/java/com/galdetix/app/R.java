// Stand-in for the host map application's resource class R: the host resources the plug-in uses. The string is in
// src/main/res/values/host.xml (so in the plug-in's table); the VoIP icon is the framework's call icon.
package com.galdetix.app;

public final class R {

    public static final class string {
        public static final int voip_assignment_manual_entry =
                com.galdetix.android.wave.plugin.R.string.voip_assignment_manual_entry;
    }

    public static final class drawable {
        public static final int voip_icon = android.R.drawable.sym_action_call;
    }
}

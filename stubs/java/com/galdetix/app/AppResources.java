// Stand-in for the host map application's resources under their second name, AppResources: the host's name (in
// src/main/res/values/host.xml, as host_app_name, since the plug-in has its own app_name) and the VoIP icon.
package com.galdetix.app;

public final class AppResources {

    public static final class string {
        public static final int app_name = com.galdetix.android.wave.plugin.R.string.host_app_name;
    }

    public static final class drawable {
        public static final int voip_icon = R.drawable.voip_icon;
    }
}

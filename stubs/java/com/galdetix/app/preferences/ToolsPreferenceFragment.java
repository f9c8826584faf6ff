// Stand-in for the host map application's ToolsPreferenceFragment: the list of the tools' preference screens.
package com.galdetix.app.preferences;

import android.graphics.drawable.Drawable;
import android.preference.PreferenceFragment;

import java.util.ArrayList;
import java.util.List;

public class ToolsPreferenceFragment {

    /** A tool's entry: title, summary, preference key, icon and the fragment it opens. */
    public static class ToolPreference {
        private final String title;
        private final String summary;
        private final String key;
        private final Drawable icon;
        private final PreferenceFragment fragment;

        public ToolPreference(String title, String summary, String key, Drawable icon, PreferenceFragment fragment) {
            this.title = title;
            this.summary = summary;
            this.key = key;
            this.icon = icon;
            this.fragment = fragment;
        }
    }

    private static final List<ToolPreference> toolPreferences = new ArrayList<>();

    public static synchronized void register(ToolPreference toolPreference) {
        toolPreferences.add(toolPreference);
    }

    /** The screen the host opens for the tool entry of that key (the last one registered), or null. */
    public static synchronized PreferenceFragment getFragment(String key) {
        for (int i = toolPreferences.size() - 1; i >= 0; i--) {
            if (toolPreferences.get(i).key.equals(key)) {
                return toolPreferences.get(i).fragment;
            }
        }
        return null;
    }
}

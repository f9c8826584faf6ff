// Stand-in for the host map application's AlertHelper: a hint dialog shown once, remembered under a preference key.
package com.galdetix.android.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AlertHelper {

    public interface Listener {
        void onDismiss();

        void onConfirm();
    }

    public static void showAlert(Context context, String title, String message, String prefKey,
            final Listener listener) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean(prefKey, false)) {
            return;
        }
        preferences.edit().putBoolean(prefKey, true).apply();
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onConfirm())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onDismiss())
                .show();
    }
}

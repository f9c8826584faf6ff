/*
 * Android helpers that read integer values from the app's manifest meta-data, show toasts with
 * centered text, render Intents and Bundles as text for logging, compare classes by canonical name
 * and map MotionEvent tool-type constants to their names. getMetaDataInt relies on the private
 * getMetaData, which yields null when the package lookup fails or no meta-data is declared.
 * toString(Intent) passes the intent's extras to toString(Bundle). Both toast entry points funnel
 * into the private toast method.
 */
package com.zalvidor.wave512.thinclient.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;

import java.util.Iterator;
import java.util.Objects;

public class WtcUtilsPlatform {
    /**
     * Filled once by the static block below, with keys appended in ascending constant order
     * (unknown 0 through eraser 4).
     */
    private static final SparseArray<String> TOOL_TYPE_SYMBOLIC_NAMES = new SparseArray<>();

    static {
        TOOL_TYPE_SYMBOLIC_NAMES.append(MotionEvent.TOOL_TYPE_UNKNOWN, "TOOL_TYPE_UNKNOWN");
        TOOL_TYPE_SYMBOLIC_NAMES.append(MotionEvent.TOOL_TYPE_FINGER, "TOOL_TYPE_FINGER");
        TOOL_TYPE_SYMBOLIC_NAMES.append(MotionEvent.TOOL_TYPE_STYLUS, "TOOL_TYPE_STYLUS");
        TOOL_TYPE_SYMBOLIC_NAMES.append(MotionEvent.TOOL_TYPE_MOUSE, "TOOL_TYPE_MOUSE");
        TOOL_TYPE_SYMBOLIC_NAMES.append(MotionEvent.TOOL_TYPE_ERASER, "TOOL_TYPE_ERASER");
    }

    /**
     * Both arguments must be non-null. Anonymous and local classes have a null canonical name, so
     * any two such classes compare equal here.
     */
    public static boolean equals(Class<?> lhs, Class<?> rhs) {
        return Objects.equals(lhs.getCanonicalName(), rhs.getCanonicalName());
    }

    private static Bundle getMetaData(final Context context) {
        final String pkgName = getPackageName(context);
        final PackageManager pm = context.getPackageManager();

        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // metaData is itself null when the manifest declares no meta-data, so callers get null in
        // that case too.
        if (appInfo != null) {
            return appInfo.metaData;
        } else {
            return null;
        }
    }

    public static int getMetaDataInt(final Context context,
                                     final String metaDataName,
                                     final int defaultValue) {
        final Bundle bundle = getMetaData(context);
        // A missing bundle or a missing key both yield defaultValue.
        return bundle != null ? bundle.getInt(metaDataName, defaultValue) : defaultValue;
    }

    public static String getPackageName(final Context context) {
        return context.getPackageName();
    }

    public static String toString(final Intent intent) {
        if (intent == null) {
            return "null";
        }

        // Extras may be null, which is rendered as "null".
        return intent.toString() + ", extras=" + toString(intent.getExtras());
    }

    private static void toast(final Context context,
                              final String text,
                              final int duration) {
        // Null or empty text shows nothing.
        if (!WtcString.isNullOrEmpty(text)) {
            // Built from the application context rather than the caller's context.
            final Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);

            // Center text on toast
            final TextView view = toast.getView() != null
                    ? toast.getView().findViewById(android.R.id.message) : null;
            // When the toast has no view or no message view, the text keeps its default alignment.
            if (view != null) {
                view.setGravity(Gravity.CENTER);
            }

            toast.show();
        }

    }

    public static void toastLong(final Context context, final String text) {
        toast(context, text, Toast.LENGTH_LONG);
    }

    public static void toastShort(final Context context, final int resId) {
        // A resId of -1 means no message and skips the toast.
        if (resId != -1) {
            final String text = context.getString(resId);
            toast(context, text, Toast.LENGTH_SHORT);
        }
    }

    public static String toString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }

        final StringBuilder builder = new StringBuilder();
        final Iterator<String> iterator = bundle.keySet().iterator();

        builder.append('{');

        while (iterator.hasNext()) {
            final String key = iterator.next();
            final Object value = bundle.get(key);

            builder.append(WtcString.quote(key)).append('=').append(WtcString.quote(value));

            // The separator goes only between entries, so an empty bundle renders as "{}".
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }

        builder.append('}');

        return builder.toString();
    }
}

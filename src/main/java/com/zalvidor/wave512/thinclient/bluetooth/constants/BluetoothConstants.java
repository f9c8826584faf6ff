/*
 * Holds the names that known Bluetooth earphone and push-to-talk accessories report, both as plain
 * strings and as anchored Kotlin Regex patterns, and groups the patterns into arrays by how the
 * device is supported or by vendor. The arrays are built from the Regex fields during static
 * initialization, so those fields must stay declared above the arrays; moved below them, the
 * arrays would hold nulls. Instance getters on INSTANCE expose several arrays and patterns,
 * including private ones, and return the shared objects themselves rather than copies.
 */
package com.zalvidor.wave512.thinclient.bluetooth.constants;

import androidx.annotation.NonNull;

import kotlin.text.Regex;

/**
 * Contains global constants for use with the bluetooth module.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class BluetoothConstants {
    // The private constructor keeps INSTANCE as the only object of this class.
    private BluetoothConstants() {
        /* EMPTY */
    }

    // INSTANCE is created before the Regex fields are set, which works because the constructor
    // reads nothing and the getters read the static fields only when called.
    public static final BluetoothConstants INSTANCE = new BluetoothConstants();

    /**
     * Constants for known earphone device name prefixes
     */
    @NonNull
    public static final String DEVICE_NAME_NOREGEX_BLU = "Blucomm PTT";
    @NonNull
    public static final String DEVICE_NAME_NOREGEX_DYPLEX_AMIGO = "Amigo";
    @NonNull
    public static final String DEVICE_NAME_NOREGEX_LMIC = "LMIC";
    @NonNull
    public static final String DEVICE_NAME_NOREGEX_MSI_OCW_HANDSET = "OCW_RSM_TPP";
    @NonNull
    public static final String DEVICE_NAME_NOREGEX_MSI_OCW_HEADSET = "OCW_HEADSET_TPP";
    @NonNull
    public static final String DEVICE_NAME_NOREGEX_MSI_OCW_POD = "FastPTT_TPP+1";
    @NonNull
    public static final String DEVICE_NAME_NOREGEX_PTT_V = "BT-PTT-V";
    @NonNull
    public static final String DEVICE_NAME_NOREGEX_PRYME_BTH_600 = "BTH-600-PTT";
    @NonNull
    public static final String DEVICE_NAME_NOREGEX_PRYME_PTT_300 = "PTT-300-AZ";
    @NonNull
    public static final String DEVICE_NAME_NOREGEX_SAVOX_BTH_1 = "Savox BTH-1";
    @NonNull
    public static final String DEVICE_NAME_NOREGEX_SAVOX_BTH_101 = "Savox BTH-101";
    @NonNull
    public static final String DEVICE_NAME_NOREGEX_SAVOX_BTR_1 = "Savox BTR-1";
    @NonNull
    public static final String DEVICE_NAME_NOREGEX_SAVOX_BTR_155 = "Savox BTR-155";
    @NonNull
    public static final String DEVICE_NAME_NOREGEX_EARPHONE_CONNECTION_INTERCEPTOR = "Interceptor";

    // Each pattern is anchored at both ends, so it must match the whole name; "Amigo07" matches
    // here but "Amigo7" and the plain "Amigo" string do not.
    @NonNull
    public static final Regex DEVICE_NAME_DYPLEX_AMIGO_SHORT = new Regex("^Amigo\\d{2}$");
    // Needs exactly six digits after "Amigo PTT ", so "Amigo PTT 123456" matches and "Amigo PTT
    // 12345" does not.
    @NonNull
    public static final Regex DEVICE_NAME_DYPLEX_AMIGO_LONG = new Regex("^Amigo PTT \\d{6}$");
    @NonNull
    private static final Regex DEVICE_NAME_MSI_OCW_HANDSET = new Regex("^OCW_RSM_TPP$");
    private static final Regex DEVICE_NAME_MSI_OCW_HEADSET = new Regex("^OCW_HEADSET_TPP$");
    // The plus is escaped so it matches a literal "+" as in the plain name above; unescaped, "P+"
    // would mean one or more P characters.
    @NonNull
    private static final Regex DEVICE_NAME_MSI_OCW_POD = new Regex("^FastPTT_TPP\\+1$");
    @NonNull
    public static final Regex DEVICE_NAME_PTT_V = new Regex("^BT-PTT-V$");
    // The two Pryme patterns sit in both the classic list and the Android OS list, so a name can
    // match more than one group.
    private static final Regex DEVICE_NAME_PRYME_BTH_600 = new Regex("^BTH-600-PTT$");
    private static final Regex DEVICE_NAME_PRYME_PTT_300 = new Regex("^PTT-300-AZ$");
    private static final Regex DEVICE_NAME_SAVOX_BTH_101 = new Regex("^Savox BTH-101$");
    private static final Regex DEVICE_NAME_SAVOX_BTR_155 = new Regex("^Savox BTR-155$");
    private static final Regex DEVICE_NAME_EARPHONE_CONNECTION_INTERCEPTOR = new Regex("^Interceptor$");

    @NonNull
    @SuppressWarnings("WeakerAccess")
    public final Regex[] getDEVICES_ANDROID_OS_AUDIO_BLUETOOTH() {
        // Returns the static array itself, so writing into the result changes it for every caller.
        return DEVICES_ANDROID_OS_AUDIO_BLUETOOTH;
    }

    @NonNull
    @SuppressWarnings("WeakerAccess")
    public final Regex[] getDEVICES_AUDIO_BLUETOOTH_CLASSIC() {
        return DEVICES_AUDIO_BLUETOOTH_CLASSIC;
    }

    @NonNull
    public final Regex[] getDEVICES_MSI_DEVICES() {
        return DEVICES_MSI_DEVICES;
    }

    @NonNull
    public final Regex[] getDEVICES_SAVOX_DEVICES() {
        return DEVICES_SAVOX_DEVICES;
    }

    /**
     * List of earphone devices that android supports through intent notifications.
     */
    @NonNull
    public static final Regex[] DEVICES_AUDIO_BLUETOOTH_CLASSIC = new Regex[]{
            DEVICE_NAME_SAVOX_BTR_155,
            DEVICE_NAME_SAVOX_BTH_101,
            DEVICE_NAME_MSI_OCW_HEADSET,
            DEVICE_NAME_MSI_OCW_HANDSET,
            DEVICE_NAME_PRYME_BTH_600,
            DEVICE_NAME_PRYME_PTT_300,
            DEVICE_NAME_DYPLEX_AMIGO_SHORT,
            DEVICE_NAME_DYPLEX_AMIGO_LONG,
            DEVICE_NAME_EARPHONE_CONNECTION_INTERCEPTOR
    };

    /**
     * List of earphone devices that android supports through a special extension, but do not support via bluetooth intents.
     */
    @NonNull
    public static final Regex[] DEVICES_ANDROID_OS_AUDIO_BLUETOOTH = new Regex[]{
            DEVICE_NAME_PRYME_BTH_600,
            DEVICE_NAME_PRYME_PTT_300
    };

    // Unlike the classic list, this group also includes the pod pattern.
    @NonNull
    private static final Regex[] DEVICES_MSI_DEVICES = new Regex[]{
            DEVICE_NAME_MSI_OCW_HANDSET,
            DEVICE_NAME_MSI_OCW_HEADSET,
            DEVICE_NAME_MSI_OCW_POD
    };

    // Only BTR-155 and BTH-101 have patterns; because matching is anchored, "Savox BTH-1" and
    // "Savox BTR-1" match none of these.
    @NonNull
    private static final Regex[] DEVICES_SAVOX_DEVICES = new Regex[]{
            DEVICE_NAME_SAVOX_BTR_155,
            DEVICE_NAME_SAVOX_BTH_101
    };

    @NonNull
    @SuppressWarnings("WeakerAccess")
    public final Regex getDEVICE_NAME_DYPLEX_AMIGO_LONG() {
        return DEVICE_NAME_DYPLEX_AMIGO_LONG;
    }

    @NonNull
    @SuppressWarnings("WeakerAccess")
    public final Regex getDEVICE_NAME_DYPLEX_AMIGO_SHORT() {
        return DEVICE_NAME_DYPLEX_AMIGO_SHORT;
    }

    @NonNull
    public final Regex getDEVICE_NAME_MSI_OCW_HANDSET() {
        return DEVICE_NAME_MSI_OCW_HANDSET;
    }

    @NonNull
    public final Regex getDEVICE_NAME_MSI_OCW_POD() {
        return DEVICE_NAME_MSI_OCW_POD;
    }

    @NonNull
    public final Regex getDEVICE_NAME_PTT_V() {
        return DEVICE_NAME_PTT_V;
    }
}

/*
 * Pairs a notification id with an Android Notification so both can travel as one Parcelable, such
 * as an Intent extra. writeToParcel writes the id and then the notification, and CREATOR reads
 * them back in that same order, so the two methods must change together.
 */
package com.zalvidor.wave512.thinclient.notification;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An Android notification with the id it is shown under. Id 101 (the ongoing notification) goes to
 * {@link com.zalvidor.wave512.thinclient.service.WaveService}, as an intent extra.
 */
public class WaveNotification implements Parcelable {

    private final int requestCode;
    private final Notification notification;

    public WaveNotification(int requestCode, Notification notification) {
        this.requestCode = requestCode;
        this.notification = notification;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
        dest.writeParcelable(notification, flags);
    }

    public static final Creator<WaveNotification> CREATOR = new Creator<WaveNotification>() {
        @Override
        public WaveNotification createFromParcel(Parcel source) {
            // The int is read first to match the write order, and the Notification class loader is
            // passed so the nested parcelable can be rebuilt.
            return new WaveNotification(source.readInt(),
                    source.readParcelable(Notification.class.getClassLoader()));
        }

        @Override
        public WaveNotification[] newArray(int size) {
            return new WaveNotification[size];
        }
    };

    @Override
    public String toString() {
        return "WaveNotification{requestCode=" + requestCode + ", notification=" + notification + '}';
    }
}

package com.zalvidor.wave512.thinclient.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalvidor.wave512.thinclient.notification.WaveNotification;

/**
 * The foreground service that shows the ongoing, non-dismissable WAVE notification given as the intent
 * extra "notification"; stopping the service removes it.
 */
public class WaveService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WaveNotification notification = intent != null ? intent.getParcelableExtra("notification") : null;
        if (notification != null) {
            startForeground(notification.getRequestCode(), notification.getNotification());
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

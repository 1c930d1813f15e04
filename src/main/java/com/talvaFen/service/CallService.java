package com.talvaFen.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the call screens and stopped when they close, so the process keeps running as a
 * service while a call is on.
 */
public class CallService extends Service {
    public static Intent createIntent(Context context) {
        return new Intent(context, CallService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

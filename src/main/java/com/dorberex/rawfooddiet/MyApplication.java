package com.dorberex.rawfooddiet;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.facebook.drawee.backends.pipeline.Fresco;

import io.paperdb.Paper;

/**
 * Sets up the local store, the image loader and the notification channel N_1 that
 * MyFirebaseMessagingService posts to.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Paper.init(this);
        Fresco.initialize(this);
        NotificationChannel channel = new NotificationChannel("N_1", getString(R.string.title_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
}

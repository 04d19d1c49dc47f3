/*
 * Receives Firebase Cloud Messaging messages and turns those with a notification payload into a
 * local system notification. onMessageReceived reads id and recipe from the data payload.
 * sendNotification then builds an Intent for the notification's click action with those two extras
 * and wraps it in a one-shot PendingIntent. The notification is posted on channel N_1 with the
 * default sound and is removed when tapped.
 */
package com.dorberex.rawfooddiet.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorberex.rawfooddiet.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The empty defaults keep the extras set when the data payload is absent; a present map
        // that lacks a key still yields null.
        String id = "";
        String recipe = "";
        if (remoteMessage.getData().size() > 0) {
             id = remoteMessage.getData().get("id");
             recipe = remoteMessage.getData().get("recipe");
        }
        // Data-only messages post nothing.
        if (remoteMessage.getNotification() != null) {
            String clickAction = remoteMessage.getNotification().getClickAction();

            sendNotification(remoteMessage.getNotification().getBody(),remoteMessage.getNotification().getTitle(),id,recipe,clickAction);
        }

    }

    private void sendNotification(String messageBody, String messageTitle, String id, String recipe, String clickAction) {

        Date now = new Date();
        // The id is built from day, hour, minute and second; for example, the 5th at 14:03:09
        // gives 5140309. Two messages in the same second, or at the same time of day on the same
        // day number of a later month, share an id, so the later one replaces the earlier.
        int notificationId = Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
        // The cast keeps only the low 32 bits of the millisecond clock, so the value can be
        // negative.
        int requestCode = (int) System.currentTimeMillis(); //unique requestcode for pendingintent

        // The click action string becomes the Intent action, so the activity opened is the one
        // whose intent filter declares that action.
        Intent intent = new Intent(clickAction);
        intent.putExtra("id",id);
        intent.putExtra("recipe",recipe);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); //reuse the target activity if it is already on top of the back stack

        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification notification = new NotificationCompat.Builder(this,"N_1")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setColor(getColor(R.color.colorPrimary))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());

        notificationManager.notify(notificationId, notification);
    }
}

/*
 * Receives Firebase Cloud Messaging pushes and shows each one that carries a notification payload
 * as a system notification that opens AppActivity. Data payloads are only logged. showNotification
 * takes the title and body from the payload and adds the default notification sound.
 */
package com.galridex.gameengine;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galridex.secretlove.AppActivity;
import com.galridex.secretlove.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseNotificationCenter extends FirebaseMessagingService {
    private final static String TAG = "FirebaseNotification";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification());
        }
    }

    private void showNotification(RemoteMessage.Notification remoteNotification) {
        Intent intent = new Intent(this, AppActivity.class);
        // CLEAR_TOP brings an existing AppActivity forward and closes any activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 and notification id 0 are fixed, so each new push replaces the previous
        // notification, and its one-shot intent serves a single tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, /*Request code*/intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_notification_small)
                .setColor(getResources().getColor(R.color.cyberorange))
                .setContentTitle(remoteNotification.getTitle())
                .setContentText(remoteNotification.getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        notificationManager.notify(0, builder.build());
    }
}

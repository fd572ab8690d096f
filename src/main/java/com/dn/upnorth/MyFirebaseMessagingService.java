/*
 * Turns each incoming push message into a system notification; tapping it opens
 * ShowPushNotificationActivity with the notification body passed as the "message" extra.
 */
package com.dn.upnorth;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String message = remoteMessage.getNotification().getBody();
        Intent i = new Intent(this, ShowPushNotificationActivity.class);
        i.putExtra("message", message);

        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap always shows the latest body.
        PendingIntent pi = PendingIntent.getActivity(this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentText(message);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pi);

        Notification not = builder.build();

        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Id 1 is fixed, so each new message replaces the notification already shown instead of
        // adding another.
        service.notify(1, not);


    }
}

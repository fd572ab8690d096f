/*
 * Checks that the messaging service turns a received message carrying a body into a notification
 * with id 1. The notification's tap intent must open the message screen, and that screen must show
 * the body.
 */
package com.dn.upnorth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends Screens {

    @Test
    public void aPushBecomesANotificationThatOpensTheMessage() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.body", "Rapat jam 7 malam");
        service.onMessageReceived(new RemoteMessage(push));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts the notification with id 1.
        Notification notification = shadowOf(manager).getNotification(1);
        // The saved intent inside the notification's pending intent is taken out, so the screen
        // can be started the same way a tap would.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ShowPushNotificationActivity.class.getName(), open.getComponent().getClassName());

        // Starting the screen with that same intent passes the body it must show.
        ShowPushNotificationActivity show = start(ShowPushNotificationActivity.class, open);
        assertEquals("Rapat jam 7 malam", text(show.findViewById(android.R.id.content), R.id.text));
    }
}

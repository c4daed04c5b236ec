/*
 * Checks under Robolectric that a data-only push message becomes a notification, and that tapping
 * it sends a view intent carrying the message's url. The push helper builds the message and hands
 * it straight to onMessageReceived. It then reads back the notification the shadow
 * NotificationManager recorded and returns the intent that the notification's PendingIntent wraps.
 * The test reuses one service instance for a map link and a route link, and expects each url to
 * resolve to a different activity.
 */
package com.sollevik.sollevik.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.RemoteMessage;
import com.sollevik.sollevik.mainmap.ActivityMap;
import com.sollevik.sollevik.routeinfo.ActivityRouteInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /** Delivers a push message as FirebaseMessagingService does and returns the Intent its notification's tap sends. */
    static Intent push(MyFirebaseMessagingService service, String url) {
        // Title, body and url all travel as data entries, not as a notification payload; the
        // helper checks that title and body reach the notification extras.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("title", "New topo")
                .addData("body", "Vikafjell has new routes").addData("url", url).build());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted under id 0, so both loop passes expect the service to
        // post under that same id.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("New topo", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Vikafjell has new routes", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the Intent held by the PendingIntent without firing it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void messageShowsANotificationWhoseTapOpensTheMapOrRouteLink() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        for (Object[] link : new Object[][]{{"https://climbing.example/map?lat=61.2&lng=7.1", ActivityMap.class},
                {"https://climbing.example/crags/101/routes/5001", ActivityRouteInfo.class}}) {
            Intent tap = push(service, (String) link[0]);
            assertEquals(Intent.ACTION_VIEW, tap.getAction());
            assertEquals(link[0], tap.getDataString());
            // resolveActivity picks the activity the system would start for this tap intent; each
            // pair in the loop expects a different one for its url.
            ResolveInfo opens = service.getPackageManager().resolveActivity(tap, 0);
            assertEquals(((Class<?>) link[1]).getName(), opens.activityInfo.name);
        }
    }
}

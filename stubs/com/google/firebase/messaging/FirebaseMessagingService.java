// Stand-in for firebase-messaging's FirebaseMessagingService (com.google.firebase.messaging): the
// real one is handed push messages by the Play services app on the device; here a message reaches
// the service only through a direct call of onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}

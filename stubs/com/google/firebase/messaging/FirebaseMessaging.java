// Stand-in for firebase-messaging's FirebaseMessaging (com.google.firebase.messaging): the real one
// gets its token from the Play services app on the device. This one answers getToken() with this
// install's token, made once at random and kept in the app's SharedPreferences, as the real
// instance id is kept; it sends and receives nothing.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static synchronized FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        // The running app (the real one takes it from FirebaseApp, which keeps the first app it was given).
        SharedPreferences preferences = ActivityThread.currentApplication()
                .getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        // The task this stub returns has already completed, while the real getToken completes
        // later, once the Play services app answers.
        return Tasks.forResult(token);
    }
}

// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the real one needs Google
// Play services and Google's servers to deliver messages. It is a plain Service whose callbacks
// do nothing; subclasses override them and tests call them directly.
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
    public IBinder onBind(Intent intent) {
        return null;
    }
}

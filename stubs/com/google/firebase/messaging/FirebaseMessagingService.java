// Stand-in for Firebase's messaging service: hands a message intent, as the push service delivers
// it, to the app's handler c, or tells it through d that messages were deleted on the server.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import app.push.PushMessage;

public abstract class FirebaseMessagingService extends Service {
    /** A message arrived. */
    public abstract void c(PushMessage message);

    /** The server deleted messages that were not delivered. */
    public abstract void d();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            if ("deleted_messages".equals(extras.getString("message_type"))) {
                d();
            } else {
                c(new PushMessage(extras));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

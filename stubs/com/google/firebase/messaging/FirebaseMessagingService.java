// Stand-in for Firebase's messaging service: hands a message intent, as the push service delivers
// it, to the app's onMessageReceived, or tells it through onDeletedMessages that messages were deleted on the server.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Both callbacks are abstract here, so subclasses must implement them; Firebase's service gives
 * them empty default bodies.
 */
public abstract class FirebaseMessagingService extends Service {
    /** A message arrived. */
    public abstract void onMessageReceived(RemoteMessage message);

    /** The server deleted messages that were not delivered. */
    public abstract void onDeletedMessages();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            if ("deleted_messages".equals(extras.getString("message_type"))) {
                onDeletedMessages();
            } else {
                onMessageReceived(new RemoteMessage(extras));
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

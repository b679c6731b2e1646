// Stand-in for Firebase's RemoteMessage: the message's extras, its notification and data, read lazily.
package app.push;

import android.os.Bundle;

import app.collection.CompactMap;

public final class PushMessage {
    public final Bundle bundle;
    public PushNotification notification;
    public CompactMap data;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}

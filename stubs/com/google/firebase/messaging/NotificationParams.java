// Stand-in for Firebase's notification parameters: the push service puts a message's
// notification fields under gcm.n. keys, and gcm.n.e=1 marks a notification message.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class NotificationParams {
    private final Bundle bundle;

    public NotificationParams(Bundle bundle) {
        this.bundle = bundle;
    }

    /** Whether the extras are a notification message. */
    public static boolean isNotification(Bundle bundle) {
        return "1".equals(bundle.getString("gcm.n.e"));
    }

    public String get(String field) {
        return bundle.getString("gcm.n." + field);
    }
}

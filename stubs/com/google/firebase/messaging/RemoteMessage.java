// Stand-in for Firebase's RemoteMessage: the message's extras, its notification and data, read lazily.
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.collection.ArrayMap;

public final class RemoteMessage {
    public final Bundle bundle;
    /**
     * Nothing here fills these; Firebase's getNotification and getData build them from the extras.
     */
    public Notification notification;
    public ArrayMap<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The notification fields of a message. */
    public static final class Notification {
        public final String title;
        public final String body;
        public final String ticker;
        public final String color;

        public Notification(NotificationParams params) {
            this.title = params.get("title");
            this.body = params.get("body");
            this.ticker = params.get("ticker");
            this.color = params.get("color");
        }
    }
}

// Stand-in for Firebase's RemoteMessage.Notification: the notification fields of a message.
package app.push;

import com.google.android.gms.internal.measurement.t7;

public final class PushNotification {
    public final String title;
    public final String body;
    public final String ticker;
    public final String color;

    public PushNotification(t7 params) {
        this.title = params.get("title");
        this.body = params.get("body");
        this.ticker = params.get("ticker");
        this.color = params.get("color");
    }
}

// Stand-in for AndroidX's NotificationCompat.Builder: the fields the app sets, built into a
// platform Notification.
package app.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public final class NotificationBuilder {
    private static final int MAX_TEXT = 5 * 1024;

    private final Context context;
    private final String channelId;
    /** Holds the icon, lights, ticker, vibration, flags and sound until build. */
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public int color;
    public int visibility;
    public int priority;
    public PendingIntent contentIntent;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence limitText(CharSequence text) {
        return text != null && text.length() > MAX_TEXT ? text.subSequence(0, MAX_TEXT) : text;
    }

    /**
     * Only the sound Uri is stored here, whereas AndroidX's setSound(Uri) also sets the default
     * audio stream type and notification audio attributes.
     */
    public NotificationBuilder setSound(Uri sound) {
        notification.sound = sound;
        return this;
    }

    @SuppressWarnings("deprecation")
    public Notification build() {
        Notification built = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(notification.tickerText)
                .setColor(color)
                .setVisibility(visibility)
                .setPriority(priority)
                .setContentIntent(contentIntent)
                .setSound(notification.sound)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .build();
        built.flags |= notification.flags;
        return built;
    }
}

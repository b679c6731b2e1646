/*
 * Builds the high-importance channel for push notifications. Its lights and vibration must be set
 * through configureChannel before the channel is registered with NotificationManager, since later
 * changes to them are not applied.
 */
package app.compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;

/** The notification channel that push messages are posted on. */
public final class ChannelFactory {
    public static final String CHANNEL_ID = "example_notification_channel";

    private ChannelFactory() {
    }

    public static NotificationChannel createChannel() {
        return new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.enableLights(true);
        channel.setLightColor(Color.WHITE);
        channel.enableVibration(true);
        // The pattern alternates off and on durations in milliseconds: wait 500, then vibrate
        // 1000.
        channel.setVibrationPattern(new long[]{500, 1000});
    }
}

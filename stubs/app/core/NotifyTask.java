// Stand-in for AndroidX's NotificationManagerCompat.NotifyTask: a notification sent by side channel.
package app.core;

import android.app.Notification;

/**
 * Unlike AndroidX's NotifyTask, this one has no id or tag.
 */
public final class NotifyTask {
    public final String packageName;
    public final Notification notification;

    public NotifyTask(String packageName, Notification notification) {
        this.packageName = packageName;
        this.notification = notification;
    }
}

// Stand-in for AndroidX's NotificationManagerCompat: the platform NotificationManager and the side
// channel that AndroidX keeps for old listeners.
package app.core;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationPoster {
    public static final Object lock = new Object();
    /**
     * Stays null until it is assigned. AndroidX creates its side channel manager itself the first
     * time a task is queued.
     */
    public static SideChannelManager sideChannel;

    public final NotificationManager manager;

    public NotificationPoster(Context context) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

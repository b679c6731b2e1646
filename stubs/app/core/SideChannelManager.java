// Stand-in for AndroidX's side channel manager. Old listener services are not reached here: a
// NotifyTask sent to its handler is posted through the NotificationManager instead.
package app.core;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class SideChannelManager {
    public final Handler handler;

    public SideChannelManager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.handler = new Handler(Looper.getMainLooper(), message -> {
            // Every task is posted with tag null and id 1, so each one replaces the one before.
            manager.notify(null, 1, ((NotifyTask) message.obj).notification);
            return true;
        });
    }
}

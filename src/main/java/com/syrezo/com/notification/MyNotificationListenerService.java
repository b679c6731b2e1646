/*
 * Receives callbacks when any app's notification is posted or removed, once the user has granted
 * notification access. Each callback hands the event, with its ranking map, on to the
 * NotificationListenerService base implementation.
 */
package com.syrezo.com.notification;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class MyNotificationListenerService extends NotificationListenerService {

    @Override
    public final void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap)
    {
        sbn.getPackageName();
        sbn.getId();
        sbn.getNotification();
        super.onNotificationPosted(sbn, rankingMap);
    }

    @Override
    public final void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap)
    {
        sbn.getPackageName();
        sbn.getId();
        sbn.getNotification();
        super.onNotificationRemoved(sbn, rankingMap);
    }

    /**
     * On Android 8 and later the system calls this overload; reason tells why the notification
     * went away, for example a user dismissal or a cancel by its app.
     */
    @Override
    public final void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap, int reason)
    {
        sbn.getPackageName();
        sbn.getId();
        sbn.getNotification();
        super.onNotificationRemoved(sbn, rankingMap, reason);
    }

}

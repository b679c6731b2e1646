/*
 * Turns an incoming push message into a single system notification. It first derives the message's
 * notification part and data map from the raw bundle when they are missing. An optional url from
 * the data makes a tap open MainActivity with that address. It then applies colour, lights,
 * vibration and sound, and posts under id 1 with a null tag, so a new push replaces the previous
 * one instead of stacking. Without the notification permission the message is dropped silently,
 * and deleted-message callbacks do nothing.
 */
package com.syrezo.com.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.compat.ChannelFactory;
import app.core.NotificationBuilder;
import app.core.NotificationPoster;
import app.core.NotifyTask;
import app.core.SideChannelManager;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.NotificationParams;
import com.google.firebase.messaging.RemoteMessage;
import com.syrezo.com.R;
import com.syrezo.com.presentation.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onDeletedMessages()
    {
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage)
    {
        // The notification part is built from the bundle only when it is unset and the bundle
        // carries notification keys; otherwise the existing value, possibly null, is kept.
        if (remoteMessage.notification == null && NotificationParams.isNotification(remoteMessage.bundle)) {
            remoteMessage.notification = new RemoteMessage.Notification(new NotificationParams(remoteMessage.bundle));
        }
        RemoteMessage.Notification notificationData = remoteMessage.notification;
        if (notificationData == null)
        {
            return;//———Сообщение только с данными: показывать нечего;
        }
        // The data map is derived only when absent, so a message that already has one keeps it
        // untouched.
        if (remoteMessage.data == null)
        {
            ArrayMap<String, String> data = new ArrayMap<>();
            for (String key : remoteMessage.bundle.keySet())
            {
                Object rawValue = remoteMessage.bundle.get(key);
                // Non-string extras are skipped, so an int or boolean value in the bundle never
                // reaches the map.
                if (rawValue instanceof String)
                {
                    String value = (String) rawValue;
                    // Reserved transport keys (google.*, gcm.*, from, message_type, collapse_key)
                    // are excluded, leaving only the sender's own string pairs.
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key"))
                    {
                        data.put(key, value);
                    }
                }
            }
            remoteMessage.data = data;
        }
        // A missing url key yields null, which later leaves the notification without a tap action.
        // The cast is certain to hold only when the map was built just above.
        String url = (String) remoteMessage.data.getOrDefault("url", null);
        String color = notificationData.color;
        int argb = Notification.COLOR_DEFAULT;//———Без цвета или с неверным цветом: цвет по умолчанию;
        if (!TextUtils.isEmpty(color))
        {
            try
            {
                // Accepts the forms Color.parseColor understands: "#FF0000" becomes opaque red
                // 0xFFFF0000, and a name such as "red" also works.
                argb = Color.parseColor(color);
            } catch (IllegalArgumentException exception) {
            }
        }
        // On Android 8 and later a notification is shown only on a registered channel, so this id
        // has to match the channel ChannelFactory creates below.
        String channelId = "example_notification_channel";

        NotificationBuilder builder = new NotificationBuilder(this, channelId);

        // Registration repeats for every message; createNotificationChannel with an id that
        // already exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel mChannel = ChannelFactory.createChannel();
            ChannelFactory.configureChannel(mChannel);
            ((NotificationManager) getSystemService("notification")).createNotificationChannel(mChannel);
        }
        Uri mUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        PendingIntent pendingIntent = null;
        // An empty or absent url leaves pendingIntent null, so tapping the notification opens
        // nothing.
        if(url != null && !url.equals("")) {
            Uri u = Uri.parse(url);
            Intent intentMain = new Intent(this, MainActivity.class);
            // NEW_TASK is needed to start an activity from a service. CLEAR_TASK drops the
            // existing task, so a fresh MainActivity reads the url as its launch data in onCreate.
            intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentMain.setData(u);
            // Request code 0 is shared by every push, but the url travels as the intent's data,
            // which takes part in PendingIntent matching. Different urls therefore yield distinct
            // PendingIntents.
            pendingIntent = PendingIntent.getActivity(this, 0, intentMain, PendingIntent.FLAG_IMMUTABLE);
        }
        builder.notification.icon = R.drawable.push_logo;//———Иконка уведомления;
        builder.notification.ledARGB = argb;//———Цвет мигания светодиода;
        builder.notification.ledOnMS = 500;//———Длительность мигания;
        builder.notification.ledOffMS = 500;//———Период мигания;
        /* Добавление флага */
        builder.notification.flags |= Notification.FLAG_SHOW_LIGHTS;//———Показать лампочку;
        builder.contentTitle = NotificationBuilder.limitText(notificationData.title);//———Заголовок уведомление;
        builder.notification.tickerText = NotificationBuilder.limitText(notificationData.ticker);//———Текст, появляющийся в строке состояния при появлении уведомления;
        builder.color = argb;//———Цвет уведомления;
        builder.notification.vibrate = new long[]{500, 1000};//———Шаблон вибрации в мс (пауза, вибрация);
        builder.setSound(mUri);
        builder.visibility = NotificationCompat.VISIBILITY_PUBLIC;
        builder.contentText = NotificationBuilder.limitText(notificationData.body);//———Текст уведомления;
        builder.priority = NotificationCompat.PRIORITY_DEFAULT;//———Уровень важности уведомления;

        if(pendingIntent != null) {
            builder.contentIntent = pendingIntent;//———Интент сработает при нажатии на уведомление;
        }

        NotificationPoster notificationManager = new NotificationPoster(this);

        // Without the permission, the built notification is never created or posted, and the
        // method simply ends.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
        {
            Notification noti = builder.build();
            Bundle extras = noti.extras;
            // A flag in the built notification's extras picks the path: when set, the notification
            // goes to a shared handler instead of being posted directly.
            boolean useSideChannel = extras != null && extras.getBoolean("android.support.useSideChannel");
            if (useSideChannel)
            {
                NotifyTask task = new NotifyTask(getPackageName(), noti);
                // The side-channel manager is a lazily created process-wide instance. The lock
                // stops two concurrent messages from each creating one. It is built from the
                // application context so it does not keep this service alive.
                synchronized (NotificationPoster.lock) {
                    if (NotificationPoster.sideChannel == null) {
                        NotificationPoster.sideChannel = new SideChannelManager(getApplicationContext());
                    }
                    NotificationPoster.sideChannel.handler.obtainMessage(0, task).sendToTarget();
                }
                // On the side-channel path, any notification already shown under id 1 is
                // cancelled, since delivery goes through the queued task.
                notificationManager.manager.cancel(null, 1);
            } else {
                notificationManager.manager.notify(null, 1, noti);
            }
        }
    }
}

/*
 * Posts one notification per call on the "alert" channel. Each call takes a fresh id from a
 * counter shared by every instance, so earlier notifications stay visible instead of being
 * replaced.
 */
package com.calvilia.qiji.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.calvilia.qiji.R;

/**
 * 通知栏工具：每次发送一条新的通知，点击后打开 PendingIntent 并消失。
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "alert";
    private static int nextId = 1;

    private final Context context;
    private final NotificationManager manager;

    public NotificationUtils(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void sendNotification(String title, String text, PendingIntent intent, int icon) {
        Notification.Builder builder;
        // From API 26 a notification needs an existing channel, so the channel is created here on
        // every call; creating one with an id that already exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Notification notification = builder.setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setSmallIcon(icon)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .build();
        // The counter starts again at 1 in each new process.
        manager.notify(nextId++, notification);
    }
}

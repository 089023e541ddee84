/*
 * Turns each fired memo alarm into a status-bar reminder. The receiver wraps a start of MemoActive
 * in a pending intent, attaches it to an auto-cancelling notification with a fixed title and text,
 * and posts it under id 0. A later alarm therefore replaces a reminder still showing rather than
 * adding a second one.
 */
package com.quarador.divination;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the memo alarms that ConfigFragment sets. Posts one memo reminder whose tap opens
 * MemoActive.
 */
public class NotiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent memoIntent = new Intent(context, MemoActive.class);
        // Request code 0 and flags 0 are fixed, so every reminder's tap leads to the same plain
        // start of MemoActive.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, memoIntent, 0);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.noti_icon)
                .setContentTitle("記事本")
                .setContentText("您有記事提醒, 請查看記事本")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notification);
    }
}

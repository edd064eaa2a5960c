/*
 * Turns a fired alarm into a shown notification. The code comes back from the intent's data, in
 * the form LocalNotificationManager gives each alarm, and selects the JSON record the manager
 * persisted. The notification is built from that record, with a tap intent that opens the record's
 * activity class, is posted with the code as its tag, and the record is then removed.
 */
package com.selranex.zombie;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Fired by a notification's alarm: shows the persisted record of that code, then drops it. A code
 * with no record was cancelled and shows nothing.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "local_notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The manager sets the data with Uri.fromParts("notification", code, null), so the
        // scheme-specific part is that code.
        String code = intent.getData().getSchemeSpecificPart();
        LocalNotificationManager manager = new LocalNotificationManager(context);
        LocalNotification notification = manager.getPersistedNotification(code);
        if (notification == null) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist only from API 26, where a builder must name one; older builders take
        // none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, notification.title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        // A receiver's context is not an activity, so starting one from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        Intent open = new Intent().setClassName(context, notification.activityClassName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentTitle(notification.title)
                .setContentText(notification.body)
                .setSmallIcon(notification.iconResourceId)
                .setNumber(notification.numberAnnotation)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (notification.vibrate) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        // With the code as tag and a fixed id of 0, a later notification of the same code replaces
        // this one on screen instead of adding another.
        notificationManager.notify(code, 0, builder.build());
        manager.unpersistNotification(code);
    }
}

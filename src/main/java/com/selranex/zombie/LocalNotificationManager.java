package com.selranex.zombie;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;

/**
 * Schedules each notification as an alarm for LocalNotificationReceiver, keyed by its code, and
 * keeps its record in SharedPreferences for the receiver to show.
 */
public class LocalNotificationManager {
    private static final String PREFS_NAME = "local_notifications";

    private final Context context;
    private final AlarmManager alarmManager;
    private final SharedPreferences prefs;

    public LocalNotificationManager(Context context) {
        this.context = context.getApplicationContext();
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Intents differ only by their data, so one code always maps to the same alarm.
     */
    private PendingIntent alarmIntent(String code) {
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.setData(Uri.fromParts("notification", code, null));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void notify(LocalNotification notification) {
        alarmManager.set(AlarmManager.RTC_WAKEUP, notification.fireDate.getTime(), alarmIntent(notification.code));
    }

    public void cancel(String code) {
        alarmManager.cancel(alarmIntent(code));
    }

    /**
     * Cancels the alarm of every persisted notification, so call it before unpersisting them.
     */
    public void cancelAll() {
        for (String code : prefs.getAll().keySet()) {
            cancel(code);
        }
    }

    public void persistNotification(LocalNotification notification) {
        prefs.edit().putString(notification.code, new Gson().toJson(notification)).commit();
    }

    /**
     * Null when the code was never persisted or has been unpersisted.
     */
    LocalNotification getPersistedNotification(String code) {
        return new Gson().fromJson(prefs.getString(code, null), LocalNotification.class);
    }

    public void unpersistNotification(String code) {
        prefs.edit().remove(code).commit();
    }

    public void unpersistAllNotifications() {
        prefs.edit().clear().commit();
    }

    /**
     * Removes this app's notifications now shown.
     */
    public void clearCurrentNotificationContent() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}

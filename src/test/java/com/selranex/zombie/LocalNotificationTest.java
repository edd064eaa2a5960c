/*
 * Checks that the engine's local-notification calls on CppCallJava schedule, show and cancel
 * notifications through Robolectric's alarm and notification shadows. Each test starts with a
 * freshly launched app from RunningApp, and setup clears CppCallJava's static manager by
 * reflection. Alarms are fired by hand and the main looper is then idled, so the delivered
 * intent's work runs before the asserts. Pending records live in the "local_notifications" shared
 * preferences, and the tests check that showing or cancelling leaves none behind.
 */
package com.selranex.zombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class LocalNotificationTest extends RunningApp {
    /**
     * Shadow of this app's AlarmManager; pushNotification and the cancel calls are judged by its
     * list of scheduled alarms.
     */
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void forgetManagerOfEarlierApp() throws Exception {
        // CppCallJava keeps its manager for the process; each test has a new app.
        Field manager = CppCallJava.class.getDeclaredField("manager");
        manager.setAccessible(true);
        // The target is null because the field is static; resetting it keeps a manager bound to an
        // earlier test's activity out of this one.
        manager.set(null, null);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void fire(ScheduledAlarm alarm) {
        // fireAlarm sends the alarm's PendingIntent, and idling the main looper runs the work that
        // delivery posted, so the notification exists before anything is asserted.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
    }

    private int persisted() {
        // Counts every entry in the preference file; 0 means no notification record is kept on
        // disk.
        return activity.getSharedPreferences("local_notifications", Context.MODE_PRIVATE).getAll().size();
    }

    @Test
    public void scheduledNotificationShowsWhenItsAlarmFires() {
        // Read before the push so the expected trigger time can be bounded from below.
        long now = System.currentTimeMillis();
        CppCallJava.pushNotification(5, 30, "Troops ready", "", "");

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The delay of 30 is in seconds: 30 * 1000 = 30000 ms after now, with 2000 ms of slack for
        // the time spent between reading now and scheduling.
        assertTrue(Math.abs(scheduled.get(0).getTriggerAtMs() - (now + 30000)) < 2000);
        // Scheduling alone must not show anything.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        fire(scheduled.get(0));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        // The title is the fixed "Last King", not one of the strings passed; "Troops ready"
        // becomes the body text.
        assertEquals("Last King", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Troops ready", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Once shown, the notification's record is removed.
        assertEquals(0, persisted());
    }

    @Test
    public void eachIdHasItsAlarmAndACancelledOneNeverShows() throws Exception {
        CppCallJava.pushNotification(5, 30, "Troops ready", "", "");
        ScheduledAlarm troops = alarms.getScheduledAlarms().get(0);
        CppCallJava.pushNotification(6, 60, "Build done", "", "");
        // Ids 5 and 6 get an alarm each; the second push does not replace the first.
        assertEquals(2, alarms.getScheduledAlarms().size());

        CppCallJava.cancelNotification(5);
        // Cancelling id 5 removes only its own alarm and leaves id 6 scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Even if the cancelled alarm's intent still came, its record is gone.
        troops.operation.send();
        ShadowLooper.idleMainLooper();
        // The stray delivery shows nothing because the record for id 5 is gone.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void cancelAllAlsoClearsShownNotificationsButMinusOneKeepsThem() {
        // A delay of 0 still goes through an alarm, which the next line fires.
        CppCallJava.pushNotification(5, 0, "Troops ready", "", "");
        fire(alarms.getScheduledAlarms().get(0));
        CppCallJava.pushNotification(6, 60, "Build done", "", "");

        // cancel("-1") drops every pending alarm and record, but the notification already on
        // screen stays, as the count of 1 shows.
        CppCallJava.cancel("-1");
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, persisted());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        CppCallJava.pushNotification(6, 60, "Build done", "", "");
        // cancelAll goes further than cancel("-1") and also clears shown notifications.
        CppCallJava.cancelAll();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, persisted());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void id987SchedulesTheDisconnectInsteadAndCancelStopsIt() throws Exception {
        CppCallJava.pushNotification(987, 10, "", "", "");
        // Id 987 schedules no alarm at all.
        assertEquals(0, alarms.getScheduledAlarms().size());
        Field field = CppCallJava.class.getDeclaredField("disconnectFuture");
        field.setAccessible(true);
        ScheduledFuture<?> disconnect = (ScheduledFuture<?>) field.get(null);
        // Although 10 was passed, more than 55 seconds remain, so the disconnect delay is not 10
        // seconds.
        assertTrue(disconnect.getDelay(TimeUnit.SECONDS) > 55);

        CppCallJava.cancelNotification(987);
        // For id 987, cancelling stops the pending disconnect task instead of an alarm.
        assertTrue(disconnect.isCancelled());
    }
}

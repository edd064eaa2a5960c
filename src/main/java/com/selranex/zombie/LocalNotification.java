package com.selranex.zombie;

import java.util.Date;

/**
 * One local notification as CppCallJava schedules it; LocalNotificationManager persists it as JSON
 * until its alarm fires.
 */
public class LocalNotification {
    public String code;
    public Date fireDate;
    public int repeatInterval;
    public String body;
    public String pushType;
    public String title;
    public int numberAnnotation;
    public int iconResourceId;
    public String soundKey;
    public boolean vibrate;
    public byte[] actionData;
    /**
     * The activity that a tap on the notification opens.
     */
    public String activityClassName;

    public LocalNotification(String activityClassName) {
        this.activityClassName = activityClassName;
    }
}

/*
 * Static bridge that native game code calls to reach Android: device and locale queries, publisher
 * login, quit and payment, photo picking, the clipboard, market links and scheduled local
 * notifications. Almost every call goes through GameContext, so its activity and publisher must be
 * set first. Payment, the platform login, loading, quit and change-account actions, photo picking,
 * showPlatformMessage and clipboard writes are posted with runOnUiThread and return before they
 * run. Queries and a few actions such as finishGame and showToast run on the caller's thread.
 * Notifications share one lazily created LocalNotificationManager and a counter, and one
 * identifier is turned into a delayed network disconnect instead.
 */
package com.selranex.zombie;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.selranex.zombie.net.Net;
import com.selranex.zombie.util.Device;
import com.selranex.zombie.util.PhotoPicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CppCallJava {
    private static final String TAG = CppCallJava.class.getName();
    /**
     * Created by getManager on first use and then kept for the life of the class.
     */
    private static LocalNotificationManager manager;
    /**
     * Counts sendNotify calls and becomes each notification's numberAnnotation; nothing in this
     * class resets it, so cancelAll leaves it as it is.
     */
    private static int notifyCount;
    /**
     * Single background thread that runs the delayed logout and disconnect scheduled by
     * pushNotification.
     */
    private static ScheduledExecutorService disconnectService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Pending disconnect task; pushNotification checks its state so it doesn't schedule a second
     * one, and cancelNotification cancels it.
     */
    private static ScheduledFuture<?> disconnectFuture;

    public static void printThreadPriority() {
        Thread thread = Thread.currentThread();
        int priority = thread.getPriority();
        Log.d(TAG, "thread{" + thread.getName() + "@" + thread.getId() + "} priority=" + priority);
    }

    /**
     * android.os.Process.setThreadPriority applies a Linux nice value to the calling thread, so
     * the argument is on that scale and not on the Thread priority scale.
     */
    public static void setThreadPriority(int priority) {
        android.os.Process.setThreadPriority(priority);
        Thread thread = Thread.currentThread();
        int oldPriority = thread.getPriority();
        priority = thread.getPriority();
        Log.d(TAG, "change thread{" + thread.getName() + "@" + thread.getId() + "} priority from " + oldPriority + " to " + priority);
    }

    public static String getLanguage() {
        return Device.getLanguage();

    }

    public static String getLocalCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the game activity's content resolver.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(GameContext.getGameActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getPaymentCurrency() {
        return GameContext.getGamePublisher().getPaymentCurrency();
    }

    public static String getDeviceId() {
        return Device.getDeviceId();
    }

    public static String getDeviceModel() {
        return Device.getDeviceModel();
    }

    public static String getAppVersionName() {
        return Device.getAppVersionName();
    }

    public static String getAppVersionCode() {
        return Device.getAppVersionCode();
    }

    /**
     * Fixed platform name; the publisher-specific channel comes from getPublishChannel instead.
     */
    public static String getChannel() {
        return "Android";
    }

    public static boolean hasEnoughSpace(int mSpaceLimit) {
        return Device.hasEnoughSpace(mSpaceLimit);
    }

    public static boolean isDeviceNetworkAvailable() {
        return Device.isDeviceNetworkAvailable(GameContext.getGameActivity());
    }

    public static int getNetWorkType() {
        return Device.getNetWorkType(GameContext.getGameActivity());
    }

    /**
     * The price arrives as a string and is parsed on the UI thread, so "4.99" reaches the
     * publisher as 4.99f, while a non-numeric price throws NumberFormatException there and not in
     * the native caller.
     */
    public static void pay(final String uid, final String productId, final String productName, final String gameOrderId, final String price) {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                float money = Float.parseFloat(price);
                GameContext.getGamePublisher().pay(uid, productId, productName, gameOrderId, money);
            }
        });
    }

    /**
     * srcCode 0 opens the camera picker, 1 the gallery picker and 2 the gallery picker without
     * cropping; any other value does nothing. uid and idx pass through to PhotoPicker, and
     * exceptions are logged so they don't reach the UI thread.
     */
    public static void onUploadPhoto(final int uid, final int srcCode, final int idx) {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (srcCode == 0) {
                        PhotoPicker.getInstance().showCameraPicker(uid, idx);
                    } else if (srcCode == 1) {
                        PhotoPicker.getInstance().showGalleryPicker(uid, idx);
                    } else if (srcCode == 2) {
                        PhotoPicker.getInstance().showGalleryPickerWithoutCrop(uid, idx);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onUploadPhoto", e);
                }
            }
        });
    }

    // 跳转到应用市场
    public static void gotoMarket(String uri) {
        // A malformed uri, or a device with no activity for ACTION_VIEW, only produces a log
        // entry; this runs on the caller's thread.
        try {
            // 若google market url格式错误则捕捉错误信息
            Uri uri_marketUrl = Uri.parse(uri);
            // 设置目标等于应用市场
            Intent intent_marketToGame = new Intent(Intent.ACTION_VIEW, uri_marketUrl);
            GameContext.getGameActivity().startActivity(intent_marketToGame);
        } catch (Exception e) {
            Log.e(TAG, "redirect to market failed", e);
        }
    }

    public static void doPlatformChangeAccount() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisher().doPlatformChangeAccount();
            }
        });
    }

    public static void doPlatformLoading() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisher().doPlatformLoading();
            }
        });
    }

    public static void doPlatformLogin() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisher().doPlatformLogin();
            }
        });
    }

    /**
     * Both needPlatform queries run on the caller's thread so their answer can be returned
     * directly.
     */
    public static boolean needPlatformQuit() {
        return GameContext.getGamePublisher().needPlatformQuit();
    }

    public static boolean needPlatformLogin() {
        return GameContext.getGamePublisher().needPlatformLogin();
    }

    public static void doPlatformQuit() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisher().doPlatformQuit();
            }
        });
    }

    /**
     * Not posted, so finish is invoked on whatever thread native code calls from.
     */
    public static void finishGame() {
        GameContext.getGameActivity().finish();
    }

    /**
     * identify 987 never produces a notification. It schedules Net.logout and Net.disconnect for
     * 60 seconds later, but only when no earlier task is still pending, so repeated calls while
     * one waits neither add a task nor push its time back. Every other identify goes to sendNotify
     * with message as both title and text and alertTime as the delay in seconds.
     */
    public static void pushNotification(final int identify, int alertTime, String message, String soundKey, String pushType) {
        Log.d(TAG, String.format("pushNotification, type=%d, time=%d, text=%s, soundKey=%s, pushType=%s", identify, alertTime, message, soundKey, pushType));
        if (identify == 987 && (disconnectFuture == null || disconnectFuture.isCancelled() || disconnectFuture.isDone())) {
            disconnectFuture = disconnectService.schedule(new Runnable() {
                @Override
                public void run() {
                    Log.d("pushNotification:TimerTask", "Net disconnect");
                    Net.logout();
                    Net.disconnect();
                }
            }, 60, TimeUnit.SECONDS);
        } else if (identify != 987) {
            sendNotify(message, message, alertTime, Integer.toString(identify), soundKey, pushType);
        }
    }

    /**
     * Built from the activity that GameContext holds at the first call; later activity changes do
     * not replace it.
     */
    private static LocalNotificationManager getManager() {
        if (manager == null) {
            manager = new LocalNotificationManager(GameContext.getGameActivity());
        }
        return manager;
    }

    /**
     * For 987 the pending disconnect is cancelled without interrupting a run already in progress,
     * and cancelling a finished task has no effect. If no disconnect was ever scheduled, 987 falls
     * through to cancel("987") like any other id.
     */
    public static void cancelNotification(int identify) {
        if (identify == 987 && disconnectFuture != null) {
            disconnectFuture.cancel(false);
        } else {
            cancel(Integer.toString(identify));
        }
    }

    /**
     * cancel指定的标识为 identify 的定时通知
     */
    public static void cancel(String identify) {
        Log.d(TAG, "cancel, identify=" + identify);
        // "-1" acts as a wildcard that cancels and unpersists every notification; unlike
        // cancelAll, this path leaves the current notification content in place.
        if ("-1".equals(identify)) {
            getManager().cancelAll();
            getManager().unpersistAllNotifications();
        } else {
            getManager().cancel(identify);
            getManager().unpersistNotification(identify);
        }
    }

    // 取消所有本地通知推送
    public static void cancelAll() {
        Log.d(TAG, "cancelAll: start cancel all");

        getManager().cancelAll();
        getManager().unpersistAllNotifications();
        getManager().clearCurrentNotificationContent();

        Log.d(TAG, "cancelAll: end cancel all");
    }

    /**
     * Builds a one-off notification whose code is identify and which fires secs seconds from now,
     * shows it through the manager and persists it; cancel and cancelAll later remove both the
     * scheduled notification and the persisted copy.
     */
    public static void sendNotify(String title, String text, int secs, String identify, String soundKey, String pushType) {
        Log.d(TAG, String.format("sendNotify, title=%s, body=%s, seconds=%d, identify=%s, soundKey=%s, pushType=%s", title, text, secs, identify, soundKey, pushType));

        notifyCount++;

        LocalNotification notification = new LocalNotification(GameContext.getGameActivity()
                .getClass().getName());

        notification.code = identify;

        Calendar sysDate = Calendar.getInstance();
        sysDate.setTimeInMillis(System.currentTimeMillis());
        sysDate.add(Calendar.SECOND, secs);

        // The multiplication uses 1000L so that long delays don't overflow int: 3,000,000 seconds
        // is 3,000,000,000 ms, which is past Integer.MAX_VALUE.
        notification.fireDate = new Date(System.currentTimeMillis() + secs * 1000L);

        // 不重复推送
        notification.repeatInterval = 0;

        // 指定通知内容
        notification.body = text;
        notification.pushType = pushType;
        // The title argument is not used here; the notification title is the app name, and text
        // becomes the body.
        notification.title = GameContext.getGameActivity().getString(R.string.app_name);
        // The running count, so the first notification since the class loaded carries 1 and the
        // second carries 2.
        notification.numberAnnotation = notifyCount;
        notification.iconResourceId = R.drawable.notification_icon;
        notification.soundKey = soundKey;
        notification.vibrate = true;
        // 指定待推送额外信息为空(可用于携带后续操作的参数)
        notification.actionData = new byte[0];
        // 本地推送
        getManager().notify(notification);
        // 持久化
        getManager().persistNotification(notification);
    }

    /**
     * The four _Platform methods ignore pid: connection and availability are false, login info is
     * empty, and login and logout do nothing.
     */
    public static boolean isConnected_Platform(int pid) {
        return false;
    }

    public static boolean isAvailable_Platform(int pid) {
        return false;
    }

    public static String getLoginedInfo_Platform(int pid) {
        return "";
    }

    public static void login_Platform(int pid) {
    }

    public static void logout_Platform(int pid) {
    }

    public static String getDeviceAccountInfo() {
        return Device.getDeviceAccountInfo();
    }

    public static String getHandSetInfo() {
        return Device.getHandSetInfo();
    }

    /**
     * Posts the toast to the UI thread, whereas showToast below calls the activity directly on the
     * caller's thread.
     */
    public static void showPlatformMessage(final String message) {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGameActivity().showToast(message);
            }
        });
    }

    public static void showToast(final String message) {
        GameContext.getGameActivity().showToast(message);
    }

    public static void resetContentView() {

    }

    public static void copyTextToPasteBoard(final String text) {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the primary clip with plain text under the label "Label".
                ClipData myClip = ClipData.newPlainText("Label", text);
                ClipboardManager myClipboard = (ClipboardManager) GameContext.getGameActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                myClipboard.setPrimaryClip(myClip);
            }
        });
    }

    public static String getNotifyToken() {
        return GameContext.getNotifyToken();
    }

    public static void clearPushCache() {
        Log.d(TAG, "clearPushCache");
        // The three push-record methods share the private SLG_PUSH_RECORD preferences; commit
        // writes synchronously before it returns.
        SharedPreferences sharePreferences = GameContext.getGameActivity().getSharedPreferences("SLG_PUSH_RECORD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Both push getters return an empty string when their key was never written or after
     * clearPushCache.
     */
    public static String getPushRecordData() {
        SharedPreferences sharedPreferences = GameContext.getGameActivity().getSharedPreferences("SLG_PUSH_RECORD", Context.MODE_PRIVATE);
        return sharedPreferences.getString("slg_push_record", "");
    }

    public static String getPushClickData() {
        SharedPreferences sharedPreferences = GameContext.getGameActivity().getSharedPreferences("SLG_PUSH_RECORD", Context.MODE_PRIVATE);
        return sharedPreferences.getString("slg_push_click_data", "");
    }

    public static String getPublishChannel() {
        return GameContext.getGamePublisher().getPublishChannel();
    }
}

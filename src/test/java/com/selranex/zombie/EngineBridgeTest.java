/*
 * Checks the static bridge calls of CppCallJava and CppCallJavaExt, and the Device helper behind
 * some of them, against a running activity under Robolectric. The tests cover device, package and
 * network queries, locale mapping, free-space checks, the device id and its backup, market links,
 * toasts, the clipboard, the push cache and thread priority; calls that only log are checked
 * through ShadowLog. Tests that change the JVM's default locale have it restored afterwards.
 */
package com.selranex.zombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Message;
import android.os.Process;

import com.selranex.zombie.ext.UIHandler;
import com.selranex.zombie.util.Device;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

import standin.ShadowNative;

public class EngineBridgeTest extends RunningApp {
    /**
     * Captured when the test instance is built, before any test changes it; Locale.setDefault is
     * JVM-wide, so without the reset a later test would run in Chinese or French.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    private static boolean logged(String text) {
        // Matches a substring of any message ShadowLog has kept, whatever its tag or level.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void deviceAndAppQueriesAnswerFromDeviceAndPackage() {
        // Version name 3.0.61 and code 30061 are the app package's own.
        assertEquals("3.0.61", CppCallJava.getAppVersionName());
        assertEquals("30061", CppCallJava.getAppVersionCode());
        assertEquals(Build.MODEL, CppCallJava.getDeviceModel());
        // 35 is the SDK level this test runs at; the same value appears in the device info string
        // below.
        assertEquals("Model:" + Build.MODEL + ",SDKVersion:35,SYSVersion:" + Build.VERSION.RELEASE, CppCallJava.getHandSetInfo());
        // This channel gives empty strings for account info and payment currency, requires a
        // platform login and has no platform quit.
        assertEquals("", CppCallJava.getDeviceAccountInfo());
        assertEquals("Android", CppCallJava.getChannel());
        assertEquals("in_jgg", CppCallJava.getPublishChannel());
        assertEquals("", CppCallJava.getPaymentCurrency());
        assertTrue(CppCallJava.needPlatformLogin());
        assertFalse(CppCallJava.needPlatformQuit());
        assertTrue(CppCallJava.isDeviceNetworkAvailable());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network type is the active network's ConnectivityManager type constant.
        assertEquals(connectivity.getActiveNetworkInfo().getType(), CppCallJava.getNetWorkType());
        assertEquals(android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID), CppCallJava.getAndroidId());
        String infos = Device.getDeviceInfos(activity);
        // Device info opens with model, build display and SDK level and ends with app version and
        // language_country, its sections split by '|'.
        assertTrue(infos, infos.startsWith(Build.MODEL + ",os:" + Build.DISPLAY + ",sdk-ver:35|"));
        assertTrue(infos, infos.endsWith("|App-ver:3.0.61|lang:" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry()));
    }

    @Test
    public void networkQueriesWithoutNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, availability is false and the type is -1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(CppCallJava.isDeviceNetworkAvailable());
        assertEquals(-1, CppCallJava.getNetWorkType());
    }

    @Test
    public void languageKeepsChineseScripts() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("zh-Hans", CppCallJava.getLanguage());
        assertEquals("CN", CppCallJava.getLocalCountry());
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals("zh-Hant", CppCallJava.getLanguage());
        // Chinese for Singapore maps to zh-Hant, as Taiwan's does, while French comes back as the
        // bare language code.
        Locale.setDefault(new Locale("zh", "SG"));
        assertEquals("zh-Hant", CppCallJava.getLanguage());
        Locale.setDefault(Locale.FRANCE);
        assertEquals("fr", CppCallJava.getLanguage());
    }

    @Test
    public void freeSpaceIsComparedInWholeKilobytes() {
        // 250000 free blocks of 4096 bytes: 244 * 4096 KB, as Device counts them.
        ShadowStatFs.registerStats(activity.getCacheDir(), 300000, 250000, 250000);
        // Actual free space is 250000 * 4096 / 1024 = 1000000 KB, but only 999424 counts; a
        // request of exactly that passes and one kilobyte more fails.
        assertTrue(CppCallJava.hasEnoughSpace(999424));
        assertFalse(CppCallJava.hasEnoughSpace(999425));
    }

    @Test
    public void deviceIdIsKeptAndRestoredFromItsBackupFile() {
        String id = CppCallJava.getDeviceId();
        // An id is 32 hex digits, a comma and more text, and a second call gives the same id.
        assertTrue(id, id.matches("[0-9a-f]{32},.*"));
        assertEquals(id, CppCallJava.getDeviceId());

        // With the prefs cleared, the id comes back from its backup file and is written into the
        // prefs again.
        activity.getSharedPreferences("simmanor_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(id, CppCallJava.getDeviceId());
        assertEquals(id, activity.getSharedPreferences("simmanor_prefs", Context.MODE_PRIVATE).getString("deviceId", null));
    }

    @Test
    public void deviceIdIsGivenEvenWhenItsPrefsCannotBeWritten() throws Exception {
        // Loads the prefs before the files are put in the way, so reading still works and only
        // writing fails.
        activity.getSharedPreferences("simmanor_prefs", Context.MODE_PRIVATE).getAll();
        File prefsFile = new File(activity.getDataDir(), "shared_prefs/simmanor_prefs.xml");
        // A directory at the prefs file's path and an existing .bak file keep the prefs from being
        // written.
        assertTrue(new File(prefsFile, "in the way").mkdirs());
        assertTrue(new File(prefsFile.getPath() + ".bak").createNewFile());

        String id = CppCallJava.getDeviceId();
        assertTrue(id, id.matches("[0-9a-f]{32},.*"));
    }

    @Test
    public void gotoMarketOpensTheUriAndOnlyLogsWhenNothingHandlesIt() {
        CppCallJava.gotoMarket("market://details?id=com.xz.thelastking");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.xz.thelastking", intent.getDataString());

        // checkActivities(true) makes Robolectric refuse intents that no activity resolves, so the
        // second call starts nothing and is only logged.
        shadowOf(activity.getApplication()).checkActivities(true);
        CppCallJava.gotoMarket("market://details?id=com.xz.thelastking");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logged("redirect to market failed"));
    }

    @Test
    public void toastsShowTheirText() {
        CppCallJava.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        CppCallJava.showPlatformMessage("Welcome back");
        // showPlatformMessage posts its toast to the main looper, so it appears only after idling,
        // unlike showToast.
        ShadowLooper.idleMainLooper();
        assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());

        UIHandler handler = new UIHandler();
        // UIHandler shows the message's obj as the toast text for HANDLER_SHOW_TOAST.
        handler.sendMessage(Message.obtain(handler, UIHandler.HANDLER_SHOW_TOAST, "Server busy"));
        ShadowLooper.idleMainLooper();
        assertEquals("Server busy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        CppCallJava.copyTextToPasteBoard("invite-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pushCacheIsReadAndCleared() {
        activity.getSharedPreferences("SLG_PUSH_RECORD", Context.MODE_PRIVATE).edit()
                .putString("slg_push_record", "record").putString("slg_push_click_data", "click").commit();
        // Record and click data come from the SLG_PUSH_RECORD prefs, the token from GameContext.
        GameContext.setNotifyToken("push-token");
        assertEquals("record", CppCallJava.getPushRecordData());
        assertEquals("click", CppCallJava.getPushClickData());
        assertEquals("push-token", CppCallJava.getNotifyToken());

        CppCallJava.clearPushCache();
        // Once cleared, both read back as empty strings, not null.
        assertEquals("", CppCallJava.getPushRecordData());
        assertEquals("", CppCallJava.getPushClickData());
    }

    @Test
    public void threadPriorityIsSetAndTheGameFinishes() {
        CppCallJava.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
        // The priority applies to the calling thread, here the test's own.
        assertEquals(Process.THREAD_PRIORITY_DISPLAY, Process.getThreadPriority(Process.myTid()));
        CppCallJava.printThreadPriority();
        assertTrue(logged("priority="));

        CppCallJava.finishGame();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void roleStatsAndSocialHooksRunOnTheJggChannel() {
        ShadowNative.uid = "1001";
        ShadowNative.serverId = 5;
        ShadowNative.serverName = "S5";
        ShadowNative.nickname = "Rex";
        ShadowNative.level = 12;
        CppCallJavaExt.onRoleLoggedInSucceeded("1001", "Rex", "5");
        CppCallJavaExt.onMainCityLevelChanged(7);
        CppCallJavaExt.trackStatsEvent37("e1", "dim", "v");
        CppCallJavaExt.onPaymentRequest();
        CppCallJavaExt.onRoleRegistered();
        CppCallJavaExt.onPaymentSucceeded("1001", "gold", "Gold", "o1", "4.99");
        CppCallJavaExt.resetAuthentication();
        CppCallJavaExt.showFAQView();
        CppCallJavaExt.showGooglePlayLogin();
        CppCallJavaExt.showGooglePlayBinding();
        CppCallJavaExt.showFacebookLogin();
        CppCallJavaExt.showFacebookBinding();
        CppCallJavaExt.unbindFacebook();
        CppCallJavaExt.unbindGooglePlay();
        CppCallJava.doPlatformChangeAccount();
        CppCallJava.doPlatformLoading();
        // Idling runs any hook work posted to the main looper before the logs are checked.
        ShadowLooper.idleMainLooper();

        assertTrue(logged("onMainCityLevelChanged, level=7"));
        assertTrue(logged("trackStatsEvent {name=e1, key=dim, value=v}"));
        assertTrue(logged("statistic point: onRoleRegistered"));
        // Changing account only logs that the operation is illegal on this channel.
        assertTrue(logged("MCHSDK changeAccount, illegal operation"));
    }

    @Test
    public void legacyCallsOnlyBuild() {
        // Legacy calls answer false or an empty string, and resetContentView leaves the game
        // activity registered in GameContext.
        assertFalse(CppCallJavaDeprecated.Login());
        assertFalse(CppCallJava.isConnected_Platform(1));
        assertFalse(CppCallJava.isAvailable_Platform(1));
        assertEquals("", CppCallJava.getLoginedInfo_Platform(1));
        CppCallJava.resetContentView();
        assertNotNull(GameContext.getGameActivity());
    }
}

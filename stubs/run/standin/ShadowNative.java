/*
 * Stand-in for the game's native library (the engine is not rebuilt here): a Robolectric shadow of
 * the native methods of Native that the Java side calls. It keeps the platform session, holds the
 * player's values as the game would (a run or test sets them) and records in order what the Java
 * side hands to the engine.
 */
package standin;

import com.selranex.zombie.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(Native.class)
public class ShadowNative {
    public static volatile String token;
    public static volatile String uid;
    public static volatile String nickname;
    public static volatile int level;
    public static volatile int serverId;
    public static volatile String serverName;
    /** Each notification, followed by " " and its args when it has any. */
    public static final List<String> notifications = new CopyOnWriteArrayList<>();
    public static final List<String> finishedPayments = new CopyOnWriteArrayList<>();
    public static final List<String> headImages = new CopyOnWriteArrayList<>();
    public static final List<Long> purges = new CopyOnWriteArrayList<>();

    public static void reset() {
        token = null;
        uid = null;
        nickname = null;
        level = 0;
        serverId = 0;
        serverName = null;
        notifications.clear();
        finishedPayments.clear();
        headImages.clear();
        purges.clear();
    }

    @Implementation
    protected static void nativeSetPlatformTokenAndUid(String token, String uid) {
        ShadowNative.token = token;
        ShadowNative.uid = uid;
    }

    @Implementation
    protected static String nativeGetPlatformToken() {
        return token;
    }

    @Implementation
    protected static String nativeGetUID() {
        return uid;
    }

    @Implementation
    protected static String nativeGetNickname() {
        return nickname;
    }

    @Implementation
    protected static int nativeGetLevel() {
        return level;
    }

    @Implementation
    protected static int nativeGetServerId() {
        return serverId;
    }

    @Implementation
    protected static String nativeGetServerName() {
        return serverName;
    }

    @Implementation
    protected static String nativeGetProductIcon(String itemName) {
        return "icon/" + itemName + ".png";
    }

    @Implementation
    protected static void nativePostNotification(String msg) {
        notifications.add(msg);
    }

    @Implementation
    protected static void nativePostNotificationArgs(String msg, String args) {
        notifications.add(msg + " " + args);
    }

    @Implementation
    protected static void nativeFinishPayment(String orderID) {
        finishedPayments.add(orderID);
    }

    @Implementation
    protected static void nativePurgeCachedData() {
        purges.add(System.currentTimeMillis());
    }

    @Implementation
    protected static void nativeSendHeadImgUrl(String url) {
        headImages.add(url);
    }
}

/*
 * Process-wide static registry through which the bridge classes reach the current game activity,
 * the base and extension publishers, a flag for whether the native library is ready, and a push
 * token. The activity and publishers start null and the flag starts false until their setters run,
 * and each setter overwrites the previous value.
 */
package com.selranex.zombie;

public class GameContext {
    private static boolean nativeLibraryReady;
    private static ZombieActivity gameActivity;
    private static IPublishChannel gamePublisher;
    private static IPublishChannelExt gamePublisherExt;

    public static ZombieActivity getGameActivity() {
        return gameActivity;
    }

    public static void setGameActivity(ZombieActivity activity) {
        gameActivity = activity;
    }

    public static IPublishChannel getGamePublisher() {
        return gamePublisher;
    }

    public static void setGamePublisher(IPublishChannel val) {
        gamePublisher = val;
    }

    public static IPublishChannelExt getGamePublisherExt() {
        return gamePublisherExt;
    }

    public static void setGamePublisherExt(IPublishChannelExt val) {
        gamePublisherExt = val;
    }

    public static boolean isNativeLibraryReady() {
        return nativeLibraryReady;
    }

    public static void setNativeLibraryReady(boolean ready) {
        nativeLibraryReady = ready;
    }

    /**
     * Starts as an empty string, so getNotifyToken returns null only after setNotifyToken(null).
     */
    private static String notifyToken = "";

    public static void setNotifyToken(String token) {
        notifyToken = token;
    }

    public static String getNotifyToken() {
        return notifyToken;
    }

}

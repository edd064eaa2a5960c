/*
 * Declares the JNI bridge to the game's native library, through which Java pushes platform login
 * data, payment outcomes, account bindings and notifications down, and reads player level,
 * nickname, uid, server and token back. The two postNotification wrappers hand their native call
 * to the game activity's GL thread instead of running it on the caller's thread.
 */
package com.selranex.zombie;

public class Native {

	// JNI to native codes
	public static native void nativeSetPlatformTokenAndUid(String token, String uid);
	public static native void nativeSetPlatformTokenAndUidAndDistributionChannel(String token, String uid, String distributionChannel);
	public static native void nativeSetPlatformTokenAndUidAndSecret(String token, String uid, String secretKey);
	public static native void nativeShowWaitInterface();
	public static native void nativeRemoveWaitInterface();
	public static native void quitGame();
	public static native void nativeOnBackPressed();
    public static native void nativePostNotification(String msg);
	public static native void nativePostNotificationArgs(String msg, String args);
    public static native void nativeSetViewHeight(int viewHeightPixel, int viewBottomHeightPixel);
    public static native void nativeCancelPayment(String orderID);
    public static native void nativeFinishPayment(String orderID);
    public static native void nativePurgeCachedData();
    public static native int nativeGetLevel();
    public static native String nativeGetNickname();
    public static native String nativeGetUID();
    public static native String nativeGetServerName();
    public static native int nativeGetServerId();
    public static native String nativeGetPlatformToken();
	public static native String nativeGetProductIcon(String itemName);
	public static native void nativeBindingFacebookAccount(String userId, String userToken);
	public static native void nativeBindingGooglePlayAccount(String userId, String userToken);
	public static native void nativeSendHeadImgUrl(String url);

	/**
	 * Queues nativePostNotification onto the GL thread of the activity held by GameContext, so
	 * native code receives the message on that thread; this method returns before the native call
	 * runs.
	 */
	public static void postNotification(String msg) {
		GameContext.getGameActivity().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativePostNotification(msg);
			}
		});
	}

	/**
	 * Same GL-thread hand-off as the one-argument overload, passing args through to
	 * nativePostNotificationArgs.
	 */
	public static void postNotification(String msg, String args) {
		GameContext.getGameActivity().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativePostNotificationArgs(msg, args);
			}
		});
	}
	
	// Java call native codes
	public static native void showQuitGameDialog();
	public static native void logOut();
}

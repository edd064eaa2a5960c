/*
 * Base IPublishChannel that concrete channels extend and override. Platform login and quit are
 * reported as unsupported, the platform actions and pay only write debug logs, and
 * getPublishChannel returns null.
 */
package com.selranex.zombie;

import android.util.Log;

public abstract class AbstractPublishChannel implements IPublishChannel {
    private static final String TAG = AbstractPublishChannel.class.getName();

    @Override
    public String getPaymentCurrency() {
        return "";
    }

    @Override
    public String getPublishChannel() {
        return null;
    }

    @Override
    public void resetAuthentication() {
    }

    @Override
    public boolean needPlatformLogin() {
        return false;
    }

    @Override
    public void doPlatformChangeAccount() {
        Log.d(TAG, "doPlatformChangeAccount");
    }

    @Override
    public void doPlatformLoading() {
        Log.d(TAG, "doPlatformLoading");
    }

    @Override
    public void doPlatformLogin() {
        Log.d(TAG, "doPlatformLogin");
    }

    @Override
    public boolean needPlatformQuit() {
        return false;
    }

    @Override
    public void doPlatformQuit() {
        Log.d(TAG, "doPlatformQuit");
    }

    @Override
    public void pay(String uid, String sku, String productName, String gameOrderId, float money) {
        Log.d(TAG, String.format("pay: uid=%s, productId=%s, productName=%s, gameOrderId=%s, price=%.2f", uid, sku, productName, gameOrderId, money));
    }

    /**
     * Joins uid, the server id from Native.nativeGetServerId, productId and the current epoch
     * milliseconds with underscores; uid "42", server 3 and product "gem" at 5000 ms give
     * "42_3_gem_5000".
     */
    protected String generateGameOrderId(String uid, String productId) {
        return String.format("%s_%d_%s_%d", uid, Native.nativeGetServerId(), productId, System.currentTimeMillis());
    }

    /**
     * Has the same signature as IPublishChannelExt.onPaymentSucceeded, so a subclass that also
     * implements that interface inherits this empty body as its implementation.
     */
    public void onPaymentSucceeded(String uid, String productId, String productName, String gameOrderId, String price) {
    }

}

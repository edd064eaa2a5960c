/*
 * Connects the game's publishing-channel interface to the JGGSDK classes. It sets up the SDK from
 * manifest meta-data, runs login, logout and purchases on the UI thread, and sends their results
 * back to native game code through small listener classes. onCreate must run first, because it
 * stores the activity that every other method uses and chooses the production or sandbox game id.
 * A successful login stores the session's user id and access token, sets the logged-in flag, and
 * passes both to native code on the GL thread; the customer-service page reuses that token later.
 * Purchases carry the callback URL last given to setPaymentCallbackUrl.
 */
package com.selranex.wasteland;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.bravivio.androidsdk.Environment;
import com.bravivio.androidsdk.JGGSDK;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.PaymentItem;
import com.bravivio.androidsdk.dataclasses.PurchaseRequest;
import com.bravivio.androidsdk.dataclasses.PurchaseResult;
import com.bravivio.androidsdk.dataclasses.Session;
import com.bravivio.androidsdk.networking.results.JGGError;
import com.selranex.zombie.AbstractPublishChannel;
import com.selranex.zombie.IPublishChannelExt;
import com.selranex.zombie.Native;
import com.selranex.zombie.ZombieActivity;
import com.xz.thelastking.R;

public class PublishChannelJgg extends AbstractPublishChannel implements IPublishChannelExt {
    private static final String TAG = PublishChannelJgg.class.getName();

    /**
     * Set only in onCreate and used for thread posting, SDK calls, toasts and resources, so
     * onCreate must run before any other method that touches it.
     */
    private ZombieActivity gameActivity;
    private Runnable delayedTask;
    /**
     * Set to true by LoginSuccessListener and to false by logout; hasLoggedIn() reports this
     * field.
     */
    private boolean hasLoggedIn = false;
    private boolean initializationComplete = false;
    private String lastLoginUserId = "";
    /**
     * Access token from the latest successful login; it stays empty until one succeeds and is
     * placed into the customer-service URL.
     */
    private String lastLoginToken = "";

    /**
     * Copied into every purchase request; it remains null until setPaymentCallbackUrl is called.
     */
    private String callbackUrl;

    @Override
    public void doPlatformChangeAccount() {
        Log.e(TAG, "MCHSDK changeAccount, illegal operation");
    }

    @Override
    public void doPlatformLogin() {
        // The SDK login runs on the UI thread, and its outcome arrives later in either
        // LoginSuccessListener or LoginErrorListener.
        this.gameActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "JGG doPlatformLogin");
                JGGSDK.login(new LoginSuccessListener(), new LoginErrorListener(), gameActivity);
            }
        });
    }

    @Override
    public void doPlatformQuit() {
        Log.d(TAG, "JGG logout");
        logout();
    }

    @Override
    public String getPublishChannel() {
        return "in_jgg";
    }

    @Override
    public boolean hasLoggedIn() {
        return this.hasLoggedIn;
    }

    @Override
    public void logout() {
        Log.d(TAG, "JGG account logout");

        // Cleared at once on the calling thread, before the posted SDK logout runs, so
        // hasLoggedIn() already returns false when this method returns.
        this.hasLoggedIn = false;
        this.gameActivity.runOnUiThread(new Runnable() {
            public void run() {
                JGGSDK.logout(gameActivity);
            }
        });
    }

    @Override
    public boolean needPlatformLogin() {
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreate(ZombieActivity gameActivity) {
        this.gameActivity = gameActivity;
        this.initializationComplete = true;

        try {
            // Reads the manifest meta-data; if the package lookup throws NameNotFoundException,
            // the trace is printed and JGGSDK.init is never reached.
            ApplicationInfo appInfo = this.gameActivity.getPackageManager().getApplicationInfo(gameActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            String mode = bundle.getString("pf.sdk.mode");
            // The attribution id is stored as integer meta-data and turned into text;
            // Bundle.getInt gives 0 for a missing key, so the SDK would then get "0".
            String attributionId = String.valueOf(bundle.getInt("pf.sdk.jgg.attribution"));
            String gameId;

            Log.d(TAG, "init jgg-sdk begin, sdkMode=" + mode + ", attributionId=" + attributionId);

            Environment environment;

            // Only the exact string "release" selects the production id and environment; any other
            // mode, such as "debug", uses the sandbox pair.
            if(mode.equals("release")) {
                gameId = gameActivity.getString(R.string.game_id);
                environment = Environment.PRODUCTION;
            }
            else {
                gameId = gameActivity.getString(R.string.game_id_sandbox);
                environment = Environment.SANDBOX;
            }

            JGGSDK.init(gameId, attributionId, environment);

            Log.d(TAG, "init jgg-sdk end");
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
    }

    @Override
    public void onMainCityLevelChanged(int mcLevel) {
        Log.d(TAG, "statistic point: onMainCityLevelChanged, level=" + mcLevel);

        String uid = Native.nativeGetUID();
        String serverId = String.valueOf(Native.nativeGetServerId());
        String serverName = Native.nativeGetServerName();
        String roleName = Native.nativeGetNickname();
        String roleLevel = String.valueOf(Native.nativeGetLevel());
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    @Override
    public void onPaymentRequest() {
        Log.d(TAG, "statistic point: onPaymentRequest");
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    @Override
    public void onRoleLoggedInSucceeded(String serverId, String serverName, String roleName) {
        String sName = Native.nativeGetServerName();
        String rLevel = String.valueOf(Native.nativeGetLevel());
    }

    @Override
    public void onRoleRegistered() {
        Log.d(TAG, "statistic point: onRoleRegistered");
    }

    public void onStart() {
    }

    public void onStop() {
    }

    @Override
    public void pay(String uid, String productId, String productName, String gameOrder, float price) {
        Log.d(TAG, "statistic point: pay");
        Log.d(TAG, String.format("jgg doPay, uid=%s, productId=%s, productName=%s, price=%f, gameOrder=%s", uid, productId, productName, price, gameOrder));

        final PurchaseRequest request = new PurchaseRequest();
        // Left null when no callback URL has been set.
        request.callbackUrl = callbackUrl;

        // One item with quantity 1; the (int) cast drops the fraction, so a price of 4.99 is sent
        // as 4. The icon comes from native code by product id.
        PaymentItem productInfo = new PaymentItem(productId, productName, (int)price, 1, Native.nativeGetProductIcon(productId), productName);
        request.products.add(productInfo);

        this.gameActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The SDK reports back through PurchaseSuccessListener, which must still check
                // result.success, or through PurchaseErrorListener.
                JGGSDK.makePurchase(request, new PurchaseSuccessListener(), new PurchaseErrorListener(), gameActivity);
            }
        });
    }

    @Override
    public void setPaymentCallbackUrl(String url) {
        this.callbackUrl = url;
    }

    @Override
    public void showCustomerServiceView() {
        Log.d(TAG, "jgg showCustomerServiceView");

        try {
            // Repeats the mode check from onCreate so the page gets the same game id the SDK was
            // set up with.
            ApplicationInfo appInfo = this.gameActivity.getPackageManager().getApplicationInfo(gameActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            String mode = bundle.getString("pf.sdk.mode");

            String gameId;

            if(mode.equals("release")) {
                gameId = gameActivity.getString(R.string.game_id);
            }
            else {
                gameId = gameActivity.getString(R.string.game_id_sandbox);
            }
            
            String url = "https://d2rn9rgbom6e9g.cloudfront.net/sdk-callback/?accessToken=[accessToken]&gameId=[gameId]&ingameId=[uid]";
            // Fills the three placeholders with the native user id, the last login token (empty if
            // no login has succeeded) and the game id.
            url = url.replace("[uid]", Native.nativeGetUID()).replace("[accessToken]", this.lastLoginToken).replace("[gameId]", gameId);

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Opens the URL in whatever app handles ACTION_VIEW; any exception, such as having no
            // such app, is caught below and only logged.
            gameActivity.startActivity(intent);
        }
        catch(Exception ex) {
            Log.e(TAG, "redirect to CS view failed", ex);
        }
    }

    @Override
    public void showFAQView() {
        Log.d(TAG, "MCHSDK showCustomerServiceView");
    }

    @Override
    public void showFacebookBinding() {
    }

    @Override
    public void showFacebookLogin() {
    }

    @Override
    public void showGooglePlayBinding() {
    }

    @Override
    public void showGooglePlayLogin() {
    }

    @Override
    public void trackStatsEvent37(String eventId, String dimension, String value) {
        Log.d(TAG, "statistic point: trackStatsEvent {" + "name=" + eventId + ", key=" + dimension + ", value=" + value + "}");
    }

    @Override
    public void unbindFacebook() {
    }

    @Override
    public void unbindGooglePlay() {
    }

    private class LoginErrorListener implements ResultListener<JGGError> {
        @Override
        public void callback(JGGError result) {
            // Shows the SDK status code and message as a toast; the login flag and stored token
            // are left unchanged.
            gameActivity.showToast(String.format("login error[%d]:%s", result.statusCode, result.message));
        }
    }

    private class LoginSuccessListener implements ResultListener<Session> {
        @Override
        public void callback(Session result) {

            // The stored values are read by hasLoggedIn and showCustomerServiceView.
            lastLoginUserId = result.userId;
            lastLoginToken = result.accessToken;
            hasLoggedIn = true;

            final String userId = result.userId;
            final String token = result.accessToken;
            boolean isQuickSignUp = result.isQuickSignUp;

            // Final copies are captured so the native token handoff runs on the GL thread, not on
            // the thread that delivered the SDK callback.
            gameActivity.runOnGLThread(new Runnable() {
                public void run() {
                    Log.d(TAG, String.format("jgg login succeed, userId=%s", userId));
                    Native.nativeSetPlatformTokenAndUid(token, userId);
                }
            });
        }
    }

    private class PurchaseSuccessListener implements ResultListener<PurchaseResult> {
        @Override
        public void callback(PurchaseResult result) {
            // The SDK can deliver a result here that is not a success, so both branches are
            // needed.
            if(result.success) {
                Log.d(TAG, String.format("Purchase success, transactionId=%s, status=%s, message=%s", result.transactionId, result.status, result.message));
    
                final String orderId = result.transactionId;
                gameActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The SDK transaction id is passed to native code as the order id that
                        // finishes the payment.
                        Native.nativeFinishPayment(orderId);
                    }
                });
            }
            else {
                Log.d(TAG, String.format("Purchase error, status=%s, message=%s", result.status, result.message));
                gameActivity.showToast(String.format("Purchase error[%s], %s", result.status, result.message));
            }
        }
    }
    
    private class PurchaseErrorListener implements ResultListener<JGGError> {
        @Override
        public void callback(JGGError e) {
            Log.d(TAG, String.format("Purchase error, status=%d, message=%s", e.statusCode, e.message));
            // Only the player sees this failure; native code is not told about it.
            gameActivity.showToast(String.format("Purchase error[%d], %s", e.statusCode, e.message));
        }
    }
}

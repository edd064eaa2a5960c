/*
 * Signs a player in and runs purchases through web pages laid over the caller's activity. init
 * fills the static settings and points JGGPath at the chosen environment, so it has to run before
 * login or makePurchase build page URLs. login keeps the Session taken from its page's callback;
 * makePurchase sends that session's token to create a transaction, opens the confirm page for it
 * and, when the page ends, asks the server for the final status. showPage is the step both share:
 * it adds a WebView, loads the page and hands back the callback URL.
 */
package com.bravivio.androidsdk;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.CreateTransactionResult;
import com.bravivio.androidsdk.dataclasses.PurchaseRequest;
import com.bravivio.androidsdk.dataclasses.PurchaseResult;
import com.bravivio.androidsdk.dataclasses.Session;
import com.bravivio.androidsdk.dataclasses.TransactionStatus;
import com.bravivio.androidsdk.networking.JGGPath;
import com.bravivio.androidsdk.networking.results.JGGError;
import com.bravivio.androidsdk.networking.tasks.CreateTransactionTask;
import com.bravivio.androidsdk.networking.tasks.VerifyPurchaseTask;

/**
 * Sign-in and purchase. The web pages are shown in a WebView over the activity; each page ends by
 * loading CALLBACK_URL with its outcome in the query, which closes the view. Call these on the main
 * thread: every listener is answered there.
 */
public class JGGSDK {
    /**
     * Pages are told this as their callbackUrl, and showPage matches it as a prefix, so the query
     * a page adds, such as "?status=403&message=Account%20banned", reaches the listener.
     */
    private static final String CALLBACK_URL = "jggsdk://callback";

    /**
     * Public and static so other classes read them directly: VersionCheckRequest copies gameId
     * when it is constructed, so one built before init carries null.
     */
    public static String gameId;
    public static String attributionId;
    public static Environment environment;
    private static Session session;

    public static void init(String gameId, String attributionId, Environment environment) {
        JGGSDK.gameId = gameId;
        JGGSDK.attributionId = attributionId;
        JGGSDK.environment = environment;
        JGGPath.setEnvironment(environment);
    }

    /**
     * The login page's callback carries userId, accessToken and isQuickSignUp, or an error's status
     * and message.
     */
    public static void login(final ResultListener<Session> onSuccess, final ResultListener<JGGError> onError, Activity activity) {
        // The gameId parameter opens the query with "?", which showPage relies on, since it always
        // appends its own parameter with "&".
        showPage(activity, JGGPath.loginPage() + "?gameId=" + Uri.encode(gameId), new ResultListener<Uri>() {
            @Override
            public void callback(Uri result) {
                String status = result.getQueryParameter("status");
                // A status parameter marks a failed sign-in; for
                // "status=403&message=Account%20banned" the listener gets JGGError(403, "Account
                // banned"), as getQueryParameter decodes the message.
                if (status != null) {
                    onError.callback(new JGGError(Integer.parseInt(status), result.getQueryParameter("message")));
                    return;
                }
                Session signedIn = new Session();
                signedIn.userId = result.getQueryParameter("userId");
                signedIn.accessToken = result.getQueryParameter("accessToken");
                signedIn.isQuickSignUp = Boolean.parseBoolean(result.getQueryParameter("isQuickSignUp"));
                // Stored before onSuccess runs, so a purchase started from that listener already
                // finds the token; logout is the only place that clears it, after which
                // makePurchase sends a null token.
                session = signedIn;
                onSuccess.callback(signedIn);
            }
        });
    }

    public static void logout(Activity activity) {
        session = null;
    }

    /**
     * Creates the transaction with the session's token, lets the player confirm it on the web page,
     * then verifies its status.
     */
    public static void makePurchase(PurchaseRequest request, final ResultListener<PurchaseResult> onSuccess, final ResultListener<JGGError> onError, final Activity activity) {
        String accessToken = session == null ? null : session.accessToken;
        new CreateTransactionTask(accessToken, request, new ResultListener<CreateTransactionResult>() {
            @Override
            public void callback(CreateTransactionResult created) {
                final String transactionId = created.transactionId;
                // Reached only after the transaction exists; a failed creation goes to onError and
                // no page opens.
                showPage(activity, JGGPath.purchaseConfirmPage() + "?transactionId=" + Uri.encode(transactionId), new ResultListener<Uri>() {
                    @Override
                    public void callback(Uri result) {
                        // The page's callback query is not read: whether the player paid is
                        // decided by the status the server reports for this id.
                        new VerifyPurchaseTask(transactionId, new ResultListener<TransactionStatus>() {
                            @Override
                            public void callback(TransactionStatus status) {
                                // Only the exact text "paid" sets success, and a null status
                                // compares false; an "unpaid" status still reaches onSuccess, with
                                // success false and the server's message.
                                onSuccess.callback(new PurchaseResult("paid".equals(status.status), transactionId, status.status, status.message));
                            }
                        }, onError).execute();
                    }
                });
            }
        }, onError).execute();
    }

    private static void showPage(Activity activity, String url, final ResultListener<Uri> onCallback) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every other URL returns false, so the WebView loads it itself and the page can
                // navigate freely until it reaches the callback.
                if (!url.startsWith(CALLBACK_URL)) {
                    return false;
                }
                ((ViewGroup) view.getParent()).removeView(view);
                view.destroy();
                onCallback.callback(Uri.parse(url));
                return true;
            }
        });
        activity.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Appended with "&", so url must already carry a query; both callers add one.
        webView.loadUrl(url + "&callbackUrl=" + Uri.encode(CALLBACK_URL));
    }
}

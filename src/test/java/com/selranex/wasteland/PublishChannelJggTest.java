/*
 * Runs the JGG publish channel end to end against a local JggService, with ShadowNative recording
 * what reaches the native side. Each flow starts from a CppCallJava or CppCallJavaExt call; the
 * SDK page it opens is found as a WebView under the content view, its URL is fetched over HTTP to
 * get the service's redirect, and that redirect is handed to the page's WebViewClient as the
 * WebView would be navigated. That closes the page and runs the SDK's listener, after which the
 * tests check native state, toasts and the transactions the service stored.
 */
package com.selranex.wasteland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selranex.zombie.CppCallJava;
import com.selranex.zombie.CppCallJavaExt;
import com.selranex.zombie.RunningApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.JggService;
import standin.ShadowNative;

public class PublishChannelJggTest extends RunningApp {
    private JggService service;

    @Before
    public void startService() throws Exception {
        service = JggService.start();
    }

    /** The SDK's page over the game, or null once it has closed. */
    private WebView page() {
        // showPage adds its WebView with addContentView, so it sits under android.R.id.content
        // beside the game's own view.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) {
                return (WebView) content.getChildAt(i);
            }
        }
        return null;
    }

    /** Loads the page's URL from the stand-in as a browser would and answers where it redirects. */
    private String loadPage() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page()).getLastLoadedUrl()).openConnection();
        // Redirects are not followed so the callback URL, with its custom scheme, is read from the
        // Location header rather than fetched.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private void endPage(String callbackUrl) {
        WebView web = page();
        // true means the SDK took the URL as its callback, and page() being null afterwards shows
        // the view was removed.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callbackUrl));
        assertNull(page());
    }

    private void signIn() throws Exception {
        CppCallJava.doPlatformLogin();
        endPage(loadPage());
        drainGlThread();
    }

    /** Pays for gold up to the confirm page; answers the page's callback URL. */
    private String buyGold() throws Exception {
        // Set before pay so it becomes part of the transaction the service stores, which
        // paidPurchaseFinishesWithTheTransactionId checks.
        CppCallJavaExt.setPaymentCallbackUrl("https://game.example/pay/notify");
        CppCallJava.pay("1001", "gold", "Gold", "o1", "4.99");
        // The confirm page opens only after the transaction is created by a background task, so
        // its appearance is awaited.
        await(() -> page() != null);
        return loadPage();
    }

    @Test
    public void loginHandsTheSessionToTheNativeSide() throws Exception {
        assertFalse(CppCallJavaExt.hasLoggedIn());
        signIn();
        assertTrue(CppCallJavaExt.hasLoggedIn());
        assertTrue(ShadowNative.uid.startsWith("guest"));
        assertNotNull(ShadowNative.token);
    }

    @Test
    public void loginErrorShowsAToast() throws Exception {
        CppCallJava.doPlatformLogin();
        // A hand-made error callback: the status and the decoded message both reach the toast
        // text.
        endPage("jggsdk://callback?status=403&message=Account%20banned");
        assertEquals("login error[403]:Account banned", ShadowToast.getTextOfLatestToast());
        assertFalse(CppCallJavaExt.hasLoggedIn());
    }

    @Test
    public void logoutAndQuitEndTheSession() throws Exception {
        signIn();
        CppCallJavaExt.logout();
        assertFalse(CppCallJavaExt.hasLoggedIn());

        signIn();
        CppCallJava.doPlatformQuit();
        assertFalse(CppCallJavaExt.hasLoggedIn());
        CppCallJava.pay("1001", "gold", "Gold", "o1", "4.99");
        // After quit the purchase is created without a token, so the service answers 401 and the
        // error comes back as a toast once the background task finishes.
        await(() -> "Purchase error[401], Unauthorized".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paidPurchaseFinishesWithTheTransactionId() throws Exception {
        signIn();
        String callback = buyGold();
        String transactionId = Uri.parse(callback).getQueryParameter("transactionId");
        JSONObject created = service.transactions.get(transactionId);
        assertEquals("https://game.example/pay/notify", created.getString("callbackUrl"));
        assertEquals("lastking", created.getString("gameId"));
        JSONArray products = created.getJSONArray("products");
        assertEquals(1, products.length());
        assertEquals("gold", products.getJSONObject(0).getString("id"));
        // PaymentItem.price is an int, so the "4.99" passed to pay arrives as 4.
        assertEquals(4, products.getJSONObject(0).getInt("price"));
        assertEquals("icon/gold.png", products.getJSONObject(0).getString("icon"));

        // Marked paid before the page ends, so the status the SDK verifies afterwards is "paid".
        service.markPaid(transactionId);
        endPage(callback);
        await(() -> ShadowNative.finishedPayments.contains(transactionId));
    }

    @Test
    public void unpaidPurchaseShowsAToast() throws Exception {
        signIn();
        endPage(buyGold());
        // Never marked paid, so verification reports "unpaid" with the service's message, and no
        // payment is finished on the native side.
        await(() -> "Purchase error[unpaid], Payment not received".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowNative.finishedPayments.isEmpty());
    }

    @Test
    public void customerServiceOpensWithTokenGameIdAndUid() throws Exception {
        signIn();
        CppCallJavaExt.showCustomerServiceView();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The page opens as an ACTION_VIEW intent whose query carries the session token, the game
        // id and the native uid as ingameId.
        assertEquals(ShadowNative.token, intent.getData().getQueryParameter("accessToken"));
        assertEquals("lastking", intent.getData().getQueryParameter("gameId"));
        assertEquals(ShadowNative.uid, intent.getData().getQueryParameter("ingameId"));
    }
}

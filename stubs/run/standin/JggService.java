/*
 * Stand-in for the JGG sign-in and billing service (sign-in and billing services are not rebuilt
 * here): HTTPS on 127.0.0.1:443, reached by JGGPath's own host names through the runs' hosts file,
 * with the key from the runs' trust store. Paths answer with or without the gateway prefix.
 * Web: /login signs up a new guest and redirects to the callback with its session;
 * /confirm-purchase redirects to the callback for the transaction and pays nothing.
 * API: POST transaction/create (needs a token that /login issued), GET getTransactionStatus,
 * POST game/version-check. Anything else is 404, which JGGPath's probes take as reachable.
 */
package standin;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves every path through handle, which strips a leading /prod/ or /sandbox/ segment and picks a
 * branch by method plus path; a JSON parse failure becomes a 400. State is shared across the
 * server's thread pool in concurrent maps. A token that login issues lets createTransaction record
 * a transaction as unpaid, and only markPaid, called by a run, turns it to paid for
 * getTransactionStatus. One counter numbers both guests and transactions, so one login followed by
 * one purchase gives guest1 and T2. version-check reports needUpdate only when the sent version is
 * below latestVersion, which starts at 0. The key pair comes from the trust store named by the
 * javax.net.ssl system properties, which must be set before start.
 */
public class JggService {
    private static JggService instance;

    private final AtomicInteger lastId = new AtomicInteger();
    /** Access token to user id. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Transaction id to the create-transaction body it was made from. */
    public final Map<String, JSONObject> transactions = new ConcurrentHashMap<>();
    private final Map<String, String> statuses = new ConcurrentHashMap<>();
    private volatile String latestVersion = "0";

    /**
     * Starts the service once for this process.
     */
    public static synchronized JggService start() throws IOException, GeneralSecurityException {
        if (instance == null) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);

            JggService service = new JggService();
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", service::handle);
            server.start();
            instance = service;
        }
        return instance;
    }

    public void markPaid(String transactionId) {
        statuses.put(transactionId, "paid");
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Uri uri = Uri.parse(exchange.getRequestURI().toString());
        String path = uri.getPath().replaceFirst("^/(prod|sandbox)/", "/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            switch (exchange.getRequestMethod() + " " + path) {
                case "GET /login":
                    login(exchange, uri);
                    break;
                case "GET /confirm-purchase":
                    redirect(exchange, uri.getQueryParameter("callbackUrl") + "?transactionId=" + Uri.encode(uri.getQueryParameter("transactionId")));
                    break;
                case "POST /transaction/create":
                    createTransaction(exchange, body);
                    break;
                case "GET /getTransactionStatus":
                    transactionStatus(exchange, uri.getQueryParameter("transactionId"));
                    break;
                case "POST /game/version-check":
                    String version = new JSONObject(body).getString("version");
                    reply(exchange, 200, new JSONObject().put("latestVersion", latestVersion).put("needUpdate", compareVersions(version, latestVersion) < 0));
                    break;
                default:
                    reply(exchange, 404, message("Not found"));
            }
        } catch (JSONException e) {
            reply(exchange, 400, "Malformed request");
        }
    }

    private void login(HttpExchange exchange, Uri uri) throws IOException {
        String callbackUrl = uri.getQueryParameter("callbackUrl");
        if (callbackUrl == null) {
            reply(exchange, 200, "<html><body>Sign in</body></html>");
            return;
        }
        String userId = "guest" + lastId.incrementAndGet();
        String token = UUID.randomUUID().toString();
        sessions.put(token, userId);
        redirect(exchange, callbackUrl + "?userId=" + userId + "&accessToken=" + token + "&isQuickSignUp=true");
    }

    private void createTransaction(HttpExchange exchange, String body) throws IOException, JSONException {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null || !sessions.containsKey(token)) {
            reply(exchange, 401, message("Unauthorized"));
            return;
        }
        JSONObject request = new JSONObject(body);
        if (request.optJSONArray("products") == null || request.getJSONArray("products").length() == 0) {
            reply(exchange, 400, message("No products"));
            return;
        }
        String transactionId = "T" + lastId.incrementAndGet();
        transactions.put(transactionId, request);
        statuses.put(transactionId, "unpaid");
        reply(exchange, 200, new JSONObject().put("transactionId", transactionId));
    }

    private void transactionStatus(HttpExchange exchange, String transactionId) throws IOException, JSONException {
        String status = transactionId == null ? null : statuses.get(transactionId);
        if (status == null) {
            reply(exchange, 404, message("Transaction not found"));
            return;
        }
        reply(exchange, 200, new JSONObject().put("transactionId", transactionId).put("status", status)
                .put("message", "paid".equals(status) ? "Payment received" : "Payment not received"));
    }

    /**
     * Compares dotted versions part by part as numbers: "3.0.61" is before "3.0.62" and "3.1".
     */
    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i]) : 0;
            int r = i < right.length ? Integer.parseInt(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static JSONObject message(String message) throws JSONException {
        return new JSONObject().put("message", message);
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

/*
 * Chooses and caches the web and API domains for the selected environment, and builds page and
 * endpoint URLs from them. Each of the four domain getters runs once, while its field still holds
 * its initial empty string. It shuffles four candidate hosts and calls getOneOkUrl, which starts a
 * RunnerCheckUrl thread. That thread probes the hosts in order with checkUrl and writes the first
 * that answers into its DNs slot. The caller blocks, polling that slot, for up to five seconds, so
 * the first URL built for an environment pays that cost.
 */
package com.bravivio.androidsdk.networking;

import android.util.Log;

import com.bravivio.androidsdk.Environment;

import cz.msebera.android.httpclient.HttpHost;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class JGGPath {
    private static final String siteProtocol = "https";
    private static final String apiProtocol = "https";
    /**
     * Read each time a URL is built; changing it switches which domain pair is used, and domains
     * already resolved for the other environment stay cached.
     */
    private static Environment env = Environment.SANDBOX;
    private static String sbWebDN="";
    private static String sbApiDN="";
    private static String prodWebDN="";
    private static String prodApiDN="";
    /**
     * Indexed by the sort argument: 0 prod web, 1 sandbox web, 2 prod API, 3 sandbox API. Probe
     * threads write these slots, and the threads that poll them see each write.
     */
    private static AtomicReferenceArray<String> DNs = new AtomicReferenceArray<String>(4);

    /**
     * The shuffle varies both the probe order and the timeout fallback between runs; slot 0 with
     * type 0 probes each host's /login path.
     */
    public static String getProdWebDN() {
        if (prodWebDN == "") {
            List<String> list = new ArrayList<String>(4);
            list.add("web-cdn.prod.example");
            list.add("sdk.alpha.example");
            list.add("sdk.beta.example");
            list.add("sdk.gamma.example");
            shuffle(list);
            prodWebDN = getOneOkUrl(list, siteProtocol, 0, 0);
        }
        return prodWebDN;
    }

    public static String getSbWebDN() {
        if (sbWebDN == "") {
            List<String> list = new ArrayList<String>(4);
            list.add("web-cdn.sandbox.example");
            list.add("sdk-sandbox.alpha.example");
            list.add("sdk-sandbox.beta.example");
            list.add("sdk-sandbox.gamma.example");
            shuffle(list);
            sbWebDN = getOneOkUrl(list, siteProtocol, 1, 0);
        }
        return sbWebDN;
    }

    /**
     * Slot 2 with type 1 probes /game/version-check on each candidate; the gateway candidate keeps
     * its path suffix, which getApiUrl keeps and getApiHost drops.
     */
    public static String getProdApiDN() {
        if (prodApiDN == "") {
            List<String> list = new ArrayList<String>(4);
            list.add("api-gateway.prod.example/prod");
            list.add("api.alpha.example");
            list.add("api.beta.example");
            list.add("api.gamma.example");
            shuffle(list);
            prodApiDN = getOneOkUrl(list, apiProtocol, 2, 1);
        }
        return prodApiDN;
    }

    public static String getSbApiDN() {
        if (sbApiDN == "") {
            List<String> list = new ArrayList<String>(4);
            list.add("api-gateway.sandbox.example/sandbox");
            list.add("api-sandbox.alpha.example");
            list.add("api-sandbox.beta.example");
            list.add("api-sandbox.gamma.example");
            shuffle(list);
            sbApiDN = getOneOkUrl(list,apiProtocol,3,1);
        }
        return sbApiDN;
    }

    // Probes the candidates in the background; falls back to the first one after 5 seconds.
    public static String getOneOkUrl(List<String> list, String protocol, int sort, int type) {
        // The fallback is whichever host the shuffle placed first.
        String domain = list.get(0);
        RunnerCheckUrl runner = new RunnerCheckUrl(list, protocol,sort, type);
        Thread thread = new Thread(runner);
        thread.start();
        Date d = new Date();
        while (true) {
            // Polls every millisecond until the probe thread writes a non-empty value into the
            // slot; after 5000 ms the fallback is returned and the thread keeps running on its
            // own.
            while (DNs.get(sort) == null || DNs.get(sort).length() == 0) {
                if ((new Date().getTime() - d.getTime()) > 5000) {
                    return domain;
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return DNs.get(sort);
        }
    }

    /**
     * Swaps each position with a random index drawn from the whole list, so a four-element list
     * gets four swaps.
     */
    public static <T> void shuffle(List<T> list) {
        final int n = list.size();
        final Random random = new Random();
        for(int i = 0; i < n; i++) {
            final int change = random.nextInt(n);
            swap(list, i, change);
        }
    }
    private static <T> void swap (final List<T> list, final int i,final int j) {
        final T tmp = list.get(i);
        list.set(i, list.get(j));
        list.set(j, tmp);
    }

    /**
     * Reports its result only by writing the winning host into its DNs slot; nothing is returned
     * to the caller directly.
     */
    static class RunnerCheckUrl implements Runnable {
        private List<String> list;
        private String protocol;
        private int sort;
        private int type;

        public RunnerCheckUrl(List<String> list, String protocol,int sort, int type) {
            this.list = list;
            this.protocol = protocol;
            this.sort = sort;
            this.type = type;
        }

        @Override
        public void run() {
            String u = "";
            String path = "";
            // If no candidate answers, u still holds the last one tried, and that host is written
            // to the slot anyway.
            for(String url:list){
                u = url;
                if ( type == 0) {
                    path = "/login";
                }
                if ( type == 1) {
                    path = "/game/version-check";
                }
                if (checkUrl(protocol, url + path, 1000)) {
                    break;
                }
                System.out.println("555=" + url);
            }
            System.out.println("666=" + u);
            DNs.set(sort, u);
        }
    }

    /**
     * A host counts as reachable for any status from 100 to 499, so a 404 or 401 still passes; 500
     * and above, connection failures and other exceptions give false.
     */
    public static Boolean checkUrl(String protocol, String url, int timeout) {
        String fullUrl = protocol+"://"+url;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
            connection.setUseCaches(false); //不使用缓冲器，要数据最新。
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            System.out.println("000="+fullUrl);
            try {
                connection.connect();
                System.out.println("999="+url);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("444="+url);
                return false;
            }
            int state = connection.getResponseCode();
            connection.disconnect();
            if (state < 100 || state >= 500) {
                return false;
            }
            System.out.println("888= "+state);
            System.out.println("888="+url);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("4444="+url);
            return false;
        }
    }
    public static void setEnvironment(Environment targetEnvironment) {
        env = targetEnvironment;
    }

    /**
     * Any environment other than PRODUCTION uses the sandbox domain.
     */
    public static String getWebDomain() {
        switch (env) {
            case PRODUCTION:
                return getProdWebDN();
            case SANDBOX:
            default:
                return getSbWebDN();
        }
    }

    public static String getApiDomain() {
        switch (env) {
            case PRODUCTION:
                return getProdApiDN();
            case SANDBOX:
            default:
                return getSbApiDN();
        }
    }

    public static String loginPage() {
        return getSiteUrl("login");
    }

    public static String purchaseConfirmPage() {
        return getSiteUrl("confirm-purchase");
    }

    public static String customerSupportPage() {
        return getSiteUrl("game-support");
    }

    public static String detectDevicePage() { return getSiteUrl("react-detect-device-test"); }

    private static String getSiteUrl(String page) {
        String format = "%s://%s/%s";
        String url = String.format(format, siteProtocol, getWebDomain(), page);
        Log.d("getSiteUrl", url);

        return url;
    }

    public static HttpHost getApiHost() {
        String format = "https://%s";
        String url = String.format(format, getApiDomain().split("/")[0]);

        return HttpHost
                .create(url);
    }

    /**
     * RunnerCheckUrl's type 1 probe requests this same path on each API candidate.
     */
    public static String checkVersionApi() {
        return getApiUrl("game/version-check");
    }

    public static String createTransactionApi() {
        return getApiUrl("transaction/create");
    }

    public static String getTransactionStatusApi() {
        return getApiUrl("getTransactionStatus");
    }

    private static String getApiUrl(String action) {
        String format = "%s://%s/%s";
        String url = String.format(format, apiProtocol, getApiDomain(), action);
        Log.d("getApiUrl", url);

        return url;
    }
}

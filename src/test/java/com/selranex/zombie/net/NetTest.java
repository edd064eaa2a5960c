/*
 * Runs Net and Client against a GameServer listening on a local socket and checks what reaches the
 * engine. Notifications are collected in ShadowNative.notifications, and command responses in
 * ShadowNet.responses, where each response is a map with "cmd" and "params". Connecting, server
 * pushes and delivery happen on other threads, so the helpers poll with await until the expected
 * notification or response appears. Every test gets a new server for "zone1", and afterwards the
 * client is disconnected before that server is closed. Because Net is reached through static
 * calls, its client outlives a test unless it is closed.
 */
package com.selranex.zombie.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.selranex.zombie.RunningApp;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.requests.LoginRequest;
import standin.GameServer;
import standin.ShadowNative;
import standin.ShadowNet;

public class NetTest extends RunningApp {
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        // Only this zone exists on the server; logging in to any other zone gets the error checked
        // in loginToAnotherZoneAnswersItsErrorForm.
        server = new GameServer("zone1");
    }

    @After
    public void stopServer() throws Exception {
        // Net's client is static and would otherwise stay connected into the next test.
        Net.disconnect();
        server.close();
    }

    private void connect(String zone) throws InterruptedException {
        // Cleared so that the wait below only sees this connection's NConnected and not one from
        // an earlier connect in the same test; lateEventsOfAnEarlierSocket relies on this to
        // expect a list of exactly one.
        ShadowNative.notifications.clear();
        Net.connect("127.0.0.1", server.getPort(), zone, true);
        await(() -> ShadowNative.notifications.contains("NConnected"));
    }

    private Map<String, Object> response(String cmd) throws InterruptedException {
        // Polls until some response has this cmd; the next line then returns the first match, so a
        // repeated cmd still yields its earliest response.
        await(() -> ShadowNet.responses.stream().anyMatch(response -> cmd.equals(response.get("cmd"))));
        return ShadowNet.responses.stream().filter(response -> cmd.equals(response.get("cmd"))).findFirst().get();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> params(Map<String, Object> response) {
        // The params are a nested map; the cast is unchecked because the response map holds plain
        // Objects.
        return (Map<String, Object>) response.get("params");
    }

    @Test
    public void connectsToTheGameServerAndEachWayOfClosingLeavesItClosed() throws Exception {
        connect("zone1");
        // Exactly one connection attempt was made, and it used socket mode.
        assertEquals(List.of("socket"), ShadowNet.connectModes);
        assertTrue(Net.isConnected());
        Net.disconnect();
        // Unlike killconnection, disconnect is visible at once, with no wait.
        assertFalse(Net.isConnected());
        // Logging out with no connection must simply return.
        Net.logout();

        connect("zone1");
        Net.releaseSfsClient();
        assertFalse(Net.isConnected());

        connect("zone1");
        // killconnection closes the socket underneath the client, and the loss reaches the engine
        // asynchronously, so it is awaited.
        Net.killconnection();
        await(() -> ShadowNative.notifications.contains("NConnectionLost"));
        assertFalse(Net.isConnected());
    }

    @Test
    public void closedPortFailsAndNoNetworkIsALostConnection() throws Exception {
        int closedPort;
        // Port 0 lets the OS pick a free port; once the try block closes the socket, nothing
        // listens there, so the connect is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Net.connect("127.0.0.1", closedPort, "zone1", true);
        await(() -> ShadowNative.notifications.contains("NConnectionFailed"));
        assertFalse(Net.isConnected());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a fresh Client's connect is reported as NConnectionLost rather
        // than NConnectionFailed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new Client().connect("127.0.0.1", server.getPort(), "zone1", true);
        await(() -> ShadowNative.notifications.contains("NConnectionLost"));
    }

    @Test
    public void loginCarriesRegionAndDeviceInfoAndItsAnswerReachesTheEngine() throws Exception {
        connect("zone1");
        Net.login(Net.getSFSObject(), "rex", "secret");

        Map<String, Object> login = params(response("login"));
        assertEquals("rex", login.get("userName"));
        assertEquals("zone1", login.get("zoneName"));
        // The first request the server received on this connection is the login.
        LoginRequest request = (LoginRequest) server.received.get(0);
        JSONObject sent = new JSONObject(request.getParams().toJson());
        // The region sent is the country of the device locale.
        assertEquals(activity.getResources().getConfiguration().locale.getCountry(), sent.getString("region"));
        assertTrue(sent.getJSONObject("device_info").has("screen_w"));
    }

    @Test
    public void loginToAnotherZoneAnswersItsErrorForm() throws Exception {
        connect("zone2");
        Net.login(Net.getSFSObject(), "rex", "secret");

        Map<String, Object> error = params(response("login"));
        assertEquals("Zone zone2 does not exist", error.get("errorMessage"));
        // Even the error code arrives as a string, "2".
        assertEquals("2", error.get("errorCode"));
    }

    @Test
    public void extensionResponseArrivesWithEveryTypeConvertedAndNullsSkipped() throws Exception {
        connect("zone1");
        Collection<Integer> ids = Net.getIntArray();
        Net.addToIntArray(ids, 3);
        Net.addToIntArray(ids, 4);
        ISFSObject inner = Net.getSFSObject();
        inner.putUtfString("name", "Rex");
        ISFSArray list = Net.getSFSArray();
        list.addBool(false);
        list.addNull();
        list.addClass("x");
        list.addUtfString("b");
        list.addSFSObject(inner);
        list.addSFSArray(Net.getSFSArray());
        list.addIntArray(ids);
        list.addUtfStringArray(Arrays.asList("c"));
        list.addDouble(0.5);
        // This list has ten elements, but two of them, the null and the class, never reach the
        // engine.
        list.addByteArray(new byte[] {3});

        ISFSObject params = Net.getSFSObject();
        params.putNull("none");
        params.putClass("klass", "x");
        params.putBool("yes", true);
        params.putBool("no", false);
        params.putByte("byte", (byte) 7);
        params.putShort("short", (short) 8);
        params.putInt("int", 9);
        params.putLong("long", 10L);
        params.putFloat("float", 1.5f);
        params.putDouble("double", 2.25);
        params.putUtfString("text", "hello");
        params.putIntArray("ids", ids);
        params.putBoolArray("flags", Arrays.asList(true, false));
        params.putByteArray("bytes", new byte[] {1, 2});
        params.putShortArray("shorts", Arrays.asList((short) 5));
        params.putLongArray("longs", Arrays.asList(6L));
        params.putFloatArray("floats", Arrays.asList(0.5f));
        params.putDoubleArray("doubles", Arrays.asList(0.25));
        params.putUtfStringArray("names", Arrays.asList("a", "b"));
        params.putSFSObject("inner", inner);
        params.putSFSArray("list", list);
        Net.send("city.build", params);

        // Each scalar arrives as its decimal string, and nested objects and arrays become maps and
        // lists of the same strings.
        Map<String, Object> converted = params(response("city.build"));
        assertFalse(converted.containsKey("none"));
        assertFalse(converted.containsKey("klass"));
        // A single bool becomes "1" or "0", whereas inside a bool array the values become "true"
        // and "false".
        assertEquals("1", converted.get("yes"));
        assertEquals("0", converted.get("no"));
        assertEquals("7", converted.get("byte"));
        assertEquals("8", converted.get("short"));
        assertEquals("9", converted.get("int"));
        assertEquals("10", converted.get("long"));
        assertEquals("1.5", converted.get("float"));
        assertEquals("2.25", converted.get("double"));
        assertEquals("hello", converted.get("text"));
        assertEquals(List.of("3", "4"), converted.get("ids"));
        assertEquals(List.of("true", "false"), converted.get("flags"));
        // A byte array becomes a list with one string per byte.
        assertEquals(List.of("1", "2"), converted.get("bytes"));
        assertEquals(List.of("5"), converted.get("shorts"));
        assertEquals(List.of("6"), converted.get("longs"));
        assertEquals(List.of("0.5"), converted.get("floats"));
        assertEquals(List.of("0.25"), converted.get("doubles"));
        assertEquals(List.of("a", "b"), converted.get("names"));
        assertEquals(Map.of("name", "Rex"), converted.get("inner"));
        // Null and class entries are skipped, so later elements move down.
        assertEquals(List.of("0", "b", Map.of("name", "Rex"), List.of(), List.of("3", "4"), List.of("c"), "0.5", List.of("3")), converted.get("list"));
    }

    @Test
    public void publicMessageAndLogoutReachTheEngine() throws Exception {
        connect("zone1");
        Net.login(Net.getSFSObject(), "rex", "secret");
        response("login");
        ISFSObject data = new SFSObject();
        data.putInt("channel", 2);
        // The keys of the data object are passed on beside msg, so channel 2 arrives as "2".
        server.sendPublicMessage("hello all", data);

        Map<String, Object> chat = params(response("push.chat"));
        assertEquals("hello all", chat.get("msg"));
        assertEquals("2", chat.get("channel"));
        // With null data, the params hold msg alone.
        server.sendPublicMessage("no data", null);
        // response() returns the first push.chat, so the test waits for a second one and reads the
        // last response instead.
        await(() -> ShadowNet.responses.stream().filter(response -> "push.chat".equals(response.get("cmd"))).count() == 2);
        assertEquals(Map.of("msg", "no data"), params(ShadowNet.responses.get(ShadowNet.responses.size() - 1)));

        Net.logout();
        // Logout is answered with an empty zoneName.
        assertEquals(Map.of("zoneName", ""), params(response("logout")));
    }

    @Test
    public void kickIsReportedBeforeTheLostConnection() throws Exception {
        connect("zone1");
        server.kick();
        await(() -> ShadowNative.notifications.contains("NConnectionLost"));
        // The order is exact: the kick is reported after connecting and before the lost
        // connection.
        assertEquals(List.of("NConnected", "LoginKick", "NConnectionLost"), ShadowNative.notifications);
        assertFalse(Net.isConnected());
    }

    @Test
    public void lateEventsOfAnEarlierSocketLeaveTheNextConnectionAlone() throws Exception {
        connect("zone1");
        Field sfsClient = Client.class.getDeclaredField("sfsClient");
        sfsClient.setAccessible(true);
        // The SmartFox client of the current connection is captured by reflection, so that it can
        // still be reached after a new connection replaces it.
        SmartFox earlier = (SmartFox) sfsClient.get(Net.GetClient());
        Net.killconnection();
        await(() -> ShadowNative.notifications.contains("NConnectionLost"));

        connect("zone1");
        // A late error is raised on the old socket while the new connection is live.
        earlier.getSocketEngine().getSocket().dispatchEvent(new BaseEvent("OnError", Map.of("message", "late")));
        // Events reach the engine through the GL thread, so draining it lets any notification
        // caused by the late error land before the check.
        drainGlThread();
        // Only the new connection's NConnected is present; the late error changed nothing.
        assertEquals(List.of("NConnected"), ShadowNative.notifications);
        assertTrue(Net.isConnected());
    }

    @Test
    public void socketErrorIsReportedAsConnectError() throws Exception {
        connect("zone1");
        server.breakConnections();
        // A broken connection is reported under sfs_connect_error.
        await(() -> ShadowNative.notifications.contains("sfs_connect_error"));
        assertFalse(Net.isConnected());
    }
}

/*
 * Wraps one SmartFox connection and turns its events into native-side dictionaries and app
 * notifications. connect creates the SmartFox object lazily, registers this object for client and
 * socket events, and starts the connection. dispatch routes each event. Lost connections, errors
 * and failed connects release the SmartFox on the GL thread and post a notification. Login,
 * logout, chat and extension replies become a cmd/params map, which onResponse converts on the GL
 * thread through sfsObjectToCCDictionary and sfsArrayToCCArray before calling
 * Net.nativeOnResponse. The sfsClient field is read from the caller's thread, the event thread,
 * the UI thread and the GL thread, and releaseSfsClient nulls it so the next connect builds a
 * fresh SmartFox.
 */
package com.selranex.zombie.net;

import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.selranex.zombie.GameContext;
import com.selranex.zombie.Native;
import com.selranex.zombie.util.Device;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;

public class Client implements IEventListener {

    /**
     * The counter starts at 1 and is incremented before it is returned, so the first Client gets
     * id 2 and the next gets 3; the id appears in log lines and through getClientId.
     */
    private static int CLIENT_ID_CNT = 1;
    private static final String TAG = Client.class.getName();
    /**
     * Static, so all Client instances share it. connect sets it when it builds a new SmartFox, and
     * a successful connection event clears it. isConnected reads it to decide whether a connection
     * still in progress counts.
     */
    private static boolean newConnection = false;

    private static int GEN_CLIENT_ID() {
        ++CLIENT_ID_CNT;
        return CLIENT_ID_CNT;
    }

    /**
     * Target of the last connect; mZone is also the zone that login puts into its LoginRequest.
     */
    private String mIp;
    private int mPort = -1;
    private String mZone;
    private boolean debug = false;
    /**
     * Null until connect runs with the network available, and null again after releaseSfsClient;
     * every public method checks it before use.
     */
    private SmartFox sfsClient = null;
    private int clientId = 0;

    public Client() {
        this.clientId = GEN_CLIENT_ID();
    }

    /**
     * Registers the same handler for client-level events and for OnError/OnDisconnect on the
     * underlying socket, so a drop or error can arrive by either route and dispatch treats both
     * alike. removeListener must mirror this list exactly, so an event added here must also be
     * removed there.
     */
    private void addListener() {
        if (sfsClient == null)
            return;
        sfsClient.addEventListener("connection", this);
        sfsClient.addEventListener("connectionLost", this);
        sfsClient.addEventListener("socketError", this);

        sfsClient.getSocketEngine().getSocket().addEventListener("OnError", this);
        sfsClient.getSocketEngine().getSocket().addEventListener("OnDisconnect", this);

        sfsClient.addEventListener("extensionResponse", this);

        sfsClient.addEventListener("login", this);
        sfsClient.addEventListener("loginError", this);
        sfsClient.addEventListener("logout", this);

        sfsClient.addEventListener("publicMessage", this);

        sfsClient.addEventListener("connectionAttemptHttp", this);
    }

    /**
     * The map must hold a String under "cmd" and an ISFSObject under "params". Conversion and the
     * native call happen later on the GL thread, so the map and its params are read there, after
     * dispatch has returned.
     */
    private void onResponse(final Map<String, Object> response) {
        if (response != null && Device.isDebugMode())
                Log.d("Net", "[sfs:]Game Net [" + clientId + "] response cmd: " + response.get("cmd"));
        GameContext.getGameActivity().runOnGLThread(new Runnable() {

            @Override
            public void run() {
                // A null params object still yields an empty nested dictionary, because
                // sfsObjectToCCDictionary returns an empty one for null.
                long dic = Net.nativeCCDictionary();
                Net.nativeAddStringToCCDictionary(dic, "cmd", (String) response.get("cmd"));
                Net.nativeAddCCObjectToCCDictionary(dic, "params",
                        sfsObjectToCCDictionary((ISFSObject) response.get("params")));
                Net.nativeOnResponse(dic);
            }

        });
    }

    /**
     * The socket-level listeners go too, so a late event of this socket cannot release a newer
     * connection.
     */
    private void removeListener() {
        // Nothing here checks sfsClient for null, so callers must hold a live client;
        // releaseSfsClient checks before calling.
        sfsClient.removeEventListener("connection", this);
        sfsClient.removeEventListener("connectionLost", this);
        sfsClient.removeEventListener("socketError", this);

        sfsClient.getSocketEngine().getSocket().removeEventListener("OnError", this);
        sfsClient.getSocketEngine().getSocket().removeEventListener("OnDisconnect", this);

        sfsClient.removeEventListener("extensionResponse", this);

        sfsClient.removeEventListener("login", this);
        sfsClient.removeEventListener("loginError", this);
        sfsClient.removeEventListener("logout", this);

        sfsClient.removeEventListener("publicMessage", this);

        sfsClient.removeEventListener("connectionAttemptHttp", this);
    }

    /**
     * Scalars become strings ("1"/"0" for booleans, toString for numbers). Nested arrays and
     * objects recurse. Typed arrays become nested arrays of strings. CLASS and NULL elements are
     * only logged and skipped, so later indexes shift: [true, 5, null, "a"] becomes ["1", "5",
     * "a"].
     */
    public static long sfsArrayToCCArray(ISFSArray array) {
        long arr = Net.nativeCCArray();

        for (Iterator iterator = array.iterator(); iterator.hasNext();) {
            SFSDataWrapper data = (SFSDataWrapper) iterator.next();
            String value = null;
            switch (data.getTypeId()) {
            case SFS_ARRAY: {
                long inner = sfsArrayToCCArray((ISFSArray) data.getObject());
                Net.nativeAddCCObjectToCCArray(arr, inner);
            }
                break;
            case SFS_OBJECT: {
                long inner = sfsObjectToCCDictionary((ISFSObject) data.getObject());
                Net.nativeAddCCObjectToCCArray(arr, inner);
            }
                break;
            case BOOL:
                value = (Boolean) data.getObject() ? "1" : "0";
                break;
            case BYTE_ARRAY: {
                long tmp = Net.nativeCCArray();

                // Each byte is written as a signed decimal, so the byte 0xFF becomes "-1".
                for (byte b : (byte[]) data.getObject()) {
                    Net.nativeAddStringToCCArray(tmp, String.valueOf(b));
                }

                Net.nativeAddCCObjectToCCArray(arr, tmp);
            }
                break;
            case BOOL_ARRAY:
            case DOUBLE_ARRAY:
            case FLOAT_ARRAY:
            case INT_ARRAY:
            case LONG_ARRAY:
            case SHORT_ARRAY: {
                long tmp = Net.nativeCCArray();

                // Typed numeric and boolean arrays arrive as collections; each element is stored
                // as its toString text, so 2.5 becomes "2.5".
                Collection<?> list = (Collection<?>) data.getObject();
                for (Object o : list) {
                    Net.nativeAddStringToCCArray(tmp, o.toString());
                }

                Net.nativeAddCCObjectToCCArray(arr, tmp);
            }
                break;
            case UTF_STRING_ARRAY: {
                long tmp = Net.nativeCCArray();

                Collection<String> list = (Collection<String>) data.getObject();
                for (String o : list) {
                    Net.nativeAddStringToCCArray(tmp, o);
                }

                Net.nativeAddCCObjectToCCArray(arr, tmp);
            }
                break;
            case BYTE:
            case DOUBLE:
            case FLOAT:
            case INT:
            case LONG:
            case SHORT:
                value = data.getObject().toString();
                break;
            case UTF_STRING:
                value = (String) data.getObject();
                break;
            // A CLASS element logs both lines and adds nothing.
            case CLASS:
                Log.d("Net sfsArrayToCCArray", "[sfs:] CLASS");
                // falls through to the NULL log
            case NULL:
                Log.d("Net sfsArrayToCCArray", "[sfs:] NULL");
                break;
            default:
                break;
            }

            // Only the scalar branches set value; the container branches have already appended
            // their own child.
            if (value != null) {
                Net.nativeAddStringToCCArray(arr, value);
            }
        }
        return arr;
    }

    /**
     * Applies the same type mapping as sfsArrayToCCArray, once per key. Keys whose value is CLASS
     * or NULL are left out of the dictionary instead of being stored empty.
     */
    private static long sfsObjectToCCDictionary(ISFSObject data) {
        long dic = Net.nativeCCDictionary();
        // A null object gives an empty dictionary rather than a zero handle, so onResponse can
        // always attach "params".
        if (data == null) {
            return dic;
        }

        for (Iterator iterator = data.iterator(); iterator.hasNext();) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, SFSDataWrapper> entry = (Map.Entry<String, SFSDataWrapper>) iterator.next();
            String value = null;
            String key = entry.getKey();
            SFSDataWrapper wrapper = entry.getValue();

            switch (wrapper.getTypeId()) {
            case CLASS:
                Log.d("Net sfsArrayToCCArray", "[sfs:] CLASS");
                // falls through to the NULL log
            case NULL:
                Log.d("Net sfsArrayToCCArray", "[sfs:] NULL");
                break;
            case SFS_ARRAY: {
                long inner = sfsArrayToCCArray((ISFSArray) wrapper.getObject());
                Net.nativeAddCCObjectToCCDictionary(dic, key, inner);
            }
                break;
            case SFS_OBJECT: {
                long inner = sfsObjectToCCDictionary((ISFSObject) wrapper.getObject());
                Net.nativeAddCCObjectToCCDictionary(dic, key, inner);
            }
                break;
            case BOOL:
                value = (Boolean) wrapper.getObject() ? "1" : "0";
                break;
            case BYTE_ARRAY: {
                long tmp = Net.nativeCCArray();

                for (byte b : (byte[]) wrapper.getObject()) {
                    Net.nativeAddStringToCCArray(tmp, String.valueOf(b));
                }

                Net.nativeAddCCObjectToCCDictionary(dic, key, tmp);
            }
                break;
            case BOOL_ARRAY:
            case DOUBLE_ARRAY:
            case FLOAT_ARRAY:
            case INT_ARRAY:
            case LONG_ARRAY:
            case SHORT_ARRAY: {
                long tmp = Net.nativeCCArray();

                Collection<?> list = (Collection<?>) wrapper.getObject();
                for (Object o : list) {
                    Net.nativeAddStringToCCArray(tmp, o.toString());
                }

                Net.nativeAddCCObjectToCCDictionary(dic, key, tmp);
            }
                break;
            case UTF_STRING_ARRAY: {
                long tmp = Net.nativeCCArray();

                Collection<String> list = (Collection<String>) wrapper.getObject();
                for (String o : list) {
                    Net.nativeAddStringToCCArray(tmp, o);
                }

                Net.nativeAddCCObjectToCCDictionary(dic, key, tmp);
            }
                break;
            case BYTE:
            case DOUBLE:
            case FLOAT:
            case INT:
            case LONG:
            case SHORT:
                value = wrapper.getObject().toString();
                break;
            case UTF_STRING:
                value = (String) wrapper.getObject();
                break;
            default:
                break;
            }
            if (value != null)
                Net.nativeAddStringToCCDictionary(dic, key, value);
        }

        return dic;
    }

    /**
     * An existing SmartFox is reused: no new listeners are added and newConnection stays as it
     * was. A new one is created only after releaseSfsClient has nulled the field.
     */
    public void connect(String ip, int port, String zone, boolean noBlueBox) {
        this.mIp = ip;
        this.mPort = port;
        this.mZone = zone;

        if (Device.isDeviceNetworkAvailable(GameContext.getGameActivity())) {
            if (sfsClient == null) {
                sfsClient = new SmartFox(debug);
                addListener();
                newConnection = true;
                Log.d("Net", "[sfs:]Game Net [" + clientId + "] Connect >>>>>> start sfsClient");
            }

            // BlueBox is switched off on every connect whatever noBlueBox says, so logout's
            // getUseBlueBox check sees false for connections made here.
            sfsClient.setUseBlueBox(false);

            Log.d("Net", "[sfs:]Game Net [" + clientId + "] Connect >>>>>> ip:" + mIp + ", zone:" + mZone + ", port:" + mPort);

            // Checks whether this thread's context class loader can load the library's handshake
            // class. If it cannot, the loader is replaced by the one that loaded SmartFox, so
            // later lookups through the context loader on this thread reach the library's classes.
            try {
                Class.forName("sfs2x.client.controllers.system.ResHandshake", true, Thread.currentThread()
                        .getContextClassLoader());
            } catch (ClassNotFoundException e) {
                Log.d("Net", "[sfs:]reset class loader");
                Thread.currentThread().setContextClassLoader(sfsClient.getClass().getClassLoader());
            }
            Log.d(TAG, "[sfs:]Game Net try to connect {" + ip + ":" + port + "@" + zone);
            sfsClient.connect(mIp, mPort);

        } else {
            // Without a network no SmartFox is created, and NConnectionLost is posted at once
            // instead of a connect attempt.
            Log.d("Net", "[sfs:]Game Net [" + clientId + "] Connect >>>>>> Network Unavailable");
            Native.postNotification("NConnectionLost");
        }
    }

    /**
     * The release runs right away on the caller's thread and removes the listeners, so the
     * disconnect this causes reaches no handler and posts no NConnectionLost.
     */
    public void disconnect() {
        Log.d("Net", "[sfs:]Game Net [" + clientId + "] disconnect >>>>>> " + (sfsClient == null ? "null" : ""));
        if (sfsClient != null) {
            sfsClient.disconnect();
            releaseSfsClient();
        }
    }

    /**
     * Event types are compared ignoring case. Drops and errors release the SmartFox on the GL
     * thread and post a notification. The connection event reports the connect mode, then success
     * or failure. Login, loginError, logout, chat and extension events go to onResponse as a
     * cmd/params map. Events arriving after a release stop at the null check.
     */
    @Override
    public void dispatch(BaseEvent event) {
        // A release on the GL thread may null the field while this runs, so it is read once.
        SmartFox sfsClient = this.sfsClient;
        if (sfsClient == null) {
            Log.d("NET", "[sfs:]Game Net [" + clientId + "] sfsCliet is null, return: " + event.getType());
            return;
        }
        Log.d("NET", "[sfs:]Game Net [" + clientId + "] dispatch got event " + event.getType());
        if (event.getType().equalsIgnoreCase("connectionLost") || event.getType().equalsIgnoreCase("OnDisconnect")) {
            // LoginKick is posted at once on this thread, so it comes before the NConnectionLost
            // that the GL runnable posts.
            if ("kick".equals(event.getArguments().get("reason"))) {
                Native.postNotification("LoginKick");
            }
            GameContext.getGameActivity().runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    Log.d("Net", "[sfs:]Game Net [" + clientId + "] dispatch >>>>>> CONNECTION_LOST");
                    Client.this.releaseSfsClient();// release here
                    Native.postNotification("NConnectionLost");
                }

            });
        } else if (event.getType().equalsIgnoreCase("socketError") || event.getType().equalsIgnoreCase("OnError")) {
            Log.e("Net", "[sfs:]type = " + event.getType());

            GameContext.getGameActivity().runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    Log.d("Net", "[sfs:]Game Net [" + clientId + "] dispatch >>>>>> SOCKET_ERROR");
                    Client.this.releaseSfsClient();
                    Native.postNotification("sfs_connect_error");
                }

            });

        } else if (event.getType().equalsIgnoreCase("connection")) {
            // The mode is sent to the native side before success is checked, so failed attempts
            // report it too.
            Net.nativeConnectMode(sfsClient.getConnectionMode());
            if (event.getArguments().get("success").equals(true)) {
                Log.d("Net", "[sfs:]Game Net [" + clientId + "] dispatch >>>>>> connected");
                // Clearing the shared flag makes isConnected stop requiring that the client is no
                // longer connecting.
                newConnection = false;
                Native.postNotification("NConnected");

            } else {
                Log.d("Net", "[sfs:]Game Net [" + clientId + "] dispatch >>>>>> CONNECTION not success");
                GameContext.getGameActivity().runOnGLThread(new Runnable() {

                    @Override
                    public void run() {
                        Client.this.releaseSfsClient();
                        Native.postNotification("NConnectionFailed");

                    }

                });
            }

        } else if (event.getType().equalsIgnoreCase("loginError")) {
            // A failed login is reported under the same "login" cmd as a success. The native side
            // can tell them apart because errorMessage is present, and errorCode is added only
            // when the event carries it.
            Map<String, Object> rspData = new HashMap<String, Object>();
            rspData.put("cmd", "login");
            ISFSObject rsp = new SFSObject();
            rsp.putUtfString("errorMessage", (String) event.getArguments().get("errorMessage"));
            if (event.getArguments().containsKey("errorCode")) {
                rsp.putShort("errorCode", (Short) event.getArguments().get("errorCode"));
            }
            rspData.put("params", rsp);
            onResponse(rspData);

        } else if (event.getType().equalsIgnoreCase("login")) {
            Map<String, Object> rspData = new HashMap<String, Object>();
            rspData.put("cmd", "login");
            // On success, params is the server's own data object from the event.
            rspData.put("params", event.getArguments().get("data"));
            onResponse(rspData);

        } else if (event.getType().equalsIgnoreCase("logout")) {
            Map<String, Object> rspData = new HashMap<String, Object>();
            rspData.put("cmd", "logout");
            ISFSObject rsp = new SFSObject();
            rsp.putUtfString("zoneName", "");
            rspData.put("params", rsp);
            onResponse(rspData);

        } else if (event.getType().equalsIgnoreCase("publicMessage")) {
            Map<String, Object> rspData = new HashMap<String, Object>();
            rspData.put("cmd", "push.chat");
            // The message text is written into the event's own data object under "msg", or into a
            // new one when the message carries none.
            ISFSObject rsp = (ISFSObject) event.getArguments().get("data");
            if (rsp == null) {
                rsp = new SFSObject();
            }
            rsp.putUtfString("msg", (String) event.getArguments().get("message"));
            rspData.put("params", rsp);
            onResponse(rspData);

        } else if (event.getType().equalsIgnoreCase("extensionResponse")) {
            // The library's argument map is passed through unchanged; onResponse reads its cmd and
            // params keys.
            Map<String, Object> rspData = event.getArguments();
            onResponse(rspData);
        }
    }

    public int getClientId() {
        return clientId;
    }

    /**
     * While newConnection is set, that is from building a SmartFox until a successful connection
     * event, a connection still in progress counts as not connected. Because the flag is static,
     * another instance's connect can switch this rule on.
     */
    public boolean isConnected() {
        if (newConnection) {
            return sfsClient != null && sfsClient.isConnected() && !sfsClient.isConnecting();
        } else {
            return sfsClient != null && sfsClient.isConnected();
        }
    }

    /**
     * sfsClient is not released here, so the field stays set until a later event or call releases
     * it.
     */
    public void killconnection() {
        if (sfsClient != null) {
            sfsClient.killConnection();
        }
    }

    /**
     * The request is built and sent later on the UI thread, so a release in between means nothing
     * is sent. The caller's sfso is modified in place: region and device_info are added to it.
     */
    public void login(final ISFSObject sfso, final String username, final String passwd) {
        Log.d(TAG, "[sfs:] [Net.login] username:" + username);
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String region = Device.getCountry();
                sfso.putUtfString("region", region);
                sfso.putSFSObject("device_info", Device.getDeviceInfo(GameContext.getGameActivity()));
                if (sfsClient != null) {
                    sfsClient.send(new LoginRequest(username, passwd, mZone, sfso));
                }
            }
        });
    }

    /**
     * A LogoutRequest goes out only over a live socket connection that is not using BlueBox; in
     * every other case the call only logs.
     */
    public void logout() {
        Log.d("Net", "[sfs:]Game Net [" + clientId + "] logout >>>>>> " + (sfsClient == null ? "null" : ""));
        if (sfsClient != null && sfsClient.isConnected() && !sfsClient.getSocketEngine().getUseBlueBox()) {
            Log.d("Net", "[sfs:]Game Net [" + clientId + "] logout2 >>>>>> " + (sfsClient == null ? "null" : ""));
            sfsClient.send(new LogoutRequest());
        }
    }

    /**
     * Listeners are removed before the field is nulled, because removeListener dereferences it.
     * The socket itself is not disconnected here.
     */
    public void releaseSfsClient() {
        if (sfsClient == null)
            return;

        Log.d("Net", "[sfs:]Game Net [" + clientId + "] releaseSfsClient >>>>>> sfs release");
        removeListener();
        sfsClient = null;
    }

    /**
     * A NullPointerException from the library counts as a lost connection: the SmartFox is
     * released, NConnectionLost is posted and a garbage collection is requested. With no client,
     * the command is only logged.
     */
    public void send(String cmd, ISFSObject data) {
        Log.d("Net", "[sfs:]Game Net [" + clientId + "] [Net.send] cmd:" + cmd);
        if (sfsClient != null)
            try {
                sfsClient.send(new ExtensionRequest(cmd, data));
            } catch (NullPointerException e) {
                Log.d("Net", "[sfs:]Game Net [" + clientId + "] Send >>>>>> NullPointerException");
                releaseSfsClient();
                Native.postNotification("NConnectionLost");
                Runtime.getRuntime().gc();
            }
    }

    /**
     * A null request, or a missing client, drops the call with no notification.
     */
    public void send(IRequest request) {
        if (sfsClient != null && request != null) {
            sfsClient.send(request);
        }
    }

    /**
     * Only the raw socket is disconnected and the listeners stay registered, so any OnDisconnect
     * event it raises still reaches dispatch.
     */
    public void stopConnecting() {
        if (sfsClient != null) {
            if (sfsClient.getSocketEngine() != null && sfsClient.getSocketEngine().getSocket() != null) {
                sfsClient.getSocketEngine().getSocket().disconnect();
            }
        }
    }

}

/*
 * Static front end that holds at most one Client and remembers the last non-empty host, positive
 * port and non-empty zone. connect creates the Client lazily and forwards to it. disconnect and
 * releaseSfsClient drop it, so the next connect makes a new Client with a new id. It also declares
 * the native methods that Client uses to build native arrays and dictionaries and to deliver
 * responses, plus small factories for SFS containers and integer collections.
 */
package com.selranex.zombie.net;

import android.text.TextUtils;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.selranex.zombie.GameContext;
import com.selranex.zombie.Native;
import com.selranex.zombie.util.Device;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Vector;

import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;

public class Net {
	private static Client client = null;
	/**
	 * These defaults change only for non-empty or positive arguments, but connect passes its raw
	 * arguments to Client, so connect("", 0, "", b) keeps the stored values while Client receives
	 * the empty host and port 0.
	 */
	private static String mIp = "";
	private static int mPort = 80;
	private static String mZone = "server1";
	private static final String TAG = Net.class.getName();
	private static boolean newConnection = false;
	/**
	 * Recorded for getNoBlueBox only; Client.connect sets BlueBox off on every connect.
	 */
	private static boolean noBlueBox = false;

	private Net() {
	}

	public static Client GetClient() {
		return Net.client;
	}

	public static void addToIntArray(Collection<Integer> arr, int v){
	    arr.add(v);
	}

	/**
	 * Without a network nothing happens here, not even a notification; only the defaults and
	 * noBlueBox are updated.
	 */
	public static void connect(String host, int port, String zone, boolean noBlueBox) {
	    Net.noBlueBox = noBlueBox;
		if(!TextUtils.isEmpty(host)) {
		    mIp = host;
		}
		if(port>0) {
		    mPort = port;
		}
		if(!TextUtils.isEmpty(zone)) {
		    mZone = zone;
		}
		
		if (Device
				.isDeviceNetworkAvailable(GameContext.getGameActivity())) {
			if (client == null) {
				Net.client = new Client();
			}

			Log.d(TAG, "[Net.connect] try to connect game server{" + host + ":" + port + "@" + zone);
			// An existing Client is reused, so its id and any SmartFox it still holds carry over.
			Net.client.connect(host, port, zone, noBlueBox);
		}
	}

	/**
	 * Nulling the reference after disconnect means the next connect builds a new Client.
	 */
	public static void disconnect() {
	    if(client!=null){
	        client.disconnect();
            client = null;
	    }
	}

	public static String getIP() {
		return Net.mIp;
	}
	/**
	 * Each call returns a new, empty Vector; together with addToIntArray, callers can build an
	 * integer collection one value at a time.
	 */
	public static Collection<Integer> getIntArray() {
	    return new Vector<Integer>();
	}

	public static boolean getNoBlueBox() {
		return noBlueBox;
	}

	public static int getPort() {
	    return Net.mPort;
	}

	public static ISFSArray getSFSArray(){
	    return new SFSArray();
	}

	public static ISFSObject getSFSObject() {
		return new SFSObject();
	}

	public static String getZone() {
		return Net.mZone;
	}

	public static boolean isConnected() {
		return Net.client != null && Net.client.isConnected();
	}

	public static boolean isDeviceNetworkAvailable() {	       
	   return Device.isDeviceNetworkAvailable(GameContext.getGameActivity());
	}

	public static void killconnection() {
		if (client != null) {
			client.killconnection();
		}
	}

	/**
	 * Takes the region from the activity's locale country, while Client.login uses
	 * Device.getCountry. Uses Net.mZone, which stays "server1" until connect gets a non-empty
	 * zone, and sends through Client.send(IRequest), which drops the request if the SmartFox was
	 * released.
	 */
	public static void login(final ISFSObject sfso, final String username, final String passwd) {
		Log.d(TAG, "[Net.login] begin username:" + username + ", sfso=" + sfso.getDump());
		GameContext.getGameActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String region = GameContext.getGameActivity().getResources().getConfiguration().locale.getCountry();
				sfso.putUtfString("region", region);
				sfso.putSFSObject("device_info", Device.getDeviceInfo(GameContext.getGameActivity()));
				if (Net.client != null) {
					Log.d(TAG, "[Net.login] send username:" + username + ", sfso=" + sfso.getDump());
					Net.client.send(new LoginRequest(username, passwd, mZone, sfso));
				}
			}
		});
	}

	/**
	 * Does nothing without a Client from an earlier connect.
	 */
	public static void logout() {
		if (client != null) {
			client.logout();
		}
	}

	/**
	 * Native containers are handled as long handles: nativeCCArray and nativeCCDictionary create
	 * them, the add methods fill them, and nativeOnResponse receives the finished response
	 * dictionary.
	 */
	public static native void nativeAddCCObjectToCCArray(long array, long obj);

	public static native void nativeAddCCObjectToCCDictionary(long dic,
			String key, long value);

	public static native void nativeAddStringToCCArray(long array, String obj);

	public static native void nativeAddStringToCCDictionary(long dic,
			String key, String value);

	public static native long nativeCCArray();

	public static native long nativeCCDictionary();

	public static native void nativeConnectMode(String mode);

	public static native void nativeOnResponse(long dic);

	/**
	 * Appends a timestamped line with cmd and params as JSON to CmdRecord.txt in a Zombie folder
	 * under the app's external files directory, creating the folder if needed. Any IOException is
	 * logged and not rethrown.
	 */
	private static void record(String cmd, ISFSObject params) {
		try {
			File dir = new File(GameContext.getGameActivity()
					.getExternalFilesDir(null)
					+ File.separator + "Zombie");
			Log.d(Net.TAG, "externalDataPath=" + dir.getAbsolutePath());
			if (!dir.exists() && !dir.mkdirs()) {
				throw new IOException("make external data dir failed:"
						+ dir.getAbsolutePath());
			}
			File f = new File(dir.getAbsolutePath() + File.separator
					+ "CmdRecord.txt");

			SimpleDateFormat fmt = new SimpleDateFormat("MM-dd HH:mm:ss:SSS");

			String buffer = fmt.format(System.currentTimeMillis()) + " - "
					+ cmd + " : " + params.toJson();

			FileWriter fw = new FileWriter(f, true);
			fw.append(buffer);
			fw.append("\n------------------------\n");
			fw.close();
		} catch (IOException err) {
			Log.e(TAG, "record cmd error", err);
		}

	}
	
	/**
	 * Releases the SmartFox without disconnecting it, then drops the Client.
	 */
	public static void releaseSfsClient(){
		Log.d("Net", "Game Net releaseSfsClient >>>>>> sfs release");
        if (client != null) {
            Log.d("Net", "Game Net [" + client.getClientId() + "] releaseSfsClient >>>>>> sfs release");
            client.releaseSfsClient();
            client = null;
        }
	}

	/**
	 * On a NullPointerException only the SmartFox is released and the Client is kept, so the next
	 * connect reuses this Client and builds a new SmartFox.
	 */
	public static void send(String cmd, ISFSObject params) {

		Log.d(TAG, "[Net.send] cmd:" + cmd);
		if (Net.client != null) {
            try {
                Net.client.send(new ExtensionRequest(cmd, params));
            } catch (NullPointerException e) {
                Log.d("Net",
                        "Game Net Send >>>>>> NullPointerException");
                Net.client.releaseSfsClient();
                Native.postNotification("NConnectionLost");
                Runtime.getRuntime().gc();
            }
        }
	}

    /**
     * Forwards to Client.stopConnecting and keeps the Client reference.
     */
    private static void stopConnecting() {
        if (client != null) {
            client.stopConnecting();
        }
    }

}

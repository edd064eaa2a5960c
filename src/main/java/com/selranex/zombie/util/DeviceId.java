/*
 * Produces a persistent device identifier, looked up first in the system Settings key "deviceId",
 * then on API 23 and later in the app's SharedPreferences, then in a backup file under the app's
 * external files directory. When prefs or the file supplies the id, the other store is brought in
 * line with it. A newly generated id goes to prefs and the file, and to Settings when
 * WRITE_SETTINGS is granted; below API 23 only Settings is used. Two static fields cache the file
 * contents so the file is read at most once per process, and saveDeviceIdFile keeps that cache
 * current.
 */
package com.selranex.zombie.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.selranex.zombie.GameContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DeviceId {

    private static final String TAG = DeviceId.class.getName();

    private static final String PREFS_NAME = "simmanor_prefs";

    private static final String KEY_DEVICE_ID = "deviceId";

    /**
     * Fixed file name of the backup copy, appended to getExternalDeviceIdDirPath().
     */
    private static final String DEVICE_ID_FILE = "3723b4362d77b88ed88fd9a2b8b3392a";

    /**
     * Set after the first file read so later calls reuse DEVICE_ID_FROM_FILE, which stays null
     * when no file exists.
     */
    private static boolean DEVICE_ID_FILE_ALREADY_LOADED = false;
    private static String DEVICE_ID_FROM_FILE = null;

    public static String getDeviceId() {
        // A non-empty Settings value is returned as is; prefs and file are then neither read nor
        // updated.
        String deviceId = getDeviceIdFromSetting();
        if (TextUtils.isEmpty(deviceId) && isNewDeviceIdMechanismAvailable()) {
            if (!DEVICE_ID_FILE_ALREADY_LOADED) {
                DEVICE_ID_FROM_FILE = readDeviceIdFile();
                DEVICE_ID_FILE_ALREADY_LOADED = true;
            }

            deviceId = getDeviceIdWithNewDeviceIdMechanism();
            // Prefs are empty, so the file value, if any, restores them.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DEVICE_ID_FROM_FILE;
                if (!TextUtils.isEmpty(deviceId)) {
                    saveDeviceIdWithNewDeviceIdMechanism(deviceId);
                }
            } else {

                // now compare the saved id with the one in device file, if diff, rewrite device id file
                if (DEVICE_ID_FROM_FILE == null || !DEVICE_ID_FROM_FILE.equals(deviceId)) {
                    saveDeviceIdFile(deviceId);
                }
            }
        }

        // Still empty means Settings held nothing and, on API 23 and later, prefs and file were
        // empty too, so a new id is created.
        if (TextUtils.isEmpty(deviceId)) {

            if (isNewDeviceIdMechanismAvailable()) {
                // generateDeviceIdWithNewMechanism checks prefs again before making a fresh
                // UUID-based id.
                deviceId = generateDeviceIdWithNewMechanism(GameContext.getGameActivity());
                if (TextUtils.isEmpty(deviceId)) {
                    return getDeviceId();
                } else {
                    saveDeviceIdWithNewDeviceIdMechanism(deviceId);

                    // back it up to external storage
                    saveDeviceIdFile(deviceId);

                    if (Permission.isPermissionGranted("android.permission.WRITE_SETTINGS")) {
                        Log.d(TAG, "permission is granted: android.permission.WRITE_SETTINGS");
                        saveDeviceIdToSetting(deviceId);
                    } else {
                        Log.w(TAG, "permission is not granted: android.permission.WRITE_SETTINGS");
                    }

                }
            }  else {
                // Below API 23 prefs and the backup file are not used; the generated id can
                // persist only through Settings.
                deviceId = generateDeviceUUID(GameContext.getGameActivity());

                // only for old version, must check permission
                if (Permission.isPermissionGranted("android.permission.WRITE_SETTINGS")) {
                    Log.d(TAG, "permission granted: android.permission.WRITE_SETTINGS");
                    saveDeviceIdToSetting(deviceId);
                } else {
                    Log.w(TAG, "permission is not granted: android.permission.WRITE_SETTINGS");
                }
            }
        }

        return deviceId;
    }

    /**
     * Settings.System returns null for an absent key; callers test with TextUtils.isEmpty, which
     * treats null and "" alike.
     */
    private static String getDeviceIdFromSetting() {
        return Settings.System.getString(GameContext.getGameActivity().getContentResolver(), KEY_DEVICE_ID);
    }

    private static String getDeviceIdWithNewDeviceIdMechanism() {
        SharedPreferences sp = GameContext.getGameActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp == null) {
            return "";
        }
        if (sp.getString(KEY_DEVICE_ID, "") == null) {
            return "";
        }
        // A whitespace-only stored value counts as missing; a real value is returned untrimmed.
        if (sp.getString(KEY_DEVICE_ID, "").trim().length() > 0) {
            return sp.getString(KEY_DEVICE_ID, "");
        }
        return "";
    }

    private static boolean isNewDeviceIdMechanismAvailable() {
        // LOLLIPOP_MR1 is API 22, so this is true from API 23 on.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    private static void saveDeviceIdToSetting(String deviceId) {
        Settings.System.putString(GameContext.getGameActivity().getContentResolver(),
                KEY_DEVICE_ID, deviceId);
    }

    /**
     * A null id is ignored. A failed commit is only logged; the id stays in the in-memory prefs.
     */
    private static void saveDeviceIdWithNewDeviceIdMechanism(String deviceId) {
        if (deviceId == null) {
            return;
        }

        SharedPreferences sp = GameContext.getGameActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_DEVICE_ID, deviceId);
        // commit() writes synchronously and reports the result, so the failure branch below can
        // log it.
        boolean success = editor.commit();

        if (!success) {
            Log.e(TAG, "saving the device id to prefs failed");
        }
    }

    private static String generateDeviceIdWithNewMechanism(Context context) {
        String deviceId = getDeviceIdWithNewDeviceIdMechanism();

        if (deviceId.equals("")) {
            // A UUID such as 123e4567-e89b-12d3-a456-426614174000 becomes the 32 hex characters
            // 123e4567e89b12d3a456426614174000.
            deviceId = UUID.randomUUID().toString().replaceAll("-", "");

            // The three build fields are joined without separators, e.g. "M1" + "b" + "X" gives
            // "M1bX", appended after a comma.
            String buildInfo = Build.MODEL + Build.BOARD + Build.ID;
            if (!TextUtils.isEmpty(buildInfo)) {
                deviceId = deviceId + "," + buildInfo;
            }
        }

        return deviceId;
    }

    /**
     * Builds an id from the telephony device id and Wi-Fi MAC, using a random value where either
     * is missing.
     */
    private static String generateDeviceUUID(Context context) {
        // 已记录在SharedPreferences中的UUID直接返回
        SharedPreferences prefs = context.getSharedPreferences("xcuuid", Context.MODE_PRIVATE);
        if (prefs != null && prefs.getString("uuid", "") != null && prefs.getString("uuid", "").trim().length() > 0) {
            return prefs.getString("uuid", "");
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = null;
        try {
            tmDevice = tm.getDeviceId();
        } catch (SecurityException e) {
            // 需要手机授权才允许获取信息
        }
        // First 15 hex characters of a fresh random UUID, used when no telephony id or no MAC is
        // available.
        String tmSerial = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 15);
        String macAddress = Device.getDeviceMacAddr(context);

        if (macAddress != null) {
            // e.g. a1:b2:c3:d4:e5:f6 becomes a1b2c3d4e5f6.
            macAddress = macAddress.replaceAll("\\.|:", ""); // Java Regex Pattern,正则表达式
        }

        // This stripped value is treated as if no MAC were available.
        if ("020000000000".equals(macAddress)) {
            macAddress = "";
        }

        String virtualId = null;
        // Four outcomes: neither id gives tmSerial; MAC only gives "-" + mac; telephony id only
        // gives id + "-" + tmSerial; both give id + "-" + mac.
        if ((tmDevice == null) || (TextUtils.isEmpty(tmDevice.trim()))) { // 去除左右空格
            if ((macAddress == null) || (TextUtils.isEmpty(macAddress)))
                virtualId = tmSerial;
            else
                virtualId = "-" + macAddress;
        } else {
            if ((macAddress == null) || (TextUtils.isEmpty(macAddress)))
                virtualId = tmDevice + "-" + tmSerial;
            else {
                virtualId = tmDevice + "-" + macAddress;
            }
        }

        return virtualId;
    }

    private static String getExternalDeviceIdDirPath() {
        // Appends a separator so the file name can be concatenated directly.
        return GameContext.getGameActivity().getExternalFilesDir(null) + File.separator;
    }

    /**
     * Returns true if the path is already a directory, otherwise the result of mkdirs().
     */
    private static boolean prepareDirectory(String dirPath) {
        Log.d(TAG, "prepare dir: " + dirPath);
        File fileDir = new File(dirPath);
        if (fileDir.exists() && fileDir.isDirectory()) {
            Log.v(TAG, "prepareDirectory: dir is already exist, " + dirPath);
            return true;
        }

        boolean ret = fileDir.mkdirs();
        Log.d(TAG, "prepareDirectory done, result=" + ret + ", path=" + dirPath);
        return ret;
    }

    /**
     * Overwrites any existing backup file with the id; write errors are only logged.
     */
    private static void saveDeviceIdFile(String deviceId) {
        prepareDirectory(getExternalDeviceIdDirPath());

        FileOutputStream fileOutputStream = null;
        try {
            File idFile = new File(getExternalDeviceIdDirPath() + DEVICE_ID_FILE);
            fileOutputStream = new FileOutputStream(idFile);
            // Encoded with the platform default charset, which readDeviceIdFile also uses to
            // decode.
            fileOutputStream.write(deviceId.getBytes());
        } catch (Exception e) {
            Log.e(TAG, "saveDeviceIdFile failed", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }

        // The cache is updated even if the write failed, so the next getDeviceId call compares
        // against this value.
        DEVICE_ID_FROM_FILE = deviceId;
    }

    /**
     * Returns the whole file as a string, untrimmed, or null when the file is missing or reading
     * throws.
     */
    private static String readDeviceIdFile() {
        String filePath = getExternalDeviceIdDirPath() + DEVICE_ID_FILE;
        String deviceId = null;

        File idFile = new File(filePath);
        if (!idFile.exists()) {
            return null;
        }

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(idFile);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            int len = 0;

            while((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }

            byte data[] = outputStream.toByteArray();
            deviceId = new String(data);
            outputStream.close();
        } catch (Exception e) {
            Log.e(TAG, "read deviceId file failed, " + idFile.getAbsolutePath(), e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return deviceId;
    }
}

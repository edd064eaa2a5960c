/*
 * Gathers device and app facts for the game: version strings, locale, memory, CPU, screen, network
 * state, free space and debug flag. Most calls reach the system through the activity held by
 * GameContext, so that activity must be set before they run. Methods that take a Context use it
 * instead, and getDeviceInfo and getDeviceInfos cast it to Activity. getDeviceInfos joins the
 * memory, CPU and version helpers into one pipe-separated string, and getDeviceCPUInfo reads
 * /proc/cpuinfo through the nested CMDExecute runner. getDeviceId only forwards to DeviceId.
 */
package com.selranex.zombie.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.selranex.zombie.GameContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class Device {
	private static final String TAG = Device.class.getName();

	/**
	 * Returns the package versionName, or "unknown" if the lookup throws; getAppVersionName does
	 * the same lookup but falls back to an empty string instead.
	 */
	public static String getAppVersion() {

		Context context = GameContext.getGameActivity();
		try {
			String packageName = context.getPackageName();
			PackageManager packageManager = context.getPackageManager();
			String versionName = packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS).versionName;
			Log.i(TAG, "SimManor app version:" + versionName);
			return versionName;
		} catch (Exception e) {
			Log.e(TAG, "getAppVersionName() error", e);
			return "unknown";
		}
	}
	/**
	 * Returns the integer versionCode as a decimal string, e.g. 42 becomes "42"; any failure
	 * yields an empty string.
	 */
	public static String getAppVersionCode()
	{
		try
		{

			String pkName = GameContext.getGameActivity().getPackageName();
			int versionCode = GameContext.getGameActivity().getPackageManager().getPackageInfo(pkName,PackageManager.GET_CONFIGURATIONS).versionCode;		
			Log.i(TAG, "appVersionCode:" + versionCode);
			return String.valueOf(versionCode);
		}
		catch(Exception ex)
		{
			Log.e(TAG, "getAppVersionCode", ex);
			return "";
		}
	}

	public static String getAppVersionName()
	{
		try
		{

			String pkName = GameContext.getGameActivity().getPackageName();			
			String versionName = GameContext.getGameActivity().getPackageManager().getPackageInfo(pkName,PackageManager.GET_CONFIGURATIONS).versionName;
			Log.i(TAG, "appVersionName:" + versionName);
			return versionName;
		}
		catch(Exception ex)
		{
			Log.e(TAG, "getAppVersionName", ex);
			return "";
		}
	}
	/**
	 * Reads the country from the activity's resource configuration locale rather than from
	 * Locale.getDefault(), which getLanguage and getDeviceInfos use.
	 */
	public static String getCountry() {
		return GameContext.getGameActivity().getResources().getConfiguration().locale.getCountry();
	}

	public static String getDeviceAccountInfo() {
		return "";
	}

	/**
	 * Returns free RAM in bytes from ActivityManager.MemoryInfo.availMem;
	 * getDeviceAvailableMemorySize turns that count into a human-readable size string.
	 */
	public static long getDeviceAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo miOut = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(miOut);
		return miOut.availMem;
	}

	public static String getDeviceAvailableMemorySize(Context context) {
		long ram = getDeviceAvailableMemory(context);
		return Formatter.formatFileSize(context, ram);
	}

	/**
	 * Keeps only the Processor, BogoMIPS and Hardware lines of /proc/cpuinfo, in file order, so
	 * "Processor : A", "BogoMIPS : B" and "Hardware : C" become " Processor : A,BogoMIPS :
	 * B,Hardware : C".
	 */
	public static String getDeviceCPUInfo() {
		StringBuffer sb = new StringBuffer();
		for (String str : CMDExecute.run(new String[] { "/system/bin/cat", "/proc/cpuinfo" }, "/system/bin/")
				.split("\n")) {
			if (str.startsWith("Processor")) {
				sb.append(" ");
			} else if (str.startsWith("BogoMIPS")) {
				sb.append(",");
			} else if (!str.startsWith("Hardware")) {
				// Lines with any other prefix are dropped; if the command printed nothing, split
				// yields one empty line, which is dropped too, so the result is empty.
				continue;
			} else {
				sb.append(",");
			}

			sb.append(str);
		}
		return sb.toString();
	}

    public static String getDeviceId()
    {
        return DeviceId.getDeviceId();
    }

	/**
	 * Fills an SFSObject with model, OS release, build display, screen size and density; context
	 * must be an Activity because of the cast below.
	 */
	public static ISFSObject getDeviceInfo(Context context) {
		ISFSObject si = new SFSObject();

		// model
		si.putUtfString("model", Build.MODEL);
		si.putUtfString("os_version", Build.VERSION.RELEASE);
		si.putUtfString("os_build", Build.DISPLAY);

		// screen
		DisplayMetrics metrics = new DisplayMetrics();
		Activity mActivity = (Activity) context;
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		si.putInt("screen_w", metrics.widthPixels);
		si.putInt("screen_h", metrics.heightPixels);		
		si.putInt("screen_density", metrics.densityDpi);

		// If the telephony service cannot be read, the operator and network type fall back to
		// "UNKNOWN" and 0 so both keys are always present.
		try {
			TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			si.putUtfString("operator_name", phoneMgr.getNetworkOperatorName());
			si.putInt("network_type", phoneMgr.getNetworkType());
		} catch (Exception e) {
			si.putUtfString("operator_name", "UNKNOWN");
			si.putInt("network_type", 0);
		}

		return si;
	}
	/**
	 * Builds "model,os:build,sdk-ver:N|WxH,dpi:scale|memory:free/total| cpu|App-ver:v|lang:ll_CC";
	 * dpi here is the density scale factor, not the densityDpi that getDeviceInfo sends.
	 */
	public static String getDeviceInfos(Context context)
	{
		StringBuffer sbInfos = new StringBuffer();
		String appVersion = getAppVersion();
		DisplayMetrics metrics = new DisplayMetrics();
		Activity mActivity = (Activity) context;
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		String resolution = metrics.widthPixels + "x" + metrics.heightPixels;
		sbInfos.append(Build.MODEL + ",os:" + Build.DISPLAY + ",sdk-ver:" + Build.VERSION.SDK_INT)
		.append("|" + resolution + ",dpi:" + metrics.density)
		.append("|memory:" + Device.getDeviceAvailableMemorySize(
				context) + "/" + Device.getDeviceTotalMemory(context))
		.append("|" + Device.getDeviceCPUInfo())
		.append("|App-ver:" + appVersion)
		.append("|lang:" + Locale.getDefault().getLanguage())
		.append("_" + Locale.getDefault().getCountry());
		return sbInfos.toString();
		
	}
	/**
	 * Returns the MAC reported for the current Wi-Fi connection; DeviceId strips its separators
	 * and handles a null result.
	 */
	public static String getDeviceMacAddr(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Takes the first line of /proc/meminfo, splits it on whitespace and reads the second field as
	 * kilobytes.
	 */
	public static String getDeviceTotalMemory(Context context) {
		long memSize = 0;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fr, 8192);
			String firstLine = reader.readLine();
			String[] fields = firstLine.split("\\s+");

			Log.d(TAG, "getDeviceTotalMemory():" + firstLine);

			// For "MemTotal: 2048000 kB", fields[1] is 2048000, giving 2048000 * 1024 = 2097152000
			// bytes; the long multiplier keeps the product from overflowing int.
			memSize = Integer.parseInt(fields[1]) * 1024L;

			reader.close();
		} catch (IOException e) {
			// On a read error memSize stays 0, so a zero size string is returned rather than an
			// exception.
			Log.e(TAG, "getDeviceTotalMemory()", e);
		}

		return Formatter.formatFileSize(context, memSize);
	}

	/**
	 * Produces e.g. "Model:M,SDKVersion:23,SYSVersion:6.0", using the string form of the SDK
	 * level.
	 */
	public static String getHandSetInfo() {
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("Model:" + Build.MODEL);
			sb.append(",SDKVersion:" + Build.VERSION.SDK);
			sb.append(",SYSVersion:" + Build.VERSION.RELEASE);
			String handSetInfo = sb.toString();
			Log.i(TAG, "HandSetInfo:" + handSetInfo);
			return handSetInfo;
		}
		catch(Exception ex)
		{
			Log.e(TAG, "getHandSetInfo", ex);
			return "";
		}
	}

	public static String getLanguage() {
		String lang = Locale.getDefault().getLanguage();
		
		// Chinese locales are split by script: zh_CN and zh_CN_#Hans map to "zh-Hans", and every
		// other zh locale, such as zh_TW, maps to "zh-Hant"; other languages pass through
		// unchanged, e.g. "en".
		if (lang.compareTo("zh") == 0)
		{
			String localeStr = Locale.getDefault().toString();
			if (localeStr.equals("zh_CN") || localeStr.equals("zh_CN_#Hans"))
			{
				lang = "zh-Hans";
			}
			else
			{
				lang = "zh-Hant";
			}
		}
	    return lang;
	}

	/**
	 * Returns the ConnectivityManager type constant of the active network, or -1 when there is no
	 * connectivity service or no active network.
	 */
	public static int getNetWorkType(Context context) {
		Context appContext = context.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return -1;
		} else {
			NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			if (networkInfo != null) {
				return networkInfo.getType();
			} else {
				return -1;
			}
		}
	}

	public static boolean hasEnoughSpace(int minFreeSpaceRequiredInKB) {
		Log.i(TAG, "hasEnoughSpace:" + minFreeSpaceRequiredInKB);
		StatFs stat = new StatFs(GameContext.getGameActivity().getCacheDir().getAbsolutePath());
		// Divides the block count by 1024 before multiplying by the block size to get kilobytes,
		// e.g. 5000 blocks of 4096 bytes: 5000 / 1024 = 4, 4 * 4096 = 16384 KB.
		long nLeftSpaceInKB = ((long) (stat.getAvailableBlocks() / 1024)) * stat.getBlockSize();

		Log.i(TAG, "hasEnoughSpace free size:" + nLeftSpaceInKB);
		// Succeeds when the requested kilobytes are at most the computed free space, so a request
		// equal to it passes.
		return minFreeSpaceRequiredInKB <= nLeftSpaceInKB;
	}

	public static boolean isDebugMode() {
		// True when the installed application carries the FLAG_DEBUGGABLE bit.
		return ((GameContext.getGameActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	}

	public static boolean isDeviceNetworkAvailable(Context context) {
		Context appContext = context.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			// True only when an active network exists and reports itself available.
			return networkInfo != null && networkInfo.isAvailable();
		}
	}

	static class CMDExecute {
		/**
		 * Synchronized on the class, so concurrent callers run their commands one at a time; it
		 * returns the output read so far, or "" if starting or reading fails.
		 */
		public static synchronized String run(String[] cmd, String workdirectory) {
			String result = "";
			try {
				ProcessBuilder builder = new ProcessBuilder(cmd);
				InputStream in = null;

				// the command only runs when a working directory is given
				if (workdirectory != null) {
					// set working directory
					builder.directory(new File(workdirectory));
					// Merging stderr into stdout lets the single read loop drain both streams.
					builder.redirectErrorStream(true);

					// start command
					Process process = builder.start();

					in = process.getInputStream();
					byte[] buffer = new byte[1024];
					int read;
					while ((read = in.read(buffer)) != -1) {
						// Each chunk of up to 1024 bytes is decoded with the platform charset and
						// appended to the result.
						result = result + new String(buffer, 0, read);
					}
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {
				Log.e(TAG, "CMDExecute.run()", ex);
			}
			return result;
		}
	}
}

/*
 * Collects device, build, memory, network and telephony facts into a flat string map and
 * serializes it with Gson as JSON. toHash drives the path: it calls the helpers for a short hashed
 * device id, memory figures from /proc/meminfo, root detection and connection type, and toJSON
 * only wraps it. All members are static and keep no state. The nested Log keeps i silent while e
 * writes to the platform log.
 */
package com.meltevio.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo 
{
	final static String TAG = "CoupleDday";
	/**
	 * Gson type for a JSON array of string-to-string objects; it is needed because generic type
	 * arguments are erased at runtime.
	 */
	public final static Type listType = new TypeToken<java.util.List<HashMap<String, String>>>(){}.getType();

	/**
	 * Hashes input with MD5, prints the digest in base 36 and fits it to exactly s characters:
	 * shorter results are left-padded with zeros and longer ones are cut to their first s.
	 * Example: with s of 8, a 25-digit base-36 digest keeps only its first 8 digits. Returns null
	 * if MD5 is unavailable.
	 */
	private static String getMd5Hash(String input, int s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] messageDigest = md.digest(input.getBytes());
			// Signum 1 makes the digest read as a non-negative number, so toString never yields a
			// leading minus sign.
			BigInteger number = new BigInteger(1,messageDigest);
			String md5 = number.toString(36);
	
			while (md5.length() < s)	md5 = "0" + md5;
			//format output
			if(md5.length()>s) md5 = md5.substring(0, s);
	
			return md5;
		} catch (NoSuchAlgorithmException e) {
			Log.i("MD5"+e.getMessage());
			return null;
		}
	}
	public static String getVersionName(Context aContext) {
		String versionName = null;

		PackageManager pm = aContext.getPackageManager();

		try {
			PackageInfo pi = pm.getPackageInfo(aContext.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException nnfe) {
		}

		// Null when the package lookup fails.
		return versionName;
	}	
	/**
	 * Returns {MemTotal, MemFree} exactly as written in /proc/meminfo, units included. A value
	 * that is not found, or any read that fails, leaves an empty string.
	 */
	public static String[] readAvailMem() {
		String[] res = { "", "" };
		try {
			byte[] buffer = new byte[8192];

			FileInputStream fr = new FileInputStream("/proc/meminfo");
			// A single read of up to 8192 bytes; only what that read returns is parsed.
			int n = fr.read(buffer);
			fr.close();

			String[] data = new String(buffer, 0, n, "US-ASCII").split("\n");
			for (int i = 0; i < data.length; i++) {
				if (data[i] != null) {
					data[i] = data[i].trim();
					if (data[i].startsWith("MemTotal:")) {
						res[0] = data[i].substring(9).trim();
					} else if (data[i].startsWith("MemFree:")) {
						res[1] = data[i].substring(8).trim();
						// Stops at MemFree, so MemTotal is only picked up if it comes earlier in
						// the file.
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}	
	/**
	 * Builds an identifier from the Wi-Fi MAC address, or from telephony and Android ids when that
	 * address is unavailable. It then hashes the identifier down to size base-36 characters
	 * through getMd5Hash.
	 */
	public static String getUUID(int size, Context context) {

		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String deviceId = wm.getConnectionInfo().getMacAddress();
		
		// Android 6.0 and newer report this fixed placeholder instead of the real address.
		if (deviceId == null || "".equals(deviceId) || "02:00:00:00:00:00".equals(deviceId)){
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Concatenating with "" turns a null value into the text "null", so the UUID below can
			// always be built.
			String tmDevice = "" + tm.getDeviceId();
			String tmSerial = "" + tm.getSimSerialNumber();
			String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
						
			// Android id fills the high 64 bits; device id hash the top and SIM serial hash the
			// bottom 32 bits of the low half.
			UUID deviceUuid = new UUID(androidId.hashCode(),((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
			deviceId = deviceUuid.toString();
		}
		
		// Returns size zeros when there is no id to hash.
		if(deviceId == null || "".equals(deviceId))
		{
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<size;i++)
				sb.append('0');
			return sb.toString();
		} else {
			return getMd5Hash(deviceId, size);
		}
	}
	public static boolean isAirplaneModeOn(Context context) {
	    return Settings.System.getInt(context.getContentResolver(), 
	            Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}
	public static String getNetworkInfo(Context context)
	{
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    boolean isWifiConnect = (wifiInfo != null && wifiInfo.isConnected());
	    NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    boolean isMobileConnect = (mobileInfo != null && mobileInfo.isConnected());

	    // Priority is Wi-Fi, then mobile data, then airplane mode, and otherwise "offline".
	    String re = isWifiConnect?"wifi":(isMobileConnect?"mobile":(isAirplaneModeOn(context)?"airplane":"offline"));
	    Log.i("network-------------------------------------" + re);
	    return re;
	}	
	/**
	 * Returns "O" if an su binary exists at either checked path, and "X" otherwise; a check that
	 * throws also counts as "X".
	 */
	public static String getRooting()
	{
		try {
			File f;
			f = new File("/system/bin/su");
			if (f.exists()) {
				return "O";
			}
			f = new File("/system/xbin/su");
			if (f.exists()) {
				return "O";
			}
		} catch (Exception e) {
		}
		return "X";
	}
	/**
	 * Key sources: "id" is the 8-character device hash, "api" holds Build.VERSION.SDK, "sdk" the
	 * release string, "locale" the country of the default locale, and "country" the network
	 * country ISO.
	 */
	public static HashMap<String,String> toHash(Context context)
	{
		HashMap<String,String> info = new HashMap<String,String>();
		
		info.put("id", getUUID(8, context));
		info.put("brand", android.os.Build.BRAND);
		info.put("manufacturer", android.os.Build.MANUFACTURER);
	    info.put("model", android.os.Build.MODEL);
	    info.put("product", android.os.Build.PRODUCT);
	    info.put("board", android.os.Build.BOARD);
	    info.put("cpu_abi", android.os.Build.CPU_ABI);
	    info.put("display", android.os.Build.DISPLAY);
        
	    Display dis = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        // Width and height of the default display in pixels, stored as strings.
        info.put("w", dis.getWidth()+"");
        info.put("h", dis.getHeight()+"");

        info.put("os", "android");
        info.put("api", Build.VERSION.SDK);
        info.put("sdk", Build.VERSION.RELEASE);
        info.put("locale", java.util.Locale.getDefault().getCountry());
        info.put("rooting", getRooting());
        
        String mem[] = readAvailMem();
        info.put("mem_total", mem[0]);
        info.put("mem_free", mem[1]);
        info.put("app_name", "coupleDday");
        info.put("app_ver", getVersionName(context));
        info.put("network", getNetworkInfo(context));
        
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        info.put("country", mTelephonyManager.getNetworkCountryIso());
        info.put("simoperator", mTelephonyManager.getSimOperatorName());
		return info;
	}
	/**
	 * Serializes the map from toHash as one flat JSON object of string values.
	 */
	public static String toJSON(Context context)
	{
		HashMap<String,String> info = toHash(context);
		Gson gson = new Gson();
	    String temp = gson.toJson(info, new TypeToken<HashMap<String,String>>(){}.getType());
	    Log.i("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"+temp);
	    return temp;
		
	}
	//i 로그는 출력하지 않고 e 로그만 출력하는 로거
	static class Log
	{
		static public void i(String s)
		{
		}
		/**
		 * Ignores its first argument and logs only the second, under TAG.
		 */
		static public void e(String s, String e)
		{
			android.util.Log.e(TAG,e);
		}
	}	
}

/*
 * Static helpers that read device, network, display and app-package facts from Android services,
 * build properties and files under /proc and /sys, mostly returning strings. Almost every method
 * with a context returns null, or 0 for numbers, when the context is null. The identifier readers
 * return null when READ_PHONE_STATE is not granted. Reads that fail print their exceptions and
 * fall back to null or 0 rather than throwing.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceInfo {

	/**
	 * Returns the secure-settings ANDROID_ID, which needs no runtime permission.
	 */
	public static final String getAndroidId(Context context) {
		if (context == null) {
			return null;
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Scans /proc/cpuinfo and returns the text after the colon on the first line that matches
	 * "Hardware", "model name" or "Processor", checked in that order on each line. For example
	 * "Hardware : Qualcomm" returns "Qualcomm". The "Processor" pattern is case-sensitive, so a
	 * lowercase "processor : 0" line is skipped. Returns null if no line matches or the read
	 * fails.
	 */
	public static final String getCPUModel() {
		File file = new File("/proc/cpuinfo");
		if (!file.exists()) {
			return null;
		}
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String line;
			while ((line = br.readLine()) != null) {
				// The patterns are compiled again for every line; a line matches only if the whole
				// line fits, with any spacing around the colon.
				Pattern pHardware = Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)");
				Matcher mHardware = pHardware.matcher(line);
				if (mHardware.matches()) {
	            	return mHardware.group(1);
	            }
				// model name : Intel(R) Core(TM) i5-3470 CPU @ 3.20GHz
				Pattern pModel = Pattern.compile("[mM][oO][dD][eE][lL]\\s[nN][aA][mM][eE]\\s*:\\s*(.*)");
				Matcher mModel = pModel.matcher(line);
				if (mModel.matches()) {
					return mModel.group(1);
				}
				// Processor : ARMv7 Processor rev 0 (v7l)
				Pattern pProcessor = Pattern.compile("Processor\\s*:\\s*(.*)");
	            Matcher mProcessor = pProcessor.matcher(line);
	            if (mProcessor.matches()) {
	            	return mProcessor.group(1);
	            }
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static final String getDeviceBrand() {
		return Build.BRAND;
	}
	
	/**
	 * checkPermission with this process's pid and uid tests whether the app holds
	 * READ_PHONE_STATE; without it the method returns null instead of calling the telephony
	 * service.
	 */
	public static final String getDeviceCarrier(Context context) {
		if (context == null) {
			return null;
		}
		if (context.checkPermission(permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return null;
		}
		return tm.getNetworkOperatorName();
	}
	
	@SuppressLint("MissingPermission")
	public static final String getDeviceId(Context context) {
		if (context == null) {
			return null;
		}
		if (context.checkPermission(permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return null;
		}
		return tm.getDeviceId();
	}

	public static final String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Masks the screen layout down to its size bits: SMALL and NORMAL give "phone", LARGE and
	 * XLARGE give "tablet". Any other value, such as undefined, leaves ret null.
	 */
	public static final String getDeviceType(Context context) {
		if (context == null) {
			return null;
		}

		String ret = null;
		int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (screenLayout) {
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			ret = "phone";
			break;

		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			ret = "tablet";
			break;

		default:
			break;
		}

		return ret;
	}

	@SuppressLint("MissingPermission")
	public static final String getIMSI(Context context) {
		if (context == null) {
			return null;
		}
		if (context.checkPermission(permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}

	public static final Locale getLocal(Context context) {
		if (context == null) {
			return null;
		}
		return context.getResources().getConfiguration().locale;
	}

	/**
	 * Returns only the language part of the configuration locale, e.g. "en" for English (US).
	 */
	public static final String getLocalLanguage(Context context) {
		Locale local = getLocal(context);
		if (local == null) {
			return null;
		}
		return local.getLanguage();
	}

	/**
	 * Tries the sysfs address files for wlan0 and then eth0. Only if both are unreadable does it
	 * ask WifiManager for the connection's MAC. The first non-null value found is trimmed and
	 * returned.
	 */
	public static final String getMacAddress(Context context) {
		// try wlan0
		String address = loadAddress("wlan0");
		if (address != null) {
			// The sysfs file ends with a newline, which trim removes.
			return address.trim();
		}

		// try eth0
		address = loadAddress("eth0");
		if (address != null) {
			return address.trim();
		}

		if (context == null) {
			return null;
		}

		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr == null) {
			return null;
		}
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		if (wifiInfo == null) {
			return null;
		}
		address = wifiInfo.getMacAddress();
		if (address != null) {
			return address.trim();
		}

		return null;
	}

	public static final NetworkInfo getNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * Gives the active network's type name, such as "WIFI" or "MOBILE", or null when no network is
	 * active.
	 */
	public static final String getNetworkType(Context context) {
		NetworkInfo netInfo = getNetworkInfo(context);
		if (netInfo == null) {
			return null;
		}

		return netInfo.getTypeName();
	}

	public static final String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	@SuppressLint("MissingPermission")
	public static final String getSerialNumber(Context context) {
		if (context == null) {
			return null;
		}
		if (context.checkPermission(permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return null;
		}
		return tm.getSimSerialNumber();
	}

	/**
	 * getDisplayName gives the zone's long name in the default locale, not its ID.
	 */
	public static final String getTimezoneName() {
		TimeZone tz = TimeZone.getDefault();
		if (tz == null) {
			return null;
		}
		return tz.getDisplayName();
	}

	/**
	 * Reads the size in kB from the MemTotal line of /proc/meminfo. For example "MemTotal:
	 * 1556432 kB" gives 1556432. The lazy group stops before the spaces and the "kB". A missing
	 * file, a failed read or a non-numeric value all give 0.
	 */
	public static final long getTotalMemorySize() {
		final File file = new File("/proc/meminfo");

		if (!file.exists()) {
			return 0;
		}

		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// MemTotal:        1556432 kB
				final Pattern pattern = Pattern.compile("[mM][eE][mM][tT][oO][tT][aA][lL]\\s*:\\s*(.*?)\\s*[kK][bB]");
				final Matcher matcher = pattern.matcher(line);

				if (matcher.matches()) {
					return Long.parseLong(matcher.group(1));
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return 0;
	}

	/**
	 * Returns 0 when there is no context or the app's own package info cannot be found.
	 */
	public static final int getVersionCode(Context context) {
		if (context == null) {
			return 0;
		}
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (packageInfo == null) {
				return 0;
			}
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public static final String getVersionName(Context context) {
		if (context == null) {
			return null;
		}
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (packageInfo == null) {
				return null;
			}
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reads the whole file /sys/class/net/<netDevice>/address into one string, in 1024-char
	 * chunks. An IOException, such as when the device has no such interface, is ignored and leaves
	 * ret null.
	 */
	private static final String loadAddress(String netDevice) {
		String ret = null;
		FileReader fr = null;
		BufferedReader br = null;

		try {
			String filePath = "/sys/class/net/" + netDevice + "/address";
			StringBuilder fileData = new StringBuilder(1000);
            fr = new FileReader(filePath);		
            br = new BufferedReader(fr, 1024);		

            char[] buf = new char[1024]; // Large enough to read address data;
            
            int numRead = 0;
            while ((numRead = br.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            }

            ret = fileData.toString();
		} catch (IOException e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	/** the package the game is installed as */
	public static final String getCbtTagName(Context context) {
		return context == null ? null : context.getPackageName();
	}

	/** the Google advertising id needs Google Play services, which this build does not carry */
	public static final String getGoogleAdId(Context context) {
		return null;
	}

	/**
	 * Counts the processors available to the JVM now, which can be fewer than the cores the device
	 * has.
	 */
	public static final String getCPUCoreNumber() {
		return String.valueOf(Runtime.getRuntime().availableProcessors());
	}

	/** the highest frequency of cpu0, in kHz */
	public static final String getMaxCpuFreq() {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			String line = br.readLine();
			return line == null ? null : line.trim();
		} catch (IOException e) {
			return null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** width x height of the area the app draws in */
	public static final String getResolution(Context context) {
		// These metrics cover the app's display area, which can leave out system bars, so the
		// result may be smaller than getRealResolution's, e.g. 1080x2220 against 1080x2340.
		android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	/** width x height of the whole screen */
	public static final String getRealResolution(Context context) {
		android.view.WindowManager wm = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(metrics);
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public static final String getDensityDpi(Context context) {
		// Returns the dots-per-inch bucket as a string, e.g. "480".
		return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
	}

	/** the cpu's instruction set */
	public static final String getCPUModelHardWare() {
		// SUPPORTED_ABIS is ordered by preference, so this gives the device's main ABI, such as
		// "arm64-v8a".
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
	}

	/** keeps, on the device, that the account server has found this device odd (its error 161) */
	public static final void setStatusToOddDevice(Context context) {
		// Writes true under "odd_device" in the private "lilith_sdk_device" preferences. apply
		// stores it in the background, and nothing here ever clears it.
		context.getSharedPreferences("lilith_sdk_device", Context.MODE_PRIVATE).edit().putBoolean("odd_device", true).apply();
	}

}

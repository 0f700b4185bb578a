/*
 * Static helpers for the logger: converting between Bundle and string maps, locating a log folder
 * on external storage, sizing a directory tree and finding its oldest file, reading typed resource
 * values by name, building the current UTC time as text, and reading app version and current
 * process name. The helpers keep no shared state and do not call each other; each returns null, 0,
 * an empty string or a default on failure instead of throwing, except getConfigValue on an
 * unsupported type.
 */
package com.galnotra.sdk.logger;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Utils {

    /**
     * Only String values are copied; entries of any other type are dropped. A null bundle gives
     * null, not an empty map.
     */
    static Map<String, String> bundleToStringMap(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        Map<String, String> result = new HashMap<>();
        Set<String> keySet = bundle.keySet();
        for (String key : keySet) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                result.put(key, (String) value);
            }
        }

        return result;
    }

    /**
     * Keys whose value is null are left out of the bundle.
     */
    static Bundle stringMapToBundle(Map<String, String> info) {
        if (info == null) {
            return null;
        }

        Bundle bundle = new Bundle();
        Set<String> keySet = info.keySet();
        for (String key : keySet) {
            String value = info.get(key);
            if (value != null) {
                bundle.putString(key, value);
            }
        }

        return bundle;
    }

    static boolean isSDCardMounted() {
        return android.os.Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns null when ApplicationHolder yields no Application, since the path is built from its
     * package name.
     */
    static String getSDCardLogPath() {
        String result = null;
        Application app = ApplicationHolder.getInstance().get();

        if (app != null) {
            result = Environment.getExternalStorageDirectory().getPath()
                    + "/Android/data/" + app.getPackageName()
                    + "/lilith_sdk/log";
        }

        return result;
    }

    /**
     * A plain file gives its own length, a directory the recursive sum of its contents; a null or
     * missing path gives 0.
     */
    static long getFileSize(File dir) {
        long result = 0L;

        if (dir != null && dir.exists()) {
            if (!dir.isDirectory()) {
                result = dir.length();
            } else {

                File[] files = dir.listFiles();

                if (files != null && files.length > 0) {
                    for (File file : files) {
                        result += getFileSize(file);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the entry in dir with the smallest lastModified, or null when there is none.
     */
    static File getFirstFile(File dir) {
        File firstFile = null;

        if (dir != null && dir.exists() && dir.isDirectory()) {
            // The search starts from the current time, so only entries modified strictly earlier
            // than now can be picked.
            long lastModified = System.currentTimeMillis();
            File[] files = dir.listFiles();

            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file != null && file.exists()) {
                        long currentModified = file.lastModified();
                        if (currentModified < lastModified) {
                            firstFile = file;
                            lastModified = currentModified;
                        }
                    }
                }
            }
        }

        return firstFile;
    }

    /**
     * Looks up a resource by name in the app package and returns it as clazz, or defaultVal when
     * it isn't found.
     */
    @SuppressWarnings("unchecked")
    public static final <T> T getConfigValue(Context context, String key, Class<T> clazz, T defaultVal){
        String configType = null ;

        if (clazz != null) {
            // String maps to a string resource, Integer or Long to an integer resource and Boolean
            // to a bool resource; any other class leaves configType null.
            if (String.class.isAssignableFrom(clazz))
                configType = "string";
            else if (Integer.class.isAssignableFrom(clazz) || Long.class.isAssignableFrom(clazz))
                configType = "integer";
            else if (Boolean.class.isAssignableFrom(clazz))
                configType = "bool" ;
        }

        // The type check comes first, so an unsupported class throws even when context or key is
        // missing.
        if (TextUtils.isEmpty(configType))
            throw new IllegalArgumentException("return type not valid...");

        if (null == context || TextUtils.isEmpty(key))
            return defaultVal ;

        Resources res = context.getResources() ;
        // getIdentifier returns 0 when no resource of that name and type exists, which falls
        // through to defaultVal.
        int resId = res.getIdentifier(key, configType, context.getPackageName()) ;
        if (resId > 0){
            try {
                if ("string".equals(configType))
                    return (T)res.getString(resId) ;
                else if ("integer".equals(configType) && Long.class.isAssignableFrom(clazz))
                    return (T) Long.valueOf(res.getInteger(resId)) ;
                else if ("integer".equals(configType))
                    return (T) Integer.valueOf(res.getInteger(resId)) ;
                else if ("bool".equals(configType))
                    return (T) Boolean.valueOf(res.getBoolean(resId)) ;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return defaultVal ;
    }

    /**
     * Returns the current time in UTC as "yyyy-MM-dd HH:mm:ss", or null if the built text fails to
     * parse.
     */
    public static String getUTCTimeStr() {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//格式化对象
        StringBuffer UTCTimeBuffer = new StringBuffer();

//获取当前时间
        Calendar calendar = Calendar.getInstance();

        // Subtracting the zone and daylight offsets shifts the local calendar so its fields read
        // as UTC; with an 8-hour offset (28,800,000 ms), 10:00 local becomes 02:00.
        calendar.add(Calendar.MILLISECOND,
                -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)));

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added for the printed month.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        UTCTimeBuffer.append(year)
                .append("-")
                .append(String.format("%02d", month))
                .append("-")
                .append(String.format("%02d", day))
                .append(" ")
                .append(String.format("%02d", hour))
                .append(":")
                .append(String.format("%02d", minute))
                .append(":")
                .append(String.format("%02d", second));

        try {
            // 校验格式
            formatter.parse(UTCTimeBuffer.toString());
            return UTCTimeBuffer.toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static int getLocalVersion(Context ctx) {
        int localVersion = 0;
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            // Stays 0 when the package lookup fails.
            localVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * Tries the process's /proc cmdline first and falls back to the ActivityManager process list,
     * returning null if both fail.
     */
    public static final String getRunningProcessName(Context ctx) {
        int pid = android.os.Process.myPid() ;
        String processName = null ;
        // 方法1： 获取当前进程的进程名
        BufferedReader localBufferedReader = null ;
        File cmdline = new File("/proc/" + pid + "/cmdline") ;
        try {
            localBufferedReader = new BufferedReader(new FileReader(cmdline));
            StringBuilder processb = new StringBuilder();
            int i;
            // read() > 0 stops at end of file (-1) or at the first NUL byte, so only the first
            // NUL-separated argument, the process name, is kept.
            while ((i = localBufferedReader.read()) > 0) {
                processb.append((char) i);
            }
            if (processb.length() > 0) {
                processName = processb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (localBufferedReader != null) {
                    localBufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Returns at once when the file gave a name or when there is no context for the fallback.
        if (processName != null || null == ctx)
            return processName ;

        // 方法2： 上述方案失败后再尝试用该方案
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcessList = activityManager.getRunningAppProcesses();
        if (null == runningProcessList || runningProcessList.isEmpty())
            return processName ;

        for (ActivityManager.RunningAppProcessInfo info : runningProcessList) {
            if (null == info)
                continue;

            // The list entry whose pid equals this process's pid supplies the name.
            if (info.pid == pid) {
                processName = info.processName;
                break;
            }
        }

        return processName ;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            // A null or empty versionName is returned as "", as is any lookup failure.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
}

/*
 * Reads and parses localized text lists. Each list is a JSON array of objects with "key" and
 * "value" fields, turned into a key-to-text map. The bundled asset file holds one such array per
 * language tag at its top level, while the CDN file and its disk copy are a bare array. Disk
 * copies go through a ParkFileCache in the app's files directory, under a name formed from the
 * prefix and the tag.
 */
package com.galnotra.sdk.base.i18n;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.base.cache.ParkFileCache;
import com.galnotra.sdk.base.cache.ParkICache;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkSvrI18nRepo {
    /**
     * For example, tag "en" is cached as the file park_svr_i18n_en.
     */
    private final String CACHE_CONFIG_NAME_PREFIX = "park_svr_i18n_";
    public final static String CONFIG_CODE_NAME = "key";
    public final static String CONFIG_MSG_NAME = "value";
    /**
     * Created on first use by cacheConfigToDisk and replaced on each readConfigFromDisk call.
     */
    ParkICache mParkCahce;

    public void cacheConfigToDisk(Context context, String lang, String serverChannelConfig) {
        if (mParkCahce == null) {
            mParkCahce = new ParkFileCache(context, context.getFilesDir().getAbsolutePath());
        }
        // Overwrites any earlier copy for the same tag.
        mParkCahce.saveObjectForKey(CACHE_CONFIG_NAME_PREFIX + lang, serverChannelConfig);
    }

    public HashMap<String, String> loadDefaultConfig(Context context, String lang, String assetsName) {
        String defaultConfig = readStringFromAssets(context, assetsName);
        HashMap<String, String> out = new HashMap<>();
        // A missing or unreadable asset gives an empty map.
        if (defaultConfig == null) {
            return out;
        }
        try {
            // optJSONArray yields null when the tag has no entry, leaving the map empty. Malformed
            // JSON throws here, before anything is added.
            JSONArray defaultConfigArray = new JSONObject(defaultConfig).optJSONArray(lang);
            if (defaultConfigArray != null) {
                for (int i = 0; i < defaultConfigArray.length(); i++) {
                    JSONObject langItem = defaultConfigArray.optJSONObject(i);
                    // optString gives "" for a missing field, and a repeated key keeps its last
                    // value.
                    String key = langItem.optString(CONFIG_CODE_NAME);
                    String msg = langItem.optString(CONFIG_MSG_NAME);
                    out.put(key, msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return out;
    }

    public HashMap<String, String> parserLangFileConfig(String raw) {
        HashMap<String, String> out = new HashMap<>();
        try {
            // Only this parse can throw, since the loop uses opt methods, so bad JSON yields an
            // empty map.
            JSONArray cdnConfigJsonArray = new JSONArray(raw);
            for (int i = 0; i < cdnConfigJsonArray.length(); i++) {
                JSONObject item = cdnConfigJsonArray.optJSONObject(i);
                String key = item.optString(CONFIG_CODE_NAME);
                String msg = item.optString(CONFIG_MSG_NAME);
                out.put(key, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }


    public HashMap<String, String> readConfigFromDisk(Context context, String lang) {
        File filesDir = context.getFilesDir();
        mParkCahce = new ParkFileCache(context, filesDir.getAbsolutePath());
        // The "" default makes a missing file produce an empty map.
        String cachedConfig = mParkCahce.
                getObjectForKey(CACHE_CONFIG_NAME_PREFIX + lang, "");
        HashMap<String, String> out = new HashMap<>();
        if (!TextUtils.isEmpty(cachedConfig)) {
            out.putAll(parserLangFileConfig(cachedConfig));
        }
        return out;
    }

    /**
     * Returns null for null arguments or any IOException, which loadDefaultConfig turns into an
     * empty map. Closing the BufferedReader also closes the wrapped stream.
     */
    public final String readStringFromAssets(Context context, String targetPath) {
        if (context == null || targetPath == null) {
            return null;
        }

        BufferedReader reader = null;
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(context.getAssets().open(targetPath));
            reader = new BufferedReader(isr);
            int len = -1;
            char[] tmp = new char[8094];
            StringBuilder strBuilder = new StringBuilder();
            while ((len = reader.read(tmp)) > 0) {
                strBuilder.append(tmp, 0, len);
            }
            return strBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}

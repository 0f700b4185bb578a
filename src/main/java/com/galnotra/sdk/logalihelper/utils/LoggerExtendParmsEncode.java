/*
 * Builds one JSON object from game, event and device fields, then encodes its UTF-8 bytes as
 * single-line base64.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** The data of a CP report sent without a token: the game, the device and the event, as base64 JSON. */
public final class LoggerExtendParmsEncode {
    private LoggerExtendParmsEncode() {
    }

    public static String getDataInfo(Context context, String gameID, Integer gameVersion, String eventValue) {
        JSONObject data = new JSONObject();
        try {
            data.put("game_id", gameID);
            // org.json removes a key that is put with a null value, so a null gameVersion or
            // gameID is left out of the data.
            data.put("game_version", gameVersion);
            data.put("event_value", eventValue);
            data.put("event_time", LoggerAppUtils.getUTCTimeStr());
            data.put("android_id", DeviceInfo.getAndroidId(context));
            data.put("device_model", DeviceInfo.getDeviceModel());
            data.put("os_version", DeviceInfo.getOSVersion());
        } catch (JSONException e) {
            // A failed put is only printed; the fields already put are still encoded.
            e.printStackTrace();
        }
        // NO_WRAP keeps the result on one line, with no trailing newline.
        return Base64.encodeToString(data.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

package com.galnotra.sdk;

import android.content.Context;
import android.util.Base64;

import com.galnotra.sdk.logalihelper.utils.DeviceInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** Prepares values for the account server: personal data travels encoded, the device is described. */
public final class ParamsEncoder {
    private ParamsEncoder() {
    }

    /** a phone number, a name or an ID number as the account server takes it */
    public static String encode(Context context, String value) {
        // Base64 of the UTF-8 bytes; NO_WRAP keeps a long value on one line. Example: "86" becomes
        // "ODY=". context is not used.
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** the value that encode made */
    public static String decode(Context context, String value) {
        // Text that is not Base64 throws IllegalArgumentException.
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static String getDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("device_brand", DeviceInfo.getDeviceBrand());
            info.put("device_model", DeviceInfo.getDeviceModel());
            info.put("os_version", DeviceInfo.getOSVersion());
            info.put("android_id", DeviceInfo.getAndroidId(context));
        } catch (JSONException e) {
            // A failed put is only printed; the fields put so far are still returned.
            e.printStackTrace();
        }
        return info.toString();
    }
}

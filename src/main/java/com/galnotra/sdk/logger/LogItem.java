/*
 * Collects log records and assembles them into one JSON report. Each LogItem carries an id, a
 * type, a timestamp and a text that should hold a JSON object. A Builder gathers items;
 * buildObject or buildLLHReportObject then merges caller arguments, device fields and a content
 * array of the item texts parsed as JSON. buildString serialises the buildObject result, while
 * getIds and getLogItemList report every collected item, including ones the build step skipped.
 */
package com.galnotra.sdk.logger;

import com.galnotra.sdk.logalihelper.utils.DeviceInfo;
import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The id and type are fixed at construction; the text and timestamp can be replaced afterwards.
 */
public class LogItem {
    private long id;
    private int type;
    private long timeStamp;
    private String text;

    public LogItem(long id, int type, long timeStamp, String text) {
        this.id = id;
        this.type = type;
        this.timeStamp = timeStamp;
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Accumulates LogItems in a synchronized list and turns them into a report. The Context is
     * held weakly, so once it is collected the device fields that need it are left out of the
     * report.
     */
    public static class Builder {
        private final List<LogItem> mItemList = Collections.synchronizedList(new ArrayList<LogItem>());
        private WeakReference<Context> mContextRef = null;

        public Builder(Context context) {
            super();

            mContextRef = new WeakReference<>(context);
        }

        /**
         * Null items are ignored, and the builder is returned so calls can be chained.
         */
        public Builder append(LogItem item) {
            if(item != null) {
                mItemList.add(item);
            }
            return this;
        }

        public Builder appendAll(List<LogItem> itemList) {
            if(itemList != null && !itemList.isEmpty()) {
                mItemList.addAll(itemList);
            }
            return this;
        }

        /**
         * Returns null when nothing was appended. Caller arguments are written first, so a fixed
         * key such as os_type overwrites an argument of the same name. If any put throws, the
         * exception is caught and the partly filled object is still returned.
         */
        public JSONObject buildLLHReportObject(Map<String, String> args) {
            if(mItemList.isEmpty()) {
                return null;
            }

            JSONObject obj = new JSONObject();
            try {
                // must
                if(args != null && !args.isEmpty()) {
                    for(String key : args.keySet()) {
                        obj.put(key, args.get(key));
                    }
                }
                obj.put("device_brand", DeviceInfo.getDeviceBrand());
                obj.put("os_type", "android");
                obj.put("os_version", DeviceInfo.getOSVersion());
                obj.put("device_model", DeviceInfo.getDeviceModel());
                obj.put("idfa", "");
                obj.put("idfv", "");
                obj.put("cpu", DeviceInfo.getCPUModel());

                Context context = (mContextRef != null) ? mContextRef.get() : null;
                if(context != null) {
                    obj.put("package_name", DeviceInfo.getCbtTagName(context));
                    obj.put("app_version", DeviceInfo.getVersionName(context));
                    obj.put("sdk_version", "1");
                    obj.put("android_id", DeviceInfo.getAndroidId(context));
                    obj.put("google_aid", DeviceInfo.getGoogleAdId(context));
                    obj.put("imei", DeviceInfo.getDeviceId(context));
                    obj.put("imsi", DeviceInfo.getIMSI(context));
                    obj.put("lang", DeviceInfo.getLocalLanguage(context));
                    obj.put("cpu", DeviceInfo.getCPUModel());
                    obj.put("mac_address", DeviceInfo.getMacAddress(context));
                    obj.put("lang", DeviceInfo.getLocalLanguage(context));
                    obj.put("device_type", DeviceInfo.getDeviceType(context));
                    obj.put("device_carrier", DeviceInfo.getDeviceCarrier(context));
                    obj.put("cpu", DeviceInfo.getCPUModel());
                }

                // content
                JSONArray arr = new JSONArray();
                // Tracks texts already added, so an identical string is emitted once. The match is
                // exact: {"a":1} twice yields one entry, but {"a": 1} with a space yields a
                // second.
                Set<String> cache = new HashSet<>();
                for(LogItem item : mItemList) {
                    if(item == null) {
                        continue;
                    }

                    // cache itemValue
                    String itemValue = item.getText();

                    // filter
                    if (TextUtils.isEmpty(itemValue) || cache.contains(itemValue)) {
                        continue;
                    }

                    // join
                    try {
                        // Each text must parse as a JSON object; a JSON array or plain text throws
                        // JSONException and the item is dropped.
                        JSONObject subObject = new JSONObject(itemValue);
                        arr.put(subObject);
                        // Cached only after parsing succeeds, so an invalid text is parsed and
                        // rejected again each time it reappears.
                        cache.add(itemValue);
                    } catch (JSONException e) {
                        // ignore the invalid format string
                        e.printStackTrace();
                    }
                }
                obj.put("content", arr);
            }catch (Exception e) {
                e.printStackTrace();
            }
            return obj;
        }

        /**
         * build json item
         */
        public JSONObject buildObject(Map<String, String> args) {
            if(mItemList.isEmpty()) {
                return null;
            }

            JSONObject obj = new JSONObject();
            try {
                // must
                if(args != null && !args.isEmpty()) {
                    for(String key : args.keySet()) {
                        obj.put(key, args.get(key));
                    }
                }
                obj.put("version", 1);
                obj.put("os_type", "android");
                obj.put("os_version", DeviceInfo.getOSVersion());
                obj.put("device_model", DeviceInfo.getDeviceModel());
                obj.put("idfa", "");
                obj.put("real_idfa", "");
                obj.put("idfv", "");

                Context context = (mContextRef != null) ? mContextRef.get() : null;
                if(context != null) {
                    obj.put("package_name", DeviceInfo.getCbtTagName(context));
                    obj.put("app_version", DeviceInfo.getVersionName(context));
                    obj.put("sdk_version", "1");
                    // Concatenating with an empty string stores the version code as a JSON string
                    // rather than a number.
                    obj.put("app_vercode", "" + DeviceInfo.getVersionCode(context));
                    obj.put("android_id", DeviceInfo.getAndroidId(context));
                    obj.put("google_aid", DeviceInfo.getGoogleAdId(context));
                    obj.put("imei", DeviceInfo.getDeviceId(context));
                    obj.put("lang", DeviceInfo.getLocalLanguage(context));
                    obj.put("cpu", DeviceInfo.getCPUModel());
                }

                // content
                JSONArray arr = new JSONArray();
                Set<String> cache = new HashSet<>();
                for(LogItem item : mItemList) {
                    if(item == null) {
                        continue;
                    }

                    // cache itemValue
                    String itemValue = item.getText();

                    // filter
                    if (TextUtils.isEmpty(itemValue) || cache.contains(itemValue)) {
                        continue;
                    }

                    // join
                    try {
                        JSONObject subObject = new JSONObject(itemValue);
                        arr.put(subObject);
                        cache.add(itemValue);
                    } catch (JSONException e) {
                        // ignore the invalid format string
                        e.printStackTrace();
                    }
                }
                // The content array can be empty when every item was filtered out; the object is
                // still returned, not null.
                obj.put("content", arr);
            }catch (Exception e) {
                e.printStackTrace();
            }
            return obj;
        }

        /**
         * Null when no items were appended, because buildObject returns null then.
         */
        public String buildString(Map<String, String> args) {
            JSONObject obj = buildObject(args);
            return obj != null ? obj.toString() : null;
        }

        /**
         * ids of the collected items, or null when there are none
         */
        public Set<Long> getIds() {
            if(mItemList.isEmpty()) {
                return null;
            }

            // Being a set, duplicate ids collapse into one. Ids of items that the build methods
            // skip for empty, duplicate or invalid text are still included.
            Set<Long> ids = new HashSet<>();
            for(LogItem item : mItemList) {
                if(item != null) {
                    ids.add(item.getId());
                }
            }
            return ids;
        }

        public List<LogItem> getLogItemList() {
            // Copies the list, so later appends do not change the returned snapshot and callers
            // cannot modify the builder's items.
            return new ArrayList<>(mItemList);
        }
    }
}

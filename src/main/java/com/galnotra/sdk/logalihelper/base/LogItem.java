/*
 * Holds single log records and gathers them into one JSON report for upload. The Builder collects
 * LogItem objects into a shared list and holds the Context only weakly. Each build method writes
 * the caller's params first, then fixed device fields taken from DeviceInfo. It ends with a
 * "content" array holding each item's text parsed as a JSON object, with empty, repeated and
 * unparseable texts dropped. buildString serialises the buildObject result, and getIds returns the
 * ids of the collected items.
 */
package com.galnotra.sdk.logalihelper.base;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.logalihelper.utils.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log record. The id and type are fixed at construction, while the text and timestamp can be
 * changed later. The builders only use the text when it parses as a JSON object; any other text is
 * dropped at build time.
 */
public class LogItem {
    private long id;
    private String text;
    private long timeStamp;
    private int type;

    /**
     * The argument order (id, type, timeStamp, text) differs from the field order, so check call
     * sites when changing it.
     */
    public LogItem(long id, int type, long timeStamp, String text) {
        this.id = id;
        this.text = text;
        this.type = type;
        this.timeStamp = timeStamp;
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

    public static class Builder {
        /**
         * Wrapped with Collections.synchronizedList so that single append and appendAll calls can
         * come from several threads.
         */
        private final List<LogItem> mItemList;
        /**
         * A weak reference keeps the builder from holding the Context alive. If the Context has
         * been collected, the build methods leave out every Context-dependent field.
         */
        private WeakReference<Context> mContextRef = null;

        public Builder(Context context) {
            this.mItemList = Collections.synchronizedList(new ArrayList<LogItem>());
            this.mContextRef = new WeakReference<>(context);
        }

        public Builder append(LogItem logItem) {
            // Null items are ignored here, but appendAll adds whatever the given list holds, nulls
            // included. The build methods and getIds skip those nulls.
            if (logItem != null) {
                this.mItemList.add(logItem);
            }
            return this;
        }

        public Builder appendAll(List<LogItem> logItems) {
            if (logItems != null && !logItems.isEmpty()) {
                this.mItemList.addAll(logItems);
            }

            return this;
        }

        /**
         * Returns null only when nothing was ever appended. A builder whose items are all empty or
         * invalid still yields an object with an empty "content" array. The caller's params go in
         * first, so a fixed device key written afterwards replaces a param with the same name. For
         * example, params {"os_type":"x"} end up as "os_type":"android".
         */
        public JSONObject buildLLHReportObject(Map<String, String> params) {
            if (this.mItemList.isEmpty()) {
                return null;
            } else {
                JSONObject results = new JSONObject();

                try {
                    if (params != null && !params.isEmpty()) {
                        Iterator<String> keyIterator = params.keySet().iterator();

                        while(keyIterator.hasNext()) {
                            String key = keyIterator.next();
                            results.put(key, params.get(key));
                        }
                    }

                    results.put("device_brand", DeviceInfo.getDeviceBrand());
                    results.put("os_type", "android");
                    results.put("os_version", DeviceInfo.getOSVersion());
                    results.put("device_model", DeviceInfo.getDeviceModel());
                    results.put("idfa", "");
                    results.put("idfv", "");
                    results.put("cpu", DeviceInfo.getCPUModel());
                    // The Context-dependent fields are written only if the weak reference still
                    // resolves. Otherwise the report keeps just the Context-free device fields.
                    Context context = this.mContextRef != null ? this.mContextRef.get() : null;
                    if (context != null) {
                        results.put("package_name", DeviceInfo.getCbtTagName(context));
                        results.put("app_version", DeviceInfo.getVersionName(context));
                        results.put("sdk_version", "1");
                        results.put("android_id", DeviceInfo.getAndroidId(context));
                        results.put("google_aid", DeviceInfo.getGoogleAdId(context));
                        results.put("imei", DeviceInfo.getDeviceId(context));
                        results.put("imsi", DeviceInfo.getIMSI(context));
                        results.put("lang", DeviceInfo.getLocalLanguage(context));
                        results.put("mac_address", DeviceInfo.getMacAddress(context));
                        results.put("lang", DeviceInfo.getLocalLanguage(context));
                        results.put("device_type", DeviceInfo.getDeviceType(context));
                        results.put("device_carrier", DeviceInfo.getDeviceCarrier(context));
                    }

                    JSONArray content = new JSONArray();
                    // Repeats are found by comparing raw strings, so {"a":1} and { "a":1 } are
                    // both kept. A text is recorded as added only after it parses.
                    HashSet<String> addedTexts = new HashSet<>();
                    Iterator<LogItem> itemIterator = this.mItemList.iterator();

                    // skip empty and duplicate texts
                    while(itemIterator.hasNext()) {
                        LogItem item = itemIterator.next();
                        if (item != null) {
                            String text = item.getText();
                            // Worked case: the texts {"a":1}, "", {"a":1} and "oops" give a
                            // content array of one object. The empty text is skipped, the repeat
                            // is skipped, and "oops" throws JSONException, which is printed and
                            // skipped.
                            if (!TextUtils.isEmpty(text) && !addedTexts.contains(text)) {
                                try {
                                    content.put(new JSONObject(text));
                                    addedTexts.add(text);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    results.put("content", content);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return results;
            }
        }

        /**
         * Same flow as buildLLHReportObject, with a different field set. It writes a numeric
         * "version" and adds "real_idfa" and "app_vercode". It writes "cpu" only when the Context
         * is still available, and it leaves out the brand, IMSI, MAC, device type and carrier
         * fields.
         */
        public JSONObject buildObject(Map<String, String> params) {
            if (this.mItemList.isEmpty()) {
                return null;
            } else {
                JSONObject results = new JSONObject();

                try {
                    if (params != null && !params.isEmpty()) {
                        Iterator<String> keyIterator = params.keySet().iterator();

                        while(keyIterator.hasNext()) {
                            String key = keyIterator.next();
                            results.put(key, params.get(key));
                        }
                    }

                    results.put("version", 1);
                    results.put("os_type", "android");
                    results.put("os_version", DeviceInfo.getOSVersion());
                    results.put("device_model", DeviceInfo.getDeviceModel());
                    results.put("idfa", "");
                    results.put("real_idfa", "");
                    results.put("idfv", "");
                    Context context = this.mContextRef != null ? this.mContextRef.get() : null;
                    if (context != null) {
                        results.put("package_name", DeviceInfo.getCbtTagName(context));
                        results.put("app_version", DeviceInfo.getVersionName(context));
                        results.put("sdk_version", "1");
                        // Appending "" makes the version code go out as a JSON string, not a
                        // number.
                        results.put("app_vercode", DeviceInfo.getVersionCode(context) + "");
                        results.put("android_id", DeviceInfo.getAndroidId(context));
                        results.put("google_aid", DeviceInfo.getGoogleAdId(context));
                        results.put("imei", DeviceInfo.getDeviceId(context));
                        results.put("lang", DeviceInfo.getLocalLanguage(context));
                        results.put("cpu", DeviceInfo.getCPUModel());
                    }

                    JSONArray content = new JSONArray();
                    HashSet<String> addedTexts = new HashSet<>();
                    Iterator<LogItem> itemIterator = this.mItemList.iterator();

                    // skip empty and duplicate texts
                    while(itemIterator.hasNext()) {
                        LogItem item = itemIterator.next();
                        if (item != null) {
                            String text = item.getText();
                            if (!TextUtils.isEmpty(text) && !addedTexts.contains(text)) {
                                try {
                                    content.put(new JSONObject(text));
                                    addedTexts.add(text);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    results.put("content", content);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return results;
            }
        }

        public String buildString(Map<String, String> params) {
            // Null exactly when buildObject returns null, which happens when no item was appended.
            JSONObject object = this.buildObject(params);
            return object != null ? object.toString() : null;
        }

        /**
         * Returns null, not an empty set, when the list is empty. Repeated ids collapse into one
         * entry. Ids of items whose text was skipped from "content" are still included.
         */
        public Set<Long> getIds() {
            if (this.mItemList.isEmpty()) {
                return null;
            } else {
                HashSet<Long> ids = new HashSet<>();
                Iterator<LogItem> itemIterator = this.mItemList.iterator();

                while(itemIterator.hasNext()) {
                    LogItem item = itemIterator.next();
                    if (item != null) {
                        ids.add(item.getId());
                    }
                }

                return ids;
            }
        }

        public List<LogItem> getLogItemList() {
            // Returns a copy, so callers can change it without affecting the builder's list.
            return new ArrayList<>(this.mItemList);
        }
    }
}

/*
 * Sends events through Google's AdWords conversion tracking library. onCreate reads the conversion
 * id and three labels from app config and reports the install at once. It then loads a JSON asset
 * that maps each event name to a bitmask flag, an optional conversion label and an optional list
 * of remarketing parameter names. report and reportWithRevenue look the event up in that map: the
 * conversion bit sends a conversion with the label, and the remarketing bit sends the action type
 * plus renamed caller parameters. Events absent from the map send nothing, and so does every event
 * when the asset is missing or fails to parse.
 */
package com.galnotra.sdk.base.report.adwords;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.ResourceLoader;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.BaseReportHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdwordsReporter extends BaseReportHandler {

    /**
     * Bits of an event's "flag" value. A flag of 3 sets both, so one event can produce a
     * conversion and a remarketing hit.
     */
    public static final int FLAG_CONVERSION = 1;
    public static final int FLAG_REMARKETING = 1 << 1;

    public String conversionId;

    public String installLabel;
    public String launchLabel;
    public String purchaseLabel;

    /**
     * Event name to settings, for example {"Purchase":{"flag":3,"label":"L","params":["p1"]}}.
     * Null when the asset is empty or cannot be parsed.
     */
    public JSONObject reportConfig;

    @Override
    public void onDestroy() {
        // do nothing
    }

    @Override
    public void onCreate() {
        conversionId = AppUtils.getConfigValue(SDKRuntime.getInstance().getContext(), "lilith_sdk_adwords_conversion_id", String.class, null);
        installLabel = AppUtils.getConfigValue(SDKRuntime.getInstance().getContext(), "lilith_sdk_adwords_install_label", String.class, null);
        launchLabel = AppUtils.getConfigValue(SDKRuntime.getInstance().getContext(), "lilith_sdk_adwords_launch_label", String.class, null);
        purchaseLabel = AppUtils.getConfigValue(SDKRuntime.getInstance().getContext(), "lilith_sdk_adwords_purchase_label", String.class, null);
        // Runs before the JSON is loaded because install reporting uses only the config labels.
        reportInstall();

        String json = ResourceLoader.readText(LilithSDK.getInstance().getApplication(), "lilith_sdk_adwords_report.json");
        if (!TextUtils.isEmpty(json)) {
            try {
                reportConfig = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportInstall() {
        // Needs both the conversion id and the install label. The value is zero, and the last
        // argument is the repeatable flag, false here so the install counts once.
        if (!TextUtils.isEmpty(conversionId) && !TextUtils.isEmpty(installLabel)) {
            AdWordsConversionReporter.reportWithConversionId(SDKRuntime.getInstance().getContext(), conversionId, installLabel, "0.00", false);
        }
    }

    @Override
    public void reportResume(Bundle data) {
        if (!TextUtils.isEmpty(conversionId)) {
            // Re-enabled on every resume while a conversion id exists; without one, no resume
            // reporting happens at all.
            AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(SDKRuntime.getInstance().getContext(), conversionId);

            // The referrer is the data URI of the intent the caller stored under "intent".
            if (data != null && data.containsKey("intent")) {
                Intent intent = data.getParcelable("intent");
                AdWordsConversionReporter.registerReferrer(SDKRuntime.getInstance().getContext(), intent.getData());
            }

            if (!TextUtils.isEmpty(launchLabel)) {
                // Repeatable (true), so every resume with a launch label reports a launch.
                AdWordsConversionReporter.reportWithConversionId(SDKRuntime.getInstance().getContext(), conversionId, launchLabel, "0.00", true);
            }
        }
    }

    @Override
    public void report(String event, String reportType, Map<String, String> params) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        if (reportConfig != null && reportConfig.has(event)) {
            JSONObject config = reportConfig.optJSONObject(event);
            // Events without "flag" are ignored even when they have a label.
            if (config.has("flag")) {
                int flag = config.optInt("flag");
                if ((flag & FLAG_CONVERSION) == FLAG_CONVERSION) {
                    if (config.has("label")) {
                        // With no "label", no conversion is sent even though the conversion bit is
                        // set.
                        AdWordsConversionReporter.reportWithConversionId(SDKRuntime.getInstance().getContext(), conversionId, config.optString("label"), "0.00", true);
                    }
                }

                if ((flag & FLAG_REMARKETING) == FLAG_REMARKETING) {
                    Map<String, Object> result = new HashMap<>();
                    result.put("action_type", event);

                    if (config.has("params")) {
                        JSONArray paramsArray = config.optJSONArray("params");
                        if (paramsArray != null && paramsArray.length() > 0) {
                            if (params != null && params.size() > 0) {
                                // Caller keys are renamed by position: the i-th key in the map's
                                // iteration order gets the i-th configured name, so params {a:1}
                                // with names ["p1"] yields p1=1. Empty keys and empty values still
                                // use up a position, and keys beyond the name list are dropped.
                                // The order comes from the passed Map, so a HashMap gives no fixed
                                // pairing.
                                int index = 0;
                                for (String key : params.keySet()) {
                                    if (!TextUtils.isEmpty(key)) {
                                        String value = params.get(key);
                                        if (index >= paramsArray.length()) {
                                            break;
                                        }
                                        if (!TextUtils.isEmpty(value)) {
                                            result.put(paramsArray.optString(index, key), value);
                                        }
                                    }
                                    index++;
                                }
                            }
                        }
                    }

                    // Sent whenever the remarketing bit is set, even if action_type is the only
                    // entry.
                    AdWordsRemarketingReporter.reportWithConversionId(SDKRuntime.getInstance().getContext(), conversionId, result);
                }
            }
        }
    }

    @Override
    public void reportWithRevenue(String event, String productId, String currency, double revenue, Map<String, String> params) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        if (reportConfig != null && reportConfig.has(event)) {
            JSONObject config = reportConfig.optJSONObject(event);
            if (config.has("flag")) {
                int flag = config.optInt("flag");
                if ((flag & FLAG_CONVERSION) == FLAG_CONVERSION) {
                    // A configured label wins. Only "Purchase" falls back to the purchase label
                    // from app config; other events without a label send no conversion.
                    String label = null;
                    if (config.has("label")) {
                        label = config.optString("label");
                    } else {
                        // 处理特殊事件
                        if ("Purchase".equals(event)) {
                            label = purchaseLabel;
                        }
                    }

                    if (label != null) {
                        // Revenue is sent as String.valueOf(double), so 9.99 becomes "9.99" and 10
                        // becomes "10.0". The currency code goes with it.
                        AdWordsConversionReporter.reportWithConversionId(SDKRuntime.getInstance().getContext(), conversionId, label, String.valueOf(revenue), currency, true);
                    }
                }

                if ((flag & FLAG_REMARKETING) == FLAG_REMARKETING) {
                    Map<String, Object> result = new HashMap<>();
                    result.put("action_type", event);
                    // These are put before the caller parameters, so a configured name of "value"
                    // or "currency" overwrites them.
                    result.put("value", String.valueOf(revenue));
                    result.put("currency", currency);

                    if (config.has("params")) {
                        JSONArray paramsArray = config.optJSONArray("params");
                        if (paramsArray != null && paramsArray.length() > 0) {
                            if (params != null && params.size() > 0) {
                                // Same positional renaming as in report.
                                int index = 0;
                                for (String key : params.keySet()) {
                                    if (!TextUtils.isEmpty(key)) {
                                        String value = params.get(key);
                                        if (index >= paramsArray.length()) {
                                            break;
                                        }
                                        if (!TextUtils.isEmpty(value)) {
                                            result.put(paramsArray.optString(index, key), value);
                                        }
                                    }
                                    index++;
                                }
                            }
                        }
                    }

                    AdWordsRemarketingReporter.reportWithConversionId(SDKRuntime.getInstance().getContext(), conversionId, result);
                }
            }
        }
    }
}

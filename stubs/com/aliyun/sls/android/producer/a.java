/*
 * Stand-in for Aliyun's log producer (aliyun-log-android-sdk, obfuscated: a = Log), which the
 * registry does not serve. One log: its fields, in the order they were put.
 */
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class a {
    private final Map<String, String> content = new LinkedHashMap<>();

    /** putContent */
    public void a(String key, String value) {
        content.put(key, value);
    }

    /** getContent */
    public Map<String, String> a() {
        return content;
    }
}

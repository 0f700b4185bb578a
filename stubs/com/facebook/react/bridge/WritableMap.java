/* Stand-in for React Native's WritableMap: a ReadableMap the Java side fills. */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);
}

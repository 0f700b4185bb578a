/* Stand-in for React Native's ReadableMap: a map the UI and the Java side hand each other. */
package com.facebook.react.bridge;

public interface ReadableMap {
    String getString(String name);
}

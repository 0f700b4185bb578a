/* Stand-in for React Native's LifecycleState: where the React instance's host activity is. */
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE, BEFORE_RESUME, RESUMED
}

/*
 * Holds one value shared across threads; volatile makes each set visible to later gets.
 */
package com.galnotra.sdk.logger;

public class Holder<T> {
    private volatile T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    public void clear() {
        value = null;
    }
}

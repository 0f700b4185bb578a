package com.galnotra.sdk;

/** A feature that the game switches on with a bool setting of the same name. */
public enum FeatureType {
    TYPE_IS_VIETNAM("lilith_sdk_is_vietnam");

    public final String configName;

    FeatureType(String configName) {
        this.configName = configName;
    }
}

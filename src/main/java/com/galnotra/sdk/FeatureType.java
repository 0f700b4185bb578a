package com.galnotra.sdk;

/** A feature that the game switches on with a bool setting of the same name. */
public enum FeatureType {
    TYPE_IS_VIETNAM("lilith_sdk_is_vietnam"),
    TYPE_INFO_SDK_SHOW_PROTOCOL_EN("lilith_sdk_show_protocol_en"),
    TYPE_INFO_SDK_HIDE_LOGO("lilith_sdk_hide_logo"),
    TYPE_DEBUG("lilith_sdk_debug");

    public final String configName;

    FeatureType(String configName) {
        this.configName = configName;
    }
}

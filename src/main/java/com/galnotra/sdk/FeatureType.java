package com.galnotra.sdk;

/** A feature that the game switches on with a bool setting of the same name. */
public enum FeatureType {
    TYPE_IS_VIETNAM("lilith_sdk_is_vietnam"),
    /** the Vietnamese real-name form asks for an email and a phone too */
    TYPE_IS_VIETNAM_PB("lilith_sdk_is_vietnam_pb"),
    TYPE_INFO_SDK_SHOW_ORI_PROTOCOL("lilith_sdk_show_ori_protocol"),
    TYPE_INFO_SDK_FAR_LIGHT_LOGO("lilith_sdk_far_light_logo"),
    /** the UI-less login screen offers the network diagnosis */
    TYPE_SHOW_DIAGNOSE("lilith_sdk_show_diagnose"),
    TYPE_INFO_SDK_SHOW_PROTOCOL_EN("lilith_sdk_show_protocol_en"),
    TYPE_INFO_SDK_HIDE_LOGO("lilith_sdk_hide_logo"),
    TYPE_DEBUG("lilith_sdk_debug");

    /**
     * This is the name of the bool setting that is read. Changing a constant's string makes it
     * read a different setting.
     */
    public final String configName;

    FeatureType(String configName) {
        this.configName = configName;
    }
}

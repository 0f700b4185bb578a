package com.galnotra.sdk.common.constant;

/** A store the player pays through. */
public enum PayType {
    /**
     * Ordinals follow this order, so a store added in the middle shifts the later ones.
     */
    TYPE_NONE,
    TYPE_GOOGLE,
    TYPE_PLAY_PHONE,
    TYPE_MY_CARD,
    TYPE_HUAWEI_ABROAD,
    TYPE_SAMSUNG
}

package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;

/** A login a list offers: its type and the name the player sees. */
public class LoginEntry {
    /**
     * Both fields are set once, in the constructor.
     */
    public final LoginType type;
    public final String name;

    public LoginEntry(LoginType type, String name) {
        this.type = type;
        this.name = name;
    }
}

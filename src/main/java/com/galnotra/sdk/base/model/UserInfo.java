package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.ArrayList;
import java.util.List;

/** What the account server says of a user: its bound login types, its password, its real name. */
public class UserInfo {
    public final List<LoginType> boundLoginTypes = new ArrayList<>();
    private boolean hasPass;
    private boolean identified;
    /** the country (ISO code) of the player's phone number, when the server said */
    private String userRegion;

    public UserInfo() {
    }

    public UserInfo(List<LoginType> boundLoginTypes, boolean hasPass, boolean identified) {
        this.boundLoginTypes.addAll(boundLoginTypes);
        this.hasPass = hasPass;
        this.identified = identified;
    }

    /** whether the account is bound to anything but the guest (quick) login */
    public boolean aboradHasBindAnyOne() {
        for (LoginType type : boundLoginTypes) {
            if (type != LoginType.TYPE_QUICK_LOGIN) {
                return true;
            }
        }
        return false;
    }

    public void addBoundLoginType(LoginType loginType) {
        if (!boundLoginTypes.contains(loginType)) {
            boundLoginTypes.add(loginType);
        }
    }

    public void setHasPass(boolean hasPass) {
        this.hasPass = hasPass;
    }

    public String getUserRegion() {
        return userRegion;
    }

    public boolean isIdentified() {
        return identified;
    }
}

package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

/** The player logged in to the SDK: the account's uid and token, and how it logged in. */
public class User {
    private long appUid;
    private String appToken;
    private String name;
    private LoginType loginType;
    /**
     * This starts empty, and the account server's answer fills it later.
     */
    public UserInfo userInfo = new UserInfo();

    public User(long appUid, String appToken, String name, LoginType loginType) {
        this.appUid = appUid;
        this.appToken = appToken;
        this.name = name;
        this.loginType = loginType;
    }

    public long getAppUid() {
        return appUid;
    }

    public void setAppUid(long appUid) {
        this.appUid = appUid;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getName() {
        return name;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    /** a guest plays without an account of their own: logged in with the quick login */
    public boolean isGuest() {
        // A user with a null login type is not a guest.
        return loginType == LoginType.TYPE_QUICK_LOGIN;
    }

    @Override
    public String toString() {
        // The token is left out of this text.
        return "User{appUid=" + appUid + ", name=" + name + ", loginType=" + loginType + "}";
    }
}

package com.galnotra.sdk;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.ArrayList;
import java.util.List;

/** The record of the last login kept on the device: the user, its account name and its bound types. */
public class LoginInfo {
    public final long appUid;
    public final String appToken;
    private String accountInfo;
    /**
     * Starts as an empty list, so getBoundInfo is not null unless setBoundInfo was given null.
     */
    private List<LoginType> boundInfo = new ArrayList<>();

    public LoginInfo(User user) {
        appUid = user.getAppUid();
        appToken = user.getAppToken();
        accountInfo = user.getName();
        // Copied into this list, so later changes to the user's list do not reach the record.
        boundInfo.addAll(user.userInfo.boundLoginTypes);
    }

    public String getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(String accountInfo) {
        this.accountInfo = accountInfo;
    }

    public List<LoginType> getBoundInfo() {
        // The live list: changes made by the caller change the record.
        return boundInfo;
    }

    public void setBoundInfo(List<LoginType> boundInfo) {
        this.boundInfo = boundInfo;
    }
}

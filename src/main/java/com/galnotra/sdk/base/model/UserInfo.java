package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** What the account server says of a user: its bound login types, its password, its real name. */
public class UserInfo {
    public final List<LoginType> boundLoginTypes = new ArrayList<>();
    /** the account's name under each bound login type (the email, the vendor's account) */
    public final Map<LoginType, String> boundNames = new HashMap<>();
    private boolean hasPass;
    private boolean identified;
    /** the country (ISO code) of the player's phone number, when the server said */
    private String userRegion;

    public UserInfo() {
    }

    public UserInfo(List<LoginType> boundLoginTypes, boolean hasPass, boolean identified) {
        // The list is copied in as it stands. Duplicates in it are kept, unlike with
        // addBoundLoginType, and a null list throws.
        this.boundLoginTypes.addAll(boundLoginTypes);
        this.hasPass = hasPass;
        this.identified = identified;
    }

    /** whether the account is bound to anything but the guest (quick) login */
    public boolean aboradHasBindAnyOne() {
        // An empty list, or one with only the quick login, gives false.
        for (LoginType type : boundLoginTypes) {
            if (type != LoginType.TYPE_QUICK_LOGIN) {
                return true;
            }
        }
        return false;
    }

    public void addBoundLoginType(LoginType loginType) {
        // This keeps the list free of duplicates, in the order the types were first added.
        if (!boundLoginTypes.contains(loginType)) {
            boundLoginTypes.add(loginType);
        }
    }

    public boolean containsLoginType(LoginType loginType) {
        return boundLoginTypes.contains(loginType);
    }

    /** reads the types and their names from the server's list of bound types, {"type", "auth_type", "name"} each */
    public void putBoundNames(JSONArray bound) {
        for (int i = 0; bound != null && i < bound.length(); i++) {
            JSONObject type = bound.optJSONObject(i);
            // A missing "type" or "auth_type" is read as -1.
            LoginType loginType = LoginType.parseValue(type.optInt("type", -1), type.optInt("auth_type", -1));
            addBoundLoginType(loginType);
            // A later entry of the same type overwrites the name. A missing name is stored as
            // null.
            boundNames.put(loginType, type.optString("name", null));
        }
    }

    public String getBindEmail() {
        // Null when email is not bound, or when the server gave no name for it.
        return boundNames.get(LoginType.TYPE_EMAIL_LOGIN);
    }

    public String getBindFaceBookName() {
        return boundNames.get(LoginType.TYPE_FACEBOOK_LOGIN);
    }

    public String getBindGoogleName() {
        return boundNames.get(LoginType.TYPE_GOOGLE_LOGIN);
    }

    public boolean isHasPass() {
        return hasPass;
    }

    public void setIdentified(boolean identified) {
        this.identified = identified;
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

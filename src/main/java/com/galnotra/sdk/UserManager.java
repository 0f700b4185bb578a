package com.galnotra.sdk;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.google.gson.Gson;

/**
 * Manager 0, also service 0: the logged-in user and the last login record, kept in the SDK's store,
 * and the last user of each login type.
 */
public class UserManager extends ServiceInvoker {
    private static final String KEY_USER = "user";
    private static final String KEY_LOGIN_INFO = "login_info";
    private final Gson gson = new Gson();
    private User user;
    private RoleInfo roleInfo;

    public User getUser() {
        // The user is read from the store once and then cached. While the store holds no user,
        // each call reads it again and answers null.
        if (user == null) {
            user = read(KEY_USER, User.class);
        }
        return user;
    }

    public void saveUser(User user) {
        // The cache is set before the store is written, so getUser answers the new user at once.
        this.user = user;
        db().put(KEY_USER, gson.toJson(user));
        // A user with no login type is kept only as the current user.
        if (user.getLoginType() != null) {
            // The key is "user_" plus the enum name, for example user_TYPE_MOBILE_LOGIN.
            db().put(KEY_USER + "_" + user.getLoginType().name(), gson.toJson(user));
        }
    }

    /** the last user who logged in with this type, or null */
    public User getUserByType(LoginType type) {
        return read(KEY_USER + "_" + type.name(), User.class);
    }

    /** the role the game last reported, null before it reports one */
    public RoleInfo getRoleInfo() {
        // Held only in memory, so it is gone when the process ends.
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public LoginInfo getLoginInfo() {
        // Read from the store on every call; unlike the user, it is not cached.
        return read(KEY_LOGIN_INFO, LoginInfo.class);
    }

    public void saveLoginInfo(LoginInfo loginInfo) {
        db().put(KEY_LOGIN_INFO, gson.toJson(loginInfo));
    }

    private <T> T read(String key, Class<T> type) {
        String json = db().get(key);
        return json == null ? null : gson.fromJson(json, type);
    }

    private DbHelper db() {
        // Store 0 is the one SDKRuntime.init creates.
        return (DbHelper) SDKRuntime.getInstance().getDBHelper(0);
    }
}

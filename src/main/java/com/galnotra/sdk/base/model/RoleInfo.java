package com.galnotra.sdk.base.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The player's role in the game, as the game reports it (LilithSDK.reportWithRoleInfo); reports carry it. */
public class RoleInfo {
    private final String roleId;
    private final String roleName;
    private final int level;
    private final String serverId;

    public RoleInfo(String roleId, String roleName, int level, String serverId) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.level = level;
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerIdForReport() {
        return serverId;
    }

    /** the role as JSON: role_id, role_name, role_level, server_id */
    @Override
    public String toString() {
        try {
            // A null id, name or server id drops its key, since put with a null value removes the
            // key. If building the JSON fails, the text is "".
            return new JSONObject().put("role_id", roleId).put("role_name", roleName).put("role_level", level)
                    .put("server_id", serverId).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}

package sh.lilith.lilithchat.core.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.common.db.UserInfoDb;
import sh.lilith.lilithchat.data.remote.api.ApiCallback;

/**
 * The player's contacts and the members of groups, from the chat server. The names and pictures of
 * the users in the answers are kept in UserInfoDb. There is no cache yet: every call asks the
 * server, so force and the answer's fromCache don't come into play.
 */
public class ContactRepository {

    /** the group's members as {"members":[{uid, role, nickname, avatar_url}]} */
    public static void getGroupMembers(long groupId, boolean force, final ApiCallback<JSONObject> callback) {
        ApiClient.post("/whmp/group.members", body("group_id", groupId), new ResponseCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, int errCode, String errMsg) {
                JSONObject result = null;
                if (errCode == 0) {
                    // The answer's "list" is passed on as "members"; without one, the members are
                    // an empty array.
                    JSONArray list = keepUsers(jsonObject);
                    result = new JSONObject();
                    try {
                        result.put("members", list);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                // result stays null on an error; fromCache is always false and retry is always 0.
                callback.onResult(result, false, 0, errCode, errMsg);
            }
        });
    }

    /** uid's contacts as {"list":[{uid, user_type, nickname, avatar_url, signature}]} */
    public static void fetchContacts(long uid, boolean force, boolean useCache, final ApiCallback<JSONObject> callback) {
        ApiClient.post("/whmp/contacts", body("uid", uid), new ResponseCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, int errCode, String errMsg) {
                if (errCode == 0) {
                    keepUsers(jsonObject);
                }
                // On success the answer is passed on whole, "list" included.
                callback.onResult(errCode == 0 ? jsonObject : null, false, 0, errCode, errMsg);
            }
        });
    }

    private static String body(String key, long id) {
        // For example, key "uid" and id 42 give {"uid": 42}.
        return "{\"" + key + "\": " + id + "}";
    }

    private static JSONArray keepUsers(JSONObject answer) {
        JSONArray list = answer.optJSONArray("list");
        if (list == null) {
            return new JSONArray();
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.optJSONObject(i);
            if (user != null) {
                // Users without "uid" are stored under 0, and missing names or pictures as "".
                // Entries that aren't objects are skipped.
                UserInfoDb.getInstance().save(user.optLong("uid"), user.optString("nickname"), user.optString("avatar_url"));
            }
        }
        return list;
    }
}

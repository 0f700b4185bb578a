package sh.lilith.lilithchat.common.db;

import java.util.HashMap;
import java.util.Map;

import sh.lilith.lilithchat.pojo.UserBasicInfo;

/** The names and pictures of the chat users seen in the chat server's answers, kept in memory by uid. */
public class UserInfoDb {
    private static final UserInfoDb INSTANCE = new UserInfoDb();
    private final Map<Long, UserBasicInfo> users = new HashMap<Long, UserBasicInfo>();

    public static UserInfoDb getInstance() {
        return INSTANCE;
    }

    /**
     * Null for a uid that was never saved.
     */
    public synchronized UserBasicInfo getUserInfo(long uid) {
        return users.get(uid);
    }

    /**
     * Replaces any earlier entry for uid whole, so the latest answer's name and picture win.
     */
    public synchronized void save(long uid, String nickname, String avatarUrl) {
        UserBasicInfo info = new UserBasicInfo();
        info.nickname = nickname;
        info.avatarUrl = avatarUrl;
        users.put(uid, info);
    }
}

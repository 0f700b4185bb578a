/*
 * Stores an incoming friend request in the new_friend_req table and converts it to and from React
 * bridge maps, with at most one row per uid.
 */
package sh.lilith.lilithchat.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import sh.lilith.lilithchat.react.ReactConvertible;
import sh.lilith.lilithchat.react.util.ReactMapUtils;

@Table(name = "new_friend_req")
public class NewFriendReq extends Model implements ReactConvertible {
    /**
     * The unique group with REPLACE means saving a second request from the same uid overwrites the
     * earlier row instead of failing.
     */
    @Column(name = "uid", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"IDX_uid"})
    public long uid;

    @Column(name = "nickname")
    public String nickname;

    @Column(name = "avatar_url")
    public String avatarUrl;

    @Column(name = "request_id")
    public long requestId;

    @Column(name = "reqeust_msg")
    public String requestMsg;

    @Column(name = "timestamp")
    public long timestamp;

    @Column(name = "request_source")
    public int requestSource;

    @Column(name = "status")
    public int status;

    public void populateFrom(ReadableMap data) {
        uid = ReactMapUtils.getLong(data, "uid");
        nickname = ReactMapUtils.getString(data, "nickname");
        avatarUrl = ReactMapUtils.getString(data, "avatarUrl");
        // requestId arrives as a string and is parsed here. A non-numeric or absent value makes
        // Long.valueOf throw NumberFormatException, which leaves the fields set above already
        // changed.
        requestId = Long.valueOf(ReactMapUtils.getString(data, "requestId"));
        requestMsg = ReactMapUtils.getString(data, "requestMsg");
        timestamp = ReactMapUtils.getLong(data, "timestamp");
        requestSource = ReactMapUtils.getInt(data, "requestSource");
        status = ReactMapUtils.getInt(data, "status");
    }

    @Override
    public WritableMap toWritableMap() {
        WritableMap data = ReactMapUtils.createWritableMap();
        // Returns null with nothing written when no map can be created, so callers must check for
        // null.
        if (data == null) {
            return null;
        }

        // uid and timestamp travel as doubles, which are exact only up to 2^53. requestId goes out
        // as a string, so all 64 bits survive the round trip with populateFrom.
        data.putDouble("uid", uid);
        data.putString("nickname", nickname);
        data.putString("avatarUrl", avatarUrl);
        data.putString("requestId", String.valueOf(requestId));
        data.putString("requestMsg", requestMsg);
        data.putDouble("timestamp", timestamp);
        data.putInt("requestSource", requestSource);
        data.putInt("status", status);
        return data;
    }
}

/*
 * Stores the uid and time of a friend request sent to another user in new_friend_req_to_others,
 * one row per uid, and converts it to and from React bridge maps.
 */
package sh.lilith.lilithchat.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import sh.lilith.lilithchat.react.ReactConvertible;
import sh.lilith.lilithchat.react.util.ReactMapUtils;

@Table(name = "new_friend_req_to_others")
public class NewFriendReqToOthers extends Model implements ReactConvertible {

    /**
     * A repeated save for the same uid replaces the earlier row, so only the latest timestamp is
     * kept.
     */
    @Column(name = "uid", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"IDX_uid"})
    public long uid;

    @Column(name = "timestamp")
    public long timestamp;

    public void populateFrom(ReadableMap data) {
        uid = ReactMapUtils.getLong(data, "uid");
        timestamp = ReactMapUtils.getLong(data, "timestamp");
    }

    @Override
    public WritableMap toWritableMap() {
        WritableMap data = ReactMapUtils.createWritableMap();
        if (data == null) {
            return null;
        }

        // The longs are sent as doubles, which are exact only up to 2^53.
        data.putDouble("uid", uid);
        data.putDouble("timestamp", timestamp);

        return data;
    }

}

package sh.lilith.lilithchat.pojo;

/** The chat's current user. */
public class UserProfile {
    /**
     * Written into the group list request body as a JSON number.
     */
    public long uid;
}

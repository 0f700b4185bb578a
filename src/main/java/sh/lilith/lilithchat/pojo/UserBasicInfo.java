package sh.lilith.lilithchat.pojo;

/** A chat user's name and picture. */
public class UserBasicInfo {
    /**
     * Both fields stay null until whoever builds this sets them.
     */
    public String nickname;
    public String avatarUrl;
}

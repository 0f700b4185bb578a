package sh.lilith.lilithchat.pojo;

/** A group member in a list, under its index letter. */
public class GroupMemberItem {
    /**
     * The uid and nickname are what an at-mention pick hands back.
     */
    public long uid;
    public String nickname;
    public String avatarUrl;
    public char letter;
}

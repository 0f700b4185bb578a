package sh.lilith.lilithchat.pojo;

/** A contact in a list to pick from, under its index letter. */
public class ContactItem {
    /**
     * How a contact shows in a picker. A new item starts as NORMAL.
     */
    public enum ContactState {
        NORMAL, SELECTED, DISABLED
    }

    public long uid;
    public String nickname;
    public String avatarUrl;
    public String signature;
    public char sectionLetter;
    public ContactState state = ContactState.NORMAL;
}

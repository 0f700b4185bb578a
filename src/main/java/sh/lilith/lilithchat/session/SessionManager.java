package sh.lilith.lilithchat.session;

import sh.lilith.lilithchat.pojo.UserProfile;

/** The chat's current user, set when the chat SDK starts. */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private UserProfile currentUser;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null until setCurrentUser is called. The group list reads its uid directly.
     */
    public UserProfile getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserProfile currentUser) {
        this.currentUser = currentUser;
    }
}

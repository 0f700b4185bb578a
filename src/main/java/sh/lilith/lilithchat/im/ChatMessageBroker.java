package sh.lilith.lilithchat.im;

/**
 * Carries chat messages between the chat engine and the chat screens. The message screens are not
 * in this tree, so it holds nothing yet; release() drops it when the chat UI closes, and the next
 * use starts a new one.
 */
public class ChatMessageBroker {
    private static ChatMessageBroker instance;

    public static synchronized ChatMessageBroker getInstance() {
        if (instance == null) {
            instance = new ChatMessageBroker();
        }
        return instance;
    }

    public void release() {
        synchronized (ChatMessageBroker.class) {
            // Only the current instance clears the field, so releasing a stale one never drops its
            // successor.
            if (instance == this) {
                instance = null;
            }
        }
    }
}

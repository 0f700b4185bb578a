package sh.lilith.lilithchat.base.event;

/** Hears the messages posted through EventDispatcher. */
public interface MessageListener {
    /**
     * Called on the main thread, once for each message posted while registered.
     */
    void onReceiveMessage(EventMessage eventMessage);
}

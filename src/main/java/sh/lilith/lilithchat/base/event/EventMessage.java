package sh.lilith.lilithchat.base.event;

import com.facebook.react.bridge.ReadableMap;

/** One message between the chat UI of React Native and the chat SDK: what it is, and its data. */
public class EventMessage {
    public enum EventType {
        /** to the UI: an image the player picked or took, "path" */
        SEND_IMAGE_DATA,
        /** from the UI: take a photo, pick an image, close the chat UI */
        RN_OPEN_CAMERA, RN_OPEN_IMAGE_PICKER, RN_CALL_CLOSE_UI
    }

    public final EventType type;
    /**
     * A read-only view of the WritableMap handed to EventDispatcher.post.
     */
    public final ReadableMap data;

    public EventMessage(EventType type, ReadableMap data) {
        this.type = type;
        this.data = data;
    }
}

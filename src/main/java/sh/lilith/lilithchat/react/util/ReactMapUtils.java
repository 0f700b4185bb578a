package sh.lilith.lilithchat.react.util;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

/** Maps handed to the chat UI of React Native. */
public class ReactMapUtils {
    /**
     * A new, empty, plain Java-backed map on each call.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}

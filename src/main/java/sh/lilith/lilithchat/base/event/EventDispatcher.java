/*
 * Keeps one shared instance whose listener list any thread may change. post wraps the data in a
 * message and runs delivery at once when called on the main thread; otherwise it queues delivery
 * there. Either way, listeners are always called on the main thread.
 */
package sh.lilith.lilithchat.base.event;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.WritableMap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sh.lilith.lilithchat.base.event.EventMessage.EventType;

/**
 * Carries the messages between the chat UI of React Native and the chat SDK: each message posted
 * goes to every registered listener, on the main thread.
 */
public class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();
    /**
     * Copy-on-write lets listeners unregister during delivery: each loop walks the list as it was
     * when the loop began.
     */
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(MessageListener listener) {
        // Adding the same listener twice is ignored, so it hears each message once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(MessageListener listener) {
        listeners.remove(listener);
    }

    public void post(EventType type, WritableMap data) {
        final EventMessage message = new EventMessage(type, data);
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                for (MessageListener listener : listeners) {
                    listener.onReceiveMessage(message);
                }
            }
        };
        // On the main thread, the listeners have all run before post returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }
}

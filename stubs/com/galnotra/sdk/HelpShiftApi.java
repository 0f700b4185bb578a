/*
 * Stand-in for Helpshift's Support API, which this build does not carry: it shows nothing, but
 * records what it was asked to show (shown()) and the language it was set to; a rate alert gets
 * the answer a test chose with answerRateAlert (CLOSE until then), and receiveReplies makes
 * replies arrive, as Helpshift's delegate hears them.
 */
package com.galnotra.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpShiftApi {

    /** Helpshift's answers of a rate alert */
    public enum RateAlert { SUCCESS, FEEDBACK, CLOSE, FAIL }

    public interface Delegate {
        void didReceiveNotification(int newMessagesCount);
    }

    public interface AlertToRateAppListener {
        void onAction(RateAlert action);
    }

    /** one thing Helpshift was asked to show: "conversation", "faqs" or "rate <id>", with its options */
    public static class Shown {
        public final String what;
        public final Map<String, Object> options;

        Shown(String what, Map<String, Object> options) {
            this.what = what;
            this.options = options;
        }
    }

    private static final List<Shown> SHOWN = new ArrayList<>();
    private static Delegate delegate;
    private static String language;
    private static RateAlert rateAnswer = RateAlert.CLOSE;
    private static int unread;

    public static synchronized void setDelegate(Delegate listener) {
        delegate = listener;
    }

    public static synchronized void setLanguage(String code) {
        language = code;
    }

    public static void showConversation(Activity activity) {
        showConversation(activity, new HashMap<String, Object>());
    }

    public static synchronized void showConversation(Activity activity, HashMap<String, Object> config) {
        SHOWN.add(new Shown("conversation", config));
    }

    public static void showFAQs(Activity activity) {
        showFAQs(activity, new HashMap<String, Object>());
    }

    public static synchronized void showFAQs(Activity activity, HashMap<String, Object> config) {
        SHOWN.add(new Shown("faqs", config));
    }

    public static void showRateAlert(String rateId, AlertToRateAppListener listener) {
        RateAlert answer;
        synchronized (HelpShiftApi.class) {
            SHOWN.add(new Shown("rate " + rateId, new HashMap<String, Object>()));
            answer = rateAnswer;
        }
        if (listener != null) {
            // The listener hears the answer at once, before showRateAlert returns. Helpshift tells
            // it only after the player acts on the alert.
            listener.onAction(answer);
        }
    }

    public static synchronized int getNotificationCount() {
        return unread;
    }

    public static synchronized List<Shown> shown() {
        return new ArrayList<>(SHOWN);
    }

    public static synchronized String language() {
        return language;
    }

    public static synchronized void answerRateAlert(RateAlert answer) {
        rateAnswer = answer;
    }

    public static void receiveReplies(int count) {
        Delegate listener;
        synchronized (HelpShiftApi.class) {
            unread += count;
            count = unread;
            listener = delegate;
        }
        if (listener != null) {
            listener.didReceiveNotification(count);
        }
    }

    static synchronized void reset() {
        SHOWN.clear();
        delegate = null;
        language = null;
        rateAnswer = RateAlert.CLOSE;
        unread = 0;
    }
}

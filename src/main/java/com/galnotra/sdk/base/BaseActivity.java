package com.galnotra.sdk.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.galnotra.sdk.SDKObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the SDK's screens. It keeps the screens that are open, so that they can all be closed
 * at once, and registers a screen's observers of the SDK's handlers with the runtime.
 */
public class BaseActivity extends Activity {
    /**
     * Static, so it lists every open SDK screen, each one until its onDestroy.
     */
    private static final List<BaseActivity> ACTIVITIES = new ArrayList<>();
    private boolean transparentWindow;

    /** call before onCreate: the screen has no title and a see-through window */
    public void setTransparentWindow(boolean transparent) {
        transparentWindow = transparent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (transparentWindow) {
            // requestWindowFeature must come before any content is set, so it runs ahead of
            // super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        super.onCreate(savedInstanceState);
        ACTIVITIES.add(this);
    }

    @Override
    protected void onDestroy() {
        ACTIVITIES.remove(this);
        super.onDestroy();
    }

    /** closes every screen of the SDK */
    public static void finishAllActivities() {
        // Works over a copy, so the list can change while the loop runs.
        for (BaseActivity activity : new ArrayList<>(ACTIVITIES)) {
            activity.finish();
        }
    }

    /**
     * A higher priority hears reports first, and an observer added twice keeps its first priority.
     */
    public void registerCallback(SDKObserver observer, int priority) {
        SDKRuntime.getInstance().addObserver(observer, priority);
    }

    public void unregisterCallback(SDKObserver observer) {
        SDKRuntime.getInstance().deleteObserver(observer);
    }
}

/*
 * Stand-in for the notch library (obfuscated n.a.a.*), which is not to be had: it follows an activity's window,
 * reads the safe-area insets and the display cutouts from each WindowInsets the window gets, keeps them and tells
 * the listeners. Built with new NotchHelper.Builder(activity).addListener(area, listener).build(); attach(activity,
 * savedState) attaches it.
 */
package n.a.a.a;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotchHelper {
    private final Map<n.a.a.b.NotchArea, n.a.a.b.NotchArea.Listener> listeners;
    private final SafeArea safeArea = new SafeArea();

    NotchHelper(Builder builder) {
        listeners = builder.listeners;
    }

    public static class Builder {
        private final Map<n.a.a.b.NotchArea, n.a.a.b.NotchArea.Listener> listeners = new LinkedHashMap<>();

        public Builder(Activity activity) {
        }

        public Builder addListener(n.a.a.b.NotchArea area, n.a.a.b.NotchArea.Listener listener) {
            listeners.put(area, listener);
            return this;
        }

        public NotchHelper build() {
            return new NotchHelper(this);
        }
    }

    /** the insets and cutouts last read from the window */
    public static final class SafeArea {
        private Rect insets = new Rect();
        private List<Rect> cutouts = new ArrayList<>();

        public Rect getInsets() {
            return insets;
        }

        public List<Rect> getCutouts() {
            return cutouts;
        }
    }

    /** follows the activity's window from now on: the insets it has now, then each change */
    public void attach(Activity activity, Bundle savedState) {
        View decor = activity.getWindow().getDecorView();
        decor.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                update(insets);
                return view.onApplyWindowInsets(insets);
            }
        });
        if (decor.getRootWindowInsets() != null) {
            update(decor.getRootWindowInsets());
        }
    }

    public SafeArea getArea(n.a.a.b.NotchArea area) {
        return safeArea;
    }

    private void update(WindowInsets windowInsets) {
        Rect insets = new Rect();
        List<Rect> cutouts = new ArrayList<>();
        DisplayCutout cutout = Build.VERSION.SDK_INT >= 28 ? windowInsets.getDisplayCutout() : null;
        if (cutout != null && !disabled()) {
            insets.set(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
            cutouts.addAll(cutout.getBoundingRects());
        }
        safeArea.insets = insets;
        safeArea.cutouts = cutouts;
        for (n.a.a.b.NotchArea.Listener listener : listeners.values()) {
            listener.onSafeAreaInsetsChanged(insets, cutouts);
        }
    }

    private boolean disabled() {
        for (n.a.a.b.NotchArea.Listener listener : listeners.values()) {
            Set<String> brands = listener.getDisabledBrands();
            if (brands != null && (brands.contains(Build.BRAND) || brands.contains(Build.BRAND.toLowerCase()))) {
                return true;
            }
        }
        return false;
    }
}

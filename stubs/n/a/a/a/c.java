/*
 * Stand-in for the notch library (obfuscated n.a.a.*), which is not to be had: it follows an activity's window,
 * reads the safe-area insets and the display cutouts from each WindowInsets the window gets, keeps them and tells
 * the listeners. Built with c.b(activity).a(area, listener).a(); a(activity, savedState) attaches it.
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

public class c {
    private final Map<n.a.a.b.a, n.a.a.b.a.a_2> listeners;
    private final SafeArea safeArea = new SafeArea();

    c(b builder) {
        listeners = builder.listeners;
    }

    public static class b {
        private final Map<n.a.a.b.a, n.a.a.b.a.a_2> listeners = new LinkedHashMap<>();

        public b(Activity activity) {
        }

        public b a(n.a.a.b.a area, n.a.a.b.a.a_2 listener) {
            listeners.put(area, listener);
            return this;
        }

        public c a() {
            return new c(this);
        }
    }

    /** the insets (e) and cutouts (d) last read from the window */
    public static final class SafeArea {
        private Rect insets = new Rect();
        private List<Rect> cutouts = new ArrayList<>();

        public Rect e() {
            return insets;
        }

        public List<Rect> d() {
            return cutouts;
        }
    }

    /** follows the activity's window from now on: the insets it has now, then each change */
    public void a(Activity activity, Bundle savedState) {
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

    public SafeArea a(n.a.a.b.a area) {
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
        for (n.a.a.b.a.a_2 listener : listeners.values()) {
            listener.onSafeAreaInsetsChanged(insets, cutouts);
        }
    }

    private boolean disabled() {
        for (n.a.a.b.a.a_2 listener : listeners.values()) {
            Set<String> brands = listener.getDisabledBrands();
            if (brands != null && (brands.contains(Build.BRAND) || brands.contains(Build.BRAND.toLowerCase()))) {
                return true;
            }
        }
        return false;
    }
}

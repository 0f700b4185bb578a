/*
 * Stand-in for the notch library (obfuscated n.a.a.*), which is not to be had: the key of the window's safe area
 * (NotchArea.SAFE_AREA) and the listener (NotchArea.Listener) that hears its insets and display cutouts.
 */
package n.a.a.b;

import android.graphics.Rect;

import java.util.List;
import java.util.Set;

public final class NotchArea {
    /** the safe area: the window less its display cutouts */
    public static final NotchArea SAFE_AREA = new NotchArea();

    private NotchArea() {
    }

    public interface Listener {
        /** the device brands (Build.BRAND, any case) on which the cutouts are ignored; null for none */
        Set<String> getDisabledBrands();

        /** the safe insets of each side and the rectangles of the cutouts, both in window pixels */
        void onSafeAreaInsetsChanged(Rect insets, List<Rect> cutouts);
    }
}

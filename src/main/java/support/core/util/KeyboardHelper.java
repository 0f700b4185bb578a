/*
 * Hides the soft keyboard through InputMethodManager, either for a given view's window or for
 * whichever view has focus in the activity. hide does nothing when no view has focus.
 */
package support.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardHelper {
    private KeyboardHelper() {
    }

    public static void hide(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            hideFrom(activity, focused);
        }
    }

    public static void hideFrom(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

/*
 * Asks the input method service to close the keyboard of the window the view is attached to; a
 * null view does nothing.
 */
package sh.lilith.lilithchat.lib.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Hides the soft keyboard a view has open. */
public class KeyboardUtils {
    public static void hideSoftInput(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

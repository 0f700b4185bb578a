/*
 * Hides the soft keyboard when Enter is released in an EditText whose input type lacks the
 * multi-line flag. It always returns false, so the key still goes on to the view's own handling.
 */
package support.core.input;

import android.app.Activity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import support.core.util.KeyboardHelper;

/** Enter in a one-line field puts the keyboard away. */
public class InputKeyListener implements View.OnKeyListener {
    private final Activity activity;

    public InputKeyListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP keeps one press from triggering twice, once for down and once
        // for up.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP && v instanceof EditText
                && (((EditText) v).getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0) {
            KeyboardHelper.hideFrom(activity, v);
        }
        return false;
    }
}

/*
 * Stand-in for the date picker library Android-PickerView (Bigkoo), obfuscated as i.b.a.*, which this
 * build does not carry: OnTimeSelectListener, which hears the date the player picked.
 */
package i.b.a.i;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}

/*
 * Stand-in for the date picker library Android-PickerView (Bigkoo), obfuscated as i.b.a.*, which this
 * build does not carry: TimePickerBuilder. It builds a picker of a day (i.b.a.k.c) with the texts of
 * its two buttons; the unit labels are not shown.
 */
package i.b.a.g;

import android.content.Context;

import i.b.a.i.e;
import i.b.a.k.c;

public class a {
    public final Context context;
    public final e listener;
    public String cancelText;
    public String submitText;

    public a(Context context, e listener) {
        this.context = context;
        this.listener = listener;
    }

    /** setCancelText */
    public a a(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    /** setSubmitText */
    public a b(String submitText) {
        this.submitText = submitText;
        return this;
    }

    /** setLabel: the words after the year, month, day, hour, minute and second */
    public a a(String year, String month, String day, String hours, String minutes, String seconds) {
        return this;
    }

    /** build */
    public c a() {
        return new c(this);
    }
}

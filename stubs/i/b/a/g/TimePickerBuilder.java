/*
 * Stand-in for the date picker library Android-PickerView (Bigkoo), obfuscated as i.b.a.*, which this
 * build does not carry: TimePickerBuilder. It builds a picker of a day (i.b.a.k.TimePickerView) with
 * the texts of its two buttons; the unit labels are not shown.
 */
package i.b.a.g;

import android.content.Context;

import i.b.a.i.OnTimeSelectListener;
import i.b.a.k.TimePickerView;

public class TimePickerBuilder {
    public final Context context;
    public final OnTimeSelectListener listener;
    public String cancelText;
    public String submitText;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public TimePickerBuilder setSubmitText(String submitText) {
        this.submitText = submitText;
        return this;
    }

    /** the words after the year, month, day, hour, minute and second */
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String minutes, String seconds) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}

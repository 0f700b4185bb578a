/*
 * Stand-in for the date picker library Android-PickerView (Bigkoo), obfuscated as i.b.a.*, which this
 * build does not carry: TimePickerView. Shown, it is the platform's date picker dialog; the date the
 * player submits goes to the builder's OnTimeSelectListener.
 */
package i.b.a.k;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;

import i.b.a.g.TimePickerBuilder;

public class TimePickerView {
    private final TimePickerBuilder builder;

    public TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
    }

    public void show() {
        Calendar today = Calendar.getInstance();
        final DatePickerDialog dialog = new DatePickerDialog(builder.context, null,
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, builder.submitText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                DatePicker picker = dialog.getDatePicker();
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                builder.listener.onTimeSelect(picked.getTime(), picker);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, builder.cancelText, (DialogInterface.OnClickListener) null);
        dialog.show();
    }
}

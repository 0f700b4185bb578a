package com.galnotra.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.widget.EditText;

/** The SDK's dialogs, and the icons of its inputs. */
public final class DialogFactory {
    private DialogFactory() {
    }

    public static void showError(Activity activity, int code) {
        // Skipped when the activity is missing or finishing, since its window may already be gone.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The code goes into the lilith_sdk_err_connection text as a string.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.lilith_sdk_err_connection, String.valueOf(code)))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** a failure told in the message given; the listener hears the OK button */
    public static void showErrorWithMessage(Activity activity, int code, String message, DialogInterface.OnClickListener listener) {
        // Skipped on a missing or finishing activity. The listener may be null, and then OK only
        // closes the dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, listener).show();
    }

    public static boolean isValidPhone(Editable phone) {
        return InputValidator.isValidPhone(phone.toString());
    }

    public static boolean isValidAuthCode(Editable code) {
        return InputValidator.isValidAuthCode(code.toString());
    }

    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /** gives a built dialog the listener that hears its dismissal, when there is one */
    public static void setupDialog(AlertDialog dialog, DialogInterface.OnDismissListener onDismissListener) {
        // A null listener leaves any listener already set in place.
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
    }

    /** the icon at the start of an input */
    public static void setEditIcon(EditText edit, Drawable icon) {
        // The drawables come as left, top, right, bottom; only the left one is replaced and the
        // rest are kept.
        Drawable[] drawables = edit.getCompoundDrawables();
        edit.setCompoundDrawablesWithIntrinsicBounds(icon, drawables[1], drawables[2], drawables[3]);
    }

    public static void setLeftIcon(EditText edit, int drawableId) {
        // The drawable is looked up through the input's own resources.
        setEditIcon(edit, edit.getResources().getDrawable(drawableId));
    }

    /** the drawable at the end of an input, which a DrawableEditText hears taps on */
    public static void setRightDrawable(EditText edit, Drawable drawable) {
        Drawable[] drawables = edit.getCompoundDrawables();
        // Only the right drawable is replaced; left, top and bottom are kept.
        edit.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
    }

    public static void setRightDrawable(EditText edit, int drawableId) {
        setRightDrawable(edit, edit.getResources().getDrawable(drawableId));
    }
}

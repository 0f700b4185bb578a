/*
 * Wraps a platform Toast so that a caller can build it first and then show it at the centre of the
 * screen.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class CommonToast {
    private final Toast toast;

    private CommonToast(Toast toast) {
        this.toast = toast;
    }

    public static CommonToast makeCommonText(Context context, CharSequence text, int duration) {
        return new CommonToast(Toast.makeText(context, text, duration));
    }

    public void showAtCenter() {
        // The gravity is set just before show, so this toast appears centred whatever its default
        // position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

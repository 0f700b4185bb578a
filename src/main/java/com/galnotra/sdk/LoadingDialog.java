/*
 * Builds its view in code as a horizontal row, a spinner then a message, with no title; the
 * setters return the dialog so calls can be chained before show.
 */
package com.galnotra.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The SDK's "connecting" dialog: a spinner and a message. */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(Context context) {
        // The one-argument form can be cancelled with the back key.
        this(context, true);
    }

    public LoadingDialog(Context context, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        // A touch outside never dismisses it, even when cancelable is true.
        setCanceledOnTouchOutside(false);
        LinearLayout layout = new LinearLayout(context);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        layout.addView(messageView);
        setContentView(layout);
    }

    public LoadingDialog setMessage(int resId) {
        messageView.setText(resId);
        return this;
    }

    public LoadingDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }
}

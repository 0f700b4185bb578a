/*
 * Base for dialog-style activities. It sizes the content to a fixed box taken from dimension
 * resources and centers it. It shows the title bar with the left button hidden and the title text
 * resized. Subclasses open a single loading dialog with showLoading and close it with
 * dismissLoading.
 */
package com.galnotra.sdk.base.activity;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galnotra.sdk.R;
import com.galnotra.sdk.LoadingDialog;

public class UILessBaseDialogActivity extends CommonTitleActivity {
    /**
     * Holds only the most recently created dialog, so dismissLoading can only reach the latest
     * one.
     */
    private LoadingDialog loadingDialog;

    /**
     * Any visible earlier dialog is dismissed before a new one is built, so spinners never stack;
     * a null or empty msg leaves the dialog's default message in place.
     */
    protected final void showLoading(final String msg) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(this);
        if (!TextUtils.isEmpty(msg)) {
            loadingDialog.setMessage(msg);
        }
        loadingDialog.show();
    }

    @Override
    protected final ViewGroup.LayoutParams createLayoutParams() {
        // Both sizes are pixel values from dimension resources, so the content is a fixed-size box
        // centered in its FrameLayout rather than filling the screen.
        final Resources res = getResources();
        final int width = res.getDimensionPixelSize(R.dimen.lilith_sdk_common_uiless_dialog_activity_width);
        final int height = res.getDimensionPixelSize(R.dimen.lilith_sdk_common_uiless_dialog_activity_height);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        return params;
    }

    public final void dismissLoading() {
        // Does nothing when no dialog has been created yet or the current one is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBackgroundColor(-1);
        // The top margin equals the title height, so the content starts just below the title bar.
        setContentMargins(new Rect(0, getResources().getDimensionPixelSize(R.dimen.lilith_sdk_common_title_height), 0, 0));
        titleBar.setVisibility(View.VISIBLE);
        setLeftButtonVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        final float titleTextSize = getResources().getDimension(R.dimen.lilith_sdk_common_uiless_dialog_activity_title_size);
        // COMPLEX_UNIT_PX is needed because getDimension already returns pixels; the default sp
        // unit would scale the value a second time.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
    }
}

/*
 * Provides a dialog activity frame with a title bar, left and right buttons, and a content area.
 * Subclasses' setContentView calls fill only the content frame, so the title bar stays in place.
 * The back key goes through onBackPressed, then onBackClick, then handleBack; subclasses override
 * onBackClick to intercept it. The root view's scale is cached on create and again on every
 * configuration change.
 */
package com.galnotra.sdk.base.activity;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnotra.sdk.abroad.R;
import com.galnotra.sdk.LeftButtonClickListener;
import com.galnotra.sdk.RightButtonClickListener;

public class CommonTitleActivity extends BaseDialogActivity {

    private FrameLayout rootLayout;
    private FrameLayout titleLayout;
    FrameLayout contentLayout;
    private View rightButton;
    private View leftButton;
    protected View titleBar;
    protected TextView titleText;

    /**
     * Cached scale of the root view. Both values stay 1 below API 11 or when the root is missing.
     */
    private float scaleX = 1f, scaleY = 1f;

    private void updateScale() {
        // View.getScaleX and getScaleY exist only from HONEYCOMB on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            View screen = rootLayout;
            if (screen != null) {
                scaleX = screen.getScaleX();
                scaleY = screen.getScaleY();
            }
        }
    }

    protected static void noOp() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass directly because this class's own override would try to insert the
        // frame into contentLayout, which is not yet assigned.
        super.setContentView(R.layout.lilith_sdk_abroad_dialog_activity_common_title);
        rootLayout = (FrameLayout) findViewById(R.id.root);
        titleLayout = (FrameLayout) findViewById(R.id.title);
        contentLayout = (FrameLayout) findViewById(R.id.content);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        // titleBar is the same view as titleLayout, exposed to subclasses.
        titleBar = titleLayout;
        titleText = (TextView) findViewById(R.id.title_text);
        // With the default null, the root keeps the layout parameters from its XML.
        ViewGroup.LayoutParams rootParams = createLayoutParams();
        if (rootParams != null) {
            rootLayout.setLayoutParams(rootParams);
        }
        leftButton.setOnClickListener(new LeftButtonClickListener(this));
        rightButton.setOnClickListener(new RightButtonClickListener(this));

        updateScale();

        // The right button starts hidden; subclasses must make it visible to use it.
        rightButton.setVisibility(View.GONE);
        final int commonBackground = getResources().getColor(R.color.lilith_sdk_common_background);
        rootLayout.setBackgroundColor(commonBackground);
    }

    /** the size of the screen's window within the game's; null fills it */
    protected ViewGroup.LayoutParams createLayoutParams() {
        return null;
    }

    protected void setTitleText(int resId) {
        titleText.setText(resId);
    }

    /**
     * Calls the superclass back handling directly, bypassing the final onBackPressed override
     * below; this avoids looping back into onBackClick.
     */
    public void handleBack() {
        super.onBackPressed();
    }

    /** the title bar's back button */
    public void onBackClick() {
        handleBack();
    }

    /**
     * Final, so subclasses customize back behaviour through onBackClick or handleBack instead.
     */
    @Override
    public final void onBackPressed() {
        onBackClick();
    }

    /**
     * Always shows the title bar. A null view leaves the current content untouched rather than
     * clearing it.
     */
    private void setContent(View view, boolean intrinsic) {
        titleLayout.setVisibility(View.VISIBLE);
        if (view != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(view);
        }
    }

    @Override
    public void setContentView(int layoutId) {
        setContent(getLayoutInflater().inflate(layoutId, null), true);
    }

    @Override
    public void setContentView(View view) {
        setContent(view, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        updateScale();
    }

    protected final void setContentMargins(Rect rect) {
        // Reuses the content's existing params; only if none are set does it create match-parent
        // params.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        // The Rect fields are used as margins, not coordinates. For example, Rect(10,20,10,0)
        // gives left 10, top 20, right 10 and bottom 0.
        layoutParams.leftMargin = rect.left;
        layoutParams.topMargin = rect.top;
        layoutParams.rightMargin = rect.right;
        layoutParams.bottomMargin = rect.bottom;
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Setter方法
     * *************************** 辅助方法 **************************
     */

    private void setRootBackgroundResource(int resId) {
        rootLayout.setBackgroundResource(resId);
    }

    private void setTitleBackgroundResource(int resId) {
        titleLayout.setBackgroundResource(resId);
    }

    private void setRootBackgroundColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    protected void setTitleBackgroundColor(int color) {
        titleLayout.setBackgroundColor(color);

    }

    private void setRootBackground(Drawable background) {
        rootLayout.setBackgroundDrawable(background);
    }

    private void setTitleBackground(Drawable background) {
        titleLayout.setBackgroundDrawable(background);
    }

    protected final void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    private void hideRightButton(int visibility) {
        rightButton.setVisibility(View.GONE);
    }

    /**
     * Returns the value from the last updateScale call, not a live reading.
     */
    private float getScaleX() {
        return scaleX;
    }

    private float getScaleY() {
        return scaleY;
    }
}

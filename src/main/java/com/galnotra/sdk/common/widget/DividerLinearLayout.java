/*
 * Spaces the children with an invisible divider drawable whose intrinsic size sets the gap.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout that keeps an empty space of a set size between its children. */
public class DividerLinearLayout extends LinearLayout {

    public DividerLinearLayout(Context context) {
        super(context);
    }

    public DividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDividerSize(int width, int height) {
        ShapeDrawable divider = new ShapeDrawable();
        divider.setIntrinsicWidth(width);
        divider.setIntrinsicHeight(height);
        // Alpha 0 makes the divider transparent, so only its intrinsic size shows, as empty space
        // between the children.
        divider.getPaint().setAlpha(0);
        setDividerDrawable(divider);
        // SHOW_DIVIDER_MIDDLE puts the gap only between children, never before the first or after
        // the last.
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }

    public int getDividerHeight() {
        return getDividerDrawable() == null ? 0 : getDividerDrawable().getIntrinsicHeight();
    }
}

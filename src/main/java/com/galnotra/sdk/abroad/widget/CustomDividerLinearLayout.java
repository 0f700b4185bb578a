/*
 * A divider layout that keeps its first child directly. The second and every later child added
 * through addView(View) go into one nested DividerLinearLayout. That nested layout is created on
 * the second add, runs across this layout's orientation and uses this layout's divider size for
 * spacing.
 */
package com.galnotra.sdk.abroad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galnotra.sdk.common.widget.DividerLinearLayout;

public class CustomDividerLinearLayout extends DividerLinearLayout {

    public DividerLinearLayout dividerLayout;

    public CustomDividerLinearLayout(Context context) {
        super(context);
    }

    public CustomDividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static final int DIVIDER_COUNT = 1;

    @Override
    public void addView(View child) {
        int count = getChildCount();
        if (count < 1) {
            super.addView(child);
        } else {
            // The count is 1 only when the second child arrives; once the nested layout is added
            // the count is 2, so later children reuse it.
            if (count == DIVIDER_COUNT && dividerLayout == null) {
                dividerLayout = new DividerLinearLayout(getContext());

                int orientation = getOrientation();
                switch (orientation) {
                    case HORIZONTAL: // The current is horizontal layout, nest a vertical layout divided by height
                        // A horizontal outer layout nests a vertical column spaced by divider
                        // height, with zero width.
                        dividerLayout.setDividerSize(0, getDividerHeight());
                        dividerLayout.setOrientation(VERTICAL);
                        break;
                    case VERTICAL: // The current is vertical layout, nest a horizontal layout divided by width
                        dividerLayout.setDividerSize(getDividerWidth(), 0);
                        dividerLayout.setOrientation(HORIZONTAL);
                        break;
                }
                // The two-argument overload adds the nested layout directly instead of routing it
                // through this method.
                addView(dividerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            dividerLayout.addView(child);
        }
    }
}

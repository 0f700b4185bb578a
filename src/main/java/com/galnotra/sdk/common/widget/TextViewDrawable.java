package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text with an icon at its start that the screen may take away. */
public class TextViewDrawable extends TextView {

    public TextViewDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Drawable getDrawableLeft() {
        // Index 0 is the left drawable; null when none is set.
        return getCompoundDrawables()[0];
    }

    public void setDrawableLeft(Drawable drawable) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the top, right and bottom drawables; a null drawable takes the left one away.
        setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
    }
}

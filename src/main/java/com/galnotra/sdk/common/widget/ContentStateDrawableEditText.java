package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import sh.lilith.lilithchat.common.ui.DrawableEditText;

/** An input whose drawables show whether its content is valid: valid content makes it "activated". */
public class ContentStateDrawableEditText extends DrawableEditText {

    public ContentStateDrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses the activated state, so state-list drawables keyed on state_activated show valid
     * content.
     */
    public void setContentValid(boolean valid) {
        setActivated(valid);
    }
}

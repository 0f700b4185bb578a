package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The icon of an input, which shows whether the input's content is valid: valid content makes it "activated". */
public class ContentStateImageView extends ImageView {

    public ContentStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses the activated state, so a state_activated image marks valid content.
     */
    public void setContentValid(boolean valid) {
        setActivated(valid);
    }
}

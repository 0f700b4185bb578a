/*
 * A RelativeLayout used as a login button. It holds one bold, single-line, ellipsized label
 * centered in the layout. The label's layout is shifted right by one eleventh of the background's
 * intrinsic width. The text setters pass through to the label.
 */
package com.galnotra.sdk.abroad.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.galnotra.sdk.R;

public class CommonLoginButton extends RelativeLayout {
    public LabelView textView;

    public CommonLoginButton(Context context) {
        super(context);
        initViews(context);
    }

    public CommonLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CommonLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Example: a background 110 px wide gives 10; a drawable with no intrinsic width (-1) gives
     * (int)(-1/11f) = 0, as does no background.
     */
    private int getInsetOffset() {
        Drawable background = getBackground();
        if (background != null) {
            return (int) (background.getIntrinsicWidth() * 1.0f / 11);
        } else {
            return 0;
        }
    }

    private void initViews(Context context) {
        // With a null context, textView stays null, which is why the setText and setTextColor
        // wrappers check for null.
        if (context == null) {
            return;
        }

        textView = new LabelView(context);
        textView.setTextColor(context.getResources().getColorStateList(R.color.lilith_sdk_abroad_login_btn_text_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.lilith_sdk_abroad_login_text_size));
        textView.setSingleLine();
        // Narrows glyphs to 85% width; together with END ellipsizing, long labels stay on one line
        // and are truncated.
        textView.setTextScaleX(0.85f);
        textView.setIncludeFontPadding(false);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(textView, lp);
    }

    public void setText(int resId) {
        if (textView != null) {
            textView.setText(resId);
        }
    }

    public void setText(CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * colorId is a color resource id, resolved here, not a color value.
     */
    public void setTextColor(int colorId) {
        if (textView != null) {
            textView.setTextColor(getResources().getColor(colorId));
        }
    }

    public void setTextIncludeFontPadding(boolean includeFontPadding) {
        textView.setIncludeFontPadding(includeFontPadding);
    }

    public void setTextScaleX(float scaleX) {
        textView.setTextScaleX(scaleX);
    }

    public class LabelView extends AppCompatTextView {

        public LabelView(Context context) {
            super(context);
        }

        @Override
        public void layout(int l, int t, int r, int b) {
            // Shift the label horizontally by a fraction of the background width
            int offsetX = getInsetOffset();
            // Both edges move by the same amount, so the label keeps its width and only slides
            // sideways.
            l += offsetX;
            r += offsetX;
            super.layout(l, t, r, b);
        }
    }
}

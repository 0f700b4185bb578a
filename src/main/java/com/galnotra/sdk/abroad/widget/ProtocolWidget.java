/*
 * A checkbox with protocol text inflated from a layout. The text carries one clickable blue span.
 * Tapping it opens ProtocolActivity in plain style for a result with request code 100, and the
 * hosting activity receives that result. The checked-state methods delegate to the checkbox, and
 * the activity scale setting is ignored.
 */
package com.galnotra.sdk.abroad.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.abroad.activity.ProtocolActivity;
import com.galnotra.sdk.ProtocolCheckView;
import com.galnotra.sdk.SpannableTextBuilder;

public class ProtocolWidget extends LinearLayout implements ProtocolCheckView {

    /**
     * The request code the host activity sees in onActivityResult after the protocol page closes.
     */
    public final static int REQUEST_PROTOCOL = 100;

    public CheckBox checkBox;
    public TextView protocolText;

    public ProtocolWidget(Context context) {
        super(context);
        initView(context);
    }

    public ProtocolWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the views, so the findViewById calls below find
        // them.
        LayoutInflater.from(context).inflate(R.layout.lilith_sdk_abroad_widget_protocol, this);
        checkBox = (CheckBox) findViewById(R.id.check_protocol);
        protocolText = (TextView) findViewById(R.id.text_protocol);

        // Make the protocol text a link that jumps to the protocol details page when clicked
        SpannableTextBuilder ssb = new SpannableTextBuilder();
        ssb.append(getContext().getString(R.string.lilith_sdk_abroad_widget_protocol_span), new ProtocolSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(ssb, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView does not dispatch taps to the ClickableSpan.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setProtocolActivityScale(float scale) {

    }

    @Override
    public boolean getChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public class ProtocolSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the link blue without the default underline.
            ds.setColor(getContext().getResources().getColor(R.color.lilith_sdk_font_content_blue));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            Context context = getContext();
            // Only an Activity context can start an activity for a result; for any other context
            // the tap does nothing.
            if (context instanceof Activity) {
                // Jump to protocol details page
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity, ProtocolActivity.class);
                intent.putExtra("protocol_style", ProtocolActivity.STYLE_PLAIN);
                activity.startActivityForResult(intent, REQUEST_PROTOCOL);
            }
        }
    }
}

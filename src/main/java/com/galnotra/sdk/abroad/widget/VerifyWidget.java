/*
 * A verification code field with an "acquire" button and a 60-second cooldown. Tapping the button,
 * when allowed, sends a tick carrying the seconds left to a handler on the SDK timer thread. Each
 * tick stores the value, schedules the next one a second later and posts the label update to the
 * main thread. At zero the button returns to its idle look. The static nextAllowedTimeMillis is
 * shared by all instances, so a newly built widget resumes a running cooldown. The field's icon
 * switches between enabled and disabled drawables as the typed code becomes valid or invalid.
 */
package com.galnotra.sdk.abroad.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.abroad.utils.WidgetUtils;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.SpannableTextBuilder;

public class VerifyWidget extends LinearLayout {

    /**
     * Created before initView runs, because initView may already send a tick to resume a cooldown.
     */
    public final TimerHandler timerHandler;

    public AcquireClickListener acquireListener;
    public EditText verifyCodeEdit;
    public Drawable enabledIcon;
    public Drawable disabledIcon;
    public Button acquireButton;

    public static final long TICK_INTERVAL_MS = 1000;
    public static final int MSG_TICK = 1;
    public static final int COUNTDOWN_SECONDS = 60;
    /**
     * Static, so it outlives each widget; 0 means no cooldown has been started.
     */
    public static long nextAllowedTimeMillis;

    public class TimerHandler extends Handler {
        /**
         * Written by the timer thread in handleMessage and by the click handler on the UI thread.
         */
        public volatile int secondsLeft = 0;

        public TimerHandler(Looper loop) {
            super(loop);
        }

        /**
         * Locks the same monitor that handleMessage holds while updating the count.
         */
        public synchronized int getSecondsLeft() {
            return secondsLeft;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            if (msg.what == MSG_TICK) {
                synchronized (this) {
                    // arg1 is authoritative and overwrites the value the click preset.
                    secondsLeft = msg.arg1;
                    if (secondsLeft > 0) {
                        // Example: a start of 60 sends ticks 60, 59, ... 0, with the tick that
                        // carries 0 arriving about 60 s later. The label shows 60 down to 1.
                        Message mes = new Message();
                        mes.what = MSG_TICK;
                        mes.arg1 = secondsLeft - 1;
                        sendMessageDelayed(mes, TICK_INTERVAL_MS);

                        // The button may only be touched on the main thread, and this handler runs
                        // on the timer thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the field when it runs, not when it was posted, so it
                                // shows the latest count.
                                SpannableTextBuilder builder = new SpannableTextBuilder();
                                // The count, formatted into the unit string, is black; the loading
                                // text after it is blue.
                                builder.append(getContext().getString(R.string.lilith_sdk_abroad_widget_verify_loading_unit, secondsLeft), new ForegroundColorSpan(getContext().getResources().getColor(R.color.lilith_sdk_font_content_black)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                builder.append(getContext().getString(R.string.lilith_sdk_abroad_widget_verify_loading), new ForegroundColorSpan(getContext().getResources().getColor(R.color.lilith_sdk_font_content_blue)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                acquireButton.setText(builder, TextView.BufferType.SPANNABLE);
                            }
                        });
                    } else if (secondsLeft == 0) {
                        // Re-enable verification code button
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setAcquireVerifyBtnStyle(false);
                            }
                        });
                    }
                }
            }

        }
    }

    public VerifyWidget(Context context) {
        super(context);
        // Requires the SDK runtime's timer thread to be running, since its looper drives the
        // countdown.
        timerHandler = new TimerHandler(SDKRuntime.getInstance().getThreadManager().getTimerHandlerThread().getLooper());
        initView(context);
    }

    public VerifyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        timerHandler = new TimerHandler(SDKRuntime.getInstance().getThreadManager().getTimerHandlerThread().getLooper());
        initView(context);
    }

    public void setIconResources(int enabled, int disabled) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Reapplies the icon for the current text so the new drawables show without waiting for an
        // edit.
        enabledIcon = context.getResources().getDrawable(enabled);
        disabledIcon = context.getResources().getDrawable(disabled);
        updateVerifyCodeBackground(verifyCodeEdit.getText());
    }

    public void setIcons(Drawable enabled, Drawable disabled) {
        this.enabledIcon = enabled;
        this.disabledIcon = disabled;
        updateVerifyCodeBackground(verifyCodeEdit.getText());
    }

    private void initView(Context context) {
        if (context == null) {
            return;
        }

        enabledIcon = context.getResources().getDrawable(R.drawable.lilith_sdk_abroad_email_verify);
        disabledIcon = context.getResources().getDrawable(R.drawable.lilith_sdk_abroad_email_verify_dim);

        LayoutInflater.from(context).inflate(R.layout.lilith_sdk_abroad_widget_verify, this);
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code);
        acquireButton = (Button) findViewById(R.id.btn_acquire_verify);

        long currTimeMillis = System.currentTimeMillis();
        // Example: a cooldown starts at T, so the limit is T+60000. A widget built at T+25400
        // resumes at 34600/1000 = 34 seconds, with the fraction dropped.
        if (nextAllowedTimeMillis != 0 && currTimeMillis < nextAllowedTimeMillis) {
            // Continue last countdown
            Message msgCountDown = new Message();
            msgCountDown.what = MSG_TICK;
            msgCountDown.arg1 = (int) ((nextAllowedTimeMillis - currTimeMillis) / 1000);
            timerHandler.sendMessage(msgCountDown);

            // Styles the button as busy at once; the tick is handled asynchronously on the timer
            // thread.
            setAcquireVerifyBtnStyle(true);
        }

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateVerifyCodeBackground(s);
            }
        });

        acquireButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a cooldown are ignored.
                if (timerHandler.getSecondsLeft() > 0) {
                    return;
                }

                // No listener or listener returns true, start countdown
                if (acquireListener == null || acquireListener.onClick(v)) {
                    // counted down at once, so that a second tap before the first tick starts no other countdown
                    timerHandler.secondsLeft = COUNTDOWN_SECONDS;
                    Message msgCountDown = new Message();
                    msgCountDown.what = MSG_TICK;
                    msgCountDown.arg1 = COUNTDOWN_SECONDS;
                    timerHandler.sendMessage(msgCountDown);

                    // Only the background and color change here; the label text comes from the
                    // tick's posted update.
                    setAcquireVerifyBtnStyle(true);

                    // Save the next available time
                    nextAllowedTimeMillis = System.currentTimeMillis() + COUNTDOWN_SECONDS * 1000;
                }
            }
        });

        // Sets the initial icon for whatever text the field starts with.
        updateVerifyCodeBackground(verifyCodeEdit.getText());

        // Defaults to the email hint; either setVerifyCodeEditHint overload replaces it.
        setVerifyCodeEditHint(R.string.lilith_sdk_abroad_widget_email_verify_hint);
    }

    private void updateVerifyCodeBackground(Editable s) {
        // Validity rests wholly on WidgetUtils.checkVerifyCodeValid, called with null as its first
        // argument.
        boolean correct = WidgetUtils.checkVerifyCodeValid(null, s);
        if (correct) {
            DialogFactory.setEditIcon(verifyCodeEdit, enabledIcon);
        } else { // The code is not valid, show the dimmed icon
            DialogFactory.setEditIcon(verifyCodeEdit, disabledIcon);
        }
    }

    /**
     * true means a cooldown is running: gray border and blue text, with the label left to the
     * ticks. false restores the idle background, the "acquire" label and the color state list.
     */
    private void setAcquireVerifyBtnStyle(boolean isActive) {
        if (isActive) {
            acquireButton.setBackgroundResource(R.drawable.lilith_sdk_shape_round_rect_gray_border);
            acquireButton.setTextColor(getResources().getColor(R.color.lilith_sdk_font_content_blue));
        } else {
            acquireButton.setBackgroundResource(R.drawable.lilith_sdk_abroad_verify_bg);
            acquireButton.setText(getContext().getString(R.string.lilith_sdk_abroad_widget_verify_acquire));
            acquireButton.setTextColor(getResources().getColorStateList(R.color.lilith_sdk_abroad_mobile_verify_text_color));
        }
    }

    public Editable getVerifyCode() {
        // Returns the field's live Editable, so later typing changes what the caller holds.
        return verifyCodeEdit.getText();
    }

    public void setOnAcquireButtonClickListener(AcquireClickListener lis) {
        // With no listener, every allowed tap starts the cooldown; a listener returning false
        // suppresses it.
        acquireListener = lis;
    }

    /**
     * Listener for the acquire verification code button
     */
    public interface AcquireClickListener {
        /**
         * Called when the acquire button is clicked
         *
         * @param v The view that was clicked
         * @return Whether to start verification code countdown
         */
        boolean onClick(View v);
    }

    /**
     * Set verification code input hint
     *
     * @param resId hint resource ID
     */
    public void setVerifyCodeEditHint(int resId) {
        // Takes a string resource id and replaces the default email hint.
        verifyCodeEdit.setHint(resId);
    }

    /**
     * Set verification code input hint
     *
     * @param hint hint text
     */
    public void setVerifyCodeEditHint(String hint) {
        // Takes literal text and replaces any earlier hint.
        verifyCodeEdit.setHint(hint);
    }
}

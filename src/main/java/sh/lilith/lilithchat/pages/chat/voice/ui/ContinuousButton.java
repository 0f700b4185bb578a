/*
 * Press-and-hold button that drives voice recording through VoiceRecordActions. ACTION_DOWN resets
 * three flags and posts the button itself as a Runnable, so run() starts recording after a 200 ms
 * hold. Releasing after the start reports finish. Dragging above outsideYOffset, or a cancel or
 * outside event, reports cancel at most once per gesture, guarded by cancelled.
 */
package sh.lilith.lilithchat.pages.chat.voice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import sh.lilith.lilithchat.R;

public class ContinuousButton extends Button implements Runnable {
    private VoiceRecordActions listener;
    private boolean cancelled = false;
    private boolean pressed = false;
    private boolean started = false;
    /**
     * Stored as a negative value because getY is relative to the view's top, so a finger above the
     * top edge by more than the dimension falls below it.
     */
    private final int outsideYOffset;

    public ContinuousButton(Context context) {
        super(context);
        outsideYOffset = -1 * (int) context.getResources().getDimension(R.dimen.lilithchat_sdk_input_bar_recorder_audio_outside_y);
    }

    public ContinuousButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        outsideYOffset = -1 * (int) context.getResources().getDimension(R.dimen.lilithchat_sdk_input_bar_recorder_audio_outside_y);
    }

    public ContinuousButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        outsideYOffset = -1 * (int) context.getResources().getDimension(R.dimen.lilithchat_sdk_input_bar_recorder_audio_outside_y);
    }

    public void setTouchListener(VoiceRecordActions listener) {
        this.listener = listener;
    }

    private void cancelPress() {
        if (cancelled) {
            return; // once a gesture
        }
        cancelled = true;
        removeCallbacks(this);
        if (listener != null) {
            listener.onRecordCancel(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                cancelled = false;
                pressed = true;
                started = false;

                removeCallbacks(this);
                // removeCallbacks comes first so that a run still pending from an earlier press
                // cannot fire twice.
                postDelayed(this, 200);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                pressed = false;
                if (event.getY() < outsideYOffset) {
                    cancelPress();
                    // With handled false, the short-circuit in the return skips super.onTouchEvent
                    // and returns false for this event.
                    handled = false;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // A release within 200 ms removes the pending run, so neither start nor finish is
                // reported.
                removeCallbacks(this);
                if (!cancelled && !pressed && started && listener != null) {
                    listener.onRecordFinish(this);
                }
                pressed = false;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                pressed = false;
                cancelPress();
                break;
            }
        }

        return handled && super.onTouchEvent(event);
    }

    @Override
    public void run() {
        // Runs on the UI thread through postDelayed. Setting started is what lets a later
        // ACTION_UP report finish.
        pressed = false;
        started = true;
        if (listener != null) {
            listener.onRecordStart(this);
        }
    }
}

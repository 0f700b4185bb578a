/*
 * Draws its letters in equal-height cells down the view and maps a touch's y position to a cell.
 * When the touched cell changes it tells the listener and shows the letter in the float text view;
 * lifting or cancelling hides that view and resets the tracked cell.
 */
package sh.lilith.lilithchat.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter index beside a list: its letters top to bottom. Touching a letter reports it and shows
 * it large in the float text view until the finger lifts.
 */
public class SideBar extends View {
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> letters = new ArrayList<String>();
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * The cell under the finger, -1 for none; the listener fires only when the finger reaches
     * another letter.
     */
    private int touched = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setAlphaArray(List<String> letters) {
        this.letters = letters == null ? new ArrayList<String>() : letters;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Max(1, ...) keeps an empty list from dividing by zero; with height 260 and 26 letters
        // each cell is 10 and the first baseline is at 7.
        float cell = (float) getHeight() / Math.max(1, letters.size());
        for (int i = 0; i < letters.size(); i++) {
            canvas.drawText(letters.get(i), getWidth() / 2f, cell * i + cell * 0.7f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Resetting lets the next touch report the same letter again.
            touched = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        // For y 35 in a 260-pixel bar with 26 letters, 3.5 truncates to 3, the fourth letter; just
        // above the top truncates to 0, while y 265 gives 26 and is ignored.
        int index = (int) (event.getY() / getHeight() * letters.size());
        if (index >= 0 && index < letters.size() && index != touched) {
            touched = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters.get(index));
            }
            if (textView != null) {
                textView.setText(letters.get(index));
                textView.setVisibility(View.VISIBLE);
            }
        }
        // Consuming every event keeps the move and up events coming.
        return true;
    }
}

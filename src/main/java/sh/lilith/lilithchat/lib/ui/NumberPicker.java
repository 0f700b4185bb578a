/*
 * Draws a vertical picker for an integer range showing the previous, current and next values, with
 * an arrow above and below and two lines framing the current value. The value is stored as an
 * offset from minValue and wraps around at both ends. Touches are mapped to four horizontal bands.
 * A tap that lifts in the band where it went down steps once, while a move inside that band starts
 * a handler loop that keeps stepping. Every step notifies the click listener and redraws.
 */
package sh.lilith.lilithchat.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class NumberPicker extends View {
	
	public static interface OnPickerClickEventListener {
		boolean onPickerClick(NumberPicker picker);
	}
	
	/**
	 * The UP and DOWN bands hold the arrows, and the AUTO bands are the number rows next to them;
	 * both kinds step the same way and differ only in their bounds.
	 */
	private static final int AREA_UP = 1;
	private static final int AREA_DOWN = 2;
	private static final int AREA_UP_AUTO = 3;
	private static final int AREA_DOWN_AUTO = 4;

	private Paint paint;
	private Path arrowPath;
	
	private float density;

	private float textScale;
	
	private int minValue;
	private int maxValue;
	
	/**
	 * Offset from minValue, kept within 0 to maxValue - minValue by adjustByArea and
	 * setPickedNumber.
	 */
	private int offset;
	
	private OnPickerClickEventListener pickerClickListener;
	
	private boolean longPressing;
	private int pressedArea;
	
	private Handler longPressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The first message comes 500 ms after a long press starts, then one every 100 ms;
			// ACTION_UP and ACTION_CANCEL clear longPressing and remove pending messages, which
			// ends the loop.
			if (longPressing && pressedArea != -1) {
				adjustByArea(pressedArea);
				this.sendEmptyMessageDelayed(0, 100);
			}
		}
		
	};

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;
		// The user's font scale, which is 1 at the default text size.
		textScale = metrics.scaledDensity / density;
		
		paint = new Paint();
		arrowPath = new Path();
	}
	
	private void adjustByArea(int area) {
		switch (area) {
		case AREA_UP: case AREA_UP_AUTO:
			offset--;
			break;
		case AREA_DOWN: case AREA_DOWN_AUTO:
			offset++;
			break;
		}
		
		// Wrapping, for a range of 1 to 12: up at offset 0 gives -1, which becomes 11, so the
		// value is 12; down from offset 11 gives 12, which becomes 0.
		if (offset < 0) {
			offset = maxValue - minValue;
		}
		else if (offset > maxValue - minValue) {
			offset = 0;
		}
		
		if (pickerClickListener != null) {
			pickerClickListener.onPickerClick(this);
		}
		invalidate();
	}
	
	/**
	 * This also sets the paint's text size as a side effect.
	 */
	private final float getNumberHeight() {
		paint.setTextSize(20 * textScale);
		return paint.descent() - paint.ascent();
	}
	
	public int getPickedNumber() {
		return minValue + offset;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		
		paint.setAntiAlias(true);
		
		// These distances must match the ones in getAreaAt, or touch bands and drawing would drift
		// apart.
		int arrowHeight = (int) (12 * density);
		int dividerMargin = (int) (12.67f * density);
		int numberMargin = (int) (28.67f * density);
		
		float textHeight = getNumberHeight();
		
		// From the top, the order is margin, up arrow, margin, previous number, numberMargin,
		// current number, numberMargin, next number, margin, down arrow.
		canvas.translate(0, dividerMargin);
		
		Path p = arrowPath;
		p.reset();
		p.moveTo(width / 2f, 0);
		final float arrowHalf = (int) (20 * density) / 2f;
		final float leftX = width / 2f - arrowHalf;
		p.lineTo(leftX, arrowHeight);
		final float rightX = width / 2f + arrowHalf;
		p.lineTo(rightX, arrowHeight);
		p.close();
		paint.setColor(0xff86898d);
		canvas.drawPath(p, paint);
		
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(20 * textScale);
		
		canvas.save();
		final float firstTextY = arrowHeight + dividerMargin;
		canvas.translate(0, firstTextY);
		int n = getPickedNumber();
		// The previous value wraps to maxValue at the minimum, and the next value wraps to
		// minValue at the maximum.
		if (n > minValue) {
			canvas.drawText(String.valueOf(n - 1), width / 2f, -paint.ascent(), paint);
		}
		else {
			canvas.drawText(String.valueOf(maxValue), width / 2f, -paint.ascent(), paint);
		}
		paint.setColor(0xff303030);
		canvas.translate(0, textHeight + numberMargin);
		canvas.drawText(String.valueOf(n), width / 2f, -paint.ascent(), paint);
		paint.setColor(0xff86898d);
		canvas.translate(0, textHeight + numberMargin);
		if (n < maxValue) {
			canvas.drawText(String.valueOf(n + 1), width / 2f, -paint.ascent(), paint);
		}
		else {
			canvas.drawText(String.valueOf(minValue), width / 2f, -paint.ascent(), paint);
		}
		
		p.reset();
		p.moveTo(leftX, 0);
		p.lineTo(rightX, 0);
		p.lineTo(width / 2f, arrowHeight);
		p.close();
		canvas.translate(0, dividerMargin + textHeight);
		canvas.drawPath(p, paint);
		canvas.restore();

		paint.setColor(0xffe43601);
		paint.setStrokeWidth(2);
		// The lines sit halfway into the gaps above and below the current number; after restore,
		// the canvas still carries the first dividerMargin shift.
		final float y = firstTextY + textHeight + numberMargin / 2f;
		canvas.drawLine(0, y, width, y, paint);
		canvas.drawLine(0, y + textHeight + numberMargin, width, y + textHeight + numberMargin, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This local minValue is the default width when the size is not exact; it is not the range
		// minimum.
		final int minValue = (int) (46 * density);
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) :
			minValue;
		// The default height is a fixed 132.02dp plus three text lines.
		final int heightValue = (int) (132.02f * density + getNumberHeight() * 3);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) :
			heightValue;
		
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int area = getAreaAt(x, y);
			// A long press starts only while the move stays in the band where the touch went down.
			if (area == this.pressedArea && !longPressing) {
				longPressing = true;
				longPressHandler.sendEmptyMessageDelayed(0, 500);
			}
			break;
			
		case MotionEvent.ACTION_DOWN:
			pressedArea = -1;
			pressedArea = getAreaAt(x, y);
			// Returning true only for a point inside a band claims the gesture, so the move and up
			// events arrive here.
			if (pressedArea != -1) {
				return true;
			}
			break;
			
		case MotionEvent.ACTION_UP:
			area = getAreaAt(x, y);
			// The step on lift also runs after a long press, so a long press ends with one extra
			// step.
			if (area == pressedArea) {
				adjustByArea(area);
			}
			pressedArea = -1;
			longPressing = false;
			longPressHandler.removeMessages(0);
			return true;

		case MotionEvent.ACTION_CANCEL:
			pressedArea = -1;
			longPressing = false;
			longPressHandler.removeMessages(0);
			break;
		}
		
		return super.onTouchEvent(event);
	}

	public void setPickedNumber(int number) {
		// Out-of-range numbers are clamped to the nearest end rather than wrapped; this does not
		// redraw.
		if (number < minValue) {
			offset = 0;
		}
		else if (number > maxValue) {
			offset = maxValue - minValue;
		}
		else {
			offset = number - minValue;
		}
	}
	
	/**
	 * The offset is left as it is, so the picked value becomes the new minValue plus the old
	 * offset.
	 */
	public void setRange(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		invalidate();
	}

	public void setOnPickerClickEventListener(OnPickerClickEventListener listener) {
		pickerClickListener = listener;
	}

	private int getAreaAt(int x, int y) {
		int width = getWidth();
		int height = getHeight();
		int arrowHeight = (int) (12 * density);
		int dividerMargin = (int) (12.67f * density);
		// For example, at density 2 the arrow is 24 and the margin is 25, so the top band is 74
		// pixels tall.
		int upBarHeight = arrowHeight + dividerMargin * 2;
		Rect r = new Rect(0, 0, width, upBarHeight);
		if (r.contains(x, y)) {
			return AREA_UP;
		}
		
		r.set(0, upBarHeight, width, (int) (upBarHeight + getNumberHeight()));
		if (r.contains(x, y)) {
			return AREA_UP_AUTO;
		}
		
		// The down bands mirror the up bands from the bottom edge; points between them return -1.
		upBarHeight = height - upBarHeight;
		r.set(0, upBarHeight, width, height);
		if (r.contains(x, y)) {
			return AREA_DOWN;
		}
		
		r.set(0, (int) (upBarHeight - getNumberHeight()), width, upBarHeight);
		if (r.contains(x, y)) {
			return AREA_DOWN_AUTO;
		}
		
		return -1;
	}

}

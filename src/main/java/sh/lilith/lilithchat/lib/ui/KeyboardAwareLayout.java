/*
 * Detects the soft keyboard opening and closing from changes in its own height. It remembers the
 * tallest height it has had at the current width and keeps measuring at that height, so a shrunken
 * window does not squeeze its children. After each layout, a listener takes the laid-out height
 * minus the height last offered by the parent and reports that difference as the keyboard height
 * once it passes about 200dp. Listener calls are posted so that they run after the layout pass.
 */
package sh.lilith.lilithchat.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import sh.lilith.lilithchat.common.log.Logger;

public class KeyboardAwareLayout extends LinearLayout {
	
	public interface OnKeyboardStateChangeListener {
		void onKeyboardShown(int keyboardHeight);
		void onKeyboardHidden();
	}

	private int fullHeight;
	private int lastWidth;
	private int lastHeight;
	private int keyboardThreshold;
	private OnKeyboardStateChangeListener keyboardListener;
	
	public KeyboardAwareLayout(Context context) {
		super(context);
		setupKeyboardDetection();
	}
	
	public KeyboardAwareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupKeyboardDetection();
	}

	public KeyboardAwareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupKeyboardDetection();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// A new width, as after rotation, drops the tallest height seen so far, which was measured
		// for the old width.
		if (width != this.lastWidth) {
			fullHeight = 0;
		}
		// For example, with a fullHeight of 1800 and a parent offering 1000 while the keyboard is
		// open, the layout is still measured at 1800 in the parent's mode.
		int heightSpec = fullHeight > height ? MeasureSpec.makeMeasureSpec(fullHeight, MeasureSpec.getMode(heightMeasureSpec)) 
				: heightMeasureSpec;
		
		lastWidth = width;
		lastHeight = height;
		
		super.onMeasure(widthMeasureSpec, heightSpec);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// fullHeight only grows, so it holds the tallest height seen at this width.
		if (fullHeight < h) {
			fullHeight = h;
		}
	}
	
	public void setOnKeyboardStateChangeListener(OnKeyboardStateChangeListener listener) {
		keyboardListener = listener;
	}
	
	private void setupKeyboardDetection() {
		float density = getContext().getResources().getDisplayMetrics().density;
		// 200dp rounded to pixels; at a density of 3 that is 600.
		keyboardThreshold = (int) (200 * density + 0.5f);
		
		addOnLayoutChangeListener(new OnLayoutChangeListener() {
			private int lastKeyboardHeight;
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, 
					int oldTop, int oldRight, int oldBottom) {
				// For example, a layout 1800 tall with 1000 last offered gives 800, which is above
				// 600, so the keyboard is reported shown with height 800.
				final int height = (bottom - top) - lastHeight;
				if (height > keyboardThreshold) {
					// The same height is not reported twice, but a changed height above the
					// threshold is reported again.
					if (height != lastKeyboardHeight) {
						lastKeyboardHeight = height;
						Logger.info("keyboard shown, height=%d", height);
						if (keyboardListener != null) {
							post(new Runnable() {
								@Override
								public void run() {
									keyboardListener.onKeyboardShown(height);
								}
							});
						}
					}
				}
				else if (height == 0 && lastKeyboardHeight > 0) {
					// Hidden is reported only when the difference returns to exactly 0 after a
					// shown report; differences between 0 and the threshold change nothing.
					lastKeyboardHeight = 0;
					Logger.info("keyboard hidden");
					if (keyboardListener != null) {
						post(new Runnable() {
							@Override
							public void run() {
								keyboardListener.onKeyboardHidden();
							}
						});
					}
				}
			}
		});
	}

}

/*
 * Shows either all of its text or at most a set number of lines, and sets its own layout height to
 * match instead of leaving that to wrap_content. The first measure pass measures twice, once with
 * no line cap and once capped, to store the expanded and collapsed heights. It then writes the
 * chosen height into the layout params. setExpanded switches between the stored heights.
 * setMostLines and setText recompute them as line count times line height. A line-change listener
 * is told from onDraw whenever the laid-out line count differs from the last count it was sent.
 */
package sh.lilith.lilithchat.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

public class ExpandableTextView extends TextView {
	public static interface StateChangeListener {
		void onExpand(ExpandableTextView view);
		void onCollapse(ExpandableTextView view);
	}
	
	public static interface LineChangeListener {
		void onLineChange(int lineCount);
	}
	
	/**
	 * Width from the first measure pass, written back with every height change in setViewHeight.
	 */
	private int measuredWidth;
	private int collapsedLines;
	private boolean expanded;
	/**
	 * Set once the first measure has stored both heights; before that, height changes wait for
	 * onMeasure.
	 */
	private boolean measured;
	private boolean animating;
	
	private int expandedHeight;
	private int collapsedHeight;
	
	private StateChangeListener stateChangeListener;
	private LineChangeListener lineChangeListener;
	
	private int lastLineCount;

	public ExpandableTextView(Context context) {
		super(context);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * When an animation ends, a collapsed view gets its line cap put back and the state listener
	 * is told which state it reached.
	 */
	private class ExpandAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			animating = false;
			
			if (!expanded) {
				setMaxLines(collapsedLines);
				notifyStateChanged(false);
			}
			else {
				notifyStateChanged(true);
			}
		}

		@Override
		public void onAnimationStart(Animation animation) {
			animating = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
	}
	
	public int getMostLines() {
		return collapsedLines;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (lineChangeListener != null) {
			int lineCount = getLineCount();
			// lastLineCount starts at 0, so a first draw with no lines reports nothing.
			if (lineCount != this.lastLineCount) {
				lastLineCount = lineCount;
				lineChangeListener.onLineChange(lineCount);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// This runs only on the first pass; later passes keep the stored heights until
		// setMostLines or setText recompute them.
		if (!measured) {
			measuredWidth = getMeasuredWidth();
			expandedHeight = getMeasuredHeight();
			// collapsedLines stays 0 until setMostLines gives it a value of 1 or more.
			super.setMaxLines(collapsedLines);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			collapsedHeight = getMeasuredHeight();
			if (expanded) {
				super.setMaxLines(Integer.MAX_VALUE);
			}
			measured = true;
			// measured is set before the layout params change, so the layout that change asks for
			// does not rerun this block.
			setViewHeight(expanded ? expandedHeight : collapsedHeight);
		}
	}
	
	public void setAnimationDuration(long ms) {

	}
	
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		setMaxLines(expanded ? Integer.MAX_VALUE : collapsedLines);
		if (measured) {
			setViewHeight(expanded ? expandedHeight : collapsedHeight);
		}
	}
	
	/**
	 * Values below 1 are ignored. Once measured, the heights are recomputed. For example, 10 lines
	 * at a line height of 40 give an expanded height of 400, and n = 3 gives a collapsed height of
	 * 120. Only a collapsed view changes its height here.
	 */
	public void setMostLines(int n) {
		if (n < 1) {
			return;
		}
		collapsedLines = n;
		if (measured) {
			int lines = getLineCount();
			// With no lines, both heights are 0, so the view shrinks to nothing in either state.
			if (lines == 0) {
				expandedHeight = 0;
				collapsedHeight = 0;
			}
			else {
				expandedHeight = lines * getLineHeight();
				collapsedHeight = collapsedLines * getLineHeight();
			}
			if (!expanded) {
				setMaxLines(n);
				setViewHeight(collapsedHeight);
			}
		}
	}
	
	/**
	 * This follows the same recompute as setMostLines, but applies the new height in both states.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		if (measured) {
			int lines = getLineCount();
			if (lines == 0) {
				expandedHeight = 0;
				collapsedHeight = 0;
			}
			else {
				expandedHeight = lines * getLineHeight();
				collapsedHeight = collapsedLines * getLineHeight();
			}
			setViewHeight(expanded ? expandedHeight : collapsedHeight);
		}
	}
	
	/**
	 * getLayoutParams must not be null, which holds once the view has been added to a parent.
	 */
	private void setViewHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = measuredWidth;
		lp.height = height;
		setLayoutParams(lp);
	}
	
	private void notifyStateChanged(boolean expanded) {
		if (stateChangeListener != null) {
			if (expanded) {
				stateChangeListener.onExpand(this);
			}
			else {
				stateChangeListener.onCollapse(this);
			}
		}
	}
}

/*
 * An EditText that reports taps on its compound drawables to a listener, but only for the sides
 * enabled through setDirectionEnable. On ACTION_DOWN it consumes a touch that lands in an enabled
 * drawable's strip. On ACTION_UP in such a strip it passes the side index and drawable to the
 * listener. Without a listener, every event goes to the normal EditText handling.
 */
package sh.lilith.lilithchat.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

public class DrawableEditText extends EditText {
  private final Set<Integer> enabledDirections = new HashSet<Integer>();
  private DrawableClickListener drawableClickListener;

  public DrawableEditText(Context context) {
    super(context);
  }

  // direction follows the order of getCompoundDrawables(): 0 left, 1 top, 2 right, 3 bottom
  private boolean isTouchOnDrawable(float x, float y, int direction, Drawable drawable) {
    if (drawable == null) {
      return false;
    }

    // A disabled side falls through to normal text handling even though its drawable is drawn.
    if (!enabledDirections.contains(direction)) {
      return false;
    }

    switch (direction) {
      case 0:
        return x >= 0 && x <= getPaddingLeft() + drawable.getIntrinsicWidth() + getCompoundDrawablePadding() &&
            y >= 0 && y <= getMeasuredHeight();
      case 1:
        return x >= 0 && x <= getMeasuredWidth() &&
            y >= 0 && y <= getPaddingTop() + drawable.getIntrinsicHeight() + getCompoundDrawablePadding();
      case 2:
        // With width 300, right padding 10, a drawable 24 wide and compound padding 4, the right
        // strip spans x from 262 to 300.
        return x >= getMeasuredWidth() - getPaddingRight() - drawable.getIntrinsicWidth() - getCompoundDrawablePadding() &&
            x <= getMeasuredWidth() &&
            y >= 0 && y <= getMeasuredHeight();
      case 3:
        return x >= 0 && x <= getMeasuredWidth() &&
            y >= getMeasuredHeight() - getPaddingBottom() - drawable.getIntrinsicHeight() - getCompoundDrawablePadding() &&
            y <= getMeasuredHeight();
      default:
    }

    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (drawableClickListener == null || event == null) {
      return super.onTouchEvent(event);
    }

    int action = event.getAction();
    float x = event.getX();
    float y = event.getY();
    // Returning true on the down keeps it from the EditText and asks for the rest of the gesture.
    if (action == MotionEvent.ACTION_DOWN) {
      // Sides are tested in the order left, top, right, bottom, so where two strips overlap in a
      // corner the lower index wins.
      for (int i = 0; i <= 3; ++i) {
        Drawable drawable = getCompoundDrawables()[i];

        if (isTouchOnDrawable(x, y, i, drawable)) {
          return true;
        }
      }
    } else if (action == MotionEvent.ACTION_UP) {
      for (int i = 0; i <= 3; ++i) {
        Drawable drawable = getCompoundDrawables()[i];

        if (isTouchOnDrawable(x, y, i, drawable)) {
          // super is not called here, so the listener's return value alone decides whether the up
          // is consumed.
          return drawableClickListener.onDrawableClick(this, i, getCompoundDrawables()[i]);
        }
      }
    }

    return super.onTouchEvent(event);
  }

  /**
   * Directions only accumulate: duplicates collapse in the set, a null array is ignored, and
   * values outside 0 to 3 are stored but never match a side.
   */
  public void setDirectionEnable(int... directions) {
    if (directions == null) {
      return;
    }

    for (int i : directions) {
      enabledDirections.add(i);
    }
  }

  public void setDrawableClickListener(DrawableClickListener drawableClickListener) {
    this.drawableClickListener = drawableClickListener;
  }

  public interface DrawableClickListener {
    boolean onDrawableClick(final View v, final int direction, final Drawable drawable);
  }

  public DrawableEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DrawableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

}

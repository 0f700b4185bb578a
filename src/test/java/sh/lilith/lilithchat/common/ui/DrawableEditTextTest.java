/*
 * Checks which taps on a DrawableEditText reach its drawable click listener. editText builds a
 * 200x40 view with 20-pixel squares at the left and right, enables only the listed directions and
 * records each direction the listener gets in taps. The tests then send down/up pairs at chosen
 * points and check what taps holds.
 */
package sh.lilith.lilithchat.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawableEditTextTest {

  /**
   * JUnit makes a new instance for each test, so this list starts empty in every test.
   */
  private final List<Integer> taps = new ArrayList<Integer>();

  private DrawableEditText editText(int... enabled) {
    DrawableEditText edit = new DrawableEditText(RuntimeEnvironment.getApplication());
    Drawable left = square();
    Drawable right = square();
    edit.setCompoundDrawables(left, null, right, null);
    // With zero padding the drawables sit at the very edges, so the right one spans x 180 to 200.
    edit.setPadding(0, 0, 0, 0);
    edit.setDirectionEnable(enabled);
    edit.setDrawableClickListener(new DrawableEditText.DrawableClickListener() {
      @Override
      public boolean onDrawableClick(View v, int direction, Drawable drawable) {
        taps.add(direction);
        return true;
      }
    });
    // Measuring and laying out fixes the width at 200, which the tap coordinates in the tests
    // depend on.
    edit.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
    edit.layout(0, 0, 200, 40);
    return edit;
  }

  private static Drawable square() {
    GradientDrawable drawable = new GradientDrawable();
    // setCompoundDrawables uses the bounds a drawable already has, so they must be set here.
    drawable.setSize(20, 20);
    drawable.setBounds(0, 0, 20, 20);
    return drawable;
  }

  private static void tap(View v, float x, float y) {
    long now = SystemClock.uptimeMillis();
    v.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    v.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
  }

  @Test
  public void tapOnRightDrawableIsReportedAsDirectionTwo() {
    DrawableEditText edit = editText(2);
    // x 195 lies inside the right drawable's span of 180 to 200.
    tap(edit, 195, 20);
    assertEquals(1, taps.size());
    assertEquals(2, (int) taps.get(0));
  }

  @Test
  public void tapsOnTheTextOrOnADirectionNotEnabledAreNotReported() {
    DrawableEditText edit = editText(2);
    tap(edit, 100, 20);
    // x 5 lies on the left drawable, whose direction is not enabled.
    tap(edit, 5, 20);
    assertTrue(taps.isEmpty());
  }
}

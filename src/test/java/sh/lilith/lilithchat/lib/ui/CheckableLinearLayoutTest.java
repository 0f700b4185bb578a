/*
 * Checks that toggling or setting the row's checked state acts through a CheckBox child that
 * carries the SDK's checkbox id.
 */
package sh.lilith.lilithchat.lib.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sh.lilith.lilithchat.R;

@RunWith(RobolectricTestRunner.class)
public class CheckableLinearLayoutTest {

  @Test
  public void rowIsCheckedThroughItsCheckBoxFoundByResourceId() {
    CheckableLinearLayout row = new CheckableLinearLayout(RuntimeEnvironment.getApplication());
    CheckBox box = new CheckBox(RuntimeEnvironment.getApplication());
    box.setId(R.id.lilithchat_sdk_checkbox);
    row.addView(box);
    // Called by hand because the row is built in code and not inflated, and the test needs the box
    // found before toggling.
    row.onFinishInflate();

    row.toggle();
    assertTrue(box.isChecked());
    row.setChecked(false);
    assertFalse(row.isChecked());
  }
}

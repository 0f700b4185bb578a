/*
 * Makes a LinearLayout checkable by passing isChecked, setChecked and toggle straight to a child
 * CheckBox that is looked up by id once inflation finishes.
 */
package sh.lilith.lilithchat.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;

import sh.lilith.lilithchat.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
	
	private CheckBox checkBox;

	public CheckableLinearLayout(Context context) {
		super(context);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checkBox.isChecked();
	}
	
	@Override
	protected void onFinishInflate() {
		// The child must use the lilithchat_sdk_checkbox id, or inflation fails right here; the
		// Checkable methods read checkBox, so they need inflation to have finished first.
		checkBox = (CheckBox) findViewById(R.id.lilithchat_sdk_checkbox);
		if (checkBox == null) {
			throw new RuntimeException("checkbox not found");
		}
	}

	@Override
	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	@Override
	public void toggle() {
		checkBox.toggle();
	}

}

/*
 * An EditText that lets the keyboard show its editor action key even when the text is multi-line.
 */
package sh.lilith.lilithchat.lib.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class MultipleLineEditText extends EditText {

	public MultipleLineEditText(Context context) {
		super(context);
	}

	public MultipleLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultipleLineEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@TargetApi(21)
	public MultipleLineEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection result = super.onCreateInputConnection(outAttrs);
		// Multi-line input normally sets IME_FLAG_NO_ENTER_ACTION, which makes the keyboard show a
		// plain Enter key. Clearing that bit after super has filled outAttrs lets the configured
		// action show instead.
		outAttrs.imeOptions = outAttrs.imeOptions & (~EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		return result;
	}

}

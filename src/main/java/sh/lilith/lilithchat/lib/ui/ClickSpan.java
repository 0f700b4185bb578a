/*
 * A clickable text span drawn in a fixed color, underlined by default and optionally given a
 * background color, which hands its stored text to a listener when tapped.
 */
package sh.lilith.lilithchat.lib.ui;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewParent;

public class ClickSpan extends ClickableSpan {
	
	public static interface OnClickListener {
		void onClick(String text);
	}
	
	private OnClickListener clickListener;
	
	private final String text;
	private boolean underlined = true;
	
	private boolean highlighted = false;

	/**
	 * This constructor keeps the defaults of underline on and highlight off.
	 */
	public ClickSpan(String text, OnClickListener clickListener) {
		this.text = text;
		this.clickListener = clickListener;
	}
	
	public ClickSpan(boolean underlined) {
		this(underlined, false);
	}
	
	/**
	 * Spans built this way have no text and no listener, so a tap only clears the parent's pressed
	 * state.
	 */
	public ClickSpan(boolean underlined, boolean highlighted) {
		this.text = null;
		
		this.underlined = underlined;
		this.highlighted = highlighted;
	}
	
	@Override
	public void onClick(View widget) {
		// Clearing the parent's pressed state keeps the enclosing view from staying drawn as
		// pressed after the span takes the tap.
		ViewParent parent = widget.getParent();
		if (parent != null) {
			((View) parent).setPressed(false);
		}
		if (clickListener != null) {
			clickListener.onClick(text);
		}
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.rgb(87, 107, 149));
		ds.setUnderlineText(underlined);
		// The background color is set only when highlighted; otherwise the paint's bgColor is left
		// as the text view supplied it.
		if (highlighted) {
			ds.bgColor = Color.rgb(164, 208, 178);
		}
	}

}

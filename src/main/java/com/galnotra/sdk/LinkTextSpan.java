/*
 * A Drawable that paints one line of text in a given size and colour; its intrinsic size is the
 * text's measured width and font height, so a layout reserves exactly that space.
 */
package com.galnotra.sdk;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** A link drawn as a text, to stand at the side of an input as its compound drawable. */
public class LinkTextSpan extends Drawable {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinkTextSpan(String text, int textSizePx, int color) {
        this.text = text;
        paint.setTextSize(textSizePx);
        paint.setColor(color);
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounded up so the last fractional pixel of the glyphs is not clipped.
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height; for example, ascent
        // -28 and descent 7 give 35.
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    @Override
    public void draw(Canvas canvas) {
        // The y value is the baseline: top minus the negative ascent puts the glyph tops at the
        // bounds' top; for example, top 10 with ascent -28 gives 38.
        canvas.drawText(text, getBounds().left, getBounds().top - paint.getFontMetrics().ascent, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Takes each bitmap it is given and, when mask processing is on, redraws it into a new bitmap.
 * That bitmap is sized either to the view or to a fixed longer side, cut to the alpha of a mask
 * drawable, and paired with a darkened copy used while the view is pressed. setImageBitmap runs
 * applyMask. applyMask may rewrite the layout params through resizeToMinSide, and it builds or
 * reuses the cached maskBitmap. setPressed swaps between processedBitmap and a pressedBitmap that
 * is built on first press. The mask and side length come from XML attributes. Processing stays off
 * until setShouldApplyMask(true) is called.
 */
package sh.lilith.lilithchat.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import sh.lilith.lilithchat.R;

public class FixedSideImageView extends ImageView {
	
	private boolean shouldApplyMask;
	private Drawable mask;
	
	/**
	 * Cached mask at the last output size, also reused by createPressedBitmap.
	 */
	private Bitmap maskBitmap;
	
	/**
	 * Target length in pixels for the longer side of the image; 0 or below turns resizing off.
	 */
	private float minSide;
	
	/**
	 * DST_IN keeps the drawn image only where the mask is opaque, scaled by the mask's alpha.
	 */
	private Paint maskPaint;
	private Bitmap processedBitmap;
	private Bitmap pressedBitmap;

	public FixedSideImageView(Context context) {
		super(context);
		
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public FixedSideImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
		readAttributes(context, attrs);
	}
	
	public FixedSideImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		readAttributes(context, attrs);
	}
	
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedSideImageView);
		
		setMaskDrawable(a.getDrawable(R.styleable.FixedSideImageView_mask_drawable));
		
		minSide = a.getDimension(R.styleable.FixedSideImageView_min_side, 0);
		a.recycle();
		
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}
	
	/**
	 * The source comes back unchanged when there is neither a resize nor a mask, or when the
	 * target size is still 0, as before the first layout.
	 */
	private Bitmap applyMask(Bitmap srcBitmap) {
		boolean resized = resizeToMinSide(srcBitmap);
		if (!resized && mask == null) {
			return srcBitmap;
		}
		ViewGroup.LayoutParams lp = getLayoutParams();
		// After a resize, the new layout params give the size; otherwise the current view size
		// does.
		int width = resized ? lp.width : getWidth();
		int height = resized ? lp.height : getHeight();
		if (width > 0 && height > 0) {
			Rect r = new Rect(0, 0, width, height);
			Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(outBitmap);
			// A null source rect stretches the whole image into the target rect.
			canvas.drawBitmap(srcBitmap, null, r, null);
			
			if (this.mask != null) {
				Drawable maskDrawable = this.mask;
				
				loadMaskBitmap(maskDrawable, width, height);
				canvas.drawBitmap(maskBitmap, null, r, maskPaint);
			}
			
			// Any pressed copy belongs to the previous image, so it is recycled here and
			// setPressed rebuilds it from the new one.
			if (pressedBitmap != null && !pressedBitmap.isRecycled()) {
				pressedBitmap.recycle();
				pressedBitmap = null;
			}
			return outBitmap;
		}
		else {
			return srcBitmap;
		}
	}
	
	private boolean resizeToMinSide(Bitmap src) {
		if (minSide <= 0) {
			return false;
		}
		
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		if (srcWidth <= 0 || srcHeight <= 0) {
			return false;
		}
		
		// The longer side is scaled to minSide. For example, 400x200 with minSide 100 gives a
		// scale of 0.25, or 100x50; a square image takes the height branch.
		float scale = srcWidth > srcHeight ? minSide / srcWidth : minSide / srcHeight;
		ViewGroup.LayoutParams lp = getLayoutParams();
		// The fields are written in place, and applyMask reads them back as the new size.
		lp.width = (int) (srcWidth * scale);
		lp.height = (int) (srcHeight * scale);
		return true;
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// When processing is off, the bitmap passes straight through and setPressed leaves the
		// image alone.
		if (shouldApplyMask) {
			processedBitmap = applyMask(bitmap);
			pressedBitmap = null; // made again from this image when pressed
			super.setImageBitmap(processedBitmap);
		}
		else {
			super.setImageBitmap(bitmap);
		}
	}
	
	public void setMaskDrawable(Drawable maskDrawable) {
		// Null is allowed and means no mask; loadMaskBitmap handles only nine-patch and bitmap
		// drawables.
		if (maskDrawable != null && !(maskDrawable instanceof NinePatchDrawable)
				&& !(maskDrawable instanceof BitmapDrawable)) {
			throw new IllegalArgumentException("mask_drawable must be a regular bitmap or nine-patch bitmap");
		}
		
		this.mask = maskDrawable;
	}
	
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		
		if (!shouldApplyMask) {
			return;
		}
		
		if (pressed) {
			// The first press builds the darkened copy; later presses reuse it until the next
			// setImageBitmap.
			if (pressedBitmap == null && processedBitmap != null) {
				pressedBitmap = createPressedBitmap(processedBitmap);
			}
			if (pressedBitmap != null) {
				super.setImageBitmap(pressedBitmap);
			}
		}
		else {
			// On release, the processed image comes back, which is null if no bitmap has been set
			// yet.
			super.setImageBitmap(processedBitmap);
		}
	}
	
	public void setShouldApplyMask(boolean shouldApplyMask) {
		this.shouldApplyMask = shouldApplyMask;
	}
	
	private Bitmap createPressedBitmap(Bitmap src) {
		Bitmap b = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(b);
		// DARKEN also raises alpha in transparent areas, so the mask is applied again afterwards
		// to clear the areas outside it.
		canvas.drawColor(0x19000000, PorterDuff.Mode.DARKEN);
		if (maskBitmap != null) {
			canvas.drawBitmap(maskBitmap, null, new Rect(0, 0, b.getWidth(), b.getHeight()), maskPaint);
		}
		return b;
	}
	
	private void loadMaskBitmap(Drawable maskDrawable, int width, int height) {
		// The cache is rebuilt only when the size changes. A nine-patch is drawn stretched to
		// exactly width by height. A plain bitmap is kept at its own size, and drawBitmap scales
		// it into the target rect.
		if (maskBitmap == null || maskBitmap.getWidth() != width || maskBitmap.getHeight() != height) {
			if (mask instanceof NinePatchDrawable) {
				maskDrawable.setBounds(0, 0, width, height);
				maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas maskCanvas = new Canvas(maskBitmap);
				maskDrawable.draw(maskCanvas);
			}
			else {
				maskBitmap = ((BitmapDrawable) mask).getBitmap();
			}
		}
	}

}

/*
 * Draws a volume meter as a bitmap "mark" scaled to the view, with a tinted, alpha-only copy of it
 * drawn over the bottom volumeLevel percent. setVolume either sets the level at once or starts a
 * TranslateAnimation whose X translation runs from the old percent to the new one. Each draw()
 * samples that animation, copies the X translation into volumeLevel, and posts another invalidate
 * until the animation ends. When draw() gets a canvas whose class name matches the GLES20
 * recording canvas, the view moves itself to a software layer through reflection. onLayout must
 * have run before drawing, because it creates the destination rect.
 */
package sh.lilith.lilithchat.pages.chat.voice;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import java.lang.reflect.Method;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.lib.util.ReflectUtil;

public class VoiceVolumeDisplay extends View {

    private Bitmap markBitmap;
    private Bitmap fillBitmap;
    private Rect srcRect;
    private Rect dstRect;
    private Animation animation;
    /**
     * Created lazily by the first animated draw and then reused for every later frame.
     */
    private Transformation transformation = null;

    /**
     * Read by drawContent as a percentage of the view height to fill; it is not clamped here.
     */
    private int volumeLevel = 50;

    /**
     * markPaint is anti-aliased. fillPaint gets its color in setMarkBitmap, and that color tints
     * the alpha mask.
     */
    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint();

    public VoiceVolumeDisplay(Context context) {
        super(context);
        // There are no attributes to read, so the constructor goes straight to the resource
        // defaults.
        applyDefaultStyle(context);
    }

    public VoiceVolumeDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public VoiceVolumeDisplay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VoiceVolumeDisplay);
        if (typedArray != null) {
            int defaultColor = 0xffe43601; // #e43601
            int fillColor = typedArray.getColor(R.styleable.VoiceVolumeDisplay_fill_color, defaultColor);

            Bitmap markBitmap;
            Drawable drawable = typedArray.getDrawable(R.styleable.VoiceVolumeDisplay_mark);
            // Only a BitmapDrawable can hand over a Bitmap; any other drawable type falls back to
            // the bundled record icon.
            if (drawable != null && drawable instanceof BitmapDrawable) {
                markBitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                markBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lilithchat_sdk_ic_voice_record);
            }
            setMarkBitmap(fillColor, markBitmap);
            typedArray.recycle();
        } else {
            applyDefaultStyle(context);
        }
    }

    private void applyDefaultStyle(Context context) {
        Resources resources = context.getResources();
        setMarkBitmap(resources.getColor(R.color.lilithchat_sdk_voice_record_mark_bg),
            BitmapFactory.decodeResource(resources, R.drawable.lilithchat_sdk_ic_voice_record));
    }

    public void setVolume(int percent, boolean animated) {
        if (animated) {
            // The animation serves only as a linear tween, with fromX as the current level and toX
            // as the target while Y stays at 0; draw() reads the X translation back as the level.
            animation = new TranslateAnimation(volumeLevel, percent, 0, 0);
            animation.setInterpolator(new LinearInterpolator());
            animation.initialize(getWidth(), getHeight(), getWidth(), getHeight());
            // The duration is 5 ms per percent of change, so 20→80 gives 300 ms. With an equal
            // target the duration is 0 and start() is skipped, but the animation is still stored
            // in the field.
            int duration = 5 * Math.abs(percent - volumeLevel);
            if (duration > 0) {
                animation.setDuration(duration);
                animation.start();
            }
        } else {
            // An animation still held in the field keeps running and overwrites this value on the
            // next draw.
            volumeLevel = percent;
        }
        postInvalidate();
    }

    private void setMarkBitmap(int fillColor, Bitmap bitmap) {
        markBitmap = bitmap;
        // extractAlpha keeps only the mark's shape. Drawn with fillPaint, that shape is painted in
        // the fill color.
        fillBitmap = markBitmap.extractAlpha();
        // Both bitmaps are the same size, so this one source rect serves the mark and the fill.
        srcRect = new Rect(0, 0, markBitmap.getWidth(), markBitmap.getHeight());

        fillPaint.setColor(fillColor);
    }

    public boolean isHardwareCanvas(Canvas canvas) {
        return canvas.getClass().toString().equals("class android.view.GLES20RecordingCanvas");
    }

    @Override
    public void draw(Canvas canvas) {

        if (isHardwareCanvas(canvas)) {
            // After switching to a software layer, another frame is requested so the next draw
            // runs on a software canvas.
            setSWLayerTypeForHoneyComb(this);
            postInvalidate();
        }

        boolean invalidate;
        if (animation == null) {
            invalidate = false;
        } else {
            if (transformation == null) {
                transformation = new Transformation();
            }
            // getTransformation returns true while frames remain and writes the current
            // translation into the reused Transformation.
            invalidate = animation.getTransformation(System.currentTimeMillis(), transformation);
            // the animated volume level is carried as the matrix's X translation
            float[] matrix = new float[9];
            transformation.getMatrix().getValues(matrix);
            // Index 2 of the 3×3 matrix values is the X translation. The cast truncates, so 37.8
            // becomes 37.
            volumeLevel = (int) matrix[2];
            if (!invalidate) {
                // The finished animation is dropped, so later draws keep the last sampled level.
                animation = null;
            }
        }

        drawContent(canvas);
        if (invalidate) {
            postInvalidate();
        }
    }

    public void setSWLayerTypeForHoneyComb(View... views) {
        // Both the constant and setLayerType are looked up reflectively. Any lookup failure
        // returns silently, and a failure on one view is ignored so the remaining views are still
        // processed.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }

        final int LAYER_TYPE_SOFTWARE = ReflectUtil.getStaticIntField(View.class, "LAYER_TYPE_SOFTWARE");
        Method set_layer_type_method;
        try {
            set_layer_type_method = View.class.getMethod("setLayerType", new Class[]{int.class, Paint.class});
            if (set_layer_type_method == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // One argument array is shared by every invoke: the software layer type and a null Paint.
        Object[] methodParaArr = new Object[]{LAYER_TYPE_SOFTWARE, null};

        for (View view : views) {
            try {
                set_layer_type_method.invoke(view, methodParaArr);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // dstRect exists only after this call, and it spans the view's local bounds that both
        // bitmaps are scaled into.
        dstRect = new Rect(0, 0, right - left, bottom - top);
    }

    private void drawContent(Canvas canvas) {
        int h = getHeight();
        canvas.drawBitmap(markBitmap, srcRect, dstRect, markPaint);
        // The clip is wrapped in save/restore so it does not leak into later drawing on the shared
        // canvas.
        canvas.save();
        // Integer math gives the top of the filled band. With h=200 and volumeLevel=30 the clip
        // starts at 140, so the bottom 60 px show the fill color.
        canvas.clipRect(0.0F, (100 - volumeLevel) * h / 100, getWidth(), h);
        canvas.drawBitmap(fillBitmap, srcRect, dstRect, fillPaint);
        canvas.restore();
    }
}

/*
 * Draws its image clipped to a chat-bubble shape: a rounded rectangle with a small triangular
 * arrow on the left or right edge. Arrow side, arrow size and corner radius are read from XML
 * attributes only by the two-argument constructor, so the other constructors leave them at zero.
 * onDraw rebuilds one path each frame and clips to it, and on API 17 and lower onMeasure derives
 * the height from the drawable's aspect ratio.
 */
package com.teldevo.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import support.res.attrs.Styleable;

public class ChatImageView extends AppCompatImageView {
    /**
     * 0 puts the arrow on the left edge; any other value puts it on the right.
     */
    private int arrowPosition;
    private int arrowHeight;
    private int roundedRadius;
    /**
     * These objects are reused by every onDraw call, so drawing allocates none.
     */
    private Rect clipRect = new Rect();
    private Rect drawRect = new Rect();
    private RectF roundRect = new RectF();
    private Path arrowPath = new Path();

    public ChatImageView(Context context) {
        super(context);
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ChatImageView);
        arrowPosition = a.getInt(Styleable.ChatImageView_arrow_position, 0);
        arrowHeight = a.getDimensionPixelSize(Styleable.ChatImageView_arrow_height, 0);
        roundedRadius = a.getDimensionPixelSize(Styleable.ChatImageView_rounded_radius, 0);
        a.recycle();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // path clipping is drawn on a software layer on these API levels
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With arrowHeight 20, half is 10: the body gives up 10 px on the arrow side, and the
        // triangle spans y 20 to 40 with its tip at y 30.
        int halfArrowHeight = arrowHeight/2;
        canvas.getClipBounds(clipRect);
        Rect clipCanvasBounds = clipRect;
        Rect contentBounds = drawRect;
        contentBounds.set(clipCanvasBounds);

        // The path is shared between frames and must be cleared first.
        arrowPath.reset();
        if (arrowPosition == 0) {
            contentBounds.left += halfArrowHeight;
            arrowPath.moveTo(halfArrowHeight, arrowHeight);
            arrowPath.lineTo(halfArrowHeight, arrowHeight+arrowHeight);
            arrowPath.lineTo(0, arrowHeight+halfArrowHeight);
        } else {
            // The base sits on the shrunk right edge and the tip on the clip bounds' right edge.
            contentBounds.right -= halfArrowHeight;
            arrowPath.moveTo(contentBounds.right, arrowHeight);
            arrowPath.lineTo(contentBounds.right, arrowHeight+arrowHeight);
            arrowPath.lineTo(clipCanvasBounds.right, arrowHeight+halfArrowHeight);
        }
        arrowPath.close();

        RectF roundRect = this.roundRect;
        roundRect.set(contentBounds);

        // The body joins the arrow in one path, so the clip covers both shapes.
        arrowPath.addRoundRect(roundRect, roundedRadius, roundedRadius, Path.Direction.CCW);

        canvas.clipPath(arrowPath);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // keep the drawable's aspect ratio at the measured width
            Drawable drawable = getDrawable();
            if (drawable != null) {
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                // Width 300 with a 400x200 drawable gives 300*200/400 = 150; multiplying first
                // keeps integer precision.
                setMeasuredDimension(widthSize, widthSize * drawable.getIntrinsicHeight()/drawable.getIntrinsicWidth());
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

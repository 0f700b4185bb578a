/*
 * Stand-in for the PhotoView library's zoomable image view, which the registry does not serve:
 * it shows the image it is given, without the pinch-to-zoom.
 */
package com.teldevo.support.widget.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

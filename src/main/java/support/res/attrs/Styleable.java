/*
 * Re-exports the ChatImageView styleable array from the SDK's R class, together with its attribute
 * indices. Each index is a position in that array when reading the obtained TypedArray.
 */
package support.res.attrs;

import com.galnotra.sdk.R;

/** The attributes of the support widgets. */
public final class Styleable {
    public static final int[] ChatImageView = R.styleable.ChatImageView;
    public static final int ChatImageView_arrow_position = R.styleable.ChatImageView_arrow_position;
    public static final int ChatImageView_arrow_height = R.styleable.ChatImageView_arrow_height;
    public static final int ChatImageView_rounded_radius = R.styleable.ChatImageView_rounded_radius;

    private Styleable() {
    }
}

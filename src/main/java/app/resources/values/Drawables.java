/*
 * Re-exposes the SDK's R.drawable ids for the support screens, so their code refers to this class
 * rather than to R.
 */
package app.resources.values;

import com.galnotra.sdk.R;

/** The images of the support screens. */
public final class Drawables {
    public static final int dk__btn_commit_enabled = R.drawable.dk__btn_commit_enabled;
    public static final int dk__btn_commit_disabled = R.drawable.dk__btn_commit_disabled;
    public static final int dk__chat_default_image = R.drawable.dk__chat_default_image;
    public static final int dk__attachment_add = R.drawable.dk__attachment_add;

    /**
     * Not instantiable: the class only holds constants.
     */
    private Drawables() {
    }
}

package sh.lilith.lilithchat.core.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Shows the picture at a URL in an image view, fetched off the main thread (by the support library's loader). */
public class ImageLoader {
    public static void loadImage(final ImageView view, final String url) {
        // The tag records the latest URL asked for this view, and onLoaded checks it.
        view.setTag(url);
        support.core.util.ImageLoader.getInstance().load(view.getContext(), url, new support.core.util.ImageLoader.LoadCallback() {
            // A failure leaves the view showing whatever it had.
            @Override
            public void onFailure() {
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                // a recycled row may show another picture by now
                if (url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }
}

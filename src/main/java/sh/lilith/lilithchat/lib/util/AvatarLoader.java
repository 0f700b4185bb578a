package sh.lilith.lilithchat.lib.util;

import android.text.TextUtils;
import android.widget.ImageView;

import sh.lilith.lilithchat.core.image.ImageLoader;

/** Shows a user's picture, and the placeholder until it is loaded or when there is none. */
public class AvatarLoader {
    public static void loadAvatar(ImageView view, String url, int placeholder) {
        view.setImageResource(placeholder);
        // Clearing the tag keeps an earlier load for this view from replacing the placeholder.
        view.setTag(null);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadImage(view, url);
        }
    }
}

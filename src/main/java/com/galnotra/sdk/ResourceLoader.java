package com.galnotra.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.galnotra.sdk.common.util.LLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the texts and images that a game may put in its assets to override the SDK's, and the SDK's raw texts. */
public final class ResourceLoader {
    private static final String TAG = "ResourceLoader";

    private ResourceLoader() {
    }

    /** the asset's text, or null when the game has no such asset */
    public static String readText(Context context, String assetName) {
        try {
            // A missing asset throws IOException and gives null without a log.
            return read(context.getAssets().open(assetName));
        } catch (IOException e) {
            return null;
        }
    }

    public static String readRaw(Context context, int rawId) {
        try {
            return read(context.getResources().openRawResource(rawId));
        } catch (IOException e) {
            // Logged, unlike an asset.
            LLog.w(TAG, "readRaw:", e);
            return null;
        }
    }

    /** the asset's image, drawn for the given screen density, or null when the game has no such asset */
    public static Drawable loadDrawable(Context context, String assetName, int density) {
        try (InputStream in = context.getAssets().open(assetName)) {
            // decodeStream gives null for data it cannot decode; that gives null too.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            // The drawable scales from this density to the screen's: an image set to 480 on a 240
            // screen shows at half its pixel size.
            bitmap.setDensity(density);
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        // The stream is always closed here, so callers hand it over open.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end, which stops the loop.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Bytes are gathered first and decoded once, so a character split across two buffers
            // is decoded whole.
            return out.toString("UTF-8");
        }
    }
}

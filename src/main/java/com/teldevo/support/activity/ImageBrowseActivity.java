/*
 * Full-screen viewer for one image, opened through either static launcher with a local file path
 * or a remote URL. onCreate reads the extras, binds the views and starts loading: a local path is
 * decoded on a background thread, while a URL goes through ImageLoader with a progress bar and a
 * default image on failure. The local path wins when both extras are present, and a local file is
 * deleted once the screen finishes.
 */
package com.teldevo.support.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.teldevo.support.widget.image.PhotoView;

import app.resources.values.Drawables;
import app.resources.values.Ids;
import app.resources.values.Layouts;
import app.resources.values.Strings;

import support.core.util.BackgroundRunner;
import support.core.util.ImageLoader;

import java.io.File;

public class ImageBrowseActivity extends BaseActivity {
    private String imageUrl;
    private String localPath;

    private PhotoView photoView;
    private ProgressBar progressBar;

    /**
     * Each launcher puts only one extra, so a screen opened this way has exactly one image source
     * set.
     */
    public static void openImageUrl(Activity context, String imageUrl) {
        Intent intent = new Intent(context, ImageBrowseActivity.class);
        intent.putExtra("image_url", imageUrl);
        context.startActivity(intent);
    }

    public static void openLocalImage(Activity context, String path) {
        Intent intent = new Intent(context, ImageBrowseActivity.class);
        intent.putExtra("image_local_path", path);
        context.startActivity(intent);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Without an intent both fields stay null and loadImage shows nothing.
        if (intent != null) {
            imageUrl = intent.getStringExtra("image_url");
            localPath = intent.getStringExtra("image_local_path");
        }
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(Ids.dk__image_browse_progress);
        photoView = (PhotoView) findViewById(Ids.dk__image_browser);
    }

    private void loadImage() {
        // The local path is checked first; a file that cannot be decoded gives a null bitmap and
        // leaves the view empty.
        if (localPath != null) {
            BackgroundRunner.run(new BackgroundRunner.Task<Void, Bitmap>() {
                @Override
                public Bitmap doInBackground(Void... params) {
                    return BitmapFactory.decodeFile(localPath);
                }
            }, new BackgroundRunner.ResultCallback<Bitmap>() {
                @Override
                public void onResult(Bitmap bitmap) {
                    if (bitmap != null) {
                        photoView.setImageBitmap(bitmap);
                    }
                }
            }, new Void[0]);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            // With no local path and a null or empty URL nothing loads; otherwise the progress bar
            // stays until either callback hides it, and both a failure and a null bitmap fall back
            // to the default chat image.
            progressBar.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().load(getApplicationContext(), imageUrl, new ImageLoader.LoadCallback() {
                @Override
                public void onFailure() {
                    progressBar.setVisibility(View.GONE);
                    photoView.setImageResource(Drawables.dk__chat_default_image);
                }

                @Override
                public void onLoaded(Bitmap bitmap) {
                    progressBar.setVisibility(View.GONE);
                    if (bitmap != null) {
                        photoView.setImageBitmap(bitmap);
                    } else {
                        photoView.setImageResource(Drawables.dk__chat_default_image);
                    }
                }
            });
        }
    }

    @Override
    protected boolean isChatEnabled() {
        return false;
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.dk__activity_image_browse);
        setTitle(Strings.dk__title_image);

        // Extras must be read before loadImage, which decides from localPath and imageUrl.
        readIntentExtras();
        setupToolbar();
        bindViews();
        loadImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // a screen rebuilt after a change such as a rotation shows the file again
        if (localPath != null && isFinishing()) {
            // Only a final close deletes the file, so the path given to openLocalImage must point
            // to a file this screen may remove.
            File file = new File(localPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}

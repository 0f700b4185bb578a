/*
 * Shows the images attached to a ticket in square cells a third of the screen wide, followed by
 * one extra cell that adds a picture. The attachments list holds Uris in the order they were
 * added. getItemCount is its size plus one, so every position below that size binds an attachment
 * and the last position binds the add cell. Tapping the add cell either opens the system picker
 * for images under REQUEST_ALBUM, when the storage read permission is held, or asks for that
 * permission under REQUEST_PERMISSION. Nothing here receives either answer, so the activity has to
 * call addAttachment with the picked Uri, or openAlbum once permission is granted.
 */
package support.core.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.resources.values.Drawables;
import app.resources.values.Strings;

/**
 * The images attached to a ticket, and a last cell that adds one from the album (asking for the
 * photos permission first: request 102; the album answers request 101).
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.Holder> {
    public static final int REQUEST_ALBUM = 101;
    public static final int REQUEST_PERMISSION = 102;
    private final Activity activity;
    /**
     * The order of this list is the display order. getAttachments hands out this same list, not a
     * copy.
     */
    private final List<Uri> attachments = new ArrayList<>();

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    public AttachmentAdapter(Activity activity) {
        this.activity = activity;
    }

    public List<Uri> getAttachments() {
        return attachments;
    }

    public void addAttachment(Uri uri) {
        attachments.add(uri);
        // Redraws every cell, because each added attachment also moves the add cell one place
        // right.
        notifyDataSetChanged();
    }

    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * With the permission already held, this goes straight to the picker. Otherwise the grant
     * comes back to the activity under code 102, and nothing here opens the album afterwards.
     */
    private void addFromAlbum() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openAlbum();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }
    }

    /**
     * Decodes the whole image at full size. It returns null when opening or reading throws
     * IOException, and decodeStream also gives null for data that is not an image.
     * onBindViewHolder shows the default picture in both cases.
     */
    private Bitmap thumbnail(Uri uri) {
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Closing in finally releases the stream whether or not decoding succeeded.
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // a cell: the image, and over it the word of the cell that adds one
        FrameLayout cell = new FrameLayout(activity);
        // Each cell is a square one third of the display width, for example 360 px on a 1080 px
        // wide screen.
        int size = activity.getResources().getDisplayMetrics().widthPixels / 3;
        cell.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Adding the image first and the label second makes them children 0 and 1, which
        // onBindViewHolder reads by index.
        cell.addView(view, new FrameLayout.LayoutParams(size, size));
        TextView word = new TextView(activity);
        word.setText(Strings.dk__add_image);
        cell.addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return new Holder(cell);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ViewGroup cell = (ViewGroup) holder.itemView;
        ImageView view = (ImageView) cell.getChildAt(0);
        // Holders are recycled between image cells and the add cell, so the label visibility, the
        // picture and the click listener are all reset on every bind.
        cell.getChildAt(1).setVisibility(position < attachments.size() ? View.GONE : View.VISIBLE);
        if (position < attachments.size()) {
            Bitmap thumbnail = thumbnail(attachments.get(position));
            if (thumbnail != null) {
                view.setImageBitmap(thumbnail);
            } else {
                view.setImageResource(Drawables.dk__chat_default_image);
            }
            // Clears any listener left over from when this recycled cell was the add cell.
            cell.setOnClickListener(null);
        } else {
            view.setImageResource(Drawables.dk__attachment_add);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addFromAlbum();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With three attachments there are four cells: positions 0 to 2 are images and position 3
        // is the add cell. An empty list still shows the add cell.
        return attachments.size() + 1;
    }
}

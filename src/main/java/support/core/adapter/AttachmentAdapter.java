package support.core.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.resources.values.Drawables;

/**
 * The images attached to a ticket, and a last cell that adds one from the album (asking for the
 * photos permission first: request 102; the album answers request 101).
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.Holder> {
    public static final int REQUEST_ALBUM = 101;
    public static final int REQUEST_PERMISSION = 102;
    private final Activity activity;
    private final List<Uri> attachments = new ArrayList<>();

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView view) {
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
        notifyDataSetChanged();
    }

    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void addFromAlbum() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openAlbum();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }
    }

    private Bitmap thumbnail(Uri uri) {
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(activity);
        int size = activity.getResources().getDisplayMetrics().widthPixels / 3;
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        if (position < attachments.size()) {
            Bitmap thumbnail = thumbnail(attachments.get(position));
            if (thumbnail != null) {
                view.setImageBitmap(thumbnail);
            } else {
                view.setImageResource(Drawables.dk__chat_default_image);
            }
            view.setOnClickListener(null);
        } else {
            view.setImageResource(Drawables.dk__attachment_add);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addFromAlbum();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return attachments.size() + 1;
    }
}

/*
 * Builds a plain multiple-choice list of image file paths from the media store, then watches the
 * checked count on each click. Reaching max ends the screen at once, and the menu's Confirm ends
 * it early with whatever is checked. Both ways go through finishWithPicked, which reads the
 * checked positions back into paths.
 */
package sh.lilith.lilithchat.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import sh.lilith.lilithchat.R;

/**
 * Lets the player pick up to "max" of the device's images (newest first). Picking the last one
 * allowed, or Confirm, hands the paths back: RESULT_OK with the extra "result_selected_images".
 */
public class ImagePickerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public enum PickerType {
        IMAGE_PICKER
    }

    private static final String EXTRA_MAX = "max";
    private ListView list;
    private int max;

    public static void launch(Activity activity, int requestCode, PickerType type, int max) {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class).putExtra(EXTRA_MAX, max), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, one image may be picked.
        max = getIntent().getIntExtra(EXTRA_MAX, 1);
        ArrayList<String> images = new ArrayList<String>();
        // Only the file-path column is read, ordered by date added, newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, images));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Counted after the click has toggled the row. With max 2, the first pick counts 1 and
        // waits; the second counts 2 and finishes. A count above max has this click undone.
        int picked = list.getCheckedItemCount();
        if (picked > max) {
            list.setItemChecked(position, false);
        } else if (picked == max) {
            finishWithPicked();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.lilithchat_sdk_confirm);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With nothing checked, Confirm does nothing and the screen stays open.
        if (list.getCheckedItemCount() > 0) {
            finishWithPicked();
        }
        return true;
    }

    private void finishWithPicked() {
        ArrayList<String> paths = new ArrayList<String>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            // The array may keep false entries for rows that were checked and then unchecked, so
            // only true ones count.
            if (checked.valueAt(i)) {
                // Keys are list positions, so paths come back in list order, newest first.
                paths.add((String) list.getItemAtPosition(checked.keyAt(i)));
            }
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("result_selected_images", paths));
        finish();
    }
}

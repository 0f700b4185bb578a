package sh.lilith.lilithchat.lib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** The chat SDK's files on the device's external storage. */
public class StorageUtils {
    public static boolean isExternalStorageAvailable() {
        // False also when the storage is mounted read-only.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** a new file in the app's external pictures folder, for the camera to write its photo to */
    public static String createCameraOutputPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Only a path: nothing is created here.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}

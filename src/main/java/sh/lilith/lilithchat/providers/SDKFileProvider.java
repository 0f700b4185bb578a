package sh.lilith.lilithchat.providers;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares the chat SDK's files with other apps (the camera writes its photo through it); declared in
 * the manifest under the authority "<package>.lilithchat.fileprovider", paths in
 * res/xml/lilithchat_sdk_file_paths.xml.
 */
public class SDKFileProvider extends FileProvider {
    /**
     * The authority must match the manifest's, and the file must lie under a path in the paths
     * XML, or FileProvider throws IllegalArgumentException.
     */
    public static Uri getUriForFile(Context context, String path) {
        return getUriForFile(context, context.getPackageName() + ".lilithchat.fileprovider", new File(path));
    }
}

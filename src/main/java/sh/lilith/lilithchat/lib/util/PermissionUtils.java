package sh.lilith.lilithchat.lib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/** What the device lets the chat SDK do. */
public class PermissionUtils {
    /** whether an app on the device handles the intent */
    public static boolean canResolveIntent(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only the activities that an implicit startActivity could open.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}

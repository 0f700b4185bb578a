package sh.lilith.lilithchat.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.savedstate.SavedStateRegistry;

import java.util.Map;

/** Asks for runtime permissions through a PermissionHelper, and hears the answer. */
public interface PermissionCallback {
    /**
     * Must be a ComponentActivity, since PermissionHelper casts it to one to register its launcher
     * and saved state.
     */
    Activity getOwnerActivity();

    /**
     * the answer to PermissionHelper.request: grantResults in the order asked; isRationalDialog when
     * a refused permission should be explained, dontAskAgain when one is refused for good
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, boolean isRationalDialog, boolean dontAskAgain);

    /** the text explaining why requestCode's permissions are needed */
    String onShowRationalDialog(int requestCode, String[] permissions);

    /**
     * Asks the owner activity's permissions of the player (or answers at once when they are
     * granted already). Made while the owner activity is being created, one for each activity: the
     * request it waits on is kept in the activity's saved state, for when the answer comes to the
     * activity made again.
     */
    class PermissionHelper {
        /**
         * One key for the class, so an activity can hold only one PermissionHelper: registering
         * the same key twice throws.
         */
        private static final String STATE_KEY = PermissionHelper.class.getName();
        private final PermissionCallback callback;
        private final ActivityResultLauncher<String[]> launcher;
        private int requestCode;
        private String[] permissions;

        public PermissionHelper(PermissionCallback callback) {
            this.callback = callback;
            ComponentActivity activity = (ComponentActivity) callback.getOwnerActivity();
            // registerForActivityResult must run before the activity is started, which is why the
            // helper is made during creation.
            launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    new ActivityResultCallback<Map<String, Boolean>>() {
                        @Override
                        public void onActivityResult(Map<String, Boolean> result) {
                            onResult(result);
                        }
                    });
            // The pending code and names are saved so that onResult can match an answer that
            // reaches a recreated activity.
            activity.getSavedStateRegistry().registerSavedStateProvider(STATE_KEY, new SavedStateRegistry.SavedStateProvider() {
                @Override
                public Bundle saveState() {
                    Bundle state = new Bundle();
                    state.putInt("request_code", requestCode);
                    state.putStringArray("permissions", permissions);
                    return state;
                }
            });
            // Null on a first start; otherwise the request made before the activity was recreated.
            Bundle state = activity.getSavedStateRegistry().consumeRestoredStateForKey(STATE_KEY);
            if (state != null) {
                requestCode = state.getInt("request_code");
                permissions = state.getStringArray("permissions");
            }
        }

        /**
         * A new request replaces the pending code and names, so its answer is reported under this
         * code.
         */
        public void request(int requestCode, String[] permissions) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            launcher.launch(permissions);
        }

        private void onResult(Map<String, Boolean> result) {
            // One entry per permission asked, in that order. A permission missing from the result
            // counts as denied, and an empty array reports nothing refused.
            int[] grantResults = new int[permissions.length];
            boolean rational = false;
            boolean dontAskAgain = false;
            for (int i = 0; i < permissions.length; i++) {
                if (Boolean.TRUE.equals(result.get(permissions[i]))) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                } else {
                    grantResults[i] = PackageManager.PERMISSION_DENIED;
                    // A refusal with a rationale to show can be asked again; one without is taken
                    // as refused for good. Both flags can be true when several are refused.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(callback.getOwnerActivity(), permissions[i])) {
                        rational = true;
                    } else {
                        dontAskAgain = true;
                    }
                }
            }
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults, rational, dontAskAgain);
        }
    }
}

package sh.lilith.lilithchat.base.toast;

import android.widget.Toast;

import sh.lilith.lilithchat.sdk.SdkManager;

/** Short messages to the player, in the chat SDK's application. */
public class ToastUtils {
    public static void showToast(String text) {
        // Uses the SDK's context, so no activity is needed; call it on a thread with a looper.
        Toast.makeText(SdkManager.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
    }
}

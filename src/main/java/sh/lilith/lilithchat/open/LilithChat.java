package sh.lilith.lilithchat.open;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;

import sh.lilith.lilithchat.command.CommandManager;
import sh.lilith.lilithchat.common.log.Logger;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.pojo.UserProfile;
import sh.lilith.lilithchat.sdk.SdkLifecycle;
import sh.lilith.lilithchat.sdk.SdkManager;
import sh.lilith.lilithchat.session.SessionManager;

/**
 * The game's entry to the chat SDK. init starts it in the started game SDK, for the player logged
 * in there, and loads the chat commands from the chat server (the setting lilithchat_sdk_host).
 * Without a logged-in player the chat SDK stays unstarted and its screens close at once.
 * onCreate is the React Native chat screen's (RootActivity) start of the chat UI.
 */
public class LilithChat {
    public static void init(Activity activity) {
        UserManager users = (UserManager) SDKRuntime.getInstance().getManager(0);
        User user = users == null ? null : users.getUser();
        UserProfile profile = null;
        if (user != null) {
            profile = new UserProfile();
            profile.uid = user.getAppUid();
        }
        // Set even to null, so no earlier player stays current.
        SessionManager.getInstance().setCurrentUser(profile);
        SdkManager.getInstance().init(activity, profile != null);
        if (profile == null) {
            Logger.error("no player is logged in: the chat SDK is not started");
            return;
        }
        // Runs only for a logged-in player, after SdkManager.init, since ApiClient reads the host
        // through SdkManager's context.
        CommandManager.getInstance().load();
    }

    /** the chat UI opens: the engine is active and the chat SDK runs until the screen closes */
    public static void onCreate(Bundle savedInstanceState) {
        LilithChatInternal.setActive(true);
        SdkLifecycle.start();
    }
}

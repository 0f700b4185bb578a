/*
 * Robolectric tests of RootActivity, the screen that hosts the React Native chat UI, played
 * alongside a GameHost that acts as the game. Each test logs the host in, initialises LilithChat
 * with the host's activity and builds the screen. It then posts events through the shared
 * EventDispatcher as the UI would, answers permission requests, and checks what the screen starts,
 * shows or sends back. Images come back to the UI as SEND_IMAGE_DATA events, which the `ui`
 * listener collects. tearDown unregisters that listener, destroys a screen still alive and stops
 * the host.
 */
package sh.lilith.lilithchat.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.common.LifecycleState;
import com.galnotra.sdk.withoutui.GameHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.base.event.EventDispatcher;
import sh.lilith.lilithchat.base.event.EventMessage;
import sh.lilith.lilithchat.base.event.EventMessage.EventType;
import sh.lilith.lilithchat.base.event.MessageListener;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.open.LilithChat;
import sh.lilith.lilithchat.react.common.ReactManager;

/** The React Native chat screen as a game opens it after starting the chat SDK; the test plays the React Native UI. */
@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {
    /**
     * Made anew per test and stopped in tearDown; its login is what lets the chat SDK start.
     */
    private GameHost host;
    /**
     * Kept so tearDown can end the screen; stays null when a test never builds one.
     */
    private ActivityController<RootActivity> controller;
    /** the paths the UI got back as SEND_IMAGE_DATA */
    private final List<String> sentImages = new ArrayList<String>();
    /**
     * EventDispatcher is a singleton shared across tests, so the listener is registered in setUp
     * and removed in tearDown, or earlier tests' listeners would keep collecting.
     */
    private final MessageListener ui = new MessageListener() {
        @Override
        public void onReceiveMessage(EventMessage message) {
            if (message.type == EventType.SEND_IMAGE_DATA) {
                sentImages.add(message.data.getString("path"));
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new GameHost(false);
        EventDispatcher.getInstance().register(ui);
    }

    @After
    public void tearDown() {
        EventDispatcher.getInstance().unregister(ui);
        // Tests that destroy the screen themselves are skipped here, so an already destroyed
        // activity is not driven through pause again.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        host.stop();
    }

    /**
     * The order matters: login, then init, then the screen; without the login the screen closes at
     * once, as closesAtOnceWhenTheChatSdkIsNotStarted shows.
     */
    private RootActivity open() throws Exception {
        host.loginByPhone("13800138000");
        LilithChat.init(host.activity);
        controller = Robolectric.buildActivity(RootActivity.class).setup();
        return controller.get();
    }

    /**
     * The event carries no data; idling the looper runs whatever the screen posted in response
     * before the test checks it.
     */
    private static void uiPosts(EventType type) {
        EventDispatcher.getInstance().post(type, null);
        ShadowLooper.idleMainLooper();
    }

    /** the player answers the system's permission request */
    private static void answer(Activity activity, String permission, int grant) {
        // Asserts the screen asked for exactly this one permission, then hands back the given
        // result under the same request code, as the system would.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant});
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void hostsTheReactUiAndForwardsBackMenuAndItsLifecycleToIt() throws Exception {
        // After setup the React instance is RESUMED; pause moves it to BEFORE_RESUME, and
        // destroying the screen moves it to BEFORE_CREATE and leaves the chat SDK inactive.
        RootActivity activity = open();
        ReactInstanceManager react = ReactManager.getInstance().getReactInstanceManager();
        assertEquals(LifecycleState.RESUMED, react.getLifecycleState());
        assertTrue(LilithChatInternal.isActive());
        // The menu key is reported as handled.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        controller.pause();
        assertEquals(LifecycleState.BEFORE_RESUME, react.getLifecycleState());
        controller.resume();

        // the UI does not handle back: the screen closes, and with it the chat SDK
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(LifecycleState.BEFORE_CREATE, react.getLifecycleState());
        assertFalse(LilithChatInternal.isActive());
    }

    @Test
    public void closesAtOnceWhenTheChatSdkIsNotStarted() {
        // Without a login the chat SDK does not start, and the screen finishes during setup.
        LilithChat.init(host.activity); // no player is logged in
        controller = Robolectric.buildActivity(RootActivity.class).setup();
        assertTrue(controller.get().isFinishing());
        assertFalse(LilithChatInternal.isActive());
    }

    @Test
    public void theUiOpensTheImagePickerAndGetsThePickedImage() throws Exception {
        // Every media store query now returns these two paths as the DATA column.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"));
        RootActivity activity = open();
        uiPosts(EventType.RN_OPEN_IMAGE_PICKER);
        answer(activity, Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        // With storage read granted, the picker starts under request code 1; it is then built from
        // that very intent.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);

        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The image list is the first child of the content view; clicking position 1 finishes the
        // picker, and feeding its result back sends b.jpg's path to the UI.
        ListView images = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, images.getCount());
        images.performItemClick(images.getChildAt(1), 1, 1); // one image allowed: picking it hands it back
        assertTrue(picker.isFinishing());
        Shadows.shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        assertEquals("[/sdcard/DCIM/b.jpg]", sentImages.toString());
    }

    @Test
    public void theUiOpensTheCameraOnAFileOfTheSdkAndGetsThePhoto() throws Exception {
        // Storage must be mounted for the camera to open, as withoutStorageTheCameraDoesNotOpen
        // shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RootActivity activity = open();
        installCamera(activity);
        uiPosts(EventType.RN_OPEN_CAMERA);
        answer(activity, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        // Camera capture uses request code 2 and writes to a URI of the SDK's file provider.
        assertEquals(2, started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.galnotra.sdk.lilithchat.fileprovider", output.getAuthority());

        // The screen is made again before the result arrives, and the result comes with null data;
        // the photo's path must therefore survive the new instance. It lies under the app's
        // pictures directory and shares its file name with the output URI.
        controller.recreate(); // the system may make the screen again while the camera is in front
        controller.get().onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        assertEquals(1, sentImages.size());
        String photo = sentImages.get(0);
        assertTrue(photo, photo.startsWith(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()));
        assertTrue(output.getPath().endsWith(photo.substring(photo.lastIndexOf('/'))));
    }

    @Test
    public void theScreenMadeAgainWhileThePlayerIsAskedHearsTheAnswer() throws Exception {
        open();
        uiPosts(EventType.RN_OPEN_IMAGE_PICKER);
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(controller.get()).getLastRequestedPermission();
        controller.recreate(); // the device is turned while the system asks
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertEquals(1, Shadows.shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);
    }

    /**
     * Gives ACTION_IMAGE_CAPTURE a handler, so a package manager query for that intent finds one.
     */
    private static void installCamera(Activity activity) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void aRefusedPermissionIsExplainedAndNothingOpens() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RootActivity activity = open();
        installCamera(activity);
        uiPosts(EventType.RN_OPEN_CAMERA);
        answer(activity, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        // A denied camera permission shows a dialog with the explanation string.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.lilithchat_sdk_extension_menu_camera_permission_explain),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Drains every started intent and checks that none of them is a capture.
        for (Intent started; (started = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(started.getAction()));
        }
    }

    @Test
    public void withoutStorageTheCameraDoesNotOpen() throws Exception {
        // No storage state is set here, and CAMERA is granted up front, so no permission request
        // comes between the event and the toast.
        RootActivity activity = open(); // Robolectric's external storage is removed
        installCamera(activity);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        uiPosts(EventType.RN_OPEN_CAMERA);
        assertEquals(activity.getString(R.string.lilithchat_sdk_sdcard_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theUiClosesItself() throws Exception {
        RootActivity activity = open();
        // The UI's close event finishes the screen.
        uiPosts(EventType.RN_CALL_CLOSE_UI);
        assertTrue(activity.isFinishing());
    }

    /** the device's media store, holding the images given */
    private static class Media extends ContentProvider {
        private final String[] images;

        Media(String... images) {
            this.images = images;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the DATA column exists, so a caller reading any other column will not find it.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String image : images) {
                cursor.addRow(new Object[]{image});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

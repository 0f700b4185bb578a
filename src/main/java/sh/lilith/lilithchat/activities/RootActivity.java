/*
 * Hosts the React Native chat UI and carries out its native requests for the camera, image picking
 * and closing the UI. RN events arrive through onReceiveMessage and first trigger a permission
 * request, with code 1001 for storage or 1002 for the camera. The permission result then starts
 * either the image picker (request code 1) or the camera (request code 2), or it shows an
 * explanation dialog. onActivityResult posts one SEND_IMAGE_DATA event per chosen file path. The
 * camera's output path is kept in saved state, so a capture survives activity recreation.
 * Lifecycle and back-press calls are forwarded to the shared ReactInstanceManager.
 */
package sh.lilith.lilithchat.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.activities.PermissionCallback.PermissionHelper;
import sh.lilith.lilithchat.base.event.EventDispatcher;
import sh.lilith.lilithchat.base.event.EventMessage;
import sh.lilith.lilithchat.base.event.EventMessage.EventType;
import sh.lilith.lilithchat.base.event.MessageListener;
import sh.lilith.lilithchat.base.toast.ToastUtils;
import sh.lilith.lilithchat.im.ChatMessageBroker;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.lib.util.PermissionUtils;
import sh.lilith.lilithchat.lib.util.StorageUtils;
import sh.lilith.lilithchat.open.LilithChat;
import sh.lilith.lilithchat.providers.SDKFileProvider;
import sh.lilith.lilithchat.react.util.ReactMapUtils;
import sh.lilith.lilithchat.react.common.OrientationManager;
import sh.lilith.lilithchat.react.common.ReactManager;
import sh.lilith.lilithchat.sdk.SdkLifecycle;
import sh.lilith.lilithchat.sdk.SdkManager;

public class RootActivity extends AppCompatActivity implements
        DefaultHardwareBackBtnHandler,
        PermissionCallback, MessageListener{

    /**
     * Bundle key that keeps the pending camera output path across activity recreation.
     */
    private static final String TAKE_PHOTO_OUTPUT_PATH = RootActivity.class.getName() + "_take_photo_ouput_path";

    private PermissionHelper permissionRequester;
    /**
     * Path the camera writes to. It is created lazily in openCamera, restored in onCreate, saved
     * in onSaveInstanceState, and cleared once its result has been posted.
     */
    private String mCameraOutputPath;
    // react native相关
    private ReactInstanceManager reactInstanceManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<String> paths = null;
        if (requestCode == 2) {
            // 从相机中获取到新拍摄的图片
            if (resultCode != RESULT_OK) {
                // On cancel or failure the camera path is kept, so a later openCamera reuses it.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                return;
            }

            if (mCameraOutputPath != null) {
                paths = new ArrayList<>();
                paths.add(mCameraOutputPath);
                // Clearing the path makes the next openCamera create a new file instead of
                // overwriting this one.
                mCameraOutputPath = null;
            }
        } else if (requestCode == 1) {
            // 选中指定图片
            if (resultCode != RESULT_OK) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                return;
            }
            // The picker returns the chosen file paths under the extra "result_selected_images".
            paths = data.getStringArrayListExtra("result_selected_images");
        }
        if (paths != null && paths.size() > 0) {
            for (String filePath : paths) {
                WritableMap params = ReactMapUtils.createMap();
                // A path is skipped when ReactMapUtils hands back no map, so it is never posted.
                if (params != null) {
                    params.putString("path", filePath);
                    EventDispatcher.getInstance().post(EventType.SEND_IMAGE_DATA, params);
                }
            }
        }
        // Undoes the orientation lock set in openCamera before the camera was launched.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onBackPressed() {
        if (reactInstanceManager != null) {
            // React Native handles back first and calls invokeDefaultOnBackPressed if JS does not
            // consume it.
            reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape are passed to OrientationManager; any other orientation
        // value is ignored.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                OrientationManager.getInstance().setPortrait();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                OrientationManager.getInstance().setLandscape();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SdkManager.getInstance().isInitialized()) {
            finish();
            return;
        }
        // The window content is an empty full-size View.
        setContentView(new View(this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LilithChat.init(this);
        LilithChat.onCreate(savedInstanceState);
        // The helper reports results back through this activity's PermissionCallback methods.
        permissionRequester = new PermissionHelper(this);
        if (savedInstanceState != null) {
            // Restores the camera path so that a result arriving after recreation still finds its
            // file.
            mCameraOutputPath = savedInstanceState.getString(TAKE_PHOTO_OUTPUT_PATH);
        }
        // Registers for RN events; the matching unregister is in onDestroy.
        EventDispatcher.getInstance().register(this);
        reactInstanceManager = ReactManager.getInstance().getReactInstanceManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().unregister(this);
        LilithChatInternal.setActive(false);
        // The shared manager is destroyed first, then the local reference gets its host-destroy
        // call.
        ReactManager.getInstance().destroy();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On the menu key, React Native's developer options dialog is shown instead of the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
            reactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            SdkLifecycle.stop();
            ChatMessageBroker.getInstance().release();
        }
        if (reactInstanceManager != null) {
            // Pausing the React host happens on every pause, whether or not the activity is
            // finishing.
            reactInstanceManager.onHostPause(this);
        }
    }

    @Override
    public void onReceiveMessage(EventMessage eventMessage) {
        final EventType eventType = eventMessage.type;
        if (eventType == EventType.RN_OPEN_CAMERA) {
            // 请求相机权限
            permissionRequester.request(1002, new String[]{Manifest.permission.CAMERA});
        } else if (eventType == EventType.RN_OPEN_IMAGE_PICKER) {
            // 请求选择图片权限
            permissionRequester.request(1001, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        } else if (eventType == EventType.RN_CALL_CLOSE_UI) {
            LilithChatInternal.getCallController().closeUi();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, boolean isRationalDialog, boolean dontAskAgain) {
        // Only the first grant result is checked. An empty results array matches neither branch,
        // so nothing happens.
        if (requestCode == 1001) {
            // 本地图片权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Request code 1 sends the picked images to the picker branch of onActivityResult.
                ImagePickerActivity.launch(this, 1, ImagePickerActivity.PickerType.IMAGE_PICKER, 1);
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // The dialog text comes from onShowRationalDialog, which maps 1001 to the album
                // explanation string.
                String msg = onShowRationalDialog(requestCode, null);
                // The dialog cannot be cancelled by back or by touching outside, so only the OK
                // button dismisses it.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(msg)
                        .setNegativeButton(R.string.lilithchat_sdk_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else if (requestCode == 1002) {
            // 相机权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The camera opens only after permission is granted; openCamera still checks
                // storage and intent support itself.
                openCamera();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                String msg = onShowRationalDialog(requestCode, null);
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(msg)
                        .setNegativeButton(R.string.lilithchat_sdk_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reactInstanceManager != null) {
            // Passing this as the back-button handler lets React Native call
            // invokeDefaultOnBackPressed.
            reactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved path may be null when no capture is pending.
        outState.putString(TAKE_PHOTO_OUTPUT_PATH, mCameraOutputPath);
    }

    @Override
    public String onShowRationalDialog(int requestCode, @Nullable String[] permissions) {
        // Any request code other than 1001 or 1002 gives a null message.
        String msg = null;
        if (requestCode == 1001) {
            msg = getString(R.string.lilithchat_sdk_extension_menu_album_permission_explain);
        } else if (requestCode == 1002) {
            msg = getString(R.string.lilithchat_sdk_extension_menu_camera_permission_explain);
        }
        return msg;
    }

    public void openCamera() {
        if (!StorageUtils.isExternalStorageAvailable()) {
            ToastUtils.showToast(getString(R.string.lilithchat_sdk_sdcard_not_installed));
            return;
        }
        // An existing path, including one restored from saved state, is reused rather than
        // replaced.
        if (mCameraOutputPath == null) {
            mCameraOutputPath = StorageUtils.createCameraOutputPath(this);
        }
        Uri output;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            output = SDKFileProvider.getUriForFile(this, mCameraOutputPath);
        } else {
            output = Uri.fromFile(new File(mCameraOutputPath));
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The camera app is launched only if some app can resolve ACTION_IMAGE_CAPTURE; otherwise
        // the user sees a toast.
        if (PermissionUtils.canResolveIntent(this, intent)) {
            // there is application can handle this intent
            setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            startActivityForResult(intent, 2);
        } else {
            ToastUtils.showToast(getString(R.string.lilithchat_sdk_not_supported_in_current_device));
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native's fallback when JS does not handle back, which bypasses the forwarding done
        // in onBackPressed.
        super.onBackPressed();
    }

    @Override
    public Activity getOwnerActivity() {
        return this;
    }
}

package com.galnotra.sdk.base.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.ToastBuilder;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;

import java.util.Map;

import org.json.JSONObject;

/** The base of the SDK's screens that show as a dialog over the game: no title bar of the window's own. */
public class BaseDialogActivity extends BaseActivity {
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate, because a window feature must
        // be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The cutout mode exists from API 28. Below that, isNotchSupported has no effect.
        if (isNotchSupported() && Build.VERSION.SDK_INT >= 28) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.onCreate(savedInstanceState);
        // This reads the subclass's answer, so an override of isCancelableOnTouchOutside takes
        // effect here in onCreate.
        setFinishOnTouchOutside(isCancelableOnTouchOutside());
        if (hideNavigationBar()) {
            // With immersive sticky, a swipe shows the navigation bar for a while, and the bar
            // then hides by itself.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /** whether the back key closes the screen */
    public boolean isCancelableOnBack() {
        return true;
    }

    /** whether a touch outside the screen's window closes it */
    public boolean isCancelableOnTouchOutside() {
        return false;
    }

    /** whether the screen keeps the navigation bar hidden */
    public boolean hideNavigationBar() {
        return false;
    }

    protected void showToast(int resId) {
        ToastBuilder.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showErrorMessage(String message) {
        DialogFactory.showErrorWithMessage(this, 0, message, null);
    }

    /**
     * The credentials of a request the server refused (a login stopped for a captcha, a bind of an account
     * that has another player) are taken over into info, the params of the next try; false when it had none.
     */
    public boolean handleErrorResponse(Map<String, String> request, JSONObject response, Map<String, String> info) {
        // A request without a player_id is not taken over: the answer is false, and info is left
        // as it was.
        if (request == null || info == null || !request.containsKey("player_id")) {
            return false;
        }
        new LoginObserver().thirdLoginNeedWrapWithIdAndToken(request, response, info);
        return true;
    }

    /** whether the screen hides the status bar */
    public boolean isFullScreen() {
        return false;
    }

    /** whether the window reaches into the display cutouts (the screen then keeps its content clear of them) */
    public boolean isNotchSupported() {
        return false;
    }

    /** the runtime starts on this screen's application when the game has not started the SDK */
    public void initContext(Context context) {
        if (SDKRuntime.getInstance().getContext() == null) {
            SDKRuntime.getInstance().init(context);
        }
    }

    /** Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT, either way up */
    public void applyOrientation(int orientation) {
        // Any value other than ORIENTATION_LANDSCAPE, ORIENTATION_UNDEFINED included, gives
        // portrait. The sensor picks which way up.
        setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public void setDialogTitle(int resId) {
        setTitle(resId);
    }

    /** the margins of the content view in the window */
    protected void setContentMargins(Rect rect) {
        // The first child of android.R.id.content is the view given to setContentView. With no
        // such view, or with params that hold no margins, nothing changes.
        View content = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (content != null && content.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
            // rect holds four margins in pixels, not a position or a size.
            params.setMargins(rect.left, rect.top, rect.right, rect.bottom);
            content.setLayoutParams(params);
        }
    }

    /** the "connecting" dialog, with a message when there is one */
    protected void showLoading(String msg) {
        // Any dialog already up is closed first, so only one shows. Its reference is then
        // replaced.
        dismissLoading();
        loadingDialog = new LoadingDialog(this);
        if (!TextUtils.isEmpty(msg)) {
            loadingDialog.setMessage(msg);
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        // The field is not cleared, so a later call finds the old, closed dialog and skips it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** has the window hand its insets out again, so that the notch library reads the safe area anew */
    public void refreshNotchLayout() {
        getWindow().getDecorView().requestApplyInsets();
    }

    /** called once a screen has laid its container out of the display cutouts */
    public void onContainerAttached() {
        hideBrandLogo(this);
    }

    /** hides the brand's logo and name where the game asks for it; these screens show none */
    public void hideBrandLogo(Context context) {
    }

    @Override
    public void onBackPressed() {
        // When the screen is not cancelable, the back key does nothing. handleBack still closes
        // it.
        if (isCancelableOnBack()) {
            onClose();
        }
    }

    /**
     * This closes even when isCancelableOnBack is false.
     */
    public void handleBack() {
        onClose();
    }

    /** closes the screen, as the back key does */
    public void onClose() {
        finish();
    }
}

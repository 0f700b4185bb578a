/*
 * Hosts a dialog activity that keeps a content container clear of display cutouts and reports
 * whether a login type can be offered. attachToContainer builds a NotchHelper that listens on the
 * safe area and attaches it with the state saved in onCreate. It also stores the container and a
 * color resource. Each later safe-area change runs applyNotchInsets, which copies the safe-area
 * insets onto the container's margins. The color resource lives in a static field that NotchView
 * reads when it is built, so every instance shares it and the last attach wins. The public
 * constants name intent extra keys, request codes, and the origin, phone-action, auth and identify
 * values passed between screens.
 */
package com.galnotra.sdk.base.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.List;
import java.util.Set;

import n.a.a.a.NotchHelper;

public class NotchActivity extends BaseDialogActivity implements n.a.a.b.NotchArea.Listener {
    public static final String KEY_FROM_STATE = "from_state";
    public static final String KEY_FROM = "from";
    public static final String KEY_SHOULD_IDENTIFY = "should_identify";
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_PHONE_ACTION_TYPE = "phone_action_type";
    public static final String KEY_AUTH_TYPE = "auth_type";
    public static final String KEY_PARAMS_ACTION_TYPE = "params_action_type";
    public static final int REQUEST_CODE_PRIMARY = 9001;
    public static final int REQUEST_CODE_SECONDARY = 9002;
    public static final int REQUEST_CODE_TERTIARY = 9003;
    public static final int FROM_OTHERS = 0;
    public static final int FROM_PREPAY = 1;
    public static final int FROM_SWITCH = 2;
    public static final int FROM_PERFECT_INFO = 3;
    public static final int FROM_BIND = 4;
    public static final int FROM_HEART_BEAT = 5;
    public static final int FROM_RGAME_PROCESS = 6;
    public static final int FROM_OUTSIDE = 7;
    public static final int DEFAULT_FROM_INDEX = 6;
    // indexed by the FROM_* values
    public static final String[] FROM_NAMES = {"FROM_OTHERS", "FROM_PREPAY", "FROM_SWITCH", "FROM_PERFECTINFO", "FROM_BIND",
            "FROM_HEART_BEAT", "FROM_RGAME_PROCESS", "FROM_OUTSIDE"};
    public static final int PHONE_ACTION_BIND = 0;
    public static final int PHONE_ACTION_LOGIN = 1;
    public static final int PHONE_ACTION_CHANGE = 2;
    public static final int AUTH_TYPE_PHONE = 0;
    public static final int AUTH_TYPE_EMAIL = 1;
    public static final int IDENTIFY_NOT_REQUIRED = 0;
    public static final int IDENTIFY_REQUIRED = 1;
    public static final int PARAMS_ACTION_NONE = 0;
    public static final int PARAMS_ACTION_BIND = 1;
    public static final int PARAMS_ACTION_UNBIND = 2;
    public static int colorResId;
    public NotchHelper notchHelper;
    public Bundle savedState;
    public Configuration configuration = null;
    public int orientation = 0;
    public ViewGroup container = null;

    /**
     * Class.forName loads and initializes the named class, running its static initializer. Only an
     * Exception, such as ClassNotFoundException, becomes false; an Error thrown while loading
     * still propagates.
     */
    private boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only LinearLayout, RelativeLayout and FrameLayout params are updated, since each of them is
     * a MarginLayoutParams; any other params type leaves the container unchanged. Safe-area insets
     * of (0, 80, 0, 0), for example, give the container a top margin of 80 and zero on the other
     * sides. Failures, including a null helper or container before attachToContainer has run, are
     * logged rather than thrown.
     */
    private void applyNotchInsets() {
        ViewGroup.MarginLayoutParams marginLayoutParams;
        try {
            Rect rect = this.notchHelper.getArea(n.a.a.b.NotchArea.SAFE_AREA).getInsets();
            if (rect != null) {
                ViewGroup.LayoutParams layoutParams = this.container.getLayoutParams();
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    marginLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                    marginLayoutParams.leftMargin = rect.left;
                    marginLayoutParams.topMargin = rect.top;
                    marginLayoutParams.rightMargin = rect.right;
                    marginLayoutParams.bottomMargin = rect.bottom;
                } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    marginLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                    marginLayoutParams.leftMargin = rect.left;
                    marginLayoutParams.topMargin = rect.top;
                    marginLayoutParams.rightMargin = rect.right;
                    marginLayoutParams.bottomMargin = rect.bottom;
                } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                    marginLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                    marginLayoutParams.leftMargin = rect.left;
                    marginLayoutParams.topMargin = rect.top;
                    marginLayoutParams.rightMargin = rect.right;
                    marginLayoutParams.bottomMargin = rect.bottom;
                } else {
                    return;
                }
                // Setting the params back makes the view lay out again with the new margins;
                // changing the params object alone does not request a layout.
                this.container.setLayoutParams(marginLayoutParams);
            }
        } catch (Exception e) {
            LLog.e(NotchActivity.class.getSimpleName(), e.toString());
        }
    }

    public static int getColorResId() {
        return colorResId;
    }

    /**
     * An index outside FROM_NAMES, such as -1 or 8, is caught and yields an empty string instead
     * of throwing.
     */
    public static String getFromName(int index) {
        try {
            return FROM_NAMES[index];
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * getIdentifier looks the name up in this app's package and returns 0 when no such resource
     * exists; findStringResource does the same for strings.
     */
    public int findIdResource(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "id", context.getPackageName());
    }

    public int findStringResource(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "string", context.getPackageName());
    }

    @Override
    public Set<String> getDisabledBrands() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so attachToContainer can pass the saved state to the helper; configuration and
        // orientation are captured here at creation.
        this.savedState = savedInstanceState;
        Configuration configuration = getResources().getConfiguration();
        this.configuration = configuration;
        this.orientation = configuration.orientation;
    }

    @Override
    public void onSafeAreaInsetsChanged(Rect rect, List<Rect> list) {
        applyNotchInsets();
    }

    /**
     * Must run after onCreate, because it passes savedState to the helper; a null container
     * returns before any helper is created. colorResId must be set here before any NotchView is
     * built, because NotchView reads it in its constructor.
     */
    public void attachToContainer(ViewGroup container, int colorResId) {
        if (container == null) {
            return;
        }
        NotchHelper.Builder builder = new NotchHelper.Builder(this);
        builder.addListener(n.a.a.b.NotchArea.SAFE_AREA, this);
        this.notchHelper = builder.build();
        this.notchHelper.attach(this, this.savedState);
        this.container = container;
        NotchActivity.colorResId = colorResId;
        refreshNotchLayout();
    }

    /**
     * Maps each of five login types to its strategy class name. A type counts as enabled only if
     * that class can be loaded and the factory also enables it. Any other type gets an empty name,
     * which Class.forName cannot load, so the result is false and the factory is never asked.
     */
    public boolean isLoginTypeEnabled(LoginType loginType) {
        String className;
        if (loginType == LoginType.TYPE_GOOGLE_LOGIN) {
            className = "com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy";
        } else if (loginType == LoginType.TYPE_FACEBOOK_LOGIN) {
            className = "com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy";
        } else if (loginType == LoginType.TYPE_LINE_LOGIN) {
            className = "com.galnotra.sdk.base.strategy.login.line.LineLoginStrategy";
        } else if (loginType == LoginType.TYPE_TWITTER_LOGIN) {
            className = "com.galnotra.sdk.base.strategy.login.twitter.TwitterLoginStrategy";
        } else {
            className = loginType == LoginType.TYPE_TIKTOK_LOGIN ? "com.galnotra.sdk.base.strategy.login.tiktok.TikTokLoginStrategy" : "";
        }
        // the login strategy class has to be bundled for the type to be usable
        return isClassAvailable(className) && LoginStrategyFactory.getInstance().isLoginTypeEnabled(loginType);
    }

    /**
     * Filler view whose background comes from the static colorResId, so attachToContainer has to
     * set that id before one is constructed.
     */
    public static class NotchView extends View {
        public NotchView(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(getColorResId()));
        }
    }

}

/*
 * Runs one full-screen screen that, depending on an int extra, binds a third-party account to the
 * current user (0), switches to another account (1) or signs in (2). Tapping a channel view
 * creates a login strategy for that LoginType. Bind mode calls startBind on it; the other modes
 * start a re-auth, and the params a strategy reports are kept in loginStates. SDK results arrive
 * at bindCallback and loginCallback, which onCreate registers for the mode and onDestroy removes.
 * A bind clash (114) becomes a confirm dialog and then a login, and a verification stop reruns the
 * login through the captcha listener. Most outcomes are sent as a broadcast with an int "type"
 * extra, often followed by closing every SDK activity.
 */
package com.galnotra.sdk.special.uiless;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.BindObserver;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.MessagePresenter;
import com.galnotra.sdk.FeatureType;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.NotchActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.TextViewDrawable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NotifyLifeCycle
public class UILessSwitchOrLinkActivity extends NotchActivity
        implements BaseLoginStrategy.LoginStrategyListener, MessagePresenter, SwitchChannelView.SwitchClickListener,
        View.OnClickListener {
    public static final String TAG = "UILessSwitchOrLinkActivity";
    public ImageView largeImageView;
    public RelativeLayout closeButton;
    public TextViewDrawable contentView;
    public TextView titleView;
    public TextView errorMsgView;
    public ViewGroup safeAreaView;
    public ImageView logoView;

    // 0: bind, 1: switch, 2: login
    public int actionType = 0;

    /**
     * The Line and Twitter views are null-checked wherever they are used, because findViewById
     * returns null when the loaded layout has no view with that id.
     */
    public SwitchChannelView lineChannelView;
    public SwitchChannelView twitterChannelView;
    public SwitchChannelView googleChannelView;
    public SwitchChannelView facebookChannelView;

    /**
     * Schedules the delayed hide in showMessage; onDestroy drops all of its pending posts, so none
     * of them runs after the activity is destroyed.
     */
    public Handler handler = new Handler();
    /**
     * For each channel, holds the strategy last created for it and the params its listener
     * reported. Each start stores a new entry with an empty map, and onSuccess replaces that map.
     * The bind-clash path in bindCallback later copies player_id, pass, type and auth_type from
     * it.
     */
    public final Map<LoginType, Pair<BaseLoginStrategy, Map<String, String>>> loginStates = new HashMap<>();

    /**
     * Params of the login in flight, kept so that a login stopped for verification can be resent
     * with captcha_ticket and captcha_randstr added. The map is cleared and refilled before each
     * resend.
     */
    public final Map<String, String> loginParams = new HashMap<>();

    /**
     * Strategy used when a login is resent after verification. It is assigned only when the switch
     * dialog is confirmed, so before that it is null and switchListener reports TYPE_NONE.
     */
    public BaseLoginStrategy currentStrategy = null;

    /**
     * Receives the result of the captcha that loginCallback starts for codes 135 and 136.
     */
    public CaptchaManager.Listener switchListener = new CaptchaManager.Listener() {
        @Override
        public void onFail(String provider, int code) {
            // Reports a cancel but leaves this screen open (finish is false), so the user can pick
            // a channel again.
            broadcastLoginCancel(currentStrategy == null ? LoginType.TYPE_NONE : currentStrategy.getType(), code, false);
        }

        @Override
        public void onSucc(String provider, String ticket, String randstr) {
            // Both values are required; if either is null or empty, the case is handled as a
            // failure with code -1.
            if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(randstr)) {
                // Added to the saved params, so the resent login carries the verification result
                // along with the original fields.
                loginParams.put("captcha_ticket", ticket);
                loginParams.put("captcha_randstr", randstr);
                ((LoginHandler) SDKRuntime.getInstance().getHandler(0)).login(loginParams, null, currentStrategy);
            } else {
                onFail(provider, -1);
            }
        }

    };

    /**
     * Registered only in bind mode, where it receives the results of strategy.startBind.
     */
    public final BindObserver bindCallback = new BindObserver() {
        @Override
        public void onFail(int stateCode, Map<String, String> params, JSONObject result) {
            // The loading indicator is dropped first on every path, including the early returns
            // below.
            dismissLoading();
            // the third-party account already belongs to another player: offer to switch to it
            if (stateCode == 114) {
                if (params == null) {
                    return;
                }
                // Rebuilds the channel from the type and auth_type strings in params, using -1
                // where a key is missing; a non-numeric value makes parseInt throw
                // NumberFormatException.
                final LoginType type = LoginType.parseValue(params.containsKey("type") ? Integer
                        .parseInt(params.get("type")) : -1, params.containsKey("auth_type") ? Integer
                        .parseInt(params.get("auth_type")) : -1);
                Pair<BaseLoginStrategy, Map<String, String>> pair = loginStates.get(type);
                // With no saved strategy or params for that channel nothing happens: there is no
                // broadcast and the screen stays open.
                if (pair == null || pair.first == null || pair.second == null) {
                    return;
                }
                // The login request starts from the SDK's common params and then takes only those
                // of the four keys the strategy reported, skipping any that are absent.
                Map<String, String> map = new HashMap<>();
                SDKRuntime.getInstance().addCommonParams(map);
                if (pair.second.containsKey("player_id")) {
                    map.put("player_id", pair.second.get("player_id"));
                }
                if (pair.second.containsKey("pass")) {
                    map.put("pass", pair.second.get("pass"));
                }
                if (pair.second.containsKey("type")) {
                    map.put("type", pair.second.get("type"));
                }
                if (pair.second.containsKey("auth_type")) {
                    map.put("auth_type", pair.second.get("auth_type"));
                }
                // The dialog decides whether the login runs; cancelling it only closes the dialog.
                showSwitchAccountDialog(map, pair.first);
            } else {
                // Any other bind failure is broadcast (type 4, then 1001) without closing the
                // screen.
                finishWithFailure(false);
            }
        }

        @Override
        public void onSuccess(int statusCode, Map<String, String> params, JSONObject result) {
            dismissLoading();
            // On success the current user is reported as type 4 and as type 1001, and all SDK
            // activities close.
            finishWithUser();
        }
    };

    /**
     * Registered in every mode. In bind mode it handles the login started from the switch dialog;
     * in the other modes it handles the switch and sign-in results.
     */
    public final LoginObserver loginCallback = new LoginObserver() {
        @Override
        public void onFail(int stateCode, Map<String, String> params, JSONObject result) {
            dismissLoading();
            if (stateCode == 135 || stateCode == 136) {
                // verification required before logging in: the stopped login goes again after it
                Map<String, String> stopped = new HashMap<>(params);
                loginParams.clear();
                loginParams.putAll(stopped);
                // The result goes to switchListener, which resends the login with these params.
                CaptchaManager.getInstance().startCaptcha(UILessSwitchOrLinkActivity.this, "qq", "", "", switchListener);
            } else if (stateCode == 137) {
                // Code 137 broadcasts type 24 and closes all SDK activities.
                exitGame();
            } else {
                LoginType loginType = null;
                // A missing key becomes -1 before parseValue picks the LoginType to report.
                final int type = params.containsKey("type") ? Integer.parseInt(params.get("type")) : -1;
                final int authType = params.containsKey("auth_type") ? Integer.parseInt(params.get("auth_type")) : -1;
                loginType = LoginType.parseValue(type, authType);
                // Cancels with finish set to true, so every SDK activity closes.
                broadcastLoginCancel(loginType, stateCode, true);
            }
        }

        @Override
        public void onSuccess(int code, Map<String, String> map, JSONObject jsonObject) {
            dismissLoading();
            // Sign-in mode reports type 3 through finishAfterBind. Bind and switch modes both
            // report a switch (type 6), since in bind mode a login only follows the switch dialog.
            if (actionType == 2) {
                finishAfterBind();
            } else {
                finishAfterSwitch();
            }
        }
    };

    /**
     * Last back click time; in login mode a second back click within 1s exits the game.
     */
    public long lastBackClickTime = 0;

    /**
     * The mode is read before the switch below and before refreshChannelViews, because both branch
     * on actionType; a missing extra keeps 0 (bind).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("params_action_type")) {
            actionType = intent.getIntExtra("params_action_type", 0);
        }
        Configuration configuration = this.getResources().getConfiguration();
        setContentMargins(new Rect(0, 0, 0, 0));
        // Orientation picks the layout. Only the portrait layout is searched for the large image,
        // so largeImageView stays null in landscape, and the mode branches below touch it only
        // when not in landscape.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.lilith_sdk_sp_uiless_switch_or_link);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.lilith_sdk_sp_uiless_switch_or_link_portrait);
            largeImageView = (ImageView) findViewById(R.id.large_iv);
        }
        closeButton = (RelativeLayout) findViewById(R.id.rl_abroad_switch_link_close);
        safeAreaView = (LinearLayout) findViewById(R.id.rl_abroad_switch_link_safe);
        contentView = (TextViewDrawable) findViewById(R.id.tv_abroad_switch_link_content);
        titleView = (TextView) findViewById(R.id.tv_abroad_switch_link_title);
        errorMsgView = (TextView) findViewById(R.id.tv_abroad_switch_link_error_msg);
        super.attachToContainer(safeAreaView, R.color.lilith_sdk_sp_uiless_notch_bg_protrait);
        closeButton.setOnClickListener(this);
        logoView = (ImageView) findViewById(R.id.iv_abroad_switch_link_logo);

        lineChannelView = (SwitchChannelView) findViewById(R.id.sv_line);
        if (lineChannelView != null) {
            lineChannelView.setSwitchOnClickListener(this);
        }
        twitterChannelView = (SwitchChannelView) findViewById(R.id.sv_twitter);
        if (twitterChannelView != null) {
            twitterChannelView.setSwitchOnClickListener(this);
        }
        googleChannelView = (SwitchChannelView) findViewById(R.id.sv_google);
        if (googleChannelView != null) {
            googleChannelView.setSwitchOnClickListener(this);
        }
        facebookChannelView = (SwitchChannelView) findViewById(R.id.sv_facebook);
        if (facebookChannelView != null) {
            facebookChannelView.setSwitchOnClickListener(this);
        }

        // Each mode sets its texts and registers the callbacks that onDestroy later removes. Bind
        // mode also takes loginCallback, for the login that the switch dialog can start.
        switch (actionType) {
            case 0:
                if (!isLandscape()) {
                    largeImageView.setImageDrawable(getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_icon_binding_large));
                }
                contentView.setText(R.string.lilith_sdk_sp_uiless_switch_or_link_link_content);
                titleView.setText(R.string.lilith_sdk_sp_uiless_swith_or_link_link_title);

                registerCallback(bindCallback, 0);
                registerCallback(loginCallback, 0);
                break;
            case 1:
                if (!isLandscape()) {
                    largeImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lilith_sdk_sp_uiless_icon_switch_large));
                }
                contentView.setText(R.string.lilith_sdk_sp_uiless_switch_or_link_switch_content);
                titleView.setText(R.string.lilith_sdk_sp_uiless_swith_or_link_switch_title);
                registerCallback(loginCallback, 0);
                break;
            case 2:
                if (!isLandscape()) {
                    largeImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lilith_sdk_sp_uiless_icon_switch_large));
                }
                contentView.setText("");
                // Sign-in mode hides the close button, leaving back, with its double-press exit,
                // as the way out.
                closeButton.setVisibility(View.GONE);
                titleView.setText(R.string.lilith_sdk_abroad_register_login);
                registerCallback(loginCallback, 0);
                actionType = 2;
            default:
                break;
        }
        // Runs after the texts are set, because in bind mode it may replace the content text.
        refreshChannelViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        switch (actionType) {
            case 0:
                unregisterCallback(bindCallback);
                unregisterCallback(loginCallback);
                break;
            case 1:
            case 2:
                unregisterCallback(loginCallback);
                break;
        }
        // Drops a pending hide posted by showMessage.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reports an auth failure (type 1001, success false) before the normal back handling. In
     * sign-in mode every press sends it, including a first press that only shows the toast.
     */
    public void onBackAction(View v) {
        broadcastAuthFailure();
        handleBack();
    }

    @Override
    public void onClick(View v) {
        // Closing only finishes this activity; no result is broadcast.
        if (v == closeButton) {
            finish();
        }
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Attaches a LoginCallback for the type, records the strategy with empty params under the
     * strategy's own type, then starts re-auth with 0 and null.
     */
    private void startAuthFlow(BaseLoginStrategy loginStrategy, LoginType type) {
        loginStrategy.setListener(new LoginCallback(UILessSwitchOrLinkActivity.this, type));
        if (loginStrategy != null) {
            loginStates.put(loginStrategy.getType(), new Pair<BaseLoginStrategy, Map<String, String>>(loginStrategy, new HashMap<String, String>()));
            loginStrategy.startActionReAuth(0, null);
        }
    }

    /**
     * Bind mode passes this activity as the listener, so onSuccess and onFail here get the
     * strategy result. Switch and sign-in pass null and get a LoginCallback in startAuthFlow. The
     * entry is stored even when creation fails, holding a null strategy.
     */
    private void startLoginForType(LoginType type) {
        BaseLoginStrategy strategy = null;
        if (actionType == 0) {
            strategy = LoginStrategyFactory.getInstance().createStrategy(this, type, this);
            loginStates.put(type, new Pair<BaseLoginStrategy, Map<String, String>>(strategy, new HashMap<String, String>()));
            // With no strategy, bind mode reports failure and closes every SDK activity.
            if (strategy == null) {
                finishWithFailure(true);
            } else {
                strategy.startBind();
            }
        } else if (actionType == 1) {
            strategy = LoginStrategyFactory.getInstance().createStrategy(this, type, null);
            loginStates
                    .put(type, new Pair<BaseLoginStrategy, Map<String, String>>(strategy, new HashMap<String, String>()));
            if (strategy == null) {
                // With no strategy, switch mode reports a cancel with -1 and closes every SDK
                // activity.
                broadcastLoginCancel(type, -1, true);
                return;
            }
            startAuthFlow(strategy, type);
        } else if (actionType == 2) {
            strategy = LoginStrategyFactory.getInstance().createStrategy(this, type, null);
            loginStates
                    .put(type, new Pair<BaseLoginStrategy, Map<String, String>>(strategy, new HashMap<String, String>()));
            if (strategy == null) {
                // With no strategy, sign-in mode reports a type 3 failure but leaves the screen
                // open.
                broadcastLoginFailed(type, -1);
                return;
            }
            startAuthFlow(strategy, type);
        }
    }

    /**
     * Sets the logo, the content icon and each channel's state from feature flags, the enabled
     * login types and the current user.
     */
    private void refreshChannelViews() {
        // Hiding the logo takes precedence over the alternate logo when both features are on.
        if (LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_INFO_SDK_HIDE_LOGO)) {
            logoView.setVisibility(View.INVISIBLE);
        } else if (LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_INFO_SDK_SHOW_ORI_PROTOCOL)) {
            logoView.setImageResource(R.drawable.lilith_sdk_abroad_logo_ori);
        }

        User user = null;
        UserManager userProvider = (UserManager) SDKRuntime.getInstance().getManager(0);
        if (userProvider != null) {
            user = userProvider.getUser();
        }
        // The left icon is kept only in bind mode with a known user, and only for a guest; the
        // first-bind text then replaces the text set in onCreate.
        if (user != null && actionType == 0) {
            if (!user.isGuest()) {
                // only guests keep the icon
                contentView.setDrawableLeft(null);
            }
            if (contentView.getDrawableLeft() != null) {
                contentView.setText(R.string.lilith_sdk_sp_uiless_first_bind_content);
            }
        } else {
            contentView.setDrawableLeft(null);
        }
        // For each channel: hidden if its login type is off. In bind mode it is disabled with the
        // bound account name when the user already has that type, and enabled otherwise. In switch
        // mode it is enabled. In sign-in mode, and in bind mode with no user, it is left as the
        // layout set it.
        if (!super.isLoginTypeEnabled(LoginType.TYPE_FACEBOOK_LOGIN)) {
            // not allow facebook
            facebookChannelView.setVisibility(View.GONE);
        } else {
            if (actionType == 0) {
                if (user != null) {
                    if (user.userInfo.containsLoginType(LoginType.TYPE_FACEBOOK_LOGIN)) {
                        String appName = user.userInfo.getBindFaceBookName();
                        facebookChannelView.setDisable(appName);
                    } else {
                        facebookChannelView.setEnable();
                    }
                }
            } else if (actionType == 1) {
                facebookChannelView.setEnable();
            }
        }

        if (!super.isLoginTypeEnabled(LoginType.TYPE_GOOGLE_LOGIN)) {
            // not allow google
            googleChannelView.setVisibility(View.GONE);
        } else {
            if (actionType == 0) {
                if (user != null) {
                    if (user.userInfo.containsLoginType(LoginType.TYPE_GOOGLE_LOGIN)) {
                        String appName = user.userInfo.getBindGoogleName();
                        googleChannelView.setDisable(appName);
                    } else {
                        googleChannelView.setEnable();
                    }
                }
            } else if (actionType == 1) {
                googleChannelView.setEnable();
            }
        }

        if (lineChannelView != null) {
            if (!super.isLoginTypeEnabled(LoginType.TYPE_LINE_LOGIN)) {
                // not allow line
                lineChannelView.setVisibility(View.GONE);
            } else {
                if (actionType == 0) {
                    if (user != null) {
                        if (user.userInfo.containsLoginType(LoginType.TYPE_LINE_LOGIN)) {
                            // Line and Twitter are disabled without a name taken from the user.
                            lineChannelView.setDisable("");
                        } else {
                            lineChannelView.setEnable();
                        }
                    }
                } else if (actionType == 1) {
                    lineChannelView.setEnable();
                }
            }
        }

        if (twitterChannelView != null) {
            if (!super.isLoginTypeEnabled(LoginType.TYPE_TWITTER_LOGIN)) {
                // not allow twitter
                twitterChannelView.setVisibility(View.GONE);
            } else {
                if (actionType == 0) {
                    if (user == null) {
                        // Returning here ends the method, since Twitter is its last step.
                        return;
                    }
                    if (user.userInfo.containsLoginType(LoginType.TYPE_TWITTER_LOGIN)) {
                        twitterChannelView.setDisable("");
                    } else {
                        twitterChannelView.setEnable();
                    }
                } else if (actionType == 1) {
                    twitterChannelView.setEnable();
                }
            }
        }
    }

    /**
     * Called on login success in sign-in mode. It sends type 3 with uid, token and login type,
     * then closes only this activity. With no user it sends a type 3 failure and the screen stays
     * open.
     */
    private void finishAfterBind() {
        User user = ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
        if (user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
            intent.setPackage(getPackageName());
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);
            this.finish();
        } else {
            broadcastLoginFailed(LoginType.TYPE_NONE, -1);
        }
    }

    /**
     * Ends a switch by sending type 6 with the user's uid, token and login type and passing the
     * same data to MASK_SWITCH_ACCOUNT observers; then every SDK activity closes. With no user it
     * reports a cancel instead, which also closes them.
     */
    private void finishAfterSwitch() {
        User user = ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
        if (user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
            intent.setPackage(getPackageName());
            intent.putExtra("type", 6);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);
            SDKRuntime.getInstance().notifyObservers(SDKObserver.MASK_SWITCH_ACCOUNT, user.getAppUid(), user.getAppToken(), user.getLoginType());
            BaseActivity.finishAllActivities();
        } else {
            broadcastLoginCancel(LoginType.TYPE_NONE, -1, true);
        }
    }

    /**
     * Sends type 4 with success false, then a type 1001 failure; the flag decides whether all SDK
     * activities close.
     */
    private void finishWithFailure(boolean finishActivity) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.putExtra("type", 4);
        intent.putExtra("success", false);
        sendBroadcast(intent);
        broadcastAuthFailure();
        if (finishActivity) {
            BaseActivity.finishAllActivities();
        }
    }

    /**
     * A bind success is sent twice, once as type 4 and once as a 1001 login success, both carrying
     * uid, token and login type. With no user it falls back to the failure path and closes
     * everything.
     */
    private void finishWithUser() {
        User user = ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
        if (user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
            intent.setPackage(getPackageName());
            intent.putExtra("type", 4);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);
            broadcastLoginSuccess(user);
            BaseActivity.finishAllActivities();
        } else {
            finishWithFailure(true);
        }
    }

    /**
     * Sends type 1001 with success false and no user data.
     */
    private void broadcastAuthFailure() {
        Intent loginIntent = new Intent(Constants.BroadcastConstants.getRequiredAction(UILessSwitchOrLinkActivity.this));
        loginIntent.putExtra("type", 1001);
        loginIntent.putExtra("success", false);
        UILessSwitchOrLinkActivity.this.sendBroadcast(loginIntent);
    }

    private void broadcastLoginSuccess(User user) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.setPackage(getPackageName());
        intent.putExtra("type", 1001);
        intent.putExtra("success", true);
        intent.putExtra("uid", user.getAppUid());
        intent.putExtra("token", user.getAppToken());
        intent.putExtra("login_type", user.getLoginType());
        this.sendBroadcast(intent);
    }

    private void broadcastLoginFailed(LoginType loginType, int errorCode) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.putExtra("type", 3);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", errorCode);
        sendBroadcast(intent);
    }

    /**
     * Reports to two listeners: the broadcast (type 6, success false) and the SDK observers under
     * MASK_SWITCH_ACCOUNT, with false, the type and the code.
     */
    private void broadcastLoginCancel(LoginType loginType, int errorCode, boolean finish) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.putExtra("type", 6);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", errorCode);
        sendBroadcast(intent);
        SDKRuntime.getInstance().notifyObservers(SDKObserver.MASK_SWITCH_ACCOUNT, false, loginType, errorCode);
        if (finish) {
            BaseActivity.finishAllActivities();
        }
    }

    /** a third-party sign-in ended without a switch: the game hears it (type 6) */
    static void handleLoginCancel(UILessSwitchOrLinkActivity activity, LoginType loginType, int errorCode, boolean finish) {
        activity.broadcastLoginCancel(loginType, errorCode, finish);
    }

    /**
     * Lets code in the same package show this activity's loading overlay with a given message.
     */
    static void showStatusMessage(UILessSwitchOrLinkActivity activity, String message) {
        activity.showLoading(message);
    }

    /**
     * Lets code in the same package hide the loading overlay.
     */
    static void dismissLoadingOnCancel(UILessSwitchOrLinkActivity activity) {
        activity.dismissLoading();
    }

    /**
     * Broadcasts type 24 and closes all SDK activities.
     */
    private void exitGame() {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.putExtra("type", 24);
        sendBroadcast(intent);
        BaseActivity.finishAllActivities();
    }

    /**
     * Strategy-listener success, reached in bind mode where this activity is the listener. It
     * shows the connecting message and saves the reported params, which the 114 path in
     * bindCallback reads.
     */
    @Override
    public void onSuccess(int statusCode, Map<String, String> params, BaseLoginStrategy strategy) {
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        if (strategy != null) {
            loginStates.put(strategy.getType(), new Pair<BaseLoginStrategy, Map<String, String>>(strategy, params));
        }
    }

    @Override
    public void onFail(int stateCode, Map<String, String> params, BaseLoginStrategy loginStrategy) {
        if (loginStrategy == null) {
            return;
        }
        if (actionType == 0) {
            finishWithFailure(false);
        } else if (actionType == 1) {
            broadcastLoginCancel(loginStrategy.getType(), stateCode, false);
        }
    }

    @Override
    public void onChannelClick(View view, LoginType loginType) {
        switch (loginType) {
            case TYPE_FACEBOOK_LOGIN:
            case TYPE_GOOGLE_LOGIN:
            case TYPE_LINE_LOGIN:
            case TYPE_TWITTER_LOGIN:
                startLoginForType(loginType);
                break;
            default:
                LLog.w(TAG, "LoginType error");
                break;
        }
    }

    @Override
    public void showMessage(String message, final int waittingTime) {
        // animation one
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        errorMsgView.startAnimation(animation);
        errorMsgView.setVisibility(View.VISIBLE);
        errorMsgView.setText(message);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception while animating is printed and not rethrown.
                try {
                    // animation two
                    TranslateAnimation newAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                            0f,
                            Animation.RELATIVE_TO_SELF,
                            0f,
                            Animation.RELATIVE_TO_SELF,
                            0f,
                            Animation.RELATIVE_TO_SELF,
                            -1f);
                    newAnimation.setDuration(300);
                    newAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            errorMsgView.setVisibility(View.GONE);
                        }

                    });
                    errorMsgView.startAnimation(newAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, waittingTime);
    }

    @Override
    public boolean isNotchSupported() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void handleBack() {
        // Sign-in mode needs two presses within 1000 ms to exit. Example: presses at t=5000 and
        // t=5600 differ by 600, so the second press broadcasts type 2, closes all activities and
        // exits after 300 ms; a press 1200 ms after the last one only shows the toast again. The
        // first press always toasts because lastBackClickTime starts at 0.
        if (actionType == 2) {
            if (System.currentTimeMillis() - lastBackClickTime > 1000) {
                lastBackClickTime = System.currentTimeMillis();
                Toast.makeText(this, getString(R.string.lilith_sdk_sp_uiless_switch_or_link_click_exit_game), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(UILessSwitchOrLinkActivity.this));
                intent.putExtra("type", 2);
                UILessSwitchOrLinkActivity.this.sendBroadcast(intent);
                BaseActivity.finishAllActivities();
                SDKRuntime.getInstance().exitDelayed(300);
            }
        } else {
            super.handleBack();
        }

    }

    private void showSwitchAccountDialog(Map<String, String> params, final BaseLoginStrategy currentStrategy) {
        // Null input closes all SDK activities without asking.
        if (params == null || currentStrategy == null) {
            BaseActivity.finishAllActivities();
            return;
        }
        // Provider name for the message; any type other than the four falls back to Facebook.
        String thirdName = "Facebook";
        switch (currentStrategy.getType()) {
            case TYPE_FACEBOOK_LOGIN:
                thirdName = "Facebook";
                break;
            case TYPE_GOOGLE_LOGIN:
                thirdName = "Google";
                break;
            case TYPE_LINE_LOGIN:
                thirdName = "Line";
                break;
            case TYPE_TWITTER_LOGIN:
                thirdName = "Twitter";
                break;
            default:
                break;
        }
        String title = String.format(getResources().getString(R.string.lilith_sdk_sp_uiless_switch_or_link_third_switch_msg), thirdName);
        AlertDialog dialog = DialogFactory.createDialogBuilder(UILessSwitchOrLinkActivity.this).setCancelable(
                false).setMessage(title)
                .setNegativeButton(R.string.lilith_sdk_abroad_common_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the dialog; the screen stays open and nothing
                                // is broadcast.
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }).setPositiveButton(R.string.lilith_sdk_abroad_common_confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // Saves the params and the strategy before logging in, so a
                                // verification stop (135/136) can resend the same request through
                                // switchListener.
                                showLoading(getString(R.string.lilith_sdk_abroad_connecting));
                                loginParams.clear();
                                loginParams.putAll(params);
                                // The parameter shadows the field, so the field needs the
                                // qualified name.
                                UILessSwitchOrLinkActivity.this.currentStrategy = currentStrategy;
                                ((LoginHandler) SDKRuntime.getInstance().getHandler(0)).login(params, null, currentStrategy);
                            }
                        }).create();
        dialog.setCanceledOnTouchOutside(true);
        DialogFactory.setupDialog(dialog, null);
        try {
            // The dialog is not shown while the activity is finishing; errors from show are
            // logged, not thrown.
            if (!UILessSwitchOrLinkActivity.this.isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            LLog.w(TAG, "showSwitchAccountDialog:", e);
        }
    }
}

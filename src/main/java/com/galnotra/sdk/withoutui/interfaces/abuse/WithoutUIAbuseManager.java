/*
 * Runs a periodic heartbeat for logged-in domestic users and turns each server reply into a
 * HeartBeatType result on the callback. onCreate registers three observers with SDKRuntime. A
 * login or identify success, ignored when the Vietnam feature is on or the SDK is foreign, cancels
 * any running task and, if UserManager holds a user, schedules sendHeartbeatReq at once and then
 * every minute. Each request goes out through the HeartbeatHandler, and the heartbeat observer
 * either maps the reply's online_limit or counts a failure. onDestroy cancels the task and removes
 * the observers.
 */
package com.galnotra.sdk.withoutui.interfaces.abuse;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.FeatureType;
import com.galnotra.sdk.HeartbeatObserver;
import com.galnotra.sdk.HeartbeatHandler;
import com.galnotra.sdk.IdentifyObserver;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.withoutui.interfaces.callback.HeartBeatCallback;
import com.galnotra.sdk.withoutui.interfaces.constants.HeartBeatType;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;
import com.galnotra.sdk.LoginStrategyFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * For domestic (non-Vietnam, non-foreign) users, control the logic of sending the heartbeat v2
 * interface after login or identify success.
 * <P>it will send the heartbeat v2 every 1 minute.
 */

public class WithoutUIAbuseManager extends BaseAccountImpl<HeartBeatCallback> {

    public static final String TAG = "WithoutUIAbuseManager";

    /**
     * User read at the last state change; failure handling checks this one, not the fresh user
     * that each request reads.
     */
    public User currentUser;

    /**
     * Running heartbeat task, or null when none; resumeTask only schedules when it is null, so
     * these paths keep at most one task scheduled.
     */
    public TimerTask mTimerTask;

    /**
     * Consecutive failed heartbeats; reset to 0 on any successful reply and whenever a new task
     * starts.
     */
    public int currentFailTime = 0;

    /**
     * Single Timer shared by every task this manager schedules; tasks are cancelled, the timer
     * itself is not.
     */
    public final Timer mTimer = new Timer();

    public WithoutUIAbuseManager(HeartBeatCallback callback) {
        this.setCallback(callback);
    }

    /**
     * Stops the timer from running the current task and clears the field so resumeTask can
     * schedule a new one; exceptions are only printed.
     */
    private void cancelTask(){
        try {
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Refreshes currentUser and starts the heartbeat only when someone is logged in; with no user
     * nothing is scheduled.
     */
    private void onAbusePreventionStateChanged() {
        currentUser = ((UserManager) SDKRuntime.getInstance().
                    getManager(0)).getUser();

        // 有登录用户时，启动并维持心跳检查
        if (currentUser != null) {
            resumeTask();
        }
    }

    /**
     * For an unidentified user the tenth and each later consecutive failure reports
     * TYPE_GUEST_TIMEOUT, e.g. failures 10, 11 and 12 each fire it until a success resets the
     * count; a null or identified user never times out here.
     */
    private void onHeartbeatFailed(User user) {
        LLog.d(TAG, "send heartbeat v2 failed");
        currentFailTime++;
        // 未实名用户心跳失败达到10次后，判定为游客超时
        if (user != null && !user.userInfo.isIdentified() && currentFailTime >= 10) {
            LLog.d(TAG, "send heartbeat v2 failed over MAX");
            getCallback().onResult(HeartBeatType.TYPE_GUEST_TIMEOUT);
        }
    }

    // 开始或恢复心跳任务
    private void resumeTask(){
        if (mTimerTask == null){
            // Zeroing here keeps failures from an earlier task from counting toward the new task's
            // limit.
            currentFailTime = 0;
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sendHeartbeatReq();
                }
            };
            // Delay 0 sends the first heartbeat immediately, then every 60,000 ms at a fixed rate,
            // so delayed runs are caught up rather than shifted.
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 60 * 1000);
        }

    }

    /**
     * Adds the SDK's identifier info plus the user's uid, token and lang ("VIETNAM" when that
     * feature is on, else "CN"); with no user nothing is sent and no failure is counted.
     */
    private void sendHeartbeatReq() {
        Map<String, String> data = new HashMap<>();
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(data);

        // get latest user info
        User user = ((UserManager) SDKRuntime.getInstance().
                getManager(0)).getUser();
        if (user != null) {
            data.put("app_uid", String.valueOf(user.getAppUid()));
            data.put("app_token", user.getAppToken());
            data.put("lang", LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_IS_VIETNAM) ? "VIETNAM" : "CN");

            ((HeartbeatHandler) SDKRuntime.getInstance().
                        getHandler(9)).sendHeartbeat(data);
        }
    }

    /**
     * The old task is cancelled first so a new login never leaves two tasks running side by side.
     */
    public final LoginObserver mLoginObserver = new LoginObserver() {
        @Override
        public void onSuccess(int action, Map<String, String> params, JSONObject data) {

            if (LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_IS_VIETNAM) || LilithSDK.getInstance().isForeign()) {
                return;
            }

            // stop the running heartbeat task before starting a new one.
            cancelTask();

            // login success, start check state
            User user = ((UserManager)SDKRuntime.getInstance().
                    getManager(0)).getUser();
            // onAbusePreventionStateChanged reads the user again itself; this check only skips it
            // when login left no user.
            if (user != null) {
                onAbusePreventionStateChanged();
            }
        }
    };

    /**
     * Restarting after identify gives a fresh fail count and an updated currentUser, whose
     * identified state decides whether failures can time out.
     */
    public final IdentifyObserver mIdentifyObserver = new IdentifyObserver() {
        @Override
        public void onSuccess(int action, int errorCode, Map<String, String> params) {
            if (LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_IS_VIETNAM) || LilithSDK.getInstance().isForeign()) {
                return;
            }

            // identify success, start check state
            cancelTask();
            onAbusePreventionStateChanged();
        }
    };

    /**
     * A missing online_limit or an unknown value sends no callback; only a failed request reaches
     * the failure counter.
     */
    public final HeartbeatObserver mHeartBeatObserver = new HeartbeatObserver() {
        @Override
        public void onRequestCallback(boolean success, int code,
                                      Map<String, String> params, JSONObject data) {
            LLog.d(TAG, "heartbeat response = " + data);
            if (success) {
                currentFailTime = 0;
                if (data.has("online_limit")) {
                    final String limit_type = data.optString("online_limit", "normal");
                    switch (limit_type) {
                        case "normal":
                            getCallback().onResult(HeartBeatType.TYPE_NORMAL);
                            break;
                        case "guest_timeout":
                            getCallback().onResult(HeartBeatType.TYPE_GUEST_TIMEOUT);
                            break;
                        case "children_timeout":
                            getCallback().onResult(HeartBeatType.TYPE_CHILDREN_TIMEOUT);
                            break;
                        case "children_forbidden":
                            getCallback().onResult(HeartBeatType.TYPE_CHILDREN_FORBIDDEN);
                            break;
                    }
                }
            } else {
                // 当请求过程出现错误时
                onHeartbeatFailed(currentUser);
            }
        }
    };

    /**
     * Registration has to happen before login or identify succeeds for those events to start the
     * heartbeat.
     */
    public void onCreate() {
        LLog.d(TAG, "Start WithoutUI AbuseManager");
        SDKRuntime.getInstance().addObserver(mLoginObserver);
        SDKRuntime.getInstance().addObserver(mIdentifyObserver);
        SDKRuntime.getInstance().addObserver(mHeartBeatObserver);
    }

    /**
     * Cancelling first stops further scheduled requests before the observers are removed.
     */
    public void onDestroy() {
        cancelTask();
        SDKRuntime.getInstance().deleteObserver(mLoginObserver);
        SDKRuntime.getInstance().deleteObserver(mIdentifyObserver);
        SDKRuntime.getInstance().deleteObserver(mHeartBeatObserver);
    }

}

/*
 * A singleton that asks a server for logging credentials and hands them to AliLogerCPCenter. The
 * public loggerCPInit moves the work onto the short-task executor. The private overload stores the
 * Context, sends the user token as a bearer header and parses the response's "data" into
 * SLSCallbackInfo. On a first init it sets up the logger and starts a periodic refresh through
 * TokenRefreshHelper. Each refresh calls loggerCPRefreshToken, which runs the same request but
 * only updates the token. reportUnSecurityToken posts an event without a token header.
 */
package com.galnotra.sdk.logalihelper.helper;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.logalihelper.base.LoggerHttpHelperBase;
import com.galnotra.sdk.logalihelper.base.SLSCallbackInfo;
import com.galnotra.sdk.logalihelper.logInterface.HttpCallbackListener;
import com.galnotra.sdk.logalihelper.logInterface.InitCallbackListener;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerCPCenter;
import com.galnotra.sdk.logalihelper.utils.ContextHolder;
import com.galnotra.sdk.logalihelper.utils.LoggerExtendParmsEncode;

import java.util.HashMap;

import org.json.JSONObject;

public class LoggerHttpHelper extends LoggerHttpHelperBase {

    /**
     * Created lazily by getInstance, with a second null check inside the class lock so that
     * concurrent first calls create one instance.
     */
    private static LoggerHttpHelper loggerHttpHelperInstance;

    public static LoggerHttpHelper getInstance() {
        if (loggerHttpHelperInstance == null) {
            synchronized (LoggerHttpHelper.class) {
                if (loggerHttpHelperInstance == null) {
                    loggerHttpHelperInstance = new LoggerHttpHelper();
                }
            }
        }
        return loggerHttpHelperInstance;
    }


    /*
    CP 初始化
     */
    public void loggerCPInit(final Context context, final String host, final String userToken, final InitCallbackListener initCallback) {

        // onCreate is called before the executor is fetched. The private overload then runs off
        // the caller's thread with isRefreshToken false, so success takes the full setup path.
        ThreadPoolExecutorHelper.getInstance().onCreate();
        ThreadPoolExecutorHelper.getInstance().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loggerCPInit(context, host, userToken,true,false,initCallback);
            }
        });
    }

    /*
    CP 刷新Token重新初始化
     */
    public void loggerCPRefreshToken(final Context context, final String host, final String userToken) {

        // The refresh path passes isRefreshToken true and a null callback, so its outcome is
        // reported only through the debug log.
        ThreadPoolExecutorHelper.getInstance().onCreate();
        ThreadPoolExecutorHelper.getInstance().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loggerCPInit(context, host, userToken,false,true,null);
            }
        });
    }

    /**
     * Runs on the caller's thread; only the Volley request itself is asynchronous. The game id and
     * version are stored in ParametersHelper before the event data is encoded. The body sent is
     * {"type": eventName, "data": encoded data}.
     */
    public void reportUnSecurityToken(final Context context, String CPUrl,
                                      String gameID,
                                      Integer gameVersion,
                                      String eventValue,
                                      String eventName,
                                      final InitCallbackListener initCallback) {

        ParametersHelper.getIntstance().setmGameID(gameID);
        // String.valueOf on a null gameVersion gives "null" and does not throw.
        ParametersHelper.getIntstance().setVersion(String.valueOf(gameVersion));
        String data = LoggerExtendParmsEncode.getDataInfo(context,gameID,gameVersion,eventValue);

        if (LogConfigSettingHelper.getInstance().isDebug()) {
            System.out.println("=== eventName === " + eventName);
        }

        HashMap<Object, Object> maps = new HashMap<>();
        maps.put("type", eventName);
        maps.put("data", data);

        JsonObjectRequest(context, CPUrl, maps, new HttpCallbackListener() {

            @Override
            public void initFail() {
                if (initCallback != null) {
                    initCallback.initFail();
                }
            }

            @Override
            public void initSuccess(JSONObject jsonObject) {

                try {
                    HashMap<String,String> info = new HashMap<String, String>();
                    // optString returns "" when "error" is absent. So a response of {} or
                    // {"error":""} counts as success, while {"error":"x"} counts as failure.
                    String code = jsonObject.optString("error");
                    if (TextUtils.isEmpty(code)) {
                        if (initCallback != null) {
                            initCallback.initSuccess();
                        }
                        if (LogConfigSettingHelper.getInstance().isDebug()) {
                            System.out.println("=== reportUnSecurityToken success ===" );
                        }
                    } else {
                        if (initCallback != null) {
                            initCallback.initFail();
                        }
                        if (LogConfigSettingHelper.getInstance().isDebug()) {
                            System.out.println("=== reportUnSecurityToken fail ===" );
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * isRefreshToken selects between updating the token only and doing the full logger setup with
     * a scheduled refresh.
     */
    private void loggerCPInit(final Context context, final String host, final String userToken, final boolean isInit, final boolean isRefreshToken,final InitCallbackListener initCallback) {

        // Stored so the scheduled refresh task can get a Context later without holding one itself.
        ContextHolder.getInstance().set(context);

        JsonObjectHeaderRequest(context, host, userToken, new HttpCallbackListener() {
            @Override
            public void initFail() {
                if(initCallback != null){
                    initCallback.initFail();
                }
                if (LogConfigSettingHelper.getInstance().isDebug()) {
                    System.out.println("=== init fail === ");
                }

            }

            @Override
            public void initSuccess(JSONObject jsonObject) {
                try {
                    // "data" is read with optString and parsed again as a JSON object. If it is
                    // not a JSON object, a JSONException is raised and the catch below reports a
                    // failure.
                    if(jsonObject.has("data"))
                    {
                        SLSCallbackInfo info = new SLSCallbackInfo(new JSONObject(jsonObject.optString("data")));
                        if (isRefreshToken) {
                            AliLogerCPCenter.getInstance().refreshConfigToken(info);
                        } else {
                            AliLogerCPCenter.getInstance().loggerSecurityTokenInit(context, info);
                            // Every successful first init schedules another repeating refresh task
                            // on the shared scheduler.
                            TokenRefreshHelper.refreshToken(info, host, userToken);
                        }
                        if (initCallback != null) {
                            initCallback.initSuccess();
                        }
                    }else {
                        if(initCallback != null){
                            initCallback.initFail();
                        }
                        if (LogConfigSettingHelper.getInstance().isDebug()) {
                            System.out.println("=== init fail === ");
                        }
                    }

                } catch (Exception e) {
                    // Also catches exceptions thrown by the callback's initSuccess, in which case
                    // initFail is called after initSuccess.
                    e.printStackTrace();
                    if (initCallback != null) {
                        initCallback.initFail();
                    }
                }
            }
        });
    }
}

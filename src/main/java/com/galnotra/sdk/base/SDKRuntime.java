/*
 * Holds one process-wide instance, and init must run before anything else. init keeps the
 * application context and drops every observer. It then builds the HTTP client, store 0, and the
 * services and handlers under fixed numbers, and finally registers the network receiver and the
 * reporters. The getters hand these out by number and answer null for an unknown one. Handlers
 * report through notifyObservers, which walks a snapshot of the observers ordered by priority.
 */
package com.galnotra.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.galnotra.sdk.AccountActivator;
import com.galnotra.sdk.AccountCheckHandler;
import com.galnotra.sdk.AccountDeleter;
import com.galnotra.sdk.AuthCodeSubmitter;
import com.galnotra.sdk.BaseReportHandler;
import com.galnotra.sdk.DbHelper;
import com.galnotra.sdk.DomesticIdentifyRequest;
import com.galnotra.sdk.EmailBindHandler;
import com.galnotra.sdk.HeartbeatHandler;
import com.galnotra.sdk.HttpClient;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.NetworkCallback;
import com.galnotra.sdk.ParamsEncoder;
import com.galnotra.sdk.RealNameSubmitter;
import com.galnotra.sdk.ResetPassHandler;
import com.galnotra.sdk.PasswordLoginService;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.ServiceInvoker;
import com.galnotra.sdk.SmsCodeSender;
import com.galnotra.sdk.UnbindService;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.VerifyCodeService;
import com.galnotra.sdk.abroad.manager.ServerErrorCodeManager;
import com.galnotra.sdk.base.strategy.login.FacebookService;
import com.galnotra.sdk.base.strategy.login.GoogleSignInService;
import com.galnotra.sdk.base.strategy.pay.GoogleBillingService;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.receiver.NetworkInfoReceiver;
import com.galnotra.sdk.base.report.CommonReporter;
import com.galnotra.sdk.base.report.adwords.AdwordsReporter;
import com.galnotra.sdk.base.report.ali.AliExpediteReporter;
import com.galnotra.sdk.base.report.ali.AliReporter;
import com.galnotra.sdk.base.report.mat.MATReporter;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's runtime: it creates the managers, handlers and stores, hands them out by number, and
 * passes the handlers' reports on to the registered observers.
 */
public class SDKRuntime {
    /**
     * Built when the class loads; every caller shares it through getInstance.
     */
    private static final SDKRuntime INSTANCE = new SDKRuntime();

    private Context context;
    private HttpClient httpClient;
    private final Map<Integer, Object> managers = new HashMap<>();
    private final Map<Integer, Object> handlers = new HashMap<>();
    private final Map<Integer, Object> dbHelpers = new HashMap<>();
    private final Map<Integer, ServiceInvoker> services = new HashMap<>();
    private final List<BaseReportHandler> reporters = new ArrayList<>();
    private final ThreadManager threadManager = new ThreadManager();
    /**
     * Kept in descending priority. priorities holds each observer's priority and doubles as the
     * membership test, and both change only under this object's lock.
     */
    private final List<SDKObserver> observers = new ArrayList<>();
    private final Map<SDKObserver, Integer> priorities = new HashMap<>();
    private final ConfigParmsInfo configParmsInfo = new ConfigParmsInfo();
    private NetworkInfoReceiver networkInfoReceiver;

    public static SDKRuntime getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Context previous = this.context;
        this.context = context.getApplicationContext();
        // Observers registered before init are dropped, on a repeat init as well.
        synchronized (this) {
            observers.clear();
            priorities.clear();
        }
        httpClient = new HttpClient();
        dbHelpers.put(0, new DbHelper(this.context));
        UserManager userManager = new UserManager();
        managers.put(0, userManager);
        // The same UserManager object is both manager 0 and service 0, so its cached user is
        // shared by both routes.
        services.put(0, userManager);
        services.put(1, new GoogleBillingService());
        services.put(4, new FacebookService());
        services.put(5, new AuthCodeSubmitter());
        services.put(6, new GoogleSignInService());
        services.put(7, new ServerErrorCodeManager());
        // onCreate runs for each service only after all of them are in the map; a HashMap gives no
        // defined order among them.
        for (ServiceInvoker service : services.values()) {
            service.onCreate();
        }
        // Handler numbers have gaps such as 3, 4 and 6, and getHandler answers null for those.
        handlers.put(0, new LoginHandler());
        handlers.put(1, new EmailBindHandler());
        handlers.put(2, new SmsCodeSender());
        handlers.put(5, new ResetPassHandler());
        handlers.put(7, new DomesticIdentifyRequest());
        handlers.put(9, new HeartbeatHandler());
        handlers.put(11, new AccountDeleter());
        handlers.put(12, new AccountActivator());
        handlers.put(14, new RealNameSubmitter());
        handlers.put(15, new AccountCheckHandler());
        handlers.put(16, new VerifyCodeService());
        handlers.put(17, new PasswordLoginService());
        handlers.put(18, new UnbindService());
        registerNetworkInfoReceiver(previous);
        createReporters();
    }

    /** while the SDK runs, each change of the network goes to the observers as {101, before, now} */
    private void registerNetworkInfoReceiver(Context previous) {
        // On the first init no receiver exists yet, so nothing is unregistered; a repeat init on
        // the same application context removes the old receiver before replacing it.
        if (networkInfoReceiver != null && previous == context) {
            context.unregisterReceiver(networkInfoReceiver);
        }
        networkInfoReceiver = new NetworkInfoReceiver(new NetworkCallback() {
            @Override
            public void onNetworkChanged(Object[] event) {
                // event[0] is the mask, and the varargs wrap event[1] and event[2] into a fresh
                // two-element array, so observers get {before, now}.
                notifyObservers((Integer) event[0], event[1], event[2]);
            }
        });
        networkInfoReceiver.refreshNetworkInfo();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The overload with flags exists from API 33; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from the system or this app.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(networkInfoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(networkInfoReceiver, filter);
        }
    }

    /** the reporters: AdWords with its conversion id, MAT with its keys, the others always */
    private void createReporters() {
        // Cleared first, so a repeat init does not leave two of each reporter.
        reporters.clear();
        reporters.add(new CommonReporter());
        reporters.add(new AliReporter());
        reporters.add(new AliExpediteReporter());
        if (!TextUtils.isEmpty(AppUtils.getConfigValue(context, "lilith_sdk_adwords_conversion_id", ""))) {
            reporters.add(new AdwordsReporter());
        }
        // MAT is added only when both its advertiser id and its conversion key read as non-empty.
        if (!TextUtils.isEmpty(AppUtils.getConfigValue(context, "lilith_sdk_mat_advertiser_id", ""))
                && !TextUtils.isEmpty(AppUtils.getConfigValue(context, "lilith_sdk_mat_conversion_key", ""))) {
            reporters.add(new MATReporter());
        }
        // onCreate runs once the list is complete, in the order added: common, Ali, Ali expedite,
        // then AdWords and MAT when present.
        for (BaseReportHandler reporter : reporters) {
            reporter.onCreate();
        }
    }

    public List<BaseReportHandler> getReporters() {
        // Returns the live list, not a copy, and init replaces its contents.
        return reporters;
    }

    public Context getApplicationContext() {
        return context;
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /** the meta-data of the game's application element; empty when it has none */
    public Bundle getMetaData() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Falls back to an empty Bundle both when the application has no meta-data and when
            // the lookup fails, so the result is never null.
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LLog.w("SDKRuntime", "getMetaData:", e);
        }
        return new Bundle();
    }

    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }

    /** closes the SDK's screens and ends the game's process after the delay, as when the player quits */
    public void exitDelayed(long delayMillis) {
        // Posting to the main looper means the screens are finished on the main thread whatever
        // thread calls this; killProcess follows in the same run.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseActivity.finishAllActivities();
                Process.killProcess(Process.myPid());
            }
        }, delayMillis);
    }

    public ThreadManager getThreadManager() {
        return threadManager;
    }

    public ServiceInvoker getService(int id) {
        return services.get(id);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public Object getManager(int id) {
        return managers.get(id);
    }

    public Object getHandler(int id) {
        return handlers.get(id);
    }

    public Object getDBHelper(int id) {
        return dbHelpers.get(id);
    }

    public ConfigParmsInfo getConfigParmsInfo() {
        return configParmsInfo;
    }

    /** the user kept from the last login, who logs in again with its token */
    public User getAutoLoginUser() {
        // Goes through the UserManager's cache, which loads the stored user on first use.
        return ((UserManager) getManager(0)).getUser();
    }

    /** adds what identifies this device */
    public void wrapIdentifierInfoToParams(Map<String, String> params) {
        // Overwrites any android_id or device_info already in the map.
        params.put("android_id", DeviceInfo.getAndroidId(context));
        params.put("device_info", ParamsEncoder.getDeviceInfo(context));
    }

    /** adds the game's app id and what identifies this device */
    public void addCommonParams(Map<String, String> params) {
        // app_id is read from the lilith_sdk_app_id setting on each call.
        params.put("app_id", configParmsInfo.getAppId());
        wrapIdentifierInfoToParams(params);
    }

    public void addObserver(SDKObserver observer) {
        addObserver(observer, 0);
    }

    /** observers of a higher priority hear a report first */
    public synchronized void addObserver(SDKObserver observer, int priority) {
        // A repeat add is ignored and keeps the first priority; to change a priority, delete the
        // observer and then add it again.
        if (priorities.containsKey(observer)) {
            return;
        }
        int index = 0;
        // Inserts after every observer of equal or higher priority, so equal priorities keep
        // registration order. With priorities [5, 0, 0], adding 3 goes to index 1 and adding 0
        // goes to index 3.
        while (index < observers.size() && priorities.get(observers.get(index)) >= priority) {
            index++;
        }
        observers.add(index, observer);
        priorities.put(observer, priority);
    }

    public synchronized void deleteObserver(SDKObserver observer) {
        observers.remove(observer);
        priorities.remove(observer);
    }

    public void notifyObservers(int mask, Object... args) {
        List<SDKObserver> current;
        synchronized (this) {
            // The copy is taken under the lock and the updates run outside it, on the caller's
            // thread. An observer may therefore add or delete observers during a report, which
            // affects only the next report.
            current = new ArrayList<>(observers);
        }
        for (SDKObserver observer : current) {
            // Every observer receives the same args array.
            observer.update(mask, args);
        }
    }
}

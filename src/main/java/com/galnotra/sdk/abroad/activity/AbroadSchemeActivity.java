/*
 * Transparent entry activity for deep links whose host equals the runtime package name and whose
 * action query parameter is resume. It brings an existing task of that package to the front, or
 * starts the package's launch activity, then closes itself. Every other intent just finishes the
 * activity, so it never stays on screen.
 */
package com.galnotra.sdk.abroad.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.BaseActivity;

import java.util.List;

public class AbroadSchemeActivity extends BaseActivity {

    public Uri uri;
    public static final String QUERY_ACTION_KEY = "action";
    public static final String ACTION_RESUME = "resume";

    /**
     * Uses the package's launcher intent, passing whatever PackageManager returns for that package
     * straight to startActivity.
     */
    private void launchApp() {
        String packageName = SDKRuntime.getInstance().getPackageName();
        PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        startActivity(intent);
    }

    private void resumeTask() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all recent tasks, skipping those that are unavailable.
        final List<ActivityManager.RecentTaskInfo> taskInfos = activityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

        boolean hasResume = false;

        if(taskInfos != null && !taskInfos.isEmpty()) {
            for(ActivityManager.RecentTaskInfo taskInfo : taskInfos) {
                try {

                        // The first matching task that is not this activity's own task is moved
                        // forward; the current task is skipped because it holds this scheme
                        // activity. An exception while reading an entry, such as from a missing
                        // component, skips that entry.
                        if(SDKRuntime.getInstance().getPackageName().equals(taskInfo.baseIntent.getComponent().getPackageName())) {
                        if(taskInfo.id == getTaskId())
                            continue;

                        activityManager.moveTaskToFront(taskInfo.id, ActivityManager.MOVE_TASK_NO_USER_ACTION);
                        hasResume = true;
                        break;
                    }
                } catch (Exception e) {
                    // Skip tasks whose info cannot be read.
                }
            }
        }
        // Falls back to a fresh launch when no other task of the package was found.
        if(!hasResume) {
            launchApp();
        }

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTransparentWindow(true);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent == null) {
            finish();
            return;
        }

        uri = intent.getData();

        if(uri != null) {
            String host = uri.getHost();

            // TextUtils guards against a null host before equals is called, and a link for another
            // package is ignored. Example: a link with the package as host and ?action=resume runs
            // resumeTask, while ?action=open only finishes.
            if(!TextUtils.isEmpty(host) && host.equals(SDKRuntime.getInstance().getPackageName())) {
                if(ACTION_RESUME.equals(intent.getData().getQueryParameter(QUERY_ACTION_KEY))) {
                    resumeTask();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }

    }
}

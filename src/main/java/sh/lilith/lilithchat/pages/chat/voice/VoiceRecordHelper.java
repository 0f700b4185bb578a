/*
 * Drives hold-to-record voice messages. Starting a recording is refused for a blacklisted chat
 * target, for missing storage or while a send is pending; otherwise it mutes the music stream,
 * requests the record-audio permission, prepares a VoiceRecorder2 and shows a 60-second timer on
 * the VoiceRecordPanel. Recorder prepare, stop and cancel calls all go through one ActionQueue
 * thread, so they run in the order enqueued and off the main thread, while panel updates are
 * posted back to the main thread. startTime marks that recording has really begun. After a stop,
 * the recorder's encode callback yields a duration that reaches the VoiceRecordListener in whole
 * seconds.
 */
package sh.lilith.lilithchat.pages.chat.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.activities.PermissionCallback;
import sh.lilith.lilithchat.activities.PermissionCallback.PermissionHelper;
import sh.lilith.lilithchat.core.blacklist.BlacklistManager;
import sh.lilith.lilithchat.core.toast.ToastUtils;
import sh.lilith.lilithchat.common.thread.ActionQueue;
import sh.lilith.lilithchat.common.thread.ThreadUtils;
import sh.lilith.lilithchat.common.log.Logger;
import sh.lilith.lilithchat.lib.util.PermissionUtils;
import sh.lilith.lilithchat.lib.util.StorageUtils;
import sh.lilith.lilithchat.lib.voice.VoiceRecorder2;
import sh.lilith.lilithchat.pages.chat.voice.ui.VoiceRecordActions;
import sh.lilith.lilithchat.pages.chat.voice.ui.VoiceRecordPanel;
import sh.lilith.lilithchat.sdk.SdkStrings;

public class VoiceRecordHelper implements VoiceRecordActions, VoiceRecorder2.RecordListener, PermissionCallback {
    private Context context;
    private VoiceRecordPanel panel;
    /**
     * True from markSending until onRecordFinished runs; while it is set, onRecordStart refuses to
     * start with a toast.
     */
    private boolean sending;
    private RecordCountDownTimer countDownTimer;
    private String recordPath;
    private VoiceRecorder2 recorder;
    private VoiceRecordListener recordListener;
    private ActionQueue actionQueue;
    /**
     * Zero means recording has not begun or was reset by cancelTimer; onRecordFinish relies on
     * this.
     */
    private long startTime = 0;
    private long duration = 0;
    /**
     * The Date built in updateTimerText holds a span counted from the epoch, so UTC keeps any zone
     * offset out of the minutes and seconds.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
    private int chatType;
    private long targetId;
    /**
     * Set from outside; for chat type 2 it blocks starting and finishing a record, as the
     * BlacklistManager check does.
     */
    public boolean blacklisted;

    private AudioManager audioManager;
    private Vibrator vibrator;
    private PermissionHelper permissionHelper;

    public VoiceRecordHelper(Context context, VoiceRecordPanel panel, int type, long target) {
        this.context = context;
        this.panel = panel;
        this.sending = false;
        this.timeFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // it formats a length of time
        this.recorder = new VoiceRecorder2(this);

        int color = context.getResources()
                .getColor(R.color.lilithchat_sdk_voice_record_panel_span_text);

        this.chatType = type;
        this.targetId = target;

        audioManager = ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE));
        vibrator = ((Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE));

        permissionHelper = new PermissionHelper(this);
        // Unregistered again in release.
        permissionHelper.register();
    }

    /**
     * Used when the press ends before recording began. The recorder stop is queued, and only after
     * it runs are the panel reset and the too-short toast shown on the main thread.
     */
    private void discardShortRecord() {
        unmuteStream();

        getActionQueue().enqueue(new Runnable() {
            @Override
            public void run() {
                recorder.stop(true);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        resetPanel();
                        ToastUtils.show(SdkStrings.get("record_tips_too_short"));
                    }
                });

            }
        });
    }

    private void resetPanel() {
        cancelTimer();
        panel.reset();
    }

    private void muteStream() {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    private void beginRecording() {
        panel.setTip(context.getString(R.string.lilithchat_sdk_voice_recording));

        cancelTimer();
        // Enforces a 60 s limit with 1 s ticks; when it runs out, onFinish stops and sends the
        // record.
        countDownTimer = new RecordCountDownTimer(60000, 1000);
        countDownTimer.start();
        startTime = System.currentTimeMillis();

        // 59999 rounds to 60000, so the display starts at 00:00.
        updateTimerText(59999);
    }

    private void stopRecorder() {
        unmuteStream();
        getActionQueue().enqueue(new Runnable() {
            @Override
            public void run() {
                // stop(false) is the send path; the recorder then reports through
                // onEncodeComplete.
                recorder.stop(false);
            }
        });
    }

    @Override
    public Activity getOwnerActivity() {
        // Null when context is not an Activity; the permission dialog receives this value.
        return context instanceof Activity ? ((Activity) context) : null;
    }

    /**
     * Runs on the recorder's callback thread. A length of 100 or less gives -1, which
     * onRecordFinished reports as a failure. Otherwise the duration is read from the file at
     * recordPath, so recordPath must still be set here.
     */
    @Override
    public void onEncodeComplete(long length) {
        Logger.log("voice encode complete ... >>> " + length);
        int duration = -1;
        if (length > 100) {
            duration = getVoiceDuration();
        }
        onEncodeDone(duration);
    }

    int volumeCounter = 0;

    /**
     * Forwards one update in eleven: calls one to ten raise the counter from 0 to 10 and return,
     * and the eleventh finds 10, resets it and posts the volume.
     */
    @Override
    public void onRecordVolumeChange(final int volume) {
        // throttle volume updates to the panel
        if (volumeCounter < 10) {
            volumeCounter++;
            return;
        }
        volumeCounter = 0;

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (panel != null) {
                    panel.setVolume(volume);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, boolean permissionDenied, boolean shouldShowRationale) {
        // Request code 3001 comes from onRecordStart. A grant of the first result starts
        // prepareAsync; a denial shows a dialog whose button opens settings with code 3002.
        if (requestCode == 3001) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                prepareAsync();
            } else if (grantResults != null && ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_DENIED))) {
                PermissionUtils.showPermissionDialog(getOwnerActivity(), permissionDenied, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionHelper.openSettings(3002);
                    }
                });
            }
        }
    }

    /**
     * Supplies rationale text only for code 3001 and null for any other code.
     */
    @Override
    public String onShowRationalDialog(int requestCode, String[] permissions) {
        String message = null;
        if (requestCode == 3001) {
            message = SdkStrings.get("extension_menu_voice_msg_permission_explain");
        }
        return message;
    }

    private class RecordCountDownTimer extends CountDownTimer {

        public RecordCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // On timeout, the elapsed time is stored, the display becomes 01:00 because 0 ms gives
            // a 60000 ms span, and the record is sent.
            duration = System.currentTimeMillis() - startTime;
            updateTimerText(0);
            finishRecording();
        }

        @Override
        public void onTick(long l) {
            updateTimerText(l);
        }
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Zeroing startTime means a finish event that arrives before beginRecording runs again
        // takes the discard path.
        startTime = 0;
    }

    /**
     * Cancels on the queue thread with stop(true); resetting the panel is left to the caller.
     */
    private void cancelRecording() {
        unmuteStream();

        getActionQueue().enqueue(new Runnable() {
            @Override
            public void run() {
                recorder.stop(true);
            }
        });
    }

    private void finishRecording() {
        // After 200 ms on the main thread, the panel is reset and the record goes through the same
        // markSending path as a normal release.
        ThreadUtils.runOnMainThreadDelayed(200, new Runnable() {
            @Override
            public void run() {
                resetPanel();
                markSending();
            }
        });
    }

    private void markSending() {
        // Only the stop is queued; the flag is set at once on the calling thread, so a new
        // onRecordStart is refused right away.
        stopRecorder();
        sending = true;
    }

    public interface VoiceRecordListener {
        void onRecordFinish(String file, int length);
    }

    /**
     * Double-checked creation of the single queue thread, locked on the class; the same queue
     * serves prepare, stop and cancel, so they never overlap.
     */
    private ActionQueue getActionQueue() {
        if (actionQueue == null) {
            synchronized (VoiceRecordHelper.class) {
                if (actionQueue == null) {
                    actionQueue = new ActionQueue("VoiceRecordActionQueue");
                    actionQueue.start();
                }
            }
        }

        return actionQueue;
    }

    @Override
    public void onRecordCancel(View v) {
        Logger.log("cancel voice record ... ");
        resetPanel();
        cancelRecording();
    }

    // handle the prepare result on the main thread
    private void onRecorderReady(final Pair<Boolean, String> result) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // On failure, the same cleanup as a user cancel runs, then the reason text is
                // shown.
                if (result.first) {
                    beginRecording();
                } else {
                    onRecordCancel(null);
                    Toast.makeText(context, result.second, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    protected String createRecordPath() {
        // The file is named by the current time in milliseconds under the cache/audlocal storage
        // directory.
        File dir = StorageUtils.getDirectory(context, "cache/audlocal");
        return dir.getAbsolutePath() + File.separator + System.currentTimeMillis();
    }

    private int getVoiceDuration() {
        VoicePlayHelper helper = VoicePlayHelper.getInstance();

        return helper.getDuration(recordPath);
    }

    /**
     * Runs on the queue thread. It checks the permission, then the path, then recorder.prepare;
     * the first failure returns false with a message that onRecorderReady shows.
     */
    private Pair<Boolean, String> prepareRecorder() {
        Pair<Boolean, String> result;
        int permit = context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
        if (permit != PackageManager.PERMISSION_GRANTED) {
            result = new Pair<>(false, "No recording permission");
            return result;
        }

        recordPath = createRecordPath();
        if (recordPath == null) {
            result = new Pair<>(false, "Failed to create recording cache");
            return result;
        }
        boolean initOk = recorder.prepare(true, recordPath);
        if (!initOk) {
            result = new Pair<>(false, "Recording failed, please check the device");
            return result;
        }
        Logger.log("init voice recorder ok ... ");
        return new Pair<>(true, null);
    }

    /**
     * Turns remaining time into elapsed time: millis is rounded to the nearest second and
     * subtracted from 60000. Example: 45300 rounds to 45000, leaving 15000, shown as 00:15.
     */
    private void updateTimerText(long millis) {
        long mill = Math.round(millis / 1000d) * 1000;
        long diff = Math.abs(60000 - mill);
        panel.setTimerText(timeFormat.format(new Date(diff)));
    }

    @Override
    public void onRecordStart(View v) {

        // For chat type 2, a target listed in BlacklistManager or the blacklisted flag blocks
        // recording with a toast.
        if (chatType == 2) {
            if (BlacklistManager.getInstance().isBlacklisted(targetId)) {
                ToastUtils.show(context.getString(R.string.lilithchat_sdk_blacklist_cant_send_msg));
                return;
            }
            if (blacklisted) {
                ToastUtils.show(context.getString(R.string.lilithchat_sdk_blacklist_cant_send_msg2));
                return;
            }
        }


        if (!StorageUtils.isSdCardAvailable()) {
            ToastUtils.show(context.getString(R.string.lilithchat_sdk_record_tips_sd_card));
            return;
        }
        if (sending) {
            ToastUtils.show(context.getString(R.string.lilithchat_sdk_record_tips_sending));
            return;
        }

        Logger.log("starting voice record ... ");
        // Voice playback is stopped and the music stream muted before recording; the stop, cancel
        // and discard paths unmute it.
        VoicePlayControl.getInstance().stopAll();
        muteStream();

        vibrator.vibrate(40);

        panel.show();
        // Recording itself starts only from the permission result, through prepareAsync and then
        // beginRecording.
        permissionHelper.requestPermissions(3001, new String[]{Manifest.permission.RECORD_AUDIO});

    }

    @Override
    public void onRecordFinish(View v) {
        if (chatType == 2) {
            if (BlacklistManager.getInstance().isBlacklisted(targetId)) {
                return;
            }
            if (blacklisted) {
                return;
            }
        }

        // startTime is still zero when the press ends before beginRecording ran, for example while
        // the permission request or prepare is pending.
        if (startTime == 0) {
            // too fast to finish
            Logger.log("interrupt voice record ... ");
            discardShortRecord();
            return;
        }

        Logger.log("end voice record ... ");

        // Example: a press released 700 ms in with the panel shown is cancelled as too short; at
        // 1000 ms or more the record is sent.
        duration = System.currentTimeMillis() - startTime;
        if (duration < 1000 && panel.isShowing()) {
            cancelRecording();
            ToastUtils.show(context.getString(R.string.lilithchat_sdk_record_tips_too_short));
        } else {
            markSending();
        }
        // Runs after markSending and zeroes startTime through cancelTimer, so a repeated finish
        // event takes the discard path.
        resetPanel();
    }

    private void onEncodeDone(final int length) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onRecordFinished(length);
            }
        });
    }

    private void prepareAsync() {
        getActionQueue().enqueue(new Runnable() {
            @Override
            public void run() {
                Pair<Boolean, String> result = prepareRecorder();
                onRecorderReady(result);
            }
        });
    }

    private void onRecordFinished(int duration) {
        if (duration == -1) {
            ToastUtils.show(SdkStrings.get("record_tips_fail"));
        } else {
            notifyRecordFinish(duration);
        }

        // recordPath is cleared only after notifyRecordFinish has passed it on, and clearing
        // sending allows the next record.
        recordPath = null;
        sending = false;
        this.duration = 0;
    }

    private void notifyRecordFinish(int duration) {
        if (recordListener == null) {
            return;
        }

        // Milliseconds are rounded to seconds and capped at 60: 1499 gives 1, 1500 gives 2, and
        // 60600 gives 61, which is reduced to 60.
        int length = (int) Math.round(duration / 1000d);
        if (length * 1000 > 60000) {
            length = 60;
        }
        recordListener.onRecordFinish(recordPath, length);
    }

    private void unmuteStream() {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    public void release() {
        // Stops the queue thread only if it was ever created, then unregisters the permission
        // helper registered in the constructor.
        if (actionQueue != null) {
            actionQueue.quit();
        }

        permissionHelper.unregister();
    }

    public void setRecordListener(VoiceRecordListener l) {
        this.recordListener = l;
    }
}

package sh.lilith.lilithchat.pages.chat.voice.ui;

import android.view.View;

/** What a hold-to-talk button (ContinuousButton) tells its recorder. */
public interface VoiceRecordActions {
    /** held for 200 ms: start recording */
    void onRecordStart(View v);

    /** released: keep the recording */
    void onRecordFinish(View v);

    /** dragged away or the touch was cancelled: drop the recording */
    void onRecordCancel(View v);
}

/*
 * Coordinates playback of voice messages in a chat list. A single shared instance registers itself
 * with VoicePlayHelper as a listener, tracks the one PlayButton currently in use, and holds the
 * bound ListView and ChatListAdapter. A tap goes through playOrDownload, which either starts a
 * download or plays the local file through playVoice and playLocal. When the helper reports
 * completion, playNext searches the adapter's items on a background thread for the next received
 * voice message and hands it to playFileOf on the main thread, which downloads the file first if
 * needed. Auto-advance does nothing until bind is called, and detach turns it off again.
 */
package sh.lilith.lilithchat.pages.chat.voice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.widget.ListView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;

import sh.lilith.lilithchat.core.toast.ToastUtils;
import sh.lilith.lilithchat.common.thread.ThreadUtils;
import sh.lilith.lilithchat.common.log.Logger;
import sh.lilith.lilithchat.im.ChatListAdapter;
import sh.lilith.lilithchat.im.item.ChatItem;
import sh.lilith.lilithchat.im.storage.MessageTimestamp;
import sh.lilith.lilithchat.lib.ui.PlayButton;
import sh.lilith.lilithchat.pojo.ChatMessage;

public class VoicePlayControl implements VoicePlayHelper.VoicePlayListener {

    /**
     * Called by notifyStartPlay, which always passes 0 as the argument; listeners are registered
     * per row through setPlayControlListener.
     */
    public static abstract interface PlayControlListener {
        void onStartPlay(int index);
    }

    /**
     * Created on the first getInstance call, so the constructor registers with VoicePlayHelper
     * once for this instance.
     */
    private static VoicePlayControl instance;

    /**
     * Soft reference to the button in use, which the garbage collector may clear, so every reader
     * checks get() for null.
     */
    private SoftReference<PlayButton> playButton;
    private ListView listView;
    private ChatListAdapter adapter;
    /**
     * Keyed by list position, matching the positions playItemMatching looks up; soft references
     * let a discarded row listener be collected.
     */
    private SparseArray<SoftReference<PlayControlListener>> playListeners;

    private VoicePlayControl() {
        playListeners = new SparseArray<>();
        VoicePlayHelper.getInstance().addListener(this);
    }

    public static VoicePlayControl getInstance() {
        if (instance == null) {
            instance = new VoicePlayControl();
        }
        return instance;
    }

    /**
     * Nulling both fields makes playNext, playFileOf and playItemMatching return early, so
     * auto-advance stops until bind runs again.
     */
    public void detach() {
        this.adapter = null;
        this.listView = null;
    }

    @Override
    public void onStart(int i) {

    }

    /**
     * Focus loss and errors only reset the button; unlike onComplete, they do not advance to
     * another message.
     */
    @Override
    public void onFocusStop(final ChatMessage chatMessage, String s) {
        stopPlayingButton();
    }

    @Override
    public void onError(String s) {
        stopPlayingButton();
    }

    /**
     * Resets the finished button, then searches for the following voice message on a background
     * thread; a null message ends the chain.
     */
    @Override
    public void onComplete(final ChatMessage chatMessage, String file) {
        if (chatMessage != null) {
            Logger.log("voice play complete, index: " + chatMessage.getTimestamp().getValue() + " -- file:" + file);
        }

        stopPlayingButton();

        // play next voice
        if (chatMessage == null) {
            return;
        }

        VoicePlayControl.this.playInBackground(chatMessage);
    }

    public void setPlayButton(PlayButton b) {
        // Drops the old soft reference before replacing it; the previous button itself is not
        // stopped here.
        if (playButton != null) {
            playButton.clear();
        }
        playButton = new SoftReference<>(b);
    }

    public void bind(ListView lv, ChatListAdapter adt) {
        this.listView = lv;
        this.adapter = adt;
    }

    // stop and reset play button
    public void stopPlayingButton() {
        PlayButton b = null;
        if (playButton != null)
            b = playButton.get();
        // The reference is dropped only if the button was still playing; a button that already
        // stopped stays referenced, so switchButton still treats it as the previous one.
        if (b != null && b.isPlaying()) {
            b.stop();
            playButton = null;
        }
    }

    public void setPlayControlListener(int index, PlayControlListener l) {
        // A listener registered for an index replaces the one stored there, and clearing the old
        // reference cuts off anyone still holding it.
        SoftReference<PlayControlListener> r = playListeners.get(index);
        if (r != null && r.get() != null) {
            r.clear();
        }
        playListeners.put(index, new SoftReference<>(l));
    }

    private void playInBackground(final ChatMessage m) {

        // playNext walks the whole item list off the main thread and posts the actual playback
        // back to the main thread.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                VoicePlayControl.this.playNext(m);
            }
        });
    }

    public void stopAll() {
        VoicePlayHelper.getInstance().stop(); // stop play
        stopPlayingButton();
    }

    private void playDownloaded(final ChatMessage chatMessage, final String destPath, boolean inFloatWindow) {

        // Playback starts first, then the message is marked played, then the visible row with the
        // same timestamp is told it started.
        VoicePlayControl.this.playLocal(chatMessage, destPath, inFloatWindow);
        VoiceTagStore.markPlayed(chatMessage);
        VoicePlayControl.this.playItemMatching(chatMessage.getTimestamp());
    }


    /**
     * 点击语音 播放或者下载并播放
     */
    public void playOrDownload(PlayButton p, boolean isOverlay, int position, VoiceDownloader.ProgressListener l) {

        VoiceTag tag = VoiceTagStore.tagOf(p, position);
        tag.floatWindow = isOverlay;
        Context context = p.getContext();

        // A repeated tap ends here with a toast while the tag is flagged as downloading, or while
        // its task is neither cancelled nor FINISHED.
        if (tag.downloading) {
            ToastUtils.show("语音正在上传中...");
            return;
        }

        String path = tag.localPath;
        String url = tag.url;

        AsyncTask t = tag.task;

        if (t != null && !t.isCancelled() && tag.task.getStatus() != AsyncTask.Status.FINISHED) {
            ToastUtils.show("正在下载中...");
            return;
        }

        // If a download was started, the method returns without playing; only a file already
        // present reaches playVoice.
        if (downloadIfMissing(tag, url, path, l)) return;

        playVoice(p, tag);
    }

    public boolean downloadIfNeeded(PlayButton p, int position, VoiceDownloader.ProgressListener l) {

        VoiceTag tag = VoiceTagStore.tagOf(p, position);
        return downloadIfMissing(tag, tag.url, tag.localPath, l);
    }

    /**
     * Returns true only when it starts a download. For message type 768, the message's own url is
     * used as a local file path, so an existing file there counts as present; for other types,
     * only localPath is checked. A null localPath always gives false. Example: a type 768 message
     * whose url file and localPath file are both missing cancels any live task on the tag and
     * starts a new download to localPath.
     */
    public boolean downloadIfMissing(VoiceTag tag, String url, String localPath, VoiceDownloader.ProgressListener l) {
        // voice file not found in local storage, download it
        if (localPath != null && (tag.message.getMessageType() != 768 || !new File(tag.message.url).exists()) && !new File(localPath).exists()) {

            // cancel a previous download before starting a new one
            if (tag.task != null && !tag.task.isCancelled()) {
                tag.task.cancel(true);
            }

            tag.task = VoiceDownloader.download(url, localPath, l);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Makes p the current button, stopping the previous one, then toggles playback. If the helper
     * is already playing the same path, the tap stops it; otherwise playback starts. The path is
     * message.url for type 768 and tag.localPath for other types, the same choice
     * downloadIfMissing makes.
     */
    public void playVoice(PlayButton p, VoiceTag tag) {
        switchButton(p, true);
        String path = (tag.message.getMessageType() == 768 ?
                tag.message.url : tag.localPath);

        boolean isPlaying = VoicePlayHelper.getInstance().isPlaying(path);
        // already playing this file, stop it
        if (isPlaying) {
            VoicePlayHelper.getInstance().stop();
            p.stop();
        } else {
            playLocal(tag.message, path, tag.floatWindow);
            p.play();
        }
    }

    private void playLocal(ChatMessage m, String path, boolean inFloatWindow) {
        VoicePlayHelper helper = VoicePlayHelper.getInstance();
        // Overlay playback needs prepareFloatWindowPlay to run before play.
        if (inFloatWindow) {
            helper.prepareFloatWindowPlay();
        }
        helper.play(m, path);
    }

    public void switchButton(PlayButton b, boolean interruptOnSwitch) {
        PlayButton previousButton = null;
        if (playButton != null)
            previousButton = playButton.get();

        // Only a different button is stopped; tapping the same button keeps its reference and
        // state, so playVoice can toggle it.
        if (previousButton != null && !b.equals(previousButton)) {
            cancelButtonDownload(previousButton, interruptOnSwitch);
            playButton = null;
        }
        // Also covers the first call and a reference that stopPlayingButton or the garbage
        // collector emptied.
        if (playButton == null) {
            playButton = new SoftReference<>(b);
        }
    }

    private void cancelButtonDownload(PlayButton b, boolean interrupt) {
        // cancel current play
        if (b.isPlaying()) {
            b.stop();
        }
        VoiceTag tag = (VoiceTag) b.getTag();
        if (tag == null) {
            return;
        }

        // interrupt current download
        if (interrupt) {
            VoiceDownloader.DownloadTask t = tag.task;
            // Only a live download is interrupted; when interrupt is false, the previous row's
            // download keeps running even though its button stops.
            if (t == null || t.isCancelled() || t.getStatus() == AsyncTask.Status.FINISHED) {
                return;
            }
            t.cancelDownload();
        }
    }

    public void playNext(ChatMessage m) {
        final ChatListAdapter adapter = this.adapter; // detach() may clear it on the main thread meanwhile
        if (listView == null || adapter == null) {
            return;
        }

        List<ChatItem> items = adapter.getItems();
        if (items == null || items.size() == 0) {
            return;
        }

        for (int i = 0, size = items.size(); i < size; i++) {
            ChatItem item = items.get(i);
            final ChatMessage other = item.getMessage();
            if (other == null) {
                continue;
            }

            // skip messages that do not come after the finished one
            int compareResult = other.compareWith(m);
            // compareWith returning 0 or -1 marks a message as not after m; only later messages
            // are considered.
            if (compareResult == 0 || compareResult == -1) {
                continue;
            }

            // find next voice message
            if (item.getType() == ChatItem.ChatItemType.RECEIVED_VOICE_MESSAGE) {
                // The first later received-voice item with message type 1024 is played and the
                // scan stops there; items of other kinds in between are passed over, and if none
                // matches, nothing plays.
                int type = other.getMessageType();
                if (type != 1024) {
                    continue;
                }

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        VoicePlayControl.this.playFileOf(other, false);
                    }
                });
                break;
            }
        }
    }

    private void playFileOf(final ChatMessage chatMessage, boolean inFloatWindow) {
        if (listView == null || adapter == null) {
            return;
        }

        Context context = listView.getContext();
        String voiceUrl = chatMessage.url;
        // The path is derived from the url, and the download below writes to this same path, so a
        // finished file is found on the next pass.
        String file = VoiceDownloader.resolveLocalPath(context, voiceUrl);

        Logger.log("find next voice on index: " + chatMessage.getTimestamp().getValue() + " -- file:" + file);

        // file exists
        if (new File(file).exists()) {
            playDownloaded(chatMessage, file, inFloatWindow);
        }
        // file not exists, try download
        else {
            Logger.log("voice file not exit, try download...");

            // The listener plays the file once it has downloaded; on error it calls
            // playInBackground with the same message, so the search resumes after it and skips the
            // failed one.
            VoiceDownloader.download(voiceUrl, file, new VoiceDownloadListener(chatMessage, file, inFloatWindow));
        }
    }

    /**
     * Only rows from the first to the last visible position are checked, so a message scrolled out
     * of view gets no start notification; the matching adapter position becomes the listener key.
     */
    private void playItemMatching(MessageTimestamp index) {
        if (listView == null || adapter == null) {
            return;
        }

        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();
        for (int i = firstVisible; i <= lastVisible; i++) {
            ChatItem item = (ChatItem) adapter.getItem(i);
            if (item == null) {
                continue;
            }
            ChatMessage m = item.getMessage();
            if (m != null && m.getTimestamp().compareTo(index) == 0) {
                //switch play and stop button
                notifyStartPlay(i, 0);
                return;
            }
        }
    }

    /**
     * The key is the list position passed by playItemMatching, not a message id; position is
     * forwarded to onStartPlay.
     */
    private void notifyStartPlay(int messageId, int position) {
        SoftReference<PlayControlListener> r = playListeners.get(messageId);
        if (r != null && r.get() != null) {
            r.get().onStartPlay(position);
        }
    }

    /**
     * Used by playFileOf for auto-advance downloads; progress updates are ignored.
     */
    public class VoiceDownloadListener implements VoiceDownloader.ProgressListener {
        final ChatMessage mChatMsg;
        final String mDestPath;
        final boolean mInFloatWindow;

        VoiceDownloadListener(ChatMessage chatMessage, String destPath, boolean inFloatWindow) {
            this.mChatMsg = chatMessage;
            this.mDestPath = destPath;
            this.mInFloatWindow = inFloatWindow;
        }

        @Override
        public void onProgressUpdate(int progress) {

        }

        @Override
        public void onComplete() {

            VoicePlayControl.this.playDownloaded(mChatMsg, mDestPath, mInFloatWindow);
        }

        @Override
        public void onError() {

            VoicePlayControl.this.playInBackground(mChatMsg);
        }
    }
}

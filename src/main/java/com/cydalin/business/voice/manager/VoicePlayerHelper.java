/*
 * Keeps at most one MediaPlayer, held in player, with the clip it plays in current. play releases
 * any earlier player, picks a source and prepares the new player asynchronously. The prepared,
 * completion and error callbacks act only while their player is still the held one. release clears
 * player and current and stops progress polling, so calls from a replaced player are ignored. The
 * cached file is used only after init has set the manager and VoiceManager.voiceDir is set;
 * otherwise the url is used.
 */
package com.cydalin.business.voice.manager;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.listener.VoicePlayerListener;
import com.cydalin.common.log.Logs;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one voice clip at a time for VoiceManager and reports its status and progress (see
 * VoicePlayerListener) on the main thread. A clip plays from its cached file in the voice
 * directory when there is one, else from its url.
 */
public class VoicePlayerHelper {
    /**
     * Delay in ms between progress reports while a clip plays.
     */
    private static final int PROGRESS_INTERVAL = 200;

    private final List<VoicePlayerListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VoiceManager manager;
    private MediaPlayer player;
    private VoiceData current;

    /**
     * Runs on the main handler from onPrepared until release removes it. Percent is position * 100
     * / duration in long arithmetic; for example, 1500 ms of 6000 ms gives 25. While the duration
     * is still 0 or less, no progress is reported but polling goes on.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            MediaPlayer mp = player;
            if (mp == null || current == null) {
                return;
            }
            try {
                int duration = mp.getDuration();
                if (duration > 0) {
                    notifyProgress(current, (int) (mp.getCurrentPosition() * 100L / duration));
                }
            } catch (IllegalStateException e) {
                // A player that refuses to report its position ends the polling: the task is not
                // posted again.
                return;
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public void init(Context context, VoiceManager manager) {
        this.manager = manager;
    }

    public void play(final VoiceData voice) {
        // Releasing first stops the previous clip's polling and makes its pending callbacks fail
        // the player identity check.
        release();
        current = voice;
        String source = voice.getUrl();
        if (manager != null && VoiceManager.voiceDir != null) {
            File cached = new File(manager.getFilePath(voice));
            if (cached.exists()) {
                source = cached.getAbsolutePath();
            }
        }
        // With no url and no cached file, the error (-1) is reported at once and no player is
        // created.
        if (TextUtils.isEmpty(source)) {
            current = null;
            notifyStatus(voice, -1);
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                // A callback from a player that was released or replaced since does nothing.
                if (p != player) {
                    return;
                }
                p.start();
                notifyStatus(voice, 1);
                handler.post(progressTask);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p != player) {
                    return;
                }
                // Progress 100 is sent before the status 2 so a listener's bar ends full before
                // the clip is marked ended.
                notifyProgress(voice, 100);
                release();
                notifyStatus(voice, 2);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (p == player) {
                    release();
                    notifyStatus(voice, -1);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mp.setDataSource(source);
            // Preparing (0) is reported only after the source is accepted; a rejected source goes
            // to the catch and reports -1 instead.
            notifyStatus(voice, 0);
            mp.prepareAsync();
        } catch (Exception e) {
            Logs.error("VoicePlayerHelper", "play " + source + ": " + e);
            release();
            notifyStatus(voice, -1);
        }
    }

    /**
     * Ends the clip that is playing; its listeners see it as paused (2).
     */
    public void pause() {
        VoiceData voice = current;
        if (voice == null) {
            return;
        }
        release();
        notifyStatus(voice, 2);
    }

    /**
     * Stops playback; every listener resets (3).
     */
    public void stop() {
        VoiceData voice = current;
        release();
        // Status 3 is sent even when nothing was playing, with a null clip in that case.
        notifyStatus(voice, 3);
    }

    public void addListener(VoicePlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(VoicePlayerListener listener) {
        listeners.remove(listener);
    }

    /**
     * The length of an audio file in whole seconds (rounded), 0 when it can't be read.
     */
    public int getAudioDuration(String file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is in ms and is rounded to the nearest second; for example,
            // "2600" becomes 3.
            return ms == null ? 0 : Math.round(Long.parseLong(ms) / 1000f);
        } catch (Exception e) {
            Logs.error("VoicePlayerHelper", "duration of " + file + ": " + e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * player and current are cleared before the old player is released, so none of its callbacks
     * passes the identity check afterwards.
     */
    private void release() {
        handler.removeCallbacks(progressTask);
        MediaPlayer mp = player;
        player = null;
        current = null;
        if (mp != null) {
            try {
                mp.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void notifyStatus(final VoiceData voice, final int status) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (VoicePlayerListener l : listeners) {
                    l.onStatusChanged(voice, status);
                }
            }
        });
    }

    private void notifyProgress(final VoiceData voice, final int progress) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (VoicePlayerListener l : listeners) {
                    l.onProgressChanged(voice, progress);
                }
            }
        });
    }

    private void runOnMain(Runnable task) {
        // On the main thread listeners are called at once, so they hear a status before the
        // caller's next step. Other threads post the call to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}

/*
 * Playback control contract; VideoPresenter implements it to start, pause, stop and report
 * playing.
 */
package com.cydalin.ui.albumplayer.view;

import android.view.View;

public interface PlaybackView extends IpcAwareView {

    void setDuration(long mTotal);

    void setPlayerView(View playbackPlayerView);

    void stop();

    void start();

    void pause();

    boolean isPlaying();
}

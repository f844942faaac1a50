/*
 * Declares the two-way interface between a day-long record playback screen and its presenter. The
 * view renders record lists, covers, countdowns and status, and wraps the video player. The
 * presenter loads a day's records, chooses which record plays and drives its timing.
 * AllDayPlaybackPresenter implements the presenter side and calls back into the view.
 */
package com.cydalin.ui.allday;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.cydalin.base.MvpContract;
import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.common.ResultCallback;

import java.util.List;

public class AllDayContract {
    public interface AllDayPlaybackView extends MvpContract.HasContext<AllDayPresenter> {
        void updateStatus(int status, String title);

        void showRecords(int code, List<CloudVisitorRecord> records);

        /**
         * The presenter passes elapsed seconds first (total minus remaining) and the total second.
         */
        void showCountdown(int seconds, int duration, String title);

        void showCover(Bitmap bitmap, String title);

        void setPlayerListeners(MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnPreparedListener preparedListener, MediaPlayer.OnErrorListener errorListener);

        void resetView();

        /**
         * The presenter plays the chosen record only when the callback delivers true.
         */
        void confirmMobileNetwork(ResultCallback<Boolean> callback);

        void setVideoPath(String videoPath);

        void seekTo(int i);

        void showPlaybackEnd();

        void startPlayback();

        int getVideoDuration();

        void pauseVideo();

        void showPlaying();

        void showStopped();

        void showPaused();

        void updateControls();
    }

    public interface AllDayPresenter extends MvpContract.ViewHoldingPresenter<AllDayPlaybackView> {
        void loadDay(String day,boolean recovery);

        void selectRecord(String title);

        void selectRecordWithSeek(String title, int seekPercent);

        int getSeekPercent();

        void playNext();

        void pausePlayback();

        void togglePlayback();

        boolean isPlaying();

        int getDuration();
    }
}

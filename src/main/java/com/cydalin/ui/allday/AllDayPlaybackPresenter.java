/*
 * Plays one day's visitor records for one device in ctime order, advancing from each record to the
 * next. It fetches the day's records in pages and keeps them per day. A media_type 1 record shows
 * its cover for a fixed two seconds. A media_type 2 record shows its cover, downloads its video
 * through AllDayModel and plays the local file once the download listener reports it. One
 * ProgressTicker on the model's handler counts seconds for the current record, and its end
 * advances playback. Async callbacks recheck attachment and the current record, so late results
 * are dropped.
 */
package com.cydalin.ui.allday;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.business.visitor.bean.GetCloudVisitorRecordReq;
import com.cydalin.business.visitor.cloud.DateFormatter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.DateUtils;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.ui.Presenter;
import com.cydalin.ui.allday.listener.DataListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AllDayPlaybackPresenter extends Presenter<AllDayContract.AllDayPlaybackView> implements AllDayContract.AllDayPresenter {
    /**
     * Records keyed by day string. Each list is ascending by ctime with media_type 0 removed, and
     * pruneCache keeps only the five days around currentDay.
     */
    private HashMap<String, List<CloudVisitorRecord>> recordsByDay;
    private AllDayModel cacheModel;
    private CloudVisitorRecord currentRecord;
    private String currentDay;
    private ProgressTicker progressTicker;
    /**
     * True while the ticker may be queued on the handler; stopTicker removes callbacks only when
     * this is set.
     */
    private boolean tickerPosted;
    private String deviceId;
    /**
     * Last status sent to the view. PreparedListener reads it so that a resumed video (status 5)
     * is not reported as newly started.
     */
    private int playStatus;
    /**
     * Length of the current record in seconds: fixed at 2 for media_type 1, and taken from the
     * player for videos.
     */
    private int duration;
    private boolean playing;
    /**
     * Start offset as a percentage of the record length; 0 plays from the start.
     */
    private int seekPercent;
    /**
     * Set when the network confirmation is first asked, whatever the answer, so it is asked at
     * most once per presenter.
     */
    private boolean networkPromptShown;
    private DataListener cacheListener;
    /**
     * Bumped by each loadDay. A fetch callback whose captured value differs belongs to an earlier
     * load and is ignored.
     */
    private int fetchGeneration;

    public AllDayPlaybackPresenter(AllDayContract.AllDayPlaybackView view, AllDayModel model, String id) {
        super(view);
        recordsByDay = new HashMap<>();
        progressTicker = new ProgressTicker();
        playing = false;
        seekPercent = 0;
        networkPromptShown = false;
        cacheListener = new DataListener() {
            @Override
            public void onMessage(String title, String extra) {
                if (!isAttached()) return;
                // Called with the record id and the downloaded file path. The video starts only if
                // that record is still current and playing, so downloads that finish for preloaded
                // or abandoned records are not played.
                if (currentRecord != null && currentRecord.id.equals(title)) {
                    if (playing) {
                        startPlayback(title, extra);
                    }
                }
            }

            @Override
            public void onProgress(String title, int code) {
                if (!isAttached()) return;
                // Download or signing failures for the current record become status -2 for code
                // 1009 and -4 for anything else, including the -1 from a failed signature.
                if( currentRecord != null &&  currentRecord.id.equals(title)){
                    if (1009 == code) {
                        notifyStatus(-2, title);
                    } else {
                        notifyStatus(-4, title);
                    }
                }
            }
        };
        cacheModel = model;
        this.deviceId = id;
        cacheModel.setListener(cacheListener);
    }

    @Override
    public void releaseView() {
        // Drops queued video downloads before detaching. A download that is already running still
        // reports, and the listener ignores it once the view is detached.
        cacheModel.clearCache();
        super.releaseView();
    }

    @Override
    public void loadDay(String day, boolean recovery) {
        if (!isAttached()) {
            return;
        }
        getAttachedView().resetView();
        getAttachedView().showStopped();
        resetState();
        currentDay = day;
        fetchGeneration++;
        // Cached records are reused only when recovery is requested and the day is present.
        // Otherwise the day is dropped and refetched from scratch, because fetchRecords adds to
        // whatever list is already there.
        if (!recordsByDay.containsKey(day)|| !recovery) {
            recordsByDay.remove(day);
            Date date = DateUtils.parseDate(currentDay);
            fetchRecords(DateFormatter.formatDayBound(date,false),DateFormatter.formatDayBound(date,true));
        }else{
            getAttachedView().showRecords(200, recordsByDay.get(day));
        }
        pruneCache();
    }

    private void resetState() {
        stopTicker();
        playing = false;
        currentRecord =  null;
    }

    /**
     * Requests up to 100 records between the bounds and places each page in front of the day's
     * list. When a page is full, the next request keeps the start but ends at that page's earliest
     * ctime, so the list stays ascending. Example: a full page whose earliest ctime is T leads to
     * a request for start..T, and a page of 40 ends the paging and shows the list.
     */
    private void fetchRecords(String startTime,String endTime) {
        if (!isAttached()) return;
        GetCloudVisitorRecordReq req = new GetCloudVisitorRecordReq();
        req.device_id = this.deviceId;
        req.start_time = startTime;
        req.end_time = endTime;
        req.limit = 100;
        final int generation = fetchGeneration;
        cacheModel.queryRecords(req, new ResultCallback<List<CloudVisitorRecord>>() {
            public void onResultCallback(int code, List<CloudVisitorRecord> result) {
                if (!isAttached()) return;
                if (generation != fetchGeneration) return;
                if (ResponseCodes.isSuccessCode(code)) {
                    if (result != null) {
                        Collections.sort(result, new Comparator<CloudVisitorRecord>() {
                            public int compare(CloudVisitorRecord t0, CloudVisitorRecord t1) {
                                return t0.ctime.compareTo(t1.ctime);
                            }
                        });
                        List<CloudVisitorRecord> list = new ArrayList<>();
                        for (CloudVisitorRecord record : result) {
                            // Records with media_type 0 are left out of the list, but the full
                            // result count still decides whether another page is fetched.
                            if (0 != record.media_type) {
                                list.add(record);
                            }
                        }
                        List<CloudVisitorRecord> cacheList = recordsByDay.get(currentDay);
                        if(cacheList == null){
                            cacheList = new ArrayList<>();
                            recordsByDay.put(currentDay,cacheList);
                        }
                        cacheList.addAll(0,list);
                    }
                    if(result != null && result.size() >= 100){
                        String ctime = result.get(0).ctime;
                        fetchRecords(startTime,ctime);
                    }else{
                        getAttachedView().showRecords(200, recordsByDay.get(currentDay));
                    }
                } else {
                    // On failure the partial list is discarded, so a later recovery load refetches
                    // instead of showing an incomplete day.
                    recordsByDay.remove(currentDay);
                    getAttachedView().showRecords(code, null);
                }
            }
        });
    }

    /**
     * Keeps records for five days, from two days after currentDay to two days before it, and drops
     * every other key. Example: for the 10th the kept keys are the 12th, 11th, 10th, 9th and 8th,
     * as formatted by DateUtils.formatDate, so a key survives only if it uses that format.
     */
    private void pruneCache() {
        Date date = DateUtils.parseDate(currentDay);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 2);

        List<String> prevNext = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            date = calendar.getTime();
            prevNext.add(DateUtils.formatDate(date));
            calendar.add(Calendar.DATE, -1);
        }

        List<String> toDelete = new ArrayList<>();
        for (String day : recordsByDay.keySet()) {
            if (prevNext.contains(day)) {
                continue;
            }
            toDelete.add(day);
        }
        for (String delete : toDelete) {
            recordsByDay.remove(delete);
        }
    }

    @Override
    public void selectRecord(String title) {
        if (!isAttached()) {
            return;
        }
        seekPercent = 0;
        final CloudVisitorRecord record = findRecord(title);
        if (record != null) {
            // The confirmation is asked on the first selection while a network is available. The
            // flag is set before the answer arrives, so declining skips only this one record.
            if (this.cacheModel.isNetworkAvailable(getAttachedView().getContext()) && !this.networkPromptShown) {
                this.networkPromptShown = true;
                getAttachedView().confirmMobileNetwork(new ResultCallback<Boolean>() {
                    public void onResultCallback(int code, Boolean result) {
                        if (result) {
                            playRecord(record);
                        }
                    }
                });
            } else {
                playRecord(record);
            }
        }
        getAttachedView().updateControls();
    }

    @Override
    public void selectRecordWithSeek(String id, int position) {
        if (!isAttached()) {
            return;
        }
        seekPercent = position;
        final CloudVisitorRecord record = findRecord(id);
        if (record != null) {
            if (this.cacheModel.isNetworkAvailable(getAttachedView().getContext()) && !this.networkPromptShown) {
                this.networkPromptShown = true;
                getAttachedView().confirmMobileNetwork(new ResultCallback<Boolean>() {
                    public void onResultCallback(int code, Boolean result) {
                        if (result) {
                            playRecord(record);
                        }
                    }
                });
            } else {
                playRecord(record);
            }
        }else {//无数据的情况下，播放完成该条数据
            getAttachedView().showPlaybackEnd();
        }
        getAttachedView().updateControls();
    }

    private CloudVisitorRecord findRecord(String title) {
        List<CloudVisitorRecord> list = recordsByDay.get(currentDay);
        if (list != null) {
            for (CloudVisitorRecord record : list) {
                if (record.id.equals(title)) {
                    return record;
                }
            }
        }
        return null;
    }

    private void playRecord(CloudVisitorRecord record) {
        if (!isAttached()) return;
        if (record == null) {
            return;
        }

        // playing and currentRecord are set before the async cover load so that its callback's
        // check for the current record matches this one. The old ticker and video are stopped
        // first.
        this.playing = true;
        this.currentRecord = record;
        stopTicker();
        getAttachedView().pauseVideo();
        playMedia(record);
    }

    @Override
    public int getSeekPercent() {
        return seekPercent;
    }

    private void playMedia(final CloudVisitorRecord operate) {
        // For media_type 2, once the cover loads, the video download is queued at high priority,
        // and playback starts from cacheListener.onMessage when the download finishes.
        if (2 == operate.media_type) {
            notifyStatus(0, operate.id);
            cacheModel.fetchCover(getAttachedView().getContext(), operate.image, new ResultCallback<Bitmap>() {
                @Override
                public void onResultCallback(int code, Bitmap result) {
                    if (!isAttached()) return;
                    if (currentRecord == null || !operate.id.equals(currentRecord.id)) {
                        return;
                    }
                    if (playing) {
                        if (ResponseCodes.isSuccessCode(code)) {
                            //预加载视频
                            cacheModel.cacheVideo(operate.id, operate.video, true);
                            getAttachedView().showCover(result, operate.id);
                        } else {
                            if (1009 == code) {
                                notifyStatus(-1, operate.id);
                            } else {
                                notifyStatus(-3, operate.id);
                            }
                        }
                    }
                }
            });
        } else if (1 == operate.media_type) {
            // For media_type 1, no player is used; the cover stays up for a fixed two seconds
            // counted by the ticker. Example: seekPercent 50 gives remain (100-50)*2/100 = 1
            // second, and integer division makes any seekPercent from 1 to 50 start with 1 second.
            notifyStatus(1, operate.id);
            cacheModel.fetchCover(getAttachedView().getContext(), operate.image, new ResultCallback<Bitmap>() {
                @Override
                public void onResultCallback(int code, Bitmap result) {
                    if (!isAttached()) return;
                    if (currentRecord == null || !operate.id.equals(currentRecord.id)) {
                        return;
                    }
                    if (playing) {
                        if (ResponseCodes.isSuccessCode(code) && result != null) {
                            AllDayPlaybackPresenter.this.duration = 2;
                            notifyStatus(2, operate.id);
                            getAttachedView().showCover(result, operate.id);
                            int remain = (100-seekPercent) * duration / 100;
                            Logs.debug("AllDayPlaybackPresenter","duration:"+duration+",time:"+ remain+",mSeekPercent:"+ seekPercent);
                            startTicker(operate.id, duration, remain);
                            preloadNext();
                        } else {
                            if (1009 == code) {
                                notifyStatus(-1, operate.id);
                            } else {
                                notifyStatus(-3, operate.id);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Queues low-priority downloads for up to ten records after the current one, taking only those
     * with media_type 2 whose video is not yet on disk. Does nothing if the current record is not
     * in the day's list.
     */
    private void preloadNext() {
        int currentIndex = -1;
        List<CloudVisitorRecord> records = recordsByDay.get(currentDay);
        if (records != null) {
            currentIndex = records.indexOf(currentRecord);
        }
        if (currentIndex != -1) {
            for (int i = 0; i < 10; i++) {
                int loadIndex = currentIndex + i + 1;
                if (loadIndex > 0 && loadIndex < records.size()) {
                    CloudVisitorRecord next = records.get(loadIndex);
                    if (2 == next.media_type && !cacheModel.isCached(next.video)) {
                        cacheModel.cacheVideo(next.id, next.video, false);
                    }
                }
            }
        }
    }

    /**
     * Hands the view player listeners tagged with this record's id, then the local file path to
     * play.
     */
    private void startPlayback(String id, String videoPath) {
        getAttachedView().setPlayerListeners(new CompletionListener(id),new PreparedListener(id),new ErrorListener(id));
        getAttachedView().setVideoPath(videoPath);
    }


    @Override
    public void playNext() {
        if (!isAttached()) return;
        seekPercent = 0;
        List<CloudVisitorRecord> records = recordsByDay.get(currentDay);
        if (records != null) {
            int currentIndex = records.indexOf(currentRecord);
            // Reaching the last record, or a current record that is no longer in the list, ends
            // the day's playback and clears playing. With no list loaded, nothing happens.
            if (currentIndex == -1 || currentIndex == (records.size() - 1)) {
                Logs.debug("AllDayPlaybackPresenter","complete currentIndex:"+currentIndex+",size:"+records.size());
                getAttachedView().showPlaybackEnd();
                playing = false;
            } else {
                Logs.debug("AllDayPlaybackPresenter","currentIndex:"+currentIndex+",size:"+records.size());
                CloudVisitorRecord nextRecord = records.get(currentIndex + 1);
                playRecord(nextRecord);
            }
        }
    }

    @Override
    public void pausePlayback() {
        if (!isAttached()) return;
        if (playing) {
            stopTicker();
            getAttachedView().pauseVideo();
            getAttachedView().showPaused();
            notifyStatus(4, currentRecord != null ? currentRecord.id : "");
            playing = false;
        }
    }

    @Override
    public void togglePlayback() {
        if (!isAttached()) return;
        if (currentRecord == null) {
            return;
        }
        // If the ticker was last set up for a different record, there is nothing to resume, so the
        // record is selected again from the start; selectRecord resets seekPercent.
        if (TextUtils.isEmpty(currentRecord.id) || !currentRecord.id.equals(progressTicker.recordId)) {
            selectRecord(currentRecord.id);
            return;
        }
        notifyStatus(5, currentRecord.id);
        // Reposts the same ticker with its remaining seconds intact, so the countdown continues
        // from where pausePlayback stopped it.
        postTicker();
        getAttachedView().showPlaying();
        playing = true;
        getAttachedView().updateControls();
    }
    private class ErrorListener implements MediaPlayer.OnErrorListener{
        private String id;
        public ErrorListener(String id){
          this.id = id;
        }
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            if (isAttached()) {
                notifyStatus(-5, id);
                getAttachedView().showStopped();
            }
            return true;
        }
    }
    private class CompletionListener implements MediaPlayer.OnCompletionListener{
        private String id;
        public CompletionListener(String id){
            this.id = id;
        }
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
        }
    }
    private class PreparedListener implements MediaPlayer.OnPreparedListener{
        private String id;
        public PreparedListener(String id){
            this.id = id;
        }
        @Override
        public void onPrepared(final MediaPlayer mediaPlayer) {
            // Nothing starts if playback was paused before the player became ready.
            if (!isAttached() || !playing) return;
            getAttachedView().startPlayback();
            final int videoDuration = getAttachedView().getVideoDuration()/1000;
            duration =videoDuration;
            if(5 != playStatus){
                notifyStatus(2, id);
            }
            // Example: a 60 second video with seekPercent 25 gives remain 75*60/100 = 45, so the
            // ticker starts at 15 elapsed and the seek below goes to 15000 ms.
            final int remain = (100-seekPercent) * videoDuration / 100;
            startTicker(id, videoDuration, (100-seekPercent) * videoDuration / 100);
            if(seekPercent > 0) {
                //通过延时来设置播放进度
                cacheModel.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAttached() || !playing) return;
                        if (currentRecord == null || !PreparedListener.this.id.equals(currentRecord.id)) {
                            return;
                        }
                        getAttachedView().seekTo((videoDuration - remain) * 1000);
                    }
                },100);
            }
            //预加载下一个数据
            preloadNext();
        }
    }
    /**
     * Runs when the ticker passes zero; this is what advances both covers and videos to the next
     * record.
     */
    private void onPlaybackFinished(String id) {
        notifyStatus(3, id);
        getAttachedView().showStopped();
        playNext();
    }

    private void notifyStatus(int status, String title) {
        if (!isAttached()) {
            return;
        }
        playStatus = status;
        getAttachedView().updateStatus(status, title);
        Logs.debug("AllDayPlaybackPresenter", "play status:" + status);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    /**
     * Removes any pending ticker first so that only one chain of ticks runs. It then resets the
     * ticker for the new record and posts its first tick at once.
     */
    private void startTicker(String title, int duration, int seconds) {
        if (tickerPosted) {
            stopTicker();
        }
        tickerPosted = true;
        progressTicker.setRecordId(title);
        progressTicker.setRemainingSeconds(seconds);
        progressTicker.setTotalSeconds(duration);
        this.cacheModel.getMainHandler().post(progressTicker);
    }

    private void postTicker() {
        tickerPosted = true;
        this.cacheModel.getMainHandler().post(progressTicker);
    }

    private void stopTicker() {
        if (tickerPosted) {
            tickerPosted = false;
            this.cacheModel.getMainHandler().removeCallbacks(progressTicker);
        }
    }

    public void release() {
    }

    private class ProgressTicker implements Runnable {
        private String recordId;
        private int totalSeconds;
        private int remainingSeconds;

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        public void setTotalSeconds(int totalSeconds) {
            this.totalSeconds = totalSeconds;
        }

        public void setRemainingSeconds(int remainingSeconds) {
            this.remainingSeconds = remainingSeconds;
        }

        @Override
        public void run() {
            if (!isAttached()) return;
            // Shows elapsed seconds, then counts down and reposts every second until
            // remainingSeconds drops below zero. Example: total 2 and remaining 2 show 0, 1 and 2
            // over about two seconds, and then onPlaybackFinished runs.
            getAttachedView().showCountdown(totalSeconds - remainingSeconds, totalSeconds, recordId);
            remainingSeconds--;
            if (remainingSeconds >= 0) {
                cacheModel.getMainHandler().postDelayed(this, 1000);
            } else {
                onPlaybackFinished(recordId);
            }
        }
    }
}

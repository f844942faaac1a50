/*
 * List row for one voice clip, showing its name, add time, duration, sync status, a play button
 * and a progress bar. setContent binds a VoiceData, registers the row with the shared VoiceManager
 * and wires the button. VoiceManager then calls back through onStatusChanged and
 * onProgressChanged, and the row reacts only to events for its own clip, except state 3. The
 * playing flag picks the button icon, shows or hides the progress bar and gates progress updates.
 */
package com.cydalin.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.listener.VoicePlayerListener;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.mdb.util.MdbHelper;

public class VoiceItemView extends RelativeLayout implements VoicePlayerListener {

    public static final String TAG = "VoiceItemView";

    private TextView nameView;
    private TextView currTimeView;
    private TextView totalTimeView;
    private ImageView playImageView;
    private SeekBar progressBar;
    private TextView statusView;
    private TextView addTimeView;

    /**
     * Shared VoiceManager instance; each bound row registers itself on it as a playback listener.
     */
    private VoiceManager player;

    private VoiceData voiceData;
    private boolean playing;
    private View lineView;


    public VoiceItemView(Context context) {
        super(context);
        initView(context, null);

    }

    public VoiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public VoiceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(21)
    public VoiceItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_voice_item, this, true);
        playImageView = (ImageView) findViewById(R.id.imv_pay);
        nameView = (TextView) findViewById(R.id.voice_name);
        currTimeView = (TextView) findViewById(R.id.voice_curr_time);
        totalTimeView = (TextView) findViewById(R.id.voice_total_time);
        statusView = (TextView) findViewById(R.id.tv_status);
        addTimeView = (TextView) findViewById(R.id.tv_add_time);
        progressBar = (SeekBar) findViewById(R.id.voice_progress);
        player = VoiceManager.getInstance();
        lineView = findViewById(R.id.view_line);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VoiceItemView);
        // index 1: show name, index 0: show add time
        boolean show = a.getBoolean(1, true);
        nameView.setVisibility(show ? VISIBLE : GONE);
        show = a.getBoolean(0, true);
        addTimeView.setVisibility(show ? VISIBLE : GONE);
        a.recycle();
    }

    public void setIsShowAddTimeTV(boolean show) {
        addTimeView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setSynStatus(boolean show) {
        statusView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Also hides the progress bar whenever playback is off.
     */
    public void setPlaying(boolean value) {
        playing = value;
        playImageView.setImageResource(
                value ?
                        R.drawable.voice_pause_selector :
                        R.drawable.voice_play_selector);
        progressBar.setVisibility(value ? VISIBLE : GONE);
    }

    public void setLineVisible(boolean show) {
        lineView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setVoicePlayOnClickListener(OnClickListener listener) {
        playImageView.setOnClickListener(listener);
    }

    public void setContent(final VoiceData data) {
        this.voiceData = data;

        // getCtime is parsed and reformatted. Long.valueOf throws NumberFormatException if the
        // time value is not numeric.
        String addTime = MdbHelper.formatDate(DateUtils.parseDate(data.getCtime()));
        String duration = MdbHelper.formatDuration(Long.valueOf(data.getTime()));
        nameView.setText(data.getName());
        totalTimeView.setText(duration);
        addTimeView.setText(addTime);
        // Status 0 shows the status label; any other value hides it.
        statusView.setVisibility(data.getStatus() == 0 ? VISIBLE : GONE);

        // Resets the row, since a recycled view may still show the previous clip as playing.
        setPlaying(false);
        player.addPlaybackListener(this);

        playImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the playing flag at click time; when not playing, this
                // row's clip is handed to playVoice.
                if (playing) {
                    player.startRecording();
                } else {
                    player.playVoice(data);
                }
            }
        });

    }

    public void setCurrentTime(int position, long duration) {
        String time = MdbHelper.formatProgress(position, duration);
        currTimeView.setText(time);
    }

    public ImageView getPlayImageView() {
        return playImageView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void onStatusChanged(VoiceData model, int state) {
        // voiceData must have been set by setContent first. State -1 shows an error and stops, 0
        // and 1 count as playing, and 2 stops.
        if (voiceData.equals(model)) {
            switch (state) {
                case -1:
                    ToastUtils.showLong(getContext(), R.string.file_play_error);
                    setPlaying(false);
                    break;
                case 0:
                case 1:
                    setPlaying(true);
                    break;
                case 2:
                    setPlaying(false);
                    break;
                default:
                    break;
            }
        }
        // State 3 stops the display for any clip, so every registered row resets.
        if (3 == state) {
            setPlaying(false);
        }
    }

    @Override
    public void onProgressChanged(VoiceData model, int position) {
        // Ignores progress for other clips, or while this row is not playing.
        if (voiceData.equals(model) && playing) {
            progressBar.setProgress(position);
            setCurrentTime(position, model.getTime());
        }
    }
}

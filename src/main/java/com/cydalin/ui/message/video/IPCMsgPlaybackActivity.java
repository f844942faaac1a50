/*
 * Plays back a list of recorded video clips from one camera device, named by the device id and
 * path list in its launch intent. initData checks both extras, binds the views, attaches a player
 * made by IpcManager and creates a PlaybackPresenter that drives it. The presenter reports state
 * through the PlaybackCallback methods at the end, which switch the play buttons, cover image,
 * loading spinner and progress bar. A playlist lets the user jump between clips, and the end of
 * one clip starts the next. Controls toggle on taps and hide themselves three seconds after the
 * last interaction.
 */
package com.cydalin.ui.message.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.common.view.ViewAnimationHelper;
import com.cydalin.core.av.interfaces.IMediaPlayer;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.dev.ipc.listener.PlayerListener;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.ipc.monitor2.PlaybackCallback;
import com.cydalin.ui.ipc.monitor2.PlaybackPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 消息盒子中的视频回放界面
 *
 */
public class IPCMsgPlaybackActivity extends BaseSpotmauActivity implements View.OnClickListener, PlaybackCallback {
	public static final String TAG = "playback$" + IPCMsgPlaybackActivity.class.getSimpleName();

	/**
	 * Filled by initScreenSize and used by adjustLayout to size the player in portrait.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	private String deviceId;// 设备ID
	// 设备对象
	private IpcDevice device;
	private List<String> playbackPaths; // 播放地址
	private PlaybackPresenter playbackController;
	private Handler handler = new Handler();

	// 视频播放
	private ViewGroup playerContainer;
	private PlayerListener videoPlayer;

	// 控制view
	private View controlLayout;
	private SeekBar progressBar;
	private TextView durationText;
	private TextView positionText;
	private ImageButton bigPlayButton;
	private ImageButton playButton;
	private ImageButton snapshotButton;
	private ImageButton backButton;
	private ImageView loadingImage;

	private ImageView coverImage;
	/**
	 * Index into playbackPaths of the current clip; it starts at 0 and is only changed inside
	 * playIndex and playNext.
	 */
	private int currentIndex;// 正在播放的内容序号
	private ImageOptions imageOptions = new ImageOptions.Builder().placeholder(R.drawable.video_background_no)
			.fallback(R.drawable.video_background_no).error(R.drawable.video_background_no).build();

	/**
	 * Set while the seek bar is dragged, so that onIdle leaves the cover and big play button
	 * hidden.
	 */
	private boolean seeking; // 标识seekbar正在拖动
	/**
	 * Guards the spinner so repeated show or hide calls do not start or stop the animation twice.
	 */
	private boolean loading = false;
	private boolean controlsVisible = false; // 控制条的显示状态

	/**
	 * Posted by scheduleHideControls; it hides the control bar and back button and records them as
	 * hidden, so the next toggle shows them again.
	 */
	private Runnable hideControlsTask = new Runnable() {
		@Override
		public void run() {
			if (controlLayout.isShown()) {
				controlLayout.setVisibility(View.GONE);
			}
			if (backButton.isShown()) {
				backButton.setVisibility(View.GONE);
			}
			controlsVisible = false;
		}
	};

	private RecyclerView playlistView;
	private PlaybackAdapter playlistAdapter;
	private LinearLayoutManager layoutManager;

	@Override
	protected void onPause() {
		// Pauses the clip whenever the screen leaves the foreground.
		playbackController.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (playbackController != null) {
			playbackController.stop();
		}
		super.onDestroy();
	}

	/**
	 * Builds the launch intent with the two extras that readIntentExtras reads back.
	 */
	public static Intent createIntent(Context context, String deviceId, ArrayList<String> result) {
		Intent intent = new Intent(context, IPCMsgPlaybackActivity.class);
		intent.putExtra("device_id", deviceId);
		intent.putStringArrayListExtra("playback_path", result);
		return intent;
	}

	@Override
	public void initData() {
		initScreenSize();
		readIntentExtras();

		// A missing or non-camera device, or an empty path list, ends the screen before any view
		// is bound or any player is created.
		if (device == null) {
			Logs.error("BaseSpotmauCoreActivity", "params is error!!!");
			ToastUtils.showShort(this, R.string.no_device_error_hint);
			finish();
			return;
		}

		if (playbackPaths == null || playbackPaths.size() == 0) {
			Logs.error("BaseSpotmauCoreActivity", "params is error!!!");
			ToastUtils.showShort(this, R.string.no_video_error_hint);
			finish();
			return;
		}

		backButton = (ImageButton) findViewById(R.id.btn_back);

		controlLayout = findViewById(R.id.ll_control_video);

		playerContainer = (ViewGroup) findViewById(R.id.layout_video_play);
		bigPlayButton = (ImageButton) findViewById(R.id.btn_video_play_big);
		loadingImage = (ImageView) findViewById(R.id.iv_ipc_loading);
		coverImage = (ImageView) findViewById(R.id.iv_video_img);
		playButton = (ImageButton) findViewById(R.id.btn_play);

		snapshotButton = (ImageButton) findViewById(R.id.btn_snapshot);

		positionText = (TextView) findViewById(R.id.tvPosition);
		durationText = (TextView) findViewById(R.id.tvDuration);
		progressBar = (SeekBar) findViewById(R.id.horiSeekBar);
		playlistView = (RecyclerView) findViewById(R.id.rcv_playback_list);

		// 视频播放
		videoPlayer = IpcManager.createPlayerFor(device, this);
		// Both -1 values are MATCH_PARENT, so the player fills its container.
		FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(-1, -1);

		// Index 0 places the player first among the container's children, so the others draw over
		// it.
		playerContainer.addView((View) videoPlayer, 0, para);
		backButton.setOnClickListener(this);
		bigPlayButton.setOnClickListener(this);
		playButton.setOnClickListener(this);

		snapshotButton.setOnClickListener(this);

		// A single tap on the video flips the controls and restarts the three second hide timer;
		// double taps do nothing.
		videoPlayer.setOnViewClickListener(new IMediaPlayer.ViewClickListener() {

            @Override
            public void onClick(View view) {
                cancelHideControls();
                toggleControls();
                scheduleHideControls();
            }

			@Override
			public void onDoubleClick(View view) {

			}
		});


		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar sb) {
				// Resumes playback before seeking; the bar's value, which onProgress sets as a
				// percentage of the duration, is what gets passed to seek.
				seeking = false;
				playbackController.playOrResume();
				int position = sb.getProgress();
				playbackController.seek(position);
				scheduleHideControls();
			}

			@Override
			public void onStartTrackingTouch(SeekBar sb) {
				// Pauses while dragging and cancels the hide timer, so the controls stay up until
				// the drag ends.
				seeking = true;
				playbackController.pause();
				cancelHideControls();
			}

			@Override
			public void onProgressChanged(SeekBar sb, int pos, boolean fromUser) {
			}
		});

		// Created only after the player exists, and before loadCurrentPath, which uses it.
		playbackController = new PlaybackPresenter(this, videoPlayer, device);

		loadCurrentPath();

		// Runs after loadCurrentPath because adjustLayout uses the layout manager that
		// setupPlaylist creates.
		adjustLayout(getResources().getConfiguration().orientation);
	}

	private void loadCurrentPath() {
		// Asks for the cover image of the current clip, then builds the playlist.
		playbackController.requestSnapshot(playbackPaths.get(currentIndex));
		setupPlaylist();
	}

	private void setupPlaylist() {
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		playlistView.setLayoutManager(layoutManager);

		List<PlaybackAdapter.VideoItem> items = buildPlaylistItems();
		playlistAdapter = new PlaybackAdapter(this, items);
		playlistView.setAdapter(playlistAdapter);

		playlistAdapter.setOnItemSelectListener(new PlaybackAdapter.OnItemSelectListener() {
			@Override
			public void onItemSelected(PlaybackAdapter adapter, int position) {
				// Tapping the clip that is already current does nothing; any other item starts
				// that clip.
				if(currentIndex!=position) playIndex(position);
			}
		});

		// The hide timer is held while the list is dragged and rearmed once scrolling stops.
		playlistView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					scheduleHideControls();
				} else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					cancelHideControls();
				}
			}
		});
	}

	/**
	 * Creates one item per path, named by the path with an empty thumbnail URL, and asks the
	 * device for each clip's thumbnail file.
	 */
	private List<PlaybackAdapter.VideoItem> buildPlaylistItems() {
		List<PlaybackAdapter.VideoItem> items = new ArrayList<>();

		for (final String name : playbackPaths) {
			final PlaybackAdapter.VideoItem item = new PlaybackAdapter.VideoItem();
			item.setName(name);
			item.setUrl("");
			items.add(item);

			device.fetchDeviceInfo(IpcDevice.getThumbFile(name), new ResultCallback() {
				@Override
				public void onResultCallback(int code, Object result) {
					handleResult(code, (String) result);
				}

				public void handleResult(int code, String s) {
					item.setUrl(s);
					// The adapter is assigned only after this method returns, so a reply that
					// arrives earlier updates the item without a refresh, and the list shows it
					// when first bound.
					if (playlistAdapter != null) playlistAdapter.notifyDataSetChanged();
				}
			});
		}

		return items;
	}

	/**
	 * Reads the display size on each call, so after a rotation adjustLayout sees the new width and
	 * height.
	 */
	private void initScreenSize() {
		setFullscreen();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
	}

	private void readIntentExtras() {
		deviceId = getIntent().getStringExtra("device_id");
		DeviceBase deviceBase = com.cydalin.spotmau.coredev.devmgr.DeviceCenter.getInstance().getDevice(deviceId);
		// Any device that is not an IpcDevice leaves device null, which initData treats as an
		// error.
		if (deviceBase != null && deviceBase instanceof IpcDevice) {
			device = (IpcDevice) deviceBase;
		}

		playbackPaths = getIntent().getStringArrayListExtra("playback_path");
		Logs.debug(TAG, "paths=" + playbackPaths);
	}

	private void setFullscreen() {
		// 隐藏状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initScreenSize();
		adjustLayout(newConfig.orientation);
	}

	/**
	 * In landscape the playlist becomes a vertical column on the right, padded above the control
	 * bar, and the player fills the screen; in portrait the list runs horizontally and the player
	 * keeps the screen width.
	 */
	private void adjustLayout(int orientation) {
		boolean landscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);

		layoutManager.setOrientation(landscape ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
		RelativeLayout.LayoutParams plp = (RelativeLayout.LayoutParams) playlistView.getLayoutParams();
		plp.width = landscape ? RelativeLayout.LayoutParams.WRAP_CONTENT : RelativeLayout.LayoutParams.MATCH_PARENT;
		plp.height = landscape ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT;
		plp.addRule(landscape ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.CENTER_IN_PARENT);
		playlistView.setLayoutParams(plp);
		playlistView.setPadding(landscape ? 20 : 0,
				0,
				0,
				landscape ? (int) getResources().getDimension(R.dimen.playback_controller_height) : 0);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
		lp.width = landscape ? RelativeLayout.LayoutParams.MATCH_PARENT : screenWidth;
		// Portrait height is width squared over height: on a 1080 by 1920 display, 1080 × 1080 /
		// 1920 gives 607 pixels.
		lp.height = landscape ? RelativeLayout.LayoutParams.MATCH_PARENT : screenWidth * screenWidth / screenHeight;
		playerContainer.setLayoutParams(lp);

		backButton.setImageResource(landscape ? R.drawable.btn_ipc_return : R.drawable.btn_titlebar_back_white);
	}

	private void hideLoadingAnimation() {
		if (!loading) {
			return;
		}
		ViewAnimationHelper.stopAnimation(loadingImage);
		loadingImage.setVisibility(View.GONE);
		loading = false;
	}

	private void showLoadingAnimation() {
		if (loading) {
			return;
		}
		loadingImage.setVisibility(View.VISIBLE);
		ViewAnimationHelper.startAnimation(loadingImage, R.anim.anim_loading);
		loading = true;
	}

	/**
	 * Does not remove an earlier post itself, so callers cancel first to avoid two pending hides.
	 */
	private void scheduleHideControls() {
		handler.postDelayed(hideControlsTask, 3000);
	}

	private void cancelHideControls() {
		handler.removeCallbacks(hideControlsTask);
	}

	/**
	 * Visibility follows the flag rather than the views' current state, so the flag must stay in
	 * step with hideControlsTask.
	 */
	protected void toggleControls() {
		controlsVisible = !controlsVisible;
		controlLayout.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
		backButton.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * At the last clip no further clip is started; otherwise the list selection and scroll follow
	 * the new index.
	 */
	private void playNext() {
		if (currentIndex < playbackPaths.size() - 1) {
			currentIndex++;
			playIndex(currentIndex);
			playlistAdapter.setSelectedPosition(currentIndex);
			playlistView.scrollToPosition(currentIndex);
		}
	}

	/**
	 * Ignores indexes at or past the end of the list; otherwise it loads that clip's cover and
	 * starts it.
	 */
	private void playIndex(int index) {
		if (index < playbackPaths.size()) {
			this.currentIndex = index;
			playbackController.requestSnapshot(playbackPaths.get(currentIndex));
			playbackController.play();
		}
	}

	/**
	 * 格式化时间。
	 *
	 * @param time 时间参数，单位为秒。
	 */
	private String formatTime(long time) {
		// Minutes are not capped at 59: 3725 seconds gives "62:05", and zero or negative time
		// gives "00:00".
		if (time > 0) {
			return String.format(Locale.getDefault(), "%02d:%02d", time / 60, time % 60);
		} else {
			return "00:00";
		}
	}

	/**
	 * Every click stops the pending hide and schedules a fresh one, so the controls stay up three
	 * seconds after the last tap.
	 */
	@Override
	public void onClick(View v) {
		cancelHideControls();
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_video_play_big:
			case R.id.btn_play:
				playbackController.togglePlayback();
				break;
			case R.id.btn_snapshot:
				playbackController.mute();
				break;
			case R.id.layout_video_play:
                toggleControls();
				break;
		}
		scheduleHideControls();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child consumes toggles the controls on the press alone.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			cancelHideControls();
			toggleControls();
			scheduleHideControls();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onIdle() {
		// While the bar is dragged, the big play button and cover stay hidden; the small button
		// still switches to the play icon.
		if (!seeking) {
			bigPlayButton.setVisibility(View.VISIBLE);
			coverImage.setVisibility(View.VISIBLE);
		}
		playButton.setImageResource(R.drawable.video_status_smallplay);
		hideLoadingAnimation();
	}

	@Override
	public void onLoading() {
		showLoadingAnimation();
		bigPlayButton.setVisibility(View.GONE);
		playButton.setImageResource(R.drawable.video_status_smallpause);
	}

	@Override
	public void onPlaying() {
		bigPlayButton.setVisibility(View.GONE);
		playButton.setImageResource(R.drawable.video_status_smallpause);
		coverImage.setVisibility(View.GONE);
		hideLoadingAnimation();
	}

	@Override
	public void onSnapshot(String path) {
		if (!TextUtils.isEmpty(path)) {
			ImageLoader.showBitmap(this, path, coverImage, imageOptions);
		} else {
			coverImage.setImageResource(R.drawable.video_background_no);
		}

	}

	@Override
	public void onStreamMessage(String msg) {
		showError(getString(R.string.ipc_tip_snapshot_success));
	}

	@Override
	public void onPlayError() {
		showError(getString(R.string.playback_play_error));
	}

	@Override
	public void onProgress(long pos, long total) {
		// Dividing by 1000 turns the millisecond values into the seconds formatTime expects; for
		// example, pos 45000 and total 90000 give progress 50 and the texts "00:45" and "01:30".
		long position = pos / 1000;
		long duration = total / 1000;

		int progress = 0;
		if (duration > 0) {
			// Multiplying before dividing keeps whole-percent precision; with a zero duration the
			// bar stays at 0.
			progress = (int) (position * 100 / duration);
		}
		progressBar.setProgress(progress);
		durationText.setText(formatTime(duration));
		positionText.setText(formatTime(position));
	}

	/**
	 * The end of a clip moves on to the next one in the list.
	 */
	@Override
	public void onPlayFinished(String name) {
		playNext();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_video_playback_msg;
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

}

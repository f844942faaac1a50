/*
 * Hosts one album media page by inflating a shared shell, placing the subclass layout in its
 * content area, and filling it from the MediaData and "focus" flag in the arguments. onViewCreated
 * calls the subclass hooks in a fixed order: getLayoutId during view creation, then
 * createPresenter, bindViews and finally the base data binding, which calls getTimeText. The
 * bottom buttons forward clicks to the presenter, and the presenter reports back through the
 * MediaView methods. Lifecycle callbacks pass pause, resume and destroy to the presenter, and
 * orientation changes resize the content area and pass the mode to the hosting
 * AlbumPlayerActivity.
 */
package com.cydalin.ui.albumplayer.page;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.albumplayer.activity.AlbumPlayerActivity;
import com.cydalin.ui.albumplayer.presenter.MediaPresenter;
import com.cydalin.ui.albumplayer.view.MediaView;
import com.cydalin.ui.cloudstore.upgrade.CloudStoreHelper;
import com.cydalin.ui.ipc.visitor.UploadingPopup;
import com.cydalin.ui.support.DeviceStaleChecker;
import com.cydalin.ui.support.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 用户相册播放界面
 * 仅提供Fragment base实现，由子类实现具体中间控制VIEW
 */
public abstract class BaseMediaFragment extends Fragment implements MediaView {
    /**
     * 媒体播放控制器
     */
    private MediaPresenter presenter;
    /**
     * Assigned in onViewCreated before bindViews runs, so subclasses can use them from bindViews
     * onward; they are null before the view exists.
     */
    protected Button faceSignButton;
    protected Button downloadButton;
    protected Button shareButton;
    protected Button allDayButton;
    protected TextView nameView;
    protected TextView timeView;
    protected TextView storeInfoView;
    protected TextView sizeInfoView;
    protected ImageView newAlertIcon;

    /**
     * 底部控制条
     */
    private View controllerLayout;

    /**
     * Container layout in 9/16
     */
    protected ViewGroup contentLayout;
    /**
     * Only stored and returned through setHint/getHint; nothing else here reads it.
     */
    private String hint;
    /**
     * Gates the presenter's onPause/onResume. It can come from setFocusRequested or the "focus"
     * argument, and onDestroy resets it to false.
     */
    private boolean focusRequested = false;
    /**
     * Stays null when the host is not an AlbumPlayerActivity; bindMediaData, bindSize and
     * showError then do nothing, and resolveString returns an empty string.
     */
    private AlbumPlayerActivity albumActivity;
    /**
     * Filled only while the device is in portrait and then kept, so later portrait layouts reuse
     * the first computed height.
     */
    private int portraitHeight = -1; // -1 until first computed

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AlbumPlayerActivity) {
            albumActivity = (AlbumPlayerActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_base_media, container, false);

        // Inflate content view
        contentLayout = (ViewGroup) rootView.findViewById(R.id.layout_content);
        // getLayoutId is called here, before the presenter exists, so it must not depend on
        // presenter state.
        inflater.inflate(getLayoutId(), contentLayout, true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments must be set. "entry" may be absent, in which case bindMediaData does nothing.
        final MediaData data = getArguments().getParcelable("entry");

        // Reads the argument only when the flag is not already true, so an earlier
        // setFocusRequested(true) is not overwritten.
        if (!focusRequested) {
            focusRequested = getArguments().getBoolean("focus", false);
        }

        nameView = (TextView) view.findViewById(R.id.tv_username);
        timeView = (TextView) view.findViewById(R.id.tv_create_time);
        faceSignButton = (Button) view.findViewById(R.id.btn_face_sign);
        downloadButton = (Button) view.findViewById(R.id.btn_download);
        shareButton = (Button) view.findViewById(R.id.btn_share);
        storeInfoView = (TextView) view.findViewById(R.id.tv_store_info);
        sizeInfoView = (TextView) view.findViewById(R.id.tv_size_info);
        controllerLayout = view.findViewById(R.id.layout_media_controller);
        allDayButton = (Button) view.findViewById(R.id.btn_all_day_playback);
        newAlertIcon = (ImageView) view.findViewById(R.id.imv_new_alter);
        // The icon stays visible until the all-day button click below stores the flag.
        newAlertIcon.setVisibility(AppSettings.getInstance().hasFlag("all_day_entrance_point") ? View.GONE : View.VISIBLE);

        // Expired data shows the upgrade dialog before the presenter is created, and the page is
        // still built.
        if (data != null && data.isOutDate()) {
            showCloudStoreDialog();
        }
        // Created before the listeners are attached, because each click handler dereferences it
        // directly.
        presenter = createPresenter(data);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.download();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.share();
            }
        });

        faceSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.trackClick();
            }
        });

        allDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens all-day playback for this item's device and create time, stores the flag
                // that hides the alert icon, closes the current screen and logs the tap; it does
                // nothing when the data is missing or the fragment is detached.
                if ((null != data) && (null != getActivity())) {
                    ActivityLauncher.openAllDayPlayback(albumActivity, data.getDevId(), data.getCreateTime());
                    AppSettings.getInstance().setFlag("all_day_entrance_point", true);
                    newAlertIcon.setVisibility(View.GONE);
                    getActivity().finish();
                    UsageLogger.uploadBehaviorEvent("yxc", "yxc-xiangqing", "yxc-xiangqing-huifang", 1, data.getDevId());
                }
            }
        });
        // bindViews runs before bindMediaData because the data binding calls the subclass's
        // getTimeText, which may use views the subclass looks up here.
        bindViews(view, data);
        bindMediaData(data);
        // Uses 2 for landscape and 0 otherwise, the same codes that onConfigurationChanged passes.
        applyOrientation(isLandscape() ? 2 : 0);
    }

    /**
     * Cloud storage prompt for expired media.
     */
    private void showCloudStoreDialog() {
        CloudStoreHelper.showUpgradeDialog(getActivity());
    }

    /**
     * Landscape mode
     *
     * @return
     */
    private boolean isLandscape() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup is anchored to the content area, which is resized just below, so it is
        // dismissed rather than left at its old position.
        if (tipPopup != null) {
            tipPopup.dismiss();
            tipPopup = null;
        }
        if (isLandscape()) {
            applyOrientation(2);
        } else {
            applyOrientation(0);
        }
    }

    private int getVideoHeight() {
        // Gives a 16:9 height from the screen width using integer division, for example 1080 * 9 /
        // 16 = 607.
        return ScreenUtils.getScreenWidth() * 9 / 16;
    }

    /**
     * 绑定媒体数据
     *
     * @param data
     */
    private void bindMediaData(final MediaData data) {
        // Requires both the album activity and the data, so the labels keep their layout defaults
        // when either is missing.
        if (albumActivity == null || data == null) {
            return;
        }

        // The name row appears only for types 4 and 5. An empty username falls back to a
        // placeholder string.
        if ((data.getType() == 4) || (data.getType() == 5)) {
            if (!TextUtils.isEmpty(data.getUsername())) {
                nameView.setText(data.getUsername());
            } else {
                nameView.setText(resolveString(R.string.visitor_filter_face_empty));
            }
            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the row's space when there is no positive create time.
        if (data.getCreateTime() > 0) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(getTimeText(data.getCreateTime()));
        } else {
            timeView.setVisibility(View.INVISIBLE);
        }

        if ((data.getType() == 4) || (data.getType() == 5)) {
            // The controller bar is shown only when at least one action is allowed, and then each
            // button is shown or hidden on its own flag.
            if (data.isSignFaceable() || data.isDownloadable() || data.isShareable() || data.isAllDayable()) {
                faceSignButton.setVisibility(data.isSignFaceable() ? View.VISIBLE : View.GONE);
                downloadButton.setVisibility(data.isDownloadable() ? View.VISIBLE : View.GONE);
                shareButton.setVisibility(data.isShareable() ? View.VISIBLE : View.GONE);
                allDayButton.setVisibility(data.isAllDayable() ? View.VISIBLE : View.GONE);
                controllerLayout.setVisibility(View.VISIBLE);
            } else {
                controllerLayout.setVisibility(View.GONE);
            }
        } else {
            controllerLayout.setVisibility(View.GONE);
        }

        String storeLocation;
        // Any store type other than 1, 3 or 0 uses the app-storage text.
        switch (data.getStoreType()) {
            case 1:
                storeLocation = resolveString(R.string.album_store_location_inner);
                break;
            case 3:
                storeLocation = resolveString(R.string.album_store_location_cloud);
                break;
            case 0:
                storeLocation = resolveString(R.string.album_store_location_outer);
                break;
            default:
                storeLocation = resolveString(R.string.album_store_location_app);
                break;
        }
        storeInfoView.setText(String.format(resolveString(R.string.album_store_location_s), storeLocation));

        bindSize(data.getSize());
    }

    /**
     * Bind media size.
     *
     * @param size
     */
    protected void bindSize(long size) {
        if (albumActivity == null) {
            return;
        }
        // A size of zero or less hides the label but keeps its space.
        if (size > 0) {
            sizeInfoView.setVisibility(View.VISIBLE);
            String fileSize = formatFileSize(size);
            sizeInfoView.setText(String.format(resolveString(R.string.album_file_size_s), fileSize));
        } else {
            sizeInfoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses binary units. For example, 512000 gives "500KB", 5242880 gives "5.00M", and sizes under
     * 1024 give "0KB".
     */
    private String formatFileSize(long size) {
        String output;
        if (size < 1024 * 1024) {
            output = String.format(Locale.getDefault(), "%dKB", size / 1024);
        } else if (size < 1024 * 1024 * 1024) {
            // Unit: MB
            output = String.format(Locale.getDefault(), "%.2fM", 1.0 * size / 1024 / 1024);
        } else {
            // Unit: GB
            output = String.format(Locale.getDefault(), "%.2fG", 1.0 * size / 1024 / 1024 / 1024);
        }

        return output;
    }

    protected String formatTime(long timestamp) {
        // A new formatter is built on each call, using the device's default time zone.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return fmt.format(new Date(timestamp));
    }

    /**
     * Layout resource Id.
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * Create presenter.
     *
     * @param data
     */
    protected abstract MediaPresenter createPresenter(MediaData data);

    /**
     * Get time text for record time.
     *
     * @param recordTime
     * @return
     */
    protected abstract String getTimeText(long recordTime);

    /**
     * Bind views.
     *
     * @param view
     * @param data
     */
    protected abstract void bindViews(View view, MediaData data);

    @Override
    public void showError(int code) {
        if (albumActivity != null) {
            // Errors are dropped when the host is not an AlbumPlayerActivity.
            albumActivity.showTipToast(code);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // Requires onViewCreated to have run, because the button is null before that.
        downloadButton.setEnabled(loading);
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        shareButton.setEnabled(enabled);
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        faceSignButton.setEnabled(fullscreen);
    }

    public MediaPresenter getPresenter() {
        return presenter;
    }

    /**
     * Size the content layout for `requestedOrientation` and pass it to the current activity.
     *
     * @param requestedOrientation 2 for landscape, 0 otherwise
     */
    protected void applyOrientation(int requestedOrientation) {
        // contentLayout is null before onCreateView, so only the activity is told about the mode
        // in that case.
        if (contentLayout != null) {
            boolean isLandscape = isLandscape();
            // The height is computed only when both the device and the request are portrait. If it
            // was never computed it is still -1, which is the value of MATCH_PARENT.
            if (!isLandscape && requestedOrientation != 2) {
                if (portraitHeight == -1) {
                    portraitHeight = getVideoHeight();
                }
            }
            ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
            params.height = (requestedOrientation == 2)
                    ? ViewGroup.LayoutParams.MATCH_PARENT : portraitHeight;
        }
        if (albumActivity != null) {
            // The activity receives the same code even when the content area could not be resized.
            albumActivity.applyScreenMode(requestedOrientation);
        }
    }

    /**
     * Resolve string resource by resId
     *
     * @param resId
     * @return
     */
    public String resolveString(int resId) {
        // Returns an empty string when there is no album activity or it is finishing, so the
        // format calls that use the result still run.
        if (albumActivity != null && !albumActivity.isFinishing()) {
            return albumActivity.getString(resId);
        }

        return "";
    }

    public Context getViewContext() {
        return getActivity();
    }

    public void setFocusRequested(boolean focusRequested) {
        this.focusRequested = focusRequested;
    }

    @Override
    public void onPause() {
        // The presenter is paused before super.onPause, and only for pages that requested focus.
        if (presenter != null && focusRequested) {
            presenter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null && focusRequested) {
            presenter.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the presenter and the popup, and clears focus so a recreated view reads the
        // "focus" argument again.
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (tipPopup != null) {
            tipPopup.dismiss();
            tipPopup = null;
        }

        focusRequested = false;
        super.onDestroy();
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    /**
     * Created in showTip, and dismissed and cleared on rotation and on destroy.
     */
    UploadingPopup tipPopup;

    /**
     * Show uploading tip.
     */
    public void showUploadingTip() {
        showTip(resolveString(R.string.album_uploading_alert_tips));
    }

    /**
     * Show loading error tip.
     */
    public void showLoadFailTip() {
        showTip(resolveString(R.string.album_load_fail_alert_tips));
    }

    /**
     * Once a tip has been shown, no further tip appears for this fragment instance, because this
     * flag is never reset.
     */
    private boolean tipShown = false;

    private void showTip(final String message) {
        // Posting defers the check until after layout, when the content area has a height;
        // contentLayout must already exist, so this needs onCreateView to have run.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!tipShown) {
                    if (getActivity() != null && !getActivity().isFinishing() && presenter != null && presenter.getIpc() != null) {
                        // The popup appears only when DeviceStaleChecker reports the presenter's
                        // device and create time as stale.
                        if (DeviceStaleChecker.isDeviceStale(presenter.getIpc().id, presenter.getCreateTime())) {
                            tipPopup = new UploadingPopup(albumActivity);
                            tipPopup.setMessage(message);
                            // The negative offset of the anchor's height moves the drop-down up
                            // from below the content area to its top edge.
                            tipPopup.showAsDropDown(contentLayout, 0, -contentLayout.getHeight());
                            tipShown = true;
                        }
                    }
                }
            }
        });
    }
}

/*
 * Reads the camera list and options from the fragment arguments, hands the cameras to
 * MonitorSplitView, and keeps the control bar in step with the split view by calling
 * refreshControls after each split view callback or button action. Playback starts only when the
 * fragment is both resumed and userVisible, through onResume or onUserVisible. It stops on onPause
 * or onUserHidden. The source listener that onViewCreated registers is removed in onDestroyView,
 * which also releases every monitor, so the two calls must stay paired. Changes to the device list
 * rebuild the camera list in home mode and are always passed on to the host's listener.
 */
package com.cydalin.ui.ipc.monitor;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cydalin.base.BaseFragment;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.PlayStatus;
import com.cydalin.ui.SettingSelectActviity;
import com.cydalin.ui.ipc.monitor2.MonitorSplitItemViewController;
import com.cydalin.ui.ipc.monitor2.SplitViewController;
import com.cydalin.ui.ipc.view.BaseMonitorSplitView;
import com.cydalin.ui.ipc.view.IpcNetSwitchView;
import com.cydalin.ui.ipc.view.MonitorItemView;
import com.cydalin.ui.ipc.view.MonitorSplitView;

import java.util.ArrayList;
import java.util.List;

/**
 * Live view of the cameras: the home tab's split view of up to four cameras (newInstance(-1)), or
 * one camera of the device detail and IPCSingleActivity screens. Under the picture a bar gives
 * sound, talk-back, snapshot, record, quality and full screen for the focused camera. A single tap
 * plays or stops a camera, a double tap switches between the grid and the focused camera.
 * <p>
 * Mode 1 is portrait, mode 2 landscape (full screen); the host that implements
 * MonitorToggleCallback turns the screen when full screen is asked for.
 */
public class IpcMonitorFragment extends BaseFragment implements View.OnClickListener,
        SplitViewController.SplitViewListener, BaseMonitorSplitView.OnMonitorSplitViewControlListener,
        BaseMonitorSplitView.OnMonitorSplitViewChangeListener, IDeviceSourceOperation.ListChangeListener {

    /**
     * Request code for the microphone permission, asked for when talk-back is started without it.
     */
    private static final int REQUEST_RECORD_AUDIO = 31;

    /**
     * These defaults match the fallbacks in onCreate, so they hold when the fragment is built
     * without arguments.
     */
    private int groupId = -1;
    private String deviceId;
    private int mode = 1;
    private boolean forcePlay;
    /**
     * fromRingCall is filled from the arguments in onCreate.
     */
    private boolean fromRingCall;
    /**
     * A value of -1 means no talk voice; toggleSpeaking then passes null instead of a number.
     */
    private int talkVoice = -1;

    private MonitorSplitView splitView;
    private IpcNetSwitchView netSwitchView;
    private View controlBar;
    private Button listenButton, speakButton, recordButton, fullscreenButton;

    /**
     * Starts true, so a fragment that the host never hides plays on its first onResume.
     */
    private boolean userVisible = true;
    /**
     * Receives every device list change after this fragment has handled it; it may be null.
     */
    private IDeviceSourceOperation.ListChangeListener deviceSourceListener;

    /**
     * Home tab form: with no device id, loadCameras takes up to four cameras of the home.
     */
    public static IpcMonitorFragment newInstance(int groupId) {
        return newInstance(groupId, null, 1, false, false, -1);
    }

    public static IpcMonitorFragment newInstance(int groupId, String deviceId, int mode, boolean forcePlay) {
        return newInstance(groupId, deviceId, mode, forcePlay, false, -1);
    }

    /**
     * The options go into the argument Bundle under the keys that onCreate reads back, so they
     * survive the fragment being recreated.
     */
    public static IpcMonitorFragment newInstance(int groupId, String deviceId, int mode, boolean forcePlay,
                                                 boolean fromRingCall, int talkVoice) {
        IpcMonitorFragment fragment = new IpcMonitorFragment();
        Bundle args = new Bundle();
        args.putInt("group_id", groupId);
        args.putString("device_id", deviceId);
        args.putInt("mode", mode);
        args.putBoolean("force_play", forcePlay);
        args.putBoolean("from_ring_call", fromRingCall);
        args.putInt("talk_voice", talkVoice);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDeviceSourceListener(IDeviceSourceOperation.ListChangeListener listener) {
        this.deviceSourceListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, the field defaults stay as they are.
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getInt("group_id", -1);
            deviceId = args.getString("device_id");
            mode = args.getInt("mode", 1);
            forcePlay = args.getBoolean("force_play");
            fromRingCall = args.getBoolean("from_ring_call");
            talkVoice = args.getInt("talk_voice", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ipc_monitor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Only a positive "Padding" argument replaces the top padding; zero or a missing value
        // keeps the layout's own.
        if (args != null && args.getInt("Padding") > 0) {
            view.setPadding(view.getPaddingLeft(), args.getInt("Padding"), view.getPaddingRight(), view.getPaddingBottom());
        }
        splitView = (MonitorSplitView) view.findViewById(R.id.msv_ipc_monitor);
        netSwitchView = (IpcNetSwitchView) view.findViewById(R.id.tv_ipc_net_switch);
        controlBar = view.findViewById(R.id.ll_ipc_monitor_controls);
        listenButton = (Button) view.findViewById(R.id.btn_ipc_monitor_listen);
        speakButton = (Button) view.findViewById(R.id.btn_ipc_monitor_speak);
        recordButton = (Button) view.findViewById(R.id.btn_ipc_monitor_record);
        fullscreenButton = (Button) view.findViewById(R.id.btn_ipc_monitor_fullscreen);
        listenButton.setOnClickListener(this);
        speakButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        view.findViewById(R.id.btn_ipc_monitor_snapshot).setOnClickListener(this);
        view.findViewById(R.id.btn_ipc_monitor_quality).setOnClickListener(this);

        // The three split view listeners set here are cleared in onDestroyView.
        splitView.getMonitorSplitViewController().setListener(this);
        splitView.setOnMonitorSplitViewControlListener(this);
        splitView.setOnMonitorSplitViewChangeListener(this);
        netSwitchView.setOnNetTypeSwitchListenter(new IpcNetSwitchView.NetTypeSwitchListener() {
            @Override
            public void onNetTypeSwitched(boolean onlyWifi) {
                // After the user picks a network type on the mobile data banner, the focused
                // camera is played unless it already has a play request.
                playFocused();
            }
        });

        List<DeviceBase> cameras = loadCameras();
        splitView.setDevices(cameras);
        // One camera fills the view; several start in the grid.
        splitView.setMode(cameras.size() > 1 ? 1 : 0);
        // Marks every camera slot as play-requested. A slot without an item view gives a null
        // controller and is skipped.
        if (forcePlay) {
            for (int i = 0; i < cameras.size(); i++) {
                MonitorSplitItemViewController controller = controllerAt(i);
                if (controller != null) {
                    controller.setPlayRequested(true);
                }
            }
        }
        // Run after the buttons are found, so the full screen label matches the mode given in the
        // arguments.
        applyMode();
        // Added once per created view and removed in onDestroyView; the fragment is itself the
        // ListChangeListener.
        DeviceCenter.getInstance().addSourceListener(this);
    }

    /**
     * The camera named by device_id, or else the cameras of the current home, at most four.
     */
    private List<DeviceBase> loadCameras() {
        // With a device_id, the list holds at most that one camera, and it is empty if the device
        // is not a BaseIPC. Example: a home with six cameras gives the first four in getDevices
        // order.
        List<DeviceBase> cameras = new ArrayList<>();
        if (!TextUtils.isEmpty(deviceId)) {
            DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
            if (device instanceof BaseIPC) {
                cameras.add(device);
            }
            return cameras;
        }
        for (DeviceBase device : DeviceCenter.getInstance().getDevices()) {
            // After four cameras the loop keeps running but adds nothing more.
            if (device instanceof BaseIPC && cameras.size() < 4) {
                cameras.add(device);
            }
        }
        return cameras;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment that the host has hidden stays stopped on resume until onUserVisible.
        if (userVisible) {
            startMonitors();
        }
    }

    @Override
    public void onPause() {
        // Cameras stop before the base class pauses.
        stopMonitors();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The listener is removed first, and the split view listeners are cleared, so the split
        // view and DeviceCenter no longer call into a fragment without a view.
        DeviceCenter.getInstance().removeSourceListener(this);
        if (splitView != null) {
            splitView.getMonitorSplitViewController().releaseAllMonitors();
            splitView.clearControlListener();
            splitView.clearChangeListener();
        }
        super.onDestroyView();
    }

    /**
     * The host shows this fragment (home tab on top): the cameras start.
     */
    public void onUserVisible() {
        // The flag is set even when the fragment is not resumed, so the next onResume starts the
        // cameras.
        userVisible = true;
        if (isResumed()) {
            startMonitors();
        }
    }

    /**
     * The host hides this fragment: the cameras stop.
     */
    public void onUserHidden() {
        // With the flag cleared, a later onResume does not restart the cameras.
        userVisible = false;
        stopMonitors();
    }

    /**
     * 1 portrait, 2 landscape.
     */
    public void setMode(int mode) {
        // Changes only the stored mode and the full screen label; the split view's own grid mode
        // is separate.
        this.mode = mode;
        applyMode();
    }

    private void applyMode() {
        if (fullscreenButton != null) {
            fullscreenButton.setText(mode == 2 ? R.string.ipc_monitor_exit_fullscreen : R.string.ipc_monitor_fullscreen);
        }
    }

    private void startMonitors() {
        // splitView is null before onViewCreated, so a call that early does nothing.
        if (splitView == null) {
            return;
        }
        // The mobile data banner shows only when a network is up but it is not Wi-Fi, a camera has
        // focus, and no play was forced. It is hidden again only by stopMonitors.
        splitView.setActive(true);
        splitView.getMonitorSplitViewController().startAllMonitors();
        // On mobile data the banner offers to play over it; a forced play (ring call) skips it.
        if (!forcePlay && NetworkUtil.isNetworkAvailable(getContext()) && !NetworkUtil.isWifiConnected(getContext())
                && splitView.getMonitorSplitViewController().getFocusedDevice() != null) {
            netSwitchView.setVisibility(View.VISIBLE);
        }
        refreshControls();
    }

    private void stopMonitors() {
        if (splitView == null) {
            return;
        }
        // Stopping also hides the mobile data banner, so a later start checks the network again.
        splitView.setActive(false);
        splitView.getMonitorSplitViewController().stopAllMonitors();
        netSwitchView.setVisibility(View.GONE);
    }

    private void playFocused() {
        MonitorSplitItemViewController controller = controllerAt(splitView.getCurrentFocusIndex());
        // A camera that already has a play request is not started a second time.
        if (controller != null && !controller.isPlayRequested()) {
            controller.startPlay();
        }
    }

    private MonitorSplitItemViewController controllerAt(int index) {
        // Gives null for an index that has no item view.
        MonitorItemView itemView = splitView.getSplitItemView(index);
        return itemView != null ? itemView.getMonitorController() : null;
    }

    private void refreshControls() {
        // Skipped before the view exists and while the fragment is not added to an activity.
        if (splitView == null || !isAdded()) {
            return;
        }
        SplitViewController controller = splitView.getMonitorSplitViewController();
        boolean playing = controller.isFocusedPlaying();
        // Listen and record need the focused camera to be playing; speak also needs
        // canSpeakFocused. Each label shows what the next tap will do.
        listenButton.setEnabled(playing);
        speakButton.setEnabled(playing && controller.canSpeakFocused());
        recordButton.setEnabled(playing);
        listenButton.setText(controller.isFocusedListening() ? R.string.ipc_monitor_mute : R.string.ipc_monitor_listen);
        speakButton.setText(controller.isSpeakingFocused() ? R.string.ipc_monitor_speak_stop : R.string.ipc_monitor_speak);
        MonitorSplitItemViewController focused = controllerAt(splitView.getCurrentFocusIndex());
        recordButton.setText(focused != null && focused.isCapturingVideo() ? R.string.ipc_monitor_record_stop : R.string.ipc_monitor_record);
        // With no focused camera, the whole bar is hidden.
        controlBar.setVisibility(controller.getFocusedDevice() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        SplitViewController controller = splitView.getMonitorSplitViewController();
        BaseIPC ipc = controller.getFocusedDevice();
        int id = v.getId();
        // Full screen is handled before the null check, so it works without a focused camera. It
        // asks the host for landscape unless mode is already 2. A host that does not implement
        // MonitorToggleCallback gets nothing.
        if (id == R.id.btn_ipc_monitor_fullscreen) {
            if (getActivity() instanceof MonitorToggleCallback) {
                ((MonitorToggleCallback) getActivity()).onToggled(mode != 2);
            }
            return;
        }
        // Every other button acts on the focused camera.
        if (ipc == null) {
            return;
        }
        if (id == R.id.btn_ipc_monitor_listen) {
            controller.setAudioEnabledFocused(!controller.isFocusedListening());
        } else if (id == R.id.btn_ipc_monitor_speak) {
            toggleSpeaking(controller);
        } else if (id == R.id.btn_ipc_monitor_snapshot) {
            // A snapshot is taken only while the focused camera plays, from that item's monitor
            // view.
            if (controller.isFocusedPlaying()) {
                ipc.takeViewerSnapshot(splitView.getSplitItemView(splitView.getCurrentFocusIndex()).getMonitorView(), true);
            }
        } else if (id == R.id.btn_ipc_monitor_record) {
            toggleRecord();
        } else if (id == R.id.btn_ipc_monitor_quality) {
            // Opens SettingSelectActviity with item 0 for the focused camera's id.
            startActivity(SettingSelectActviity.createIntent(getContext(), 0, ipc.id));
        }
        // Redrawn after each action, since the labels depend on the new state.
        refreshControls();
    }

    private void toggleSpeaking(SplitViewController controller) {
        boolean speaking = controller.isSpeakingFocused();
        // The permission is checked only when starting talk-back. If it is missing, a toast is
        // shown, the permission is requested and nothing starts, so the user must tap again.
        if (!speaking && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showShort(getContext(), R.string.ipc_tip_record_audio_permission);
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        // Example: talkVoice -1 passes null, while talkVoice 2 passes 2.
        controller.setSpeakingTypeFocused(!speaking, talkVoice >= 0 ? Integer.valueOf(talkVoice) : null);
    }

    private void toggleRecord() {
        final MonitorSplitItemViewController focused = controllerAt(splitView.getCurrentFocusIndex());
        if (focused == null) {
            return;
        }
        // One callback serves both start and stop. A null or false result shows the play error,
        // and the bar is redrawn in either case.
        ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean success) {
                if (success == null || !success) {
                    ToastUtils.showShort(getContext(), R.string.ipc_play_error);
                }
                refreshControls();
            }
        };
        // Whether to start or stop is chosen by the focused item's isCapturingVideo state.
        if (focused.isCapturingVideo()) {
            focused.stopRemoteRecord(callback);
        } else {
            focused.startRemoteRecord(callback);
        }
    }

    //SplitViewListener----------------------------------------------------------------------------

    @Override
    public void onFocusChanged(BaseMonitorSplitView view, int index) {
        refreshControls();
    }

    /**
     * Volume levels are not used here.
     */
    @Override
    public void onVolumeChanged(BaseMonitorSplitView view, int index, double decibel) {
    }

    @Override
    public void onRemoteMessage(BaseMonitorSplitView view, int index, BaseIPC ipc, String path, boolean connected) {
        refreshControls();
    }

    @Override
    public void onStatusChanged(BaseMonitorSplitView view, int index, PlayStatus status) {
        // Status changes of cameras without focus leave the bar as it is.
        if (index == view.getCurrentFocusIndex()) {
            refreshControls();
        }
    }

    @Override
    public void onRecordFinished(BaseMonitorSplitView view, int index, String fileName, String filePath, long duration) {
        refreshControls();
    }

    @Override
    public void onSpeakingChanged(BaseMonitorSplitView view, int index, boolean speaking) {
        refreshControls();
    }

    @Override
    public void onListeningChanged(BaseMonitorSplitView view, int index, boolean listening) {
        refreshControls();
    }

    //OnMonitorSplitViewControlListener-------------------------------------------------------------

    @Override
    public void onItemSingleTap(BaseMonitorSplitView view, int index) {
        MonitorSplitItemViewController controller = controllerAt(index);
        if (controller == null) {
            return;
        }
        // The toggle follows the play-requested flag, not the actual play state, so a camera that
        // is still connecting is paused by a second tap.
        if (controller.isPlayRequested()) {
            controller.pausePlay();
        } else {
            controller.startPlay();
        }
    }

    @Override
    public void onItemSwapped(BaseMonitorSplitView view, int oldIndex, int newIndex) {
        refreshControls();
    }

    /**
     * Between the grid and the focused camera, when there is more than one camera.
     */
    @Override
    public void onItemDoubleTap(BaseMonitorSplitView view, int index) {
        // A last filled slot of 0 or below means one camera or none; for example, a single camera
        // has last index 0.
        if (view.getLastHasDeviceIndex() <= 0) {
            return;
        }
        // Focus is set before the mode changes, so the single view shows the camera that was
        // tapped.
        view.setCurrentFocusIndex(index);
        view.toggleMode();
    }

    @Override
    public void onModeChanged(BaseMonitorSplitView view, int currentMode) {
        // Camera names show only in grid mode 1.
        splitView.setNameTextViewVisible(currentMode == 1);
        refreshControls();
    }

    //ListChangeListener----------------------------------------------------------------------------

    /**
     * Cameras added or removed are put into the view again; the host hears of every change.
     */
    @Override
    public void onListChanged(List<DeviceBase> oldList, List<DeviceBase> newList, IDeviceSourceOperation.ListChangeType changeType) {
        // A fragment opened for one device_id keeps its camera; only the home list is rebuilt.
        if (splitView != null && TextUtils.isEmpty(deviceId)) {
            splitView.setDevices(loadCameras());
            refreshControls();
        }
        // The host hears of every change, whether or not the view was rebuilt.
        if (deviceSourceListener != null) {
            deviceSourceListener.onListChanged(oldList, newList, changeType);
        }
    }
}

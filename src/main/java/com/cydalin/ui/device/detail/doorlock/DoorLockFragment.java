/*
 * Draws the door lock detail screen and runs the unlock sequence. A slide on the unlocking control
 * checks permission and logs the action. It then either asks the presenter to proceed or opens a
 * password dialog, and on success it starts a looping three-background blink with a 45-second
 * timeout. showUnlocking rotates the handle and, through messages 4 and 5, ends in showLocked,
 * which stops the animation and tells the presenter. All timing runs on one main-thread Handler,
 * whose queue is cleared when the animation stops and when the view is destroyed.
 */
package com.cydalin.ui.device.detail.doorlock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.device.detail.base.DetailPresenter;
import com.cydalin.ui.device.detail.base.DeviceDetailFragment;
import com.cydalin.ui.device.view.UnlockingView;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.doorlock.dialog.PasswordInputDialog;
import com.cydalin.ui.view.BaseDialogFragment;

import java.util.List;

/**
 * 智能门锁
 * <p/>
 */
public class DoorLockFragment extends DeviceDetailFragment implements DoorLockContract.DoorLockView {


    private ImageView lockIcon;
    private ImageView background1;
    private ImageView background2;
    private ImageView background3;
    private ImageView handleIcon;
    private TextView stateText;
    private TextView connectButton;
    private UnlockingView unlockingView;

    /**
     * True from the start of the blink until showLocked. While it is set, showStatus ignores
     * status updates so they cannot replace the unlock display.
     */
    private boolean unlocking;
    /**
     * Created in initData on the main looper, so every message touches views on the UI thread.
     * Messages 1 to 6 are handled in handleMessage.
     */
    private Handler animHandler;
    /**
     * Read from the arguments in initData. It is used for logging and for the DoorLockHelper
     * lookups.
     */
    private String deviceId;

    /**
     * Built once, on the first password request, and then re-shown on later requests.
     */
    private PasswordInputDialog pwdDialog;

    @Override
    protected DetailPresenter createPresenter(String deviceId) {
        return newPresenter(deviceId);
    }

    public static DoorLockFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        DoorLockFragment fragment = new DoorLockFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_doorlock;
    }

    @Override
    public void initData() {
        // Needs the arguments set by newInstance, or getArguments returns null here.
        deviceId = getArguments().getString("deviceId");
        animHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                if (null == msg) {
                    return true;
                }

                // Messages 1, 2 and 3 each toggle one background and post the next one 500 ms
                // later. The loop 1→2→3→1 runs every 1.5 s until the queue is cleared.
                switch (msg.what) {
                    case 1:
                        if (background1.getVisibility() == View.VISIBLE) {
                            background1.setVisibility(View.GONE);
                        } else {
                            background1.setVisibility(View.VISIBLE);
                        }
                        animHandler.sendEmptyMessageDelayed(2, 500);
                        break;
                    case 2:
                        if (background2.getVisibility() == View.VISIBLE) {
                            background2.setVisibility(View.GONE);
                        } else {
                            background2.setVisibility(View.VISIBLE);
                        }
                        animHandler.sendEmptyMessageDelayed(3, 500);
                        break;
                    case 3:
                        if (background3.getVisibility() == View.VISIBLE) {
                            background3.setVisibility(View.GONE);
                        } else {
                            background3.setVisibility(View.VISIBLE);
                        }
                        animHandler.sendEmptyMessageDelayed(1, 500);
                        break;
                    // Turns the handle back over 1000 ms, then posts 5 after 1100 ms so the lock
                    // display ends just after the turn finishes.
                    case 4:
                        handleIcon.animate().rotation(0).setDuration(1000);
                        animHandler.sendEmptyMessageDelayed(5, 1100);
                        break;
                    case 5:
                        showLocked();
                        break;
                    // Sent 45 s after the unlock starts if no showUnlocking cancels it. It shows
                    // an unknown-error toast and ends the same way as message 5.
                    case 6:
                        activity.showToast(R.string.doorlock_unlocking_err_unknow);
                        animHandler.sendEmptyMessage(5);
                        break;
                }

                return true;
            }
        });
    }

    @Override
    public void initView(View view) {

        lockIcon = (ImageView) view.findViewById(R.id.iv_doorlock_detail_icon);
        background1 = (ImageView) view.findViewById(R.id.iv_doorlock_detail_bg1);
        background2 = (ImageView) view.findViewById(R.id.iv_doorlock_detail_bg2);
        background3 = (ImageView) view.findViewById(R.id.iv_doorlock_detail_bg3);
        handleIcon = (ImageView) view.findViewById(R.id.iv_doorlock_detail_handle);
        stateText = (TextView) view.findViewById(R.id.tv_doorlock_detail_state);
        connectButton = (TextView) view.findViewById(R.id.tv_doorlock_detail_connect);
        unlockingView = (UnlockingView) view.findViewById(R.id.view_doorlock_detail_controller);

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DoorLockContract.DoorLockPresenter) presenter).onConnectClick();
            }
        });

        unlockingView.setOnUnlockingControllerListener(new UnlockingView.OnUnlockListener() {
            @Override
            public void onUnlock() {
                // Without permission, the slider is reset and nothing is logged or sent.
                if (!((DoorLockContract.DoorLockPresenter) presenter).checkUnlockPermission()) {
                    setUnlockRunning(false);
                    return;
                }

                // 解锁事件上传
                UsageLogger.uploadBehaviorEvent("shebei-caokong", "shebei-caokong-ms",
                        "shebei-caokong-ms-sbykaisuo", 1, deviceId);

                // If the helper has a kept setting with a non-empty open value, no dialog is shown
                // and the presenter takes over. Otherwise the user is asked for a password.
                if (DoorLockHelper.isKeepSet(deviceId) && !StringUtils.isEmpty(DoorLockHelper.getOpenValue(deviceId))) {
                    ((DoorLockContract.DoorLockPresenter) presenter).onPasswordRequired();
                    setUnlockRunning(true);
                } else {
                    requestPassword(deviceId);
                }
            }
        });
    }

    @Override
    public void showInvalidDevice() {
        lockIcon.setImageResource(R.drawable.device_control_locker_offline);
        handleIcon.setVisibility(View.INVISIBLE);
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.global_invalid_device);
        unlockingView.setVisibility(View.INVISIBLE);
        connectButton.setVisibility(View.INVISIBLE);
    }

    protected DoorLockContract.DoorLockPresenter newPresenter(String deviceId) {
        return new DoorLockPresenter(deviceId);
    }

    @Override
    public void showStatus(int status) {
        // Updates during an unlock are dropped, and the screen is not redrawn once the unlock
        // ends.
        if (unlocking) {
            return;
        }

        // Code 2 shows the open state, 3 the normal closed state, 0 sleep and 1 offline. Codes 4
        // to 8 show a status text through the two-argument overload.
        switch (status) {
            case 0:
                showSleep();
                break;
            case 1:
                showOffline();
                break;
            case 2:
                showUnlockState(true);
                break;
            case 3:
                showUnlockState(false);
                break;
            case 4:
                showStatus(status, R.string.dev_status_always_open);
                break;
            case 5:
                showStatus(status, R.string.dev_status_freeze);
                break;
            case 6:
                showStatus(status, R.string.dev_status_power_saving);
                break;
            case 7:
                showStatus(status, R.string.dev_status_switching);
                break;
            case 8:
                showStatus(status, R.string.doorlock_no_status);
                break;
        }
    }

    @Override
    public void onListChanged(List<DeviceBase> oldList, List<DeviceBase> newList, IDeviceSourceOperation.ListChangeType changeType) {

    }

    @Override
    public void setConnectVisible(boolean isVisible, boolean isControllable) {
        // Only the first flag is used. The button is made invisible rather than gone, so the
        // layout does not shift.
        connectButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onStateChanged(boolean isClickEnable, boolean isPwdLocked) {

    }

    @Override
    public void showUnlocking() {

        // The unlock has answered, so the 45-second timeout is cancelled.
        animHandler.removeMessages(6);

        showUnlockState(true);
        // Timeline: the handle turns to 45° over 1 s and stays there until 1.5 s. Message 4 then
        // turns it back by 2.5 s, and message 5 at 2.6 s calls showLocked.
        handleIcon.animate().rotation(45).setDuration(1000);
        animHandler.sendEmptyMessageDelayed(4, 1500);
    }

    @Override
    public void showLocked() {

        // 隐藏解锁流动图标
        setUnlockingVisible(false);
        // Cleared after setUnlockingVisible(false) has removed every queued message, so status
        // updates are accepted again.
        unlocking = false;
        ((DoorLockContract.DoorLockPresenter) presenter).onUnlockFinished();
    }

    /**
     * The slider control is hidden and reset, so no unlock can start while offline.
     */
    private void showOffline() {
        lockIcon.setImageResource(R.drawable.device_control_locker_offline);
        handleIcon.setVisibility(View.INVISIBLE);
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.global_dev_offline);
        stateText.setTextColor(ResourceUtil.getColor(R.color.public_color_text_explain));
        unlockingView.setVisibility(View.INVISIBLE);
        unlockingView.showNormal();
    }

    private void showSleep() {
        lockIcon.setImageResource(R.drawable.device_control_locker_background);
        handleIcon.setVisibility(View.VISIBLE);
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.dev_status_sleep);
        stateText.setTextColor(ResourceUtil.getColor(R.color.public_color_text_explain));
        unlockingView.setVisibility(View.INVISIBLE);
        unlockingView.showNormal();
    }

    /**
     * true shows the control in its non-loading state with the slide-end text. false shows the
     * normal control.
     */
    private void showUnlockState(boolean isOpen) {
        lockIcon.setImageResource(R.drawable.device_control_locker_background);
        handleIcon.setVisibility(View.VISIBLE);
        unlockingView.setVisibility(View.VISIBLE);
        stateText.setVisibility(View.INVISIBLE);

        if (isOpen) {
            unlockingView.setStatus(false, ResourceUtil.getString(R.string.doorlock_slide_end));
        } else {
            unlockingView.showNormal();
        }
    }

    /**
     * Code 4 gets the alert colour and the deviant icon with the handle hidden. Code 5 gets the
     * explain colour, and every other code the primary colour.
     */
    private void showStatus(int status, int resId) {
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(resId);
        unlockingView.setVisibility(View.VISIBLE);

        stateText.setTextColor(ResourceUtil.getColor(R.color.public_color_text_primary));
        if (status == 4) {
            stateText.setTextColor(ResourceUtil.getColor(R.color.public_color_text_alert));
            lockIcon.setImageResource(R.drawable.device_control_locker_deviant);
            handleIcon.setVisibility(View.INVISIBLE);
        } else {
            stateText.setTextColor(ResourceUtil.getColor(status == 5 ?
                    R.color.public_color_text_explain : R.color.public_color_text_primary));
            lockIcon.setImageResource(R.drawable.device_control_locker_background);
            handleIcon.setVisibility(View.VISIBLE);
        }
        unlockingView.showNormal();
    }

    /**
     * true starts the 45-second timeout and the blink and shows the loading text. false only
     * resets the slider and leaves any running animation alone.
     */
    private void setUnlockRunning(boolean isForSure) {
        if (isForSure) {
            animHandler.sendEmptyMessageDelayed(6, 45000L);

            setUnlockingVisible(true);
            unlockingView.setStatus(true, ResourceUtil.getString(R.string.doorlock_slide_loading));
            stateText.setVisibility(View.INVISIBLE);
        } else {
            unlockingView.reset();
        }
    }

    /**
     * Passing false clears every pending message, including the blink loop, the timeout and steps
     * 4 and 5. Only then are the three backgrounds hidden.
     */
    private void setUnlockingVisible(boolean isOpen) {
        if (isOpen) {
            unlocking = true;
            animHandler.sendEmptyMessage(1);
        } else {
            animHandler.removeCallbacksAndMessages(null);

            background1.setVisibility(View.GONE);
            background2.setVisibility(View.GONE);
            background3.setVisibility(View.GONE);
        }
    }

    private void requestPassword(final String deviceId) {

        if (null == pwdDialog) {
            // The dialog is built with the activity, so this needs the fragment to be attached.
            pwdDialog = DoorLockHelper.showInputPwdDialog(activity, deviceId, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String anObject) {
                    // The dismiss listener is removed first, so a dismissal after a submitted
                    // password cannot reset the slider.
                    pwdDialog.setOnDismissListener((BaseDialogFragment.OnDismissListener) null);
                    // Permission is checked again after input, because the dialog can stay open
                    // while it changes.
                    if (((DoorLockContract.DoorLockPresenter) presenter).checkUnlockPermission()) {
                        setUnlockRunning(true);
                        ((DoorLockContract.DoorLockPresenter) presenter).showStatusText(anObject);
                    } else {
                        setUnlockRunning(false);
                    }
                }
            });
        } else if (!pwdDialog.isVisible()) {
            // An existing dialog is shown again only if it is not already visible, so repeated
            // slides do not add a second one.
            pwdDialog.show(getFragmentManager(), "InputPwdDialog");
        }

        // The listener is set again on every request. It may have been removed by an earlier
        // result, and closing without a result must reset the slider.
        pwdDialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
            @Override
            public void onDismissed(BaseDialogFragment dialog) {
                setUnlockRunning(false);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Clears queued animation and timeout messages, so none of them runs against this
        // fragment's destroyed views.
        if (animHandler != null) {
            animHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }
}

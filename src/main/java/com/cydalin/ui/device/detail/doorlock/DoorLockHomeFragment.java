/*
 * Door lock detail screen. It shows the selected lock's state, a slide-to-unlock control, a
 * connect prompt and previous/next arrows, all driven by a multi-lock DoorLockPresenter. The
 * presenter pushes state in through showStatus, setConnectVisible and onStateChanged, and user
 * actions go back to it through the casts to DoorLockContract.DoorLockPresenter. A main-thread
 * Handler runs the animations as a chain of numbered messages. Messages 1 to 3 blink the three
 * background images in turn, 4 and 5 finish the handle turn and end the unlock, and 6 is the
 * unlock timeout. The busy flag covers an unlock in progress and blocks status updates and lock
 * switching until showLocked clears it.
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
import com.cydalin.ui.device.detail.base.DeviceDetailFragment;
import com.cydalin.ui.device.detail.base.DetailPresenter;
import com.cydalin.ui.device.view.UnlockingView;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.doorlock.dialog.PasswordInputDialog;
import com.cydalin.ui.view.BaseDialogFragment;

import java.util.List;

public class DoorLockHomeFragment extends DeviceDetailFragment implements View.OnClickListener, DoorLockContract.DoorLockView {
    private String deviceId;
    /**
     * Set by setBlinking(true) and cleared by showLocked or onDestroyView; while it is set,
     * showStatus and both arrow clicks do nothing.
     */
    private boolean busy;

    private Handler handler;

    private TextView titleText;
    private TextView stateText;
    private TextView connectText;

    private ImageView iconImage;
    private ImageView bg1Image;
    private ImageView bg2Image;
    private ImageView bg3Image;
    private ImageView handleImage;
    private ImageView nextImage;
    private ImageView lastImage;
    private PasswordInputDialog dialog;

    private UnlockingView unlockingView;
    private IDeviceSourceOperation.ListChangeListener listener;

    /**
     * 创建对应的视图控制器
     */
    protected DetailPresenter onCreatePresenter(String deviceId) {
        // Delegates to createPresenter, which a subclass can override to supply a different
        // presenter.
        return createPresenter(deviceId);
    }
    /**
     * initData reads the deviceId argument back, so the fragment has to be created through this
     * factory.
     */
    public static DoorLockHomeFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        DoorLockHomeFragment fragment = new DoorLockHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_doorlock;
    }

    /**
     * 初始化参数与数据在此添加
     */
    @Override
    public void initData() {
        deviceId = getArguments().getString("deviceId");
        // Using the main looper keeps every animation step on the UI thread, where the views are
        // changed.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg == null) {
                    return true;
                }
                switch (msg.what) {
                    // Messages 1, 2 and 3 each toggle one background image and post the next one
                    // 500 ms later, with 3 looping back to 1. The images keep blinking in sequence
                    // until setBlinking(false) clears the queue.
                    case 1: {
                        if (bg1Image.getVisibility() == View.VISIBLE) {
                            bg1Image.setVisibility(View.INVISIBLE);
                        } else {
                            bg1Image.setVisibility(View.VISIBLE);
                        }
                        handler.sendEmptyMessageDelayed(2, 500);
                        break;
                    }
                    case 2: {
                        if (bg2Image.getVisibility() == View.VISIBLE) {
                            bg2Image.setVisibility(View.INVISIBLE);
                        } else {
                            bg2Image.setVisibility(View.VISIBLE);
                        }
                        handler.sendEmptyMessageDelayed(3, 500);
                        break;
                    }
                    case 3: {
                        if (bg3Image.getVisibility() == View.VISIBLE) {
                            bg3Image.setVisibility(View.INVISIBLE);
                        } else {
                            bg3Image.setVisibility(View.VISIBLE);
                        }
                        handler.sendEmptyMessageDelayed(1, 500);
                        break;
                    }

                    // Second half of the unlock animation: the handle turns back to 0 degrees over
                    // 1000 ms, and message 5 arrives 100 ms after the turn ends.
                    case 4: {
                        handleImage.animate().rotation(0).setDuration(1000);
                        handler.sendEmptyMessageDelayed(5, 1100);
                        break;
                    }

                    case 5: {
                        showLocked();
                        break;
                    }

                    // Posted 45 s after the slide starts. showUnlocking removes it when a result
                    // arrives; otherwise the toast appears and the view unwinds through message 5.
                    case 6:
                        // no unlock result arrived in time
                        activity.showToast(R.string.doorlock_unlocking_err_unknow);
                        handler.sendEmptyMessage(5);
                        break;
                }
                return true;
            }
        });
    }


    /**
     * 初始化要显示的控件
     */
    @Override
    public void initView(View rootView) {
        iconImage = (ImageView) rootView.findViewById(R.id.iv_doorlock_home_icon);
        bg1Image = (ImageView) rootView.findViewById(R.id.iv_doorlock_home_bg1);
        bg2Image = (ImageView) rootView.findViewById(R.id.iv_doorlock_home_bg2);
        bg3Image = (ImageView) rootView.findViewById(R.id.iv_doorlock_home_bg3);
        handleImage = (ImageView) rootView.findViewById(R.id.iv_doorlock_home_handle);
        nextImage = (ImageView) rootView.findViewById(R.id.iv_doorlock_home_next);
        lastImage = (ImageView) rootView.findViewById(R.id.iv_doorlock_home_last);
        ImageView settingIcon = (ImageView) rootView.findViewById(R.id.iv_doorlock_home_setting);

        titleText = (TextView) rootView.findViewById(R.id.tv_doorlock_home_title);
        stateText = (TextView) rootView.findViewById(R.id.tv_doorlock_home_state);
        connectText = (TextView) rootView.findViewById(R.id.tv_doorlock_home_connect);
        unlockingView = (UnlockingView) rootView.findViewById(R.id.view_doorlock_home_controller);

        // Only the two arrows are routed to onClick here; the connect text and the settings icon
        // get their own listeners below.
        nextImage.setOnClickListener(this);
        lastImage.setOnClickListener(this);
        lastImage.setOnClickListener(this);
        lastImage.setOnClickListener(this);


        connectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DoorLockContract.DoorLockPresenter) presenter).onConnectClick();
            }
        });
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsageLogger.uploadBehaviorEvent("shebei-caokong", "shebei-caokong-ms", "shebei-caokong-ms-shezhi", 1, deviceId);
                ((DoorLockContract.DoorLockPresenter) presenter).openSettings();
            }
        });

        // Runs when the slider completes. Without permission the slider is reset. When
        // DoorLockHelper reports isKeepSet and a non-empty stored value, the presenter sends that
        // value and the loading state starts. Otherwise the password dialog collects the password.
        unlockingView.setOnUnlockingControllerListener(new UnlockingView.OnUnlockListener() {
            @Override
            public void onUnlock() {
                if (!((DoorLockContract.DoorLockPresenter) presenter).checkUnlockPermission()) {
                    onUnlockSlide(false);
                    return;
                }
                UsageLogger.uploadBehaviorEvent("shebei-caokong", "shebei-caokong-ms", "shebei-caokong-ms-sykaisuo", 1, deviceId);

                if (DoorLockHelper.isKeepSet(deviceId) && !StringUtils.isEmpty(DoorLockHelper.getOpenValue(deviceId))) {
                    ((DoorLockContract.DoorLockPresenter) presenter).onPasswordRequired();
                    onUnlockSlide(true);
                } else {
                    showPasswordDialog(deviceId);
                }
            }
        });
    }

    @Override
    public void showInvalidDevice() {
        // Hides the slider, the connect prompt and both arrows, leaving only the title, the
        // offline icon and the invalid-device text.
        updateTitle();
        iconImage.setImageResource(R.drawable.device_control_locker_offline);
        handleImage.setVisibility(View.INVISIBLE);

        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.global_invalid_device);
        unlockingView.setVisibility(View.INVISIBLE);
        connectText.setVisibility(View.INVISIBLE);

        lastImage.setVisibility(View.INVISIBLE);
        nextImage.setVisibility(View.INVISIBLE);
    }

    protected DoorLockContract.DoorLockPresenter createPresenter(String deviceId) {
        return new DoorLockPresenter(deviceId, true);
    }

    @Override
    public void showStatus(int status) {
        // A status update arriving during an unlock would otherwise replace the loading slider.
        if (busy) {
            return;
        }
        updateTitle();
        switch (status) {
            // Code 2 shows the slider with its end text, 3 the plain slider, 0 and 1 the sleep and
            // offline states, and the remaining codes a text label.
            case 2: {
                showLockedState(true);
                break;
            }
            case 3: { // 正常
                showLockedState(false);
                break;
            }
            case 8: { // 无状态
                showStatusText(status, R.string.doorlock_no_status);
                break;
            }
            case 6: { // 智能节电模式
                showStatusText(status, R.string.dev_status_power_saving);
                break;
            }
            case 7: { // 无线开关模式
                showStatusText(status, R.string.dev_status_switching);
                break;
            }
            case 5: { // 冻结
                showStatusText(status, R.string.dev_status_freeze);
                break;
            }

            case 4: { // 常开
                showStatusText(status, R.string.dev_status_always_open);
                break;
            }
            case 1: { // 离线
                showOfflineState();
                break;
            }
            case 0: { // 休眠
                showSleepState();
                break;
            }
        }
    }

    @Override
    public void setConnectVisible(boolean show, boolean password) {
        // The prompt appears only when show is true and password is false; the presenter passes
        // the BLE connection state as password.
        connectText.setVisibility(show && !password ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showUnlocking() {
        // Cancels the 45 s timeout, turns the handle to 45 degrees, and posts message 4 after 1500
        // ms to turn it back. The whole sequence reaches showLocked about 2600 ms after this call.
        handler.removeMessages(6);
        showLockedState(true);
        handleImage.animate().rotation(45).setDuration(1000);
        handler.sendEmptyMessageDelayed(4, 1500);
    }

    @Override
    public void showLocked() {
        // setBlinking(false) drops every pending message, including the timeout and any animation
        // step. busy is cleared before the presenter refreshes, so the resulting showStatus is not
        // ignored.
        setBlinking(false);
        busy = false;
        ((DoorLockContract.DoorLockPresenter) presenter).onUnlockFinished();
    }

    @Override
    public void onStateChanged(boolean last, boolean next) {
        // The flags come from the presenter's onLockStatus; each one controls a single arrow.
        nextImage.setVisibility(next ? View.VISIBLE : View.INVISIBLE);
        lastImage.setVisibility(last ? View.VISIBLE : View.INVISIBLE);
    }


    private void showOfflineState() {
        iconImage.setImageResource(R.drawable.device_control_locker_offline);
        handleImage.setVisibility(View.INVISIBLE);
        // The state text is GONE while the connect prompt is visible, so setConnectVisible has to
        // run before showStatus; the presenter's updateView calls them in that order.
        stateText.setVisibility(connectText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        stateText.setText(R.string.global_dev_offline);
        stateText.setTextColor(ResourceUtil.getColor(R.color.public_color_text_explain));
        unlockingView.setVisibility(View.INVISIBLE);
        unlockingView.showNormal();
    }

    private void showSleepState() {
        iconImage.setImageResource(R.drawable.device_control_locker_background);
        handleImage.setVisibility(View.VISIBLE);
        stateText.setVisibility(connectText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        stateText.setText(R.string.dev_status_sleep);
        stateText.setTextColor(ResourceUtil.getColor(R.color.public_color_text_explain));
        unlockingView.setVisibility(View.INVISIBLE);
        unlockingView.showNormal();
    }

    private void showLockedState(boolean locked) {
        iconImage.setImageResource(R.drawable.device_control_locker_background);
        handleImage.setVisibility(View.VISIBLE);
        unlockingView.setVisibility(View.VISIBLE);
        stateText.setVisibility(View.INVISIBLE);

        if (locked) {
            unlockingView.setStatus(false, ResourceUtil.getString(R.string.doorlock_slide_end));
        } else {
            unlockingView.showNormal();
        }
    }

    private void showStatusText(int status, int textId) {
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(textId);
        // Status 4 uses the alert colour, 5 the explanation colour, and the rest the primary
        // colour. For example, status 6 shows the power-saving text in the primary colour.
        stateText.setTextColor(ResourceUtil.getColor(status == 4 ? R.color.public_color_text_alert : (status == 5 ? R.color.public_color_text_explain : R.color.public_color_text_primary)));

        // Status 4 also swaps in the deviant icon and hides the handle.
        if (status == 4) {
            iconImage.setImageResource(R.drawable.device_control_locker_deviant);
            handleImage.setVisibility(View.INVISIBLE);
        } else {
            iconImage.setImageResource(R.drawable.device_control_locker_background);
            handleImage.setVisibility(View.VISIBLE);
        }
        unlockingView.setVisibility(View.INVISIBLE);
        unlockingView.showNormal();
    }

    private void onUnlockSlide(boolean start) {
        if (start) {
            // true enters the loading state and arms the 45 s timeout (message 6); false only
            // resets the slider.
            handler.sendEmptyMessageDelayed(6, 45000);
            setBlinking(true);
            unlockingView.setStatus(true, ResourceUtil.getString(R.string.doorlock_slide_loading));
            stateText.setVisibility(View.INVISIBLE);
        } else {
            unlockingView.reset();
        }
    }

    private void updateTitle() {
        titleText.setText(((DoorLockContract.DoorLockPresenter) presenter).getDeviceName());
    }

    private void setBlinking(boolean blinking) {
        // Starting marks the view busy and posts message 1 at once to begin the blink loop.
        // Stopping removes every pending message, not only the blink ones, and hides all three
        // backgrounds.
        if (blinking) {
            busy = true;
            handler.sendEmptyMessage(1);
        } else {
            handler.removeCallbacksAndMessages(null);
            bg1Image.setVisibility(View.INVISIBLE);
            bg2Image.setVisibility(View.INVISIBLE);
            bg3Image.setVisibility(View.INVISIBLE);
        }
    }

    private void showPasswordDialog(final String deviceId) {
        // The dialog is built once and reused; later calls show it again only when it is not
        // already visible.
        if (dialog == null) {
            dialog = DoorLockHelper.showInputPwdDialog(activity, deviceId, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String result) {
                    // The dismiss listener is dropped first, so the dialog closing after a result
                    // does not reset the slider that is about to enter the loading state.
                    dialog.setOnDismissListener(null);
                    // Permission is checked again when the result arrives. On success the loading
                    // state starts and the entered text goes to the presenter, which connects over
                    // Bluetooth and sends it.
                    if (((DoorLockContract.DoorLockPresenter) presenter).checkUnlockPermission()) {
                        onUnlockSlide(true);
                        ((DoorLockContract.DoorLockPresenter) presenter).showStatusText(result);
                    } else{
                        onUnlockSlide(false);
                    }
                }
            });
        } else if (!dialog.isVisible()) {
            dialog.show(getFragmentManager(), "InputPwdDialog");

        }

        // Set on every call, so closing the dialog without a result resets the slider.
        dialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
            @Override
            public void onDismissed(BaseDialogFragment dialog) {
                onUnlockSlide(false);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Pending animation or timeout messages would otherwise run against views that no longer
        // exist.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        busy = false;
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_doorlock_home_connect:
                ((DoorLockContract.DoorLockPresenter) presenter).onConnectClick();
                break;
            // The previous arrow asks the presenter to step back through onUnlockFailed and the
            // next arrow to step forward through onUnlockSlide; both are ignored while busy.
            case R.id.iv_doorlock_home_last:
                if (busy) {
                    return;
                }
                ((DoorLockContract.DoorLockPresenter) presenter).onUnlockFailed();
                break;
            case R.id.iv_doorlock_home_next:
                if (busy) {
                    return;
                }
                ((DoorLockContract.DoorLockPresenter) presenter).onUnlockSlide();
                break;
            case R.id.iv_doorlock_home_setting: // 打开设置项
                ((DoorLockContract.DoorLockPresenter) presenter).openSettings();
                break;
        }
    }

    @Override
    public void onListChanged(List<DeviceBase> deviceSrcList, List<DeviceBase> deviceDstList, IDeviceSourceOperation.ListChangeType type) {
        // Relays list changes from the presenter to the listener given through setListener;
        // without one they are dropped.
        if (listener != null) {
            listener.onListChanged(deviceSrcList, deviceDstList, type);
        }
    }


    public void setListener(IDeviceSourceOperation.ListChangeListener listener) {
        this.listener = listener;
    }

}

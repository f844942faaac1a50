/*
 * Full-screen dialog that checks a password with a smart door device and shows an animation while
 * it waits. setupDialog reads the device id and password from the arguments and looks up the
 * device in DeviceCenter; it shows a toast and dismisses when the id is null or the device is not
 * a SmartDoorDevice. initContentView binds the views and starts the check. A result code of 200
 * counts as success and dismisses after 10 ms. Other codes show an error text for 2 s first. In
 * both cases, message 2 passes the code and text to the callback and then dismisses.
 */
package com.cydalin.ui.smartDoor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.ui.doorlock.view.DoorlockUnlockingView;
import com.cydalin.ui.smartDoor.unlock.DoorUnlockHelper;
import com.cydalin.ui.view.BaseDialogFragment;

/**
 * 门锁开锁中
 */
public class UnlockingDialog extends BaseDialogFragment {
    private ResultCallback<String> callback;
    /**
     * Frames handed to the unlocking view for its animation.
     */
    private int[] animFrames = {R.drawable.gate_animation_01, R.drawable.gate_animation_02, R.drawable.gate_animation_03};

    private TextView hintView;
    private TextView statusView;
    private DoorlockUnlockingView unlockingView;
    private ImageView bodyView;

    private String password;
    private SmartDoorDevice device;

    public static UnlockingDialog newInstance(String deviceId, String password) {
        UnlockingDialog dialog = new UnlockingDialog();
        Bundle arg = new Bundle();
        arg.putString("deviceId", deviceId);
        arg.putString("password", password);
        dialog.setArguments(arg);
        return dialog;
    }

    @Override
    protected void initContentView(View contentView) {
        hintView = (TextView) contentView.findViewById(R.id.tv_smartdoor_unlocking_hint);
        statusView = (TextView) contentView.findViewById(R.id.tv_smartdoor_unlocking);
        unlockingView = (DoorlockUnlockingView) contentView.findViewById(R.id.iv_smartdoor_unlocking);
        unlockingView.setListImg(animFrames);
        bodyView = (ImageView) contentView.findViewById(R.id.iv_smartdoor_unlocking_body);
        // Uses the password and device set in setupDialog. Without a device, startUnlock does
        // nothing.
        startUnlock(password);
    }

    @Override
    protected void setupDialog() {
        super.setupDialog();

        String deviceId = getArguments().getString("deviceId");

        password = getArguments().getString("password");

        if (null == deviceId) {
            ToastUtils.showShort(getActivity(), ResourceUtil.getString(R.string.global_invalid_device));
            dismiss();
            return;
        }

        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        if (!(device instanceof SmartDoorDevice)) {
            ToastUtils.showShort(getActivity(), ResourceUtil.getString(R.string.global_invalid_device));
            dismiss();
            return;
        }

        this.device = (SmartDoorDevice) device;
    }

    @Override
    protected int getGravity() {
        return Gravity.NO_GRAVITY;
    }

    @Override
    protected double getWidthRatio() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected double getHeightRatio() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private void startUnlock(String password) {
        if (device == null) {
            return;
        }
        showUnlocking();

        //开始开门
        device.checkPassword(password, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int failcode, Boolean success) {
                // Success is judged by the code being 200; the Boolean value is not read.
                onUnlockResult(200 == failcode, failcode);
            }
        });
    }

    private void showUnlocking() {
        unlockingView.setVisibility(View.VISIBLE);
        unlockingView.startAnimation();
        // The dot animator reposts itself every 500 ms until hideUnlocking removes it.
        statusView.post(dotAnimator);
    }

    private void hideUnlocking() {
        unlockingView.stopAnimation();
        unlockingView.setVisibility(View.INVISIBLE);
        statusView.removeCallbacks(dotAnimator);
    }

    /**
     * Never reset, so a restarted animation continues the cycle where it stopped.
     */
    private int dotCount;

    private Runnable dotAnimator = new Runnable() {
        @Override
        public void run() {
            // The status text cycles by dotCount mod 4: 0 gives empty text, 1 gives ".", 2 gives
            // "..", 3 gives "...". One full cycle takes 2 s.
            if (dotCount % 4 == 0) {
                statusView.setText("");
            } else if (dotCount % 4 == 1) {
                statusView.setText(".");
            } else if (dotCount % 4 == 2) {
                statusView.setText("..");
            } else if (dotCount % 4 == 3) {
                statusView.setText("...");
            }
            dotCount++;
            statusView.postDelayed(dotAnimator, 500);
        }
    };

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            // arg1 holds the result code and obj the text shown. The callback is optional.
            // dismissAllowingStateLoss lets the dismiss happen even if the host state has already
            // been saved.
            if (msg.what == 2) {
                if (callback != null) {
                    callback.onResultCallback(msg.arg1, (String) msg.obj);
                }
                dismissAllowingStateLoss();
            }
        }
    };

    private void onUnlockResult(boolean success, int err) {
        hideUnlocking();
        // Clears whatever dots the animator left.
        statusView.setText("");
        String resultText;

        if (success) {
            resultText = ResourceUtil.getString(R.string.doorlock_unlocking_already);
            Message message = Message.obtain();
            message.what = 2;
            // On success this is always 200.
            message.arg1 = err;
            message.obj = resultText;
            handler.sendMessageDelayed(message, 10);
        } else {
            resultText = DoorUnlockHelper.getUnlockErrorMessage(err);
            // Codes with no message from DoorUnlockHelper fall back to a generic error text.
            if(TextUtils.isEmpty(resultText)) {
                resultText = ResourceUtil.getString(R.string.sm_unlocking_err_unknow);
            }
            // The error stays visible for the 2 s delay before the dialog closes.
            hintView.setText(resultText);

            Message message = Message.obtain();
            message.what = 2;
            message.arg1 = err;
            message.obj = resultText;
            handler.sendMessageDelayed(message, 2000);
        }
    }


    @Override
    public void onDestroyView() {
        hideUnlocking();
        // Drops a pending message 2, so neither the callback nor dismiss runs after the view is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_smartdoor_unlocking;
    }


    /**
     * Optional; with no callback set, the result only closes the dialog.
     */
    public void setCallback(ResultCallback<String> callback) {
        this.callback = callback;
    }
}

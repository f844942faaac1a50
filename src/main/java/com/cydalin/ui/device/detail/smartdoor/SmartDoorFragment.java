/*
 * Shows a smart door lock's state and lets the user unlock it by sliding a control and entering a
 * password. initData resolves the device from the deviceId argument and builds a main-thread
 * handler that drives a three-image blink loop and a delayed state refresh. initView wires the
 * slide control and the album and record links. A slide first asks the presenter for permission
 * and then opens a password dialog; its result starts the blinking busy state and hands the
 * password to the presenter. The presenter answers through the SmartDoorView methods, which set
 * the icon, state text and slide control.
 */
package com.cydalin.ui.device.detail.smartdoor;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.smessage.bean.UnreadQueryParams;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.detail.base.DeviceDetailFragment;
import com.cydalin.ui.device.detail.smartdoor.SmartDoorContract.SmartDoorPresenter;
import com.cydalin.ui.device.detail.smartdoor.SmartDoorContract.SmartDoorView;
import com.cydalin.ui.device.view.UnlockingView;
import com.cydalin.ui.message.data.Type;
import com.cydalin.ui.message.detail2.MessageDetailActivity;
import com.cydalin.ui.smartDoor.dialog.PasswordInputDialog;
import com.cydalin.ui.smartDoor.unlock.DoorUnlockHelper;
import com.cydalin.ui.view.BaseDialogFragment;

public class SmartDoorFragment extends DeviceDetailFragment implements View.OnClickListener, SmartDoorView {

    private ImageView doorIcon;
    /**
     * These three background images blink in turn while an unlock is pending.
     */
    private ImageView bgImage1;
    private ImageView bgImage2;
    private ImageView bgImage3;

    private TextView stateText;
    private UnlockingView unlockingView;
    /**
     * Created in initData only for a smart door device. Messages 1 to 3 step the blink loop and
     * message 4 triggers a state refresh.
     */
    private Handler blinkHandler;
    /**
     * Created once and then reused, so its result callback is set only on the first show, while
     * the dismiss listener is set on every call.
     */
    private PasswordInputDialog passwordDialog;
    /**
     * Set in initData only when the id resolves to a smart door; otherwise the activity is
     * finished and this stays null.
     */
    private SmartDoorDevice device;

    @Override
    protected SmartDoorPresenter createPresenter(String deviceId) {
        return new SmartDoorPresenterImpl(deviceId);
    }

    public static SmartDoorFragment newInstance(String devId) {
        Bundle args = new Bundle();
        // Stored under the key deviceId, which initData reads back.
        args.putString("deviceId", devId);

        SmartDoorFragment detail = new SmartDoorFragment();
        detail.setArguments(args);

        return detail;
    }

    @Override
    public void initData() {
        // The device is looked up in DeviceCenter by the id stored in newInstance.
        DeviceBase dev = DeviceCenter.getInstance().getDevice(getArguments()
                .getString("deviceId"));
        if (dev instanceof SmartDoorDevice) {
            device = (SmartDoorDevice) dev;

            // The handler uses the main looper, so its visibility changes and the refresh run on
            // the UI thread.
            blinkHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg == null) {
                        return true;
                    }

                    // Cases 1, 2 and 3 each toggle one image and schedule the next step after 500
                    // ms, with 3 wrapping back to 1. A full cycle therefore takes 1.5 seconds and
                    // repeats until setBlinking(false) or onDestroyView clears the queue.
                    switch (msg.what) {
                        case 1: {
                            if (bgImage1.getVisibility() == View.VISIBLE) {
                                bgImage1.setVisibility(View.INVISIBLE);
                            } else {
                                bgImage1.setVisibility(View.VISIBLE);
                            }
                            blinkHandler.sendEmptyMessageDelayed(2, 500);
                            break;
                        }

                        case 2: {
                            if (bgImage2.getVisibility() == View.VISIBLE) {
                                bgImage2.setVisibility(View.INVISIBLE);
                            } else {
                                bgImage2.setVisibility(View.VISIBLE);
                            }
                            blinkHandler.sendEmptyMessageDelayed(3, 500);
                            break;
                        }

                        case 3: {
                            if (bgImage3.getVisibility() == View.VISIBLE) {
                                bgImage3.setVisibility(View.INVISIBLE);
                            } else {
                                bgImage3.setVisibility(View.VISIBLE);
                            }
                            blinkHandler.sendEmptyMessageDelayed(1, 500);
                            break;
                        }

                        // Message 4 is sent 5 seconds after an unlock, so the display returns to
                        // whatever status the model then holds.
                        case 4: {
                            ((SmartDoorPresenter) presenter).refreshState();
                            break;
                        }

                        default: {
                            break;
                        }
                    }
                    return true;
                }
            });
        } else {
            // The screen closes when the id is not a smart door, and blinkHandler stays null.
            getActivity().finish();
        }
    }

    @Override
    public void initView(View v) {
        doorIcon = (ImageView) v.findViewById(R.id.iv_smartdoor_detail_icon);
        bgImage1 = (ImageView) v.findViewById(R.id.iv_smartdoor_detail_bg1);
        bgImage2 = (ImageView) v.findViewById(R.id.iv_smartdoor_detail_bg2);
        bgImage3 = (ImageView) v.findViewById(R.id.iv_smartdoor_detail_bg3);

        stateText = (TextView) v.findViewById(R.id.tv_smartdoor_detail_state);
        unlockingView = (UnlockingView) v.findViewById(R.id.view_smartdoor_detail_controller);
        // Permission is checked before any dialog opens. Without it the slider is reset, and
        // hasPermission has already shown the error.
        unlockingView.setOnUnlockingControllerListener(new UnlockingView.OnUnlockListener() {
            @Override
            public void onUnlock() {
                if (!((SmartDoorPresenter) presenter).hasPermission()) {
                    setUnlocking(false);
                    return;
                }
                showPasswordDialog(device.id);
            }
        });

        // Both links go to onClick, which switches on the view id.
        TextView album = (TextView) v.findViewById(R.id.tv_smartdoor_detail_album);
        TextView record = (TextView) v.findViewById(R.id.tv_smartdoor_detail_record);
        album.setOnClickListener(this);
        record.setOnClickListener(this);
    }

    @Override
    public void showInvalidDevice() {
        doorIcon.setImageResource(R.drawable.device_control_door_offline);
        stateText.setVisibility(View.VISIBLE);

        stateText.setText(R.string.global_invalid_device);
        // The slider is hidden so that no unlock can start on an invalid device.
        unlockingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showUnlocked() {
        // The blink is stopped first, because setBlinking(false) removes all pending messages; the
        // refresh message 4 is queued only after that, so it survives.
        setBlinking(false);
        setSlideState(true, true);

        blinkHandler.sendEmptyMessageDelayed(4, 5000);
        // A door-open hint is shown through DoorUnlockHelper using the fragment's activity.
        openRecordPage();
    }

    @Override
    public void onVerifyFailed() {
        setBlinking(false);
        ((SmartDoorPresenter) presenter).refreshState();
    }

    @Override
    public void showOffline() {
        doorIcon.setImageResource(R.drawable.device_control_door_offline);
        stateText.setVisibility(View.VISIBLE);

        stateText.setText(R.string.global_dev_offline);
        unlockingView.setVisibility(View.INVISIBLE);
        unlockingView.showNormal();
    }

    @Override
    public void showSleep() {
        doorIcon.setImageResource(R.drawable.device_control_door_off);
        stateText.setVisibility(View.VISIBLE);

        stateText.setText(R.string.dev_status_sleep);
        unlockingView.setVisibility(View.VISIBLE);
        unlockingView.showNormal();
    }

    @Override
    public void setSlideState(boolean open, boolean showAnim) {
        unlockingView.setVisibility(View.VISIBLE);
        if (open) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(R.string.sm_slide_end);
            unlockingView.setStatus(showAnim, null);
        } else {
            stateText.setVisibility(View.INVISIBLE);
            unlockingView.showNormal();
        }

        if (showAnim) {
            TransitionDrawable drawing = createTransitionDrawable(open);
            doorIcon.setImageDrawable(drawing);
            drawing.startTransition(500);
        } else {
            // Without animation the icon jumps straight to the static open or closed drawable.
            doorIcon.setImageResource(open ? R.drawable.device_control_door_on :
                    R.drawable.device_control_door_off);
        }
    }

    @Override
    public void showMessageRes(int msgRes) {
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(msgRes);
        doorIcon.setImageResource(R.drawable.device_control_door_off);
        unlockingView.setVisibility(View.VISIBLE);
        unlockingView.showNormal();
    }

    private void setUnlocking(boolean unlocking) {
        // true switches the slider to its loading look with a loading label, hides the state text
        // and starts the blink. false only resets the slider; the blink is stopped by
        // setBlinking(false) in showUnlocked and onVerifyFailed.
        if (unlocking) {
            unlockingView.setStatus(true, ResourceUtil.getString(R.string.sm_slide_loading));
            stateText.setVisibility(View.INVISIBLE);
            setBlinking(true);
        } else {
            unlockingView.reset();
        }
    }

    private void setBlinking(boolean blinking) {
        // Starting sends message 1 at once to begin the loop. Stopping removes every pending
        // message, including a scheduled refresh 4, and hides all three images.
        if (blinking) {
            blinkHandler.sendEmptyMessage(1);
        } else {
            blinkHandler.removeCallbacksAndMessages(null);
            bgImage1.setVisibility(View.INVISIBLE);
            bgImage2.setVisibility(View.INVISIBLE);
            bgImage3.setVisibility(View.INVISIBLE);
        }
    }

    private void showPasswordDialog(String devId) {
        // The first call creates the dialog and its callback. Later calls reuse it and show it
        // again only when it is not already visible.
        if (passwordDialog == null) {
            passwordDialog = PasswordInputDialog.newInstance(devId);
            passwordDialog.setResultCallback(new ResultCallback<String>() {
                @Override
                public void onResultCallback(int resultCode, String pwd) {
                    // The dismiss listener is removed first, so a later dismissal does not reset
                    // the loading slider set below.
                    passwordDialog.setOnDismissListener(null);
                    // Permission is checked again when the result arrives, and failing it resets
                    // the slider.
                    if (((SmartDoorPresenter) presenter).hasPermission()) {
                        setUnlocking(true);
                        ((SmartDoorPresenter) presenter).unlockWithPassword(pwd);
                    } else {
                        setUnlocking(false);
                    }
                }
            });
            passwordDialog.show(getFragmentManager(), "SmartDoorInputPwdDialog");
        } else if (!passwordDialog.isVisible()) {
            passwordDialog.show(getFragmentManager(), "SmartDoorInputPwdDialog");
        }

        // Reattached on every call because the result callback removes it, so closing the dialog
        // without a result returns the slider to normal.
        passwordDialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
            @Override
            public void onDismissed(BaseDialogFragment fragment) {
                setUnlocking(false);
            }
        });
    }

    private void openRecordPage() {
        DoorUnlockHelper.showDoorOpenHint(activity);
    }

    private TransitionDrawable createTransitionDrawable(boolean open) {
        // The resource is cast to TransitionDrawable, so both drawables must be transition
        // drawables or the cast throws.
        return (TransitionDrawable) ResourceUtil.getDrawable(
                open ? R.drawable.transition_smartdoor_on : R.drawable.transition_smartdoor_off);
    }

    private void openAlbum() {
        // Opens the visitor cloud album for this device through ActivityLauncher.
        ActivityLauncher.openVisitorCloudForDevice(getActivity(), device);
    }

    private void openMessageDetail() {
        // Opens the device's message list with its id and name as extras, then clears that
        // device's unread count.
        Intent i = new Intent(getContext(), MessageDetailActivity.class);
        i.putExtra("TYPE", Type.DEVICE.key);
        i.putExtra("DEVICE", device.id);
        i.putExtra("USER", 0);
        i.putExtra("TITLE", device.name);
        startActivity(i);

        UnreadQueryParams message = new UnreadQueryParams();
        message.msgType = "device";
        message.targetDeviceId = device.id;
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        // The unread count is cleared for the current family id and the user id from UserSession.
        MessageMaster.Companion.getInstance().clearUnreadCount(FamilyManager.getId(), userSession.getUserId(),
                message);
    }

    @Override
    public void onClick(View view) {
        // Other clicked views are ignored.
        switch (view.getId()) {
            case R.id.tv_smartdoor_detail_album: {
                openAlbum();
                break;
            }
            case R.id.tv_smartdoor_detail_record: {
                openMessageDetail();
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pending blink steps and a scheduled refresh are dropped so they cannot touch views after
        // those views are destroyed; the null check covers a device that was not a smart door.
        if (blinkHandler != null) {
            blinkHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_smartdoor;
    }
}

/*
 * Drives a device-settings screen's reboot flow and its permission checks. rebootDevice sends the
 * reboot request to a CBox and keeps a cancelable progress dialog up for at least two seconds. On
 * result code 200 it enters the booting state and starts a once-per-second countdown from 60 on a
 * Timer. The reboot ends when onStateChanged sees the same device reconnect while booting, which
 * posts handler message 0, or when the countdown reaches zero and posts message 1, whose handler
 * reads the current connect state to choose success or failure. onDestroy unregisters the
 * connection listener, drops both messages and cancels the timer.
 */
package com.cydalin.ui.device;

import android.os.Handler;
import android.os.Message;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.dialog.DeviceSettingFragment;
import com.cydalin.ui.group.GroupPermissionHelper;
import com.cydalin.ui.support.ProgressDialogHelper;

import java.util.Timer;
import java.util.TimerTask;

public class DevSettingController extends BasePresenter implements DeviceEvents.StateListener {
    private DeviceBase device;
    private BaseSpotmauActivity activity;
    private ProgressDialogHelper statusView;

    /**
     * Null until the first reboot result. Only the booting state lets a reconnect or the end of
     * the countdown decide the outcome, so a second decision for the same reboot is ignored.
     */
    private BootState bootState;
    private enum BootState {
        bootFailed, booting, bootSuccess
    }

    /**
     * Seconds still to show in the progress message. It is reset to 60 whenever a reboot outcome
     * is handled, so the next reboot counts down from the full minute.
     */
    private int countdownSeconds = 60;
    /**
     * Non-null while a countdown is scheduled; startCountdown refuses to start a second one until
     * stopCountdown clears it.
     */
    RebootCountdownTask countdownTask;
    /**
     * Created lazily by rebootDevice, then cancelled and cleared in onDestroy; a null timer makes
     * startCountdown a no-op.
     */
    Timer countdownTimer;

    public DevSettingController(DeviceSettingFragment fragment, DeviceBase device) {
        super((BaseActivity) fragment.getActivity());
        this.device = device;
        // Registered here so onStateChanged can report reconnects; the matching removal is in
        // onDestroy.
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        statusView = new ProgressDialogHelper(activity);
    }

    @Override
    public void attach(BaseActivity activity) {
        this.activity = (BaseSpotmauActivity) activity;
    }

    @Override
    public void initHandler() {
        // Message 0 means the device reconnected during booting, so the outcome is success.
        // Message 1 means the countdown ran out, and the outcome then depends on the connect state
        // at that moment.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) return;
                switch (msg.what) {
                    case 0:
                        countdownSeconds = 60;
                        statusView.cancel();
                        statusView.showToastText(ResourceUtil.getString(R.string.cbox_reboot_su));
                        break;
                    case 1:
                        countdownSeconds = 60;
                        statusView.cancel();
                        // Skipped when a reconnect has already settled the outcome, so a late
                        // countdown end shows no second toast.
                        if (bootState == BootState.booting) {
                            // Example: the countdown reaches zero but the device is reported
                            // Connected, so the reboot is still reported as successful.
                            DeviceConnectState state = DeviceCenter.getInstance().getConnectStateById(device.id);
                            Logs.debug("DevSettingFragmentController", "state:" + state);
                            if (state == DeviceConnectState.Connected) {
                                statusView.showToastText(ResourceUtil.getString(R.string.cbox_reboot_su));
                                bootState = BootState.bootSuccess;
                            } else {
                                statusView.showToastText(ResourceUtil.getString(R.string.cbox_reboot_fail));
                                bootState = BootState.bootFailed;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void rebootDevice() {
        // Only CBox devices are rebooted; any other device, or none, leaves the dialog and the
        // state untouched.
        if (device==null || !(device instanceof CBox)) {
            return;
        }
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        // Start time for the minimum dialog duration computed below.
        final long startTime = System.currentTimeMillis();
        statusView.showCancelable(ResourceUtil.getString(R.string.cbox_rebooting), false);
        device.rebootDevice(new ResultCallback(){
            @Override
            public void onResultCallback(int resultCode, Object response) {
                handleResult(resultCode, (Boolean) response);
            }
            public void handleResult(final int resultCode, Boolean error) {
                long time = 0;

                // keep the progress dialog up for at least two seconds
                if (System.currentTimeMillis()-startTime < 2000L) {
                    // Example: a result 500 ms after the request gives a 1500 ms delay; a result
                    // after 2 s or more gives 0 and is applied at once.
                    time = 2000L - (System.currentTimeMillis()-startTime);
                }
                Logs.debug("DevSettingFragmentController", "reBoot: state:" + resultCode + "  time:"+time);
                // The outcome is applied through the handler, so the state changes and dialog
                // updates run on the handler's thread rather than inside the callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 200 counts as an accepted reboot, and the dialog stays up and
                        // turns into the countdown. Any other code closes the dialog with the
                        // failure toast.
                        if (resultCode == 200) {
                            bootState = BootState.booting;
                            DevSettingController.this.startCountdown();
                        } else {
                            statusView.cancel();
                            bootState = BootState.bootFailed;
                            statusView.showToastText(ResourceUtil.getString(R.string.cbox_reboot_fail));
                        }
                    }
                }, time);
            }
        });
    }

    private void startCountdown() {
        // Prevents a second concurrent task, and prevents scheduling after onDestroy has cleared
        // the timer.
        if (countdownTask != null || countdownTimer == null) {
            return;
        }
        // Shows 60 at once, then decrements so the first tick one second later shows 59; the
        // display reaches 0 about 60 seconds after the start.
        statusView.updateMessage(ResourceUtil.getString(R.string.cbox_rebooting) + countdownSeconds);
        countdownTask = new RebootCountdownTask();
        countdownSeconds--;
        // Fixed-rate scheduling with a one-second delay and period; each tick runs on the timer
        // thread and passes its work to the UI thread.
        countdownTimer.scheduleAtFixedRate(countdownTask, 1000, 1000);
    }

    private class RebootCountdownTask extends TimerTask {
        @Override
        public void run() {
            // The counter is read and changed, and the dialog updated, only inside this UI-thread
            // runnable.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusView.updateMessage(ResourceUtil.getString(R.string.cbox_rebooting) + countdownSeconds);
                    // At zero the task cancels itself and leaves the outcome to message 1, which
                    // checks the connection state.
                    if (countdownSeconds == 0) {
                        stopCountdown();
                        handler.sendEmptyMessage(1);
                    } else {
                        countdownSeconds--;
                    }
                }
            });
        }
    }

    private void stopCountdown() {
        if (countdownTask != null) {
            // TimerTask.cancel stops further runs of this task, while the timer stays usable for
            // the next reboot.
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    @Override
    public void onStateChanged(DeviceMonitor cur, DeviceConnectState state, String message, Querying.QueryResultType resultType) {
        // Only events for this controller's device count; a null monitor, a null monitor device or
        // a null own device is ignored.
        if (cur!=null && cur.device!=null && device!=null && device.id.equals(cur.device.id)) {
            // A connect outside the booting state, such as an ordinary reconnect, changes nothing.
            if (state == DeviceConnectState.Connected && bootState == BootState.booting) {
                bootState = BootState.bootSuccess;
                handler.sendEmptyMessage(0);
                stopCountdown();
            }
        }

    }

    @Override
    public void onDestroy() {
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        statusView.cancel();
        // Dropping both pending messages keeps them from touching the dialog after destruction.
        handler.removeMessages(1);
        handler.removeMessages(0);
        stopCountdown();
        if (countdownTimer != null) {
            // Timer.cancel ends the timer thread and discards any scheduled task; clearing the
            // field afterwards makes startCountdown return early.
            countdownTimer.cancel();
        }
        countdownTimer = null;
        super.onDestroy();
    }


    /**
     * Shows the no-permission toast on denial, so callers only need the returned value.
     */
    public boolean checkDevicePermission() {
        if (hasControlPermission()) {
            return true;
        } else {
            activity.showTipToast(R.string.device_no_permission);
            return false;
        }
    }

    public boolean checkGroupPermission() {
        if (isInDeviceGroup()) {
            return true;
        } else {
            activity.showTipToast(R.string.device_no_permission);
            return false;
        }

    }

    public boolean isFamilyMember() {
        return (FamilyManager.loadFamilyInfo() != null);
    }

    /**
     * The group is looked up by device id, and the result is the zone-membership check on that
     * group.
     */
    public boolean canControlDevice() {
        DeviceGroup group = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(device.id);
        return ComponentLocator.getDeviceSceneManager().isZoneMember(group);
    }

    /**
     * Family membership alone is enough, even without zone membership for the device's group.
     */
    public boolean hasControlPermission() {
        return canControlDevice() || isFamilyMember();
    }

    /**
     * Leaves the decision to GroupPermissionHelper for this device; checkGroupPermission adds the
     * toast on denial.
     */
    public boolean isInDeviceGroup() {
        return GroupPermissionHelper.checkPermission(device);
    }

}

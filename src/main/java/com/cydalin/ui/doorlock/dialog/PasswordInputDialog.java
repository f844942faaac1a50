/*
 * Shows a bottom dialog that collects a lock password on a custom keyboard, passes it to a
 * ResultCallback with code 0 and then closes. setupDialog resolves the DoorLock from the device id
 * argument. onCreate registers for connection changes and starts a timer that may poll the lock.
 * onDismiss stops polling, cancels the timer and unregisters the listener. A remember switch saves
 * a keep flag for each lock through DoorLockHelper.
 */
package com.cydalin.ui.doorlock.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.ui.device.view.CustomKeyboard;
import com.cydalin.ui.device.view.KeyboardAdapter;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.doorlock.view.CustomGridPasswordView;
import com.cydalin.ui.view.BaseDialogFragment;

import java.util.Timer;
import java.util.TimerTask;

public class PasswordInputDialog extends BaseDialogFragment implements DeviceEvents.StateListener {

    private DoorLock lock;
    private CustomGridPasswordView passwordView;
    private ResultCallback<String> callback;

    /**
     * pollTask is non-null only while a poll is scheduled on timer, which lets startPolling skip
     * scheduling a second task.
     */
    private Timer timer;
    private PollTask pollTask;

    /**
     * The device id goes into the arguments under "deviceId", which setupDialog reads back.
     */
    public static PasswordInputDialog newInstance(String devId) {
        PasswordInputDialog passwordInputDialog = new PasswordInputDialog();
        Bundle args = new Bundle();
        args.putString("deviceId", devId);
        passwordInputDialog.setArguments(args);
        return passwordInputDialog;
    }

    @Override
    protected void setupDialog() {
        if (getArguments() != null) {
            String devId = getArguments().getString("deviceId");
            DeviceBase dev = DeviceCenter.getInstance().getDevice(devId);
            // A missing device, or one that is not a DoorLock, closes the dialog and leaves lock
            // null; the view setup then uses an empty id.
            if (dev == null || !(dev instanceof DoorLock)) {
                dismiss();
            } else {
                lock = (DoorLock) dev;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        // The timer must exist before startPolling, which schedules on it.
        timer = new Timer();
        startPolling();
        setCancelable(true);
    }

    @Override
    protected void initContentView(View rootView) {
        ImageView cancelView = (ImageView) rootView.findViewById(R.id.iv_doorlock_inputcancel);
        final ImageView selectView = (ImageView) rootView.findViewById(R.id.iv_doorlock_sel);
        LinearLayout rememberLayout = (LinearLayout) rootView.findViewById(R.id.ll_doorlock_remember);
        passwordView = (CustomGridPasswordView) rootView.findViewById(R.id.gp_doorlock_view);
        CustomKeyboard keyboard = (CustomKeyboard) rootView.findViewById(R.id.kb_doorlock_board);

        // The remember switch starts from the keep flag saved for this lock.
        selectView.setSelected(DoorLockHelper.isKeepSet(lock == null ? "" : lock.id));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rememberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView.setSelected(!selectView.isSelected());
                DoorLockHelper.setKeepSet(lock == null ? "" : lock.id,
                        selectView.isSelected());
            }
        });

        // Each password reported by the grid goes to the callback with result code 0, and then the
        // dialog is dismissed.
        passwordView.setOnPasswordChangeListListener(new CustomGridPasswordView.OnPasswordChangeListener() {
            @Override
            public void onPasswordChanged(String psw) {
                if (callback != null) {
                    callback.onResultCallback(0, psw);
                }
                dismiss();
            }
        });

        // Keys act by their data: "del" removes the last digit, "cancel" closes the dialog, and
        // any other key text is appended to the password.
        keyboard.setOnIntemClickListener(new KeyboardAdapter.OnKeyClickListener() {
            @Override
            public void onKeyClick(int position, String data) {
                if ("del".equals(data)) {
                    passwordView.deleteLastDigit();
                } else if ("cancel".equals(data)) {
                    dismiss();
                } else {
                    passwordView.setPasswordAppend(data);
                }
            }
        });
    }

    @Override
    protected double getWidthRatio() {
        return -1;
    }

    @Override
    protected double getHeightRatio() {
        return -2;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_doorlock_input_pwd;
    }

    // Starts polling the lock every 15 seconds while it is remotely connected.
    private void startPolling() {
        // Polling needs a lock that supports offline unlock and is remotely connected; the
        // pollTask check prevents a second schedule. The first run has a delay of 0.
        if (lock != null && lock.supportsOfflineUnlock()
                && lock.isRemoteConnected()
                && pollTask == null) {
            pollTask = new PollTask();
            timer.schedule(pollTask, 0, 15000);
        }
    }

    /**
     * Cancels only the task, so the timer stays usable and startPolling could schedule again.
     */
    private void stopPolling() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    public void setCallback(ResultCallback<String> callback) {
        this.callback = callback;
    }

    /**
     * Clears the entered digits, stops polling, ends the timer's thread and removes the connection
     * listener added in onCreate.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        passwordView.clearPassword();
        stopPolling();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        super.onDismiss(dialog);
    }

    /**
     * Any state other than Connected for this lock stops polling; nothing here restarts it when
     * the lock reconnects.
     */
    @Override
    public void onStateChanged(DeviceMonitor deviceMonitor, DeviceConnectState state, String s, Querying.QueryResultType queryResultType) {
        if (deviceMonitor.device.id.equals(lock.id)
                && !state.equals(DeviceConnectState.Connected)) {
            stopPolling();
        }
    }

    /**
     * Runs on the Timer's own thread; each tick casts the lock to DoorLockV4 and asks for an auth
     * ticket with a null callback.
     */
    private class PollTask extends TimerTask {
        @Override
        public void run() {
            ((DoorLockV4) lock).queryAuthTicket(null);
        }
    }

}

/*
 * Drives the Bluetooth connect step of adding a door lock. A click on the next button, or a serial
 * supplied through setSnCodeAndConnect, starts a scan for that serial, shows a progress dialog and
 * arms a 90-second timeout message on timeoutHandler. Outside callers then end the attempt through
 * onConnectDone, onConnectFailure, showConnectError or showLocationDialog, and each of these
 * restores the button and closes the progress dialog. onConnectFailure instead rescans without the
 * serial until its retry counter passes 6. The connecting flag and retryCount are shared by
 * startConnect and onConnectFailure, so failure reports that arrive when no attempt is active are
 * ignored.
 */
package com.cydalin.ui.device.scan.doorlock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.device.view.AddDevSetView;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.view.CustomDialog;

public class BleScanConnectFragment extends BaseFragment implements View.OnClickListener {
    private TipsIndexView tipsView;
    private Button nextButton;
    private ProgressDialogHelper connectingDialog;
    private CustomDialog failDialog;
    /**
     * Counts failures within one connect run; startConnect resets it to 0, and onConnectFailure
     * gives up when it reaches 7.
     */
    private int retryCount = 0;
    private CustomDialog noSnDialog = null;
    private String snCode;
    /**
     * Set by startConnect and cleared by the timeout and by onConnectDone; onConnectFailure acts
     * only while it is true.
     */
    private boolean connecting = false;
    private CustomDialog locationDialog;
    /**
     * Handler bound to the thread that creates the fragment. Message 101 is the connect timeout
     * posted by startConnect, and it is removed by onConnectDone, the give-up branch of
     * onConnectFailure, showConnectError and onDestroyView.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return true;
            }
            switch (msg.what) {
                case 101:
                    // On timeout the progress dialog is closed, the connecting flag cleared, the
                    // next button made clickable again and a toast shown.
                    connecting = false;
                    nextButton.setClickable(true);
                    connectingDialog.cancel();
                    connectingDialog.showToastText(ResourceUtil.getString(R.string.lock_add_bluetooth_fail));
                    break;
            }
            return false;
        }
    });

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mad_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((ImageView)view.findViewById(R.id.imv_icon)).setImageResource(R.drawable.deviceadd_locker_img2);
        ((TextView)view.findViewById(R.id.tv_tips)).setText(R.string.lock_add_bluetooth_tip);

        ((AddDevSetView)view.findViewById(R.id.asv_set_count)).updateSteps(2, 1);

        tipsView = (TipsIndexView)view.findViewById(R.id.layout_tips_content);
        tipsView.setUpTips(new CharSequence[] {getResources().getString(R.string.lock_add_bluetooth_content)});

        nextButton = (Button)view.findViewById(R.id.btn_next);
        nextButton.setText(R.string.lock_add_battery_ok);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here because it needs the activity. startConnect and the ending callbacks use it
        // without a null check, so setSnCodeAndConnect must not be called before
        // onActivityCreated.
        connectingDialog = new ProgressDialogHelper(getActivity());
    }

    @Override
    public void onClick(View v) {
        startConnect();
    }

    /**
     * Stores the serial for later clicks and retries, then starts a connect at once; an empty
     * serial shows the scan dialog instead.
     */
    public void setSnCodeAndConnect(String sn) {
        this.snCode = sn;
        startConnect();
    }

    /**
     * 啟動藍牙掃描（連接）
     */
    private void startConnect() {
        // Without a serial, a ScanSnDialog asks the user to scan one. A new dialog is built only
        // when none is on screen, so repeated clicks don't stack dialogs.
        if (TextUtils.isEmpty(snCode)) {
            if (null == noSnDialog || !noSnDialog.isShowing()) {
                noSnDialog = new ScanSnDialog(getActivity());
                noSnDialog.show();
            }
        } else {
            // Disabling the button blocks a second start while the attempt runs; the timeout and
            // the ending callbacks make it clickable again.
            nextButton.setClickable(false);
            connectingDialog.showCancelable(getString(R.string.lock_add_connecting), false);
            // Resetting here gives each manual start, and each retry from the fail dialog, a fresh
            // budget of six rescans.
            retryCount = 0;
            connecting = true;
            BluetoothManager.getInstance().scan(snCode);

            // 90000 ms is 90 s. If nothing removes message 101 before then, the handler ends the
            // attempt and shows the failure toast.
            timeoutHandler.sendEmptyMessageDelayed(101, 90000);
        }
    }

    /**
     * 連接結束
     */
    public void onConnectDone() {
        // The view changes are posted with runOnUiThread, so this can be called from a non-UI
        // thread; the timeout removal and flag reset run directly.
        timeoutHandler.removeMessages(101);
        connecting = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nextButton.setClickable(true);
                connectingDialog.cancel();
            }
        });
    }

    /**
     * 連接失敗
     */
    public void onConnectFailure() {
        // Ignored unless an attempt is in progress and the host activity is alive and not
        // finishing.
        if (connecting && getActivity() != null && !getActivity().isFinishing()) {
            retryCount++;
            Logs.debug("BLEScanConnectFragment", "connFailure: mCount=" + retryCount + ", snCode=" + snCode);
            // Example: failures one through six (retryCount 1 to 6) each trigger a rescan without
            // the serial. The seventh (retryCount 7) cancels the timeout, re-enables the button
            // and shows the fail dialog.
            if (retryCount > 6) {
                timeoutHandler.removeMessages(101);
                nextButton.setClickable(true);
                connectingDialog.cancel();
                if (getActivity() != null) {
                    showFailDialog();
                }
            } else {
                Logs.debug("BLEScanConnectFragment", "\u5ffd\u7565SN  \u8fdb\u884c\u84dd\u7259\u94fe\u63a5");
                //忽略SN進行連接
                BluetoothManager.getInstance().scan(5000, false);
            }
        }
    }

    /**
     * Builds the failure dialog once and reuses it. Its right button restarts the whole attempt
     * through startConnect, which resets the retry counter; its left button only dismisses.
     */
    private void showFailDialog() {
        if (null == failDialog) {
            failDialog = new CustomDialog(getActivity());
            failDialog.setTitle(R.string.lock_add_bluetooth_fail);
            failDialog.setMessage(R.string.lock_add_bluetooth_fail_try);
            failDialog.setContentView(R.layout.lock_add_pop_blue_failed);
            failDialog.setButtonTexts(R.string.btn_cancle, R.string.lock_add_bluetooth_fail_cancel);
            failDialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType btnType, CustomDialog dialog) {
                    switch (btnType) {
                        case leftButton:
                            dialog.dismiss();
                            break;
                        case rightButton:
                            startConnect();
                            dialog.dismiss();
                            break;
                    }
                }
            });
        }
        // Repeated give-ups don't call show on a dialog that is already visible.
        if (!failDialog.isShowing()) {
            failDialog.show();
        }
    }

    /**
     * 連接出錯, 顯示錯誤
     */
    public void showConnectError() {
        // Unlike onConnectDone, this neither clears connecting nor switches threads. The button
        // and progress dialog are restored only if the dialog is still showing, and the toast
        // appears either way.
        timeoutHandler.removeMessages(101);
        if (null != connectingDialog && connectingDialog.isShowing()) {
            nextButton.setClickable(true);
            connectingDialog.cancel();
        }
        ToastUtils.showShort(getActivity(), getResources().getString(R.string.connect_fail));
    }

    /**
     * Closes a running progress dialog first, then shows the location prompt, which is built once
     * and reused.
     */
    public void showLocationDialog(boolean needConfig) {
        if (null != connectingDialog && connectingDialog.isShowing()) {
            nextButton.setClickable(true);
            connectingDialog.cancel();
        }
        if (null == locationDialog) {
            locationDialog = DeviceMenuHelper.createGpsOffDialog(getActivity(), new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType btnType, CustomDialog dialog) {
                    switch (btnType) {
                        // The right button opens the system location settings and then falls
                        // through to the left-button case, so the dialog is cancelled whichever
                        // button is pressed.
                        case rightButton:
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        case leftButton:
                            dialog.cancel();
                            break;
                    }
                }
            });
        }
        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        // Removing message 101 first keeps the timeout from touching nextButton and
        // connectingDialog after the view is gone.
        timeoutHandler.removeMessages(101);
        super.onDestroyView();
        if (null != failDialog && failDialog.isShowing()) {
            failDialog.dismiss();
        }
    }
}

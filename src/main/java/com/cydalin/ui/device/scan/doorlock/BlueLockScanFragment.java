/*
 * Runs the automatic discovery step for a Bluetooth door lock inside an AddBlueLockActivity host,
 * which must also implement AddBlueLockHelper.HelperProvider and ScanActionListener. Once the
 * activity exists, it asks the helper to find devices and repeats the search every 5 seconds
 * through refreshTask. The repeats stop when the helper reports back through onDeviceReady or
 * onFailure, or when the view is destroyed. The fragment registers as the helper's device listener
 * on attach and removes itself in onDestroyView. After a find, goToMain and handleContinue route
 * by whether the device has a serial, and for a single lock a face-ID fetch chooses between the
 * support page and a confirmation dialog.
 */
package com.cydalin.ui.device.scan.doorlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.business.faceids.FaceIdsFetcher;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.info.ResultInfo;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.scan.mad.BaseManuallyAddFragment;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class BlueLockScanFragment extends BaseManuallyAddFragment implements AddBlueLockHelper.DeviceBindListener {

    private CustomDialog bindDialog;
    private AddBlueLockHelper.HelperProvider host;
    private AddBlueLockActivity activity;
    /**
     * Runs refreshTask on the thread that constructs the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Set when discovery begins in onActivityCreated; scheduleScanAnimation reports the
     * milliseconds elapsed since then.
     */
    private long startTime;
    private ScanActionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast throws ClassCastException if the host is not of the expected type, so this
        // fragment can only live in an activity that is an AddBlueLockActivity, a HelperProvider
        // and a ScanActionListener.
        activity = (AddBlueLockActivity)getActivity();
        host = (AddBlueLockHelper.HelperProvider)context;
        host.getHelper().addDeviceListener(this);
        listener = (ScanActionListener)context;
    }

    /**
     * Same wiring for the Activity-typed attach callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (AddBlueLockActivity)activity;
        host = (AddBlueLockHelper.HelperProvider)activity;
        host.getHelper().addDeviceListener(this);
        listener = (ScanActionListener)activity;
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.DoorLock;
    }

    @Override
    protected Integer getTipIcon() {
        return null;
    }

    @Override
    protected void bindDevice(DeviceBase dev) {
        super.bindDevice(dev);
        // Shows the base class's typeItem once the base binding is done.
        typeItem.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getTypeKey() {
        return "lock-blue";
    }

    @Override
    protected int getIconResource(boolean findOne) {
        return findOne ? R.drawable.device_add_locker_n : R.drawable.device_add_locker_d;
    }

    @Override
    protected CharSequence[] getTips() {
        // The second tip is turned into a link that calls the host's onModifyWifiRequested when
        // tapped.
        CharSequence[] ret = new CharSequence[]{ResourceUtil.getString(R.string.lock_add_find_wait), ResourceUtil.getString(R.string.lock_add_modify_wifi)};
        SpannableString ss = new SpannableString(ret[1]);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onModifyWifiRequested();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link underlined in the app's main color.
                ds.setUnderlineText(true);
                ds.setColor(ResourceUtil.getColor(R.color.public_color_main));
            }
        };
        // Covers the characters at indices 12 and 13. That string resource must be at least 14
        // characters long, or setSpan throws IndexOutOfBoundsException.
        ss.setSpan(span, 12, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret[1] = ss;
        return ret;
    }

    @Override
    public void onDeviceReady(DeviceBase target, boolean bindSuccess, ApiResponse<ResultInfo> response) {
        // On a successful bind, the elapsed time is reported and a toast is shown. Otherwise the
        // host hears onBindFailed and the target is shown as added. Both branches stop the
        // periodic refresh.
        if (bindSuccess) {
            scheduleScanAnimation();
            ToastUtils.showShort(getActivity(), ResourceUtil.getString(R.string.add_dev_been_bind));
        } else {
            if (null != listener) {
                listener.onBindFailed();
            }
            showAdded(target);
        }
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onFailure() {
        scheduleScanAnimation();
        handler.removeCallbacks(refreshTask);
    }

    private void scheduleScanAnimation() {
        // Example: discovery began at 10000 ms and the result came at 25500 ms, so uploadAddEvent
        // receives 15500.
        long cost = System.currentTimeMillis() - startTime;
        uploadAddEvent(cost);
    }

    /**
     * Re-posts itself every 5000 ms while the activity is alive, so discovery keeps restarting
     * until onDeviceReady, onFailure or onDestroyView removes it. Once the activity is gone or
     * finishing, it stops re-posting.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (null != getActivity() && !getActivity().isFinishing()) {
                host.getHelper().startDeviceFinding();
                handler.postDelayed(this, 5000);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //执行自动发现设备
        host.getHelper().startDeviceFinding();
        // The first search starts at once, and refreshTask takes over 5 s later.
        handler.postDelayed(refreshTask, 5000);
        showScanning(getResources().getString(R.string.lock_add_in));

        startTime = System.currentTimeMillis();
    }

    @Override
    public void goToMain() {
        // A device with no serial opens the device list with just that device. A device with a
        // serial, when DeviceCenter knows exactly one DoorLock, goes to the face-ID check. Any
        // other case, including no device, uses the base behaviour.
        if (null != device) {
            if (TextUtils.isEmpty(device.devSn)) {
                List<DeviceBase> list = new ArrayList<DeviceBase>();
                list.add(device);
                ActivityLauncher.showDeviceList(getActivity(), list);
            } else if (DeviceCenter.getInstance().getDevicesByClass(DoorLock.class).size() == 1) {
                startScanAnimation();
            } else {
                super.goToMain();
            }
        } else {
            super.goToMain();
        }
    }

    @Override
    public void handleContinue() {
        // Same serial split as goToMain, but a device with a serial, and the no-device case, both
        // open the manual add list.
        if (null != device) {
            if (TextUtils.isEmpty(device.devSn)) {
                List<DeviceBase> list = new ArrayList<DeviceBase>();
                list.add(device);
                ActivityLauncher.showDeviceList(getActivity(), list);
            } else {
                ActivityLauncher.openManualAddDeviceList((Context) getActivity());
            }

        } else {
            ActivityLauncher.openManualAddDeviceList((Context) getActivity());
        }

    }

    private void startScanAnimation() {
        // The loading message stays up while the face IDs are fetched; the callback then calls
        // showLoading and picks the next screen.
        activity.showMessage(getString(R.string.global_loading));
        FaceIdsFetcher.fetchFaceIds(new ResultCallback<List<Integer>>() {
            @Override
            public void onResultCallback(int code, List<Integer> object) {
                onFaceIdsFetched(code, object);
            }

            public void onFaceIdsFetched(int code, List<Integer> sensorIds) {
                activity.showLoading();
                // Setup finishes through the support page only for code 200 with a non-empty list.
                // An error code, a null list or an empty list all go to openWechat.
                if (200 == code && null != sensorIds && !sensorIds.isEmpty()) {
                    finishAfterSetup();
                } else {
                    openWechat();
                }
            }
        });
    }

    private void openWechat() {
        // The confirmation dialog appears only for a door lock and is built once. Its left button
        // starts MainActivity and its right button opens the support page, and both finish the
        // host activity. Other categories go straight to MainActivity.
        if (null != device && device.category.equals(CategoryType.DoorLock)) {
            if (bindDialog == null) {
                bindDialog = new CustomDialog(activity);
                bindDialog.setMessage(getString(R.string.doorlock_setting_guide_comment_sure_tips));
                bindDialog.setButtonTexts(R.string.global_no, R.string.global_yes);
                bindDialog.setCallback(new CustomDialog.DialogCallback() {
                    @Override
                    public void DialogsCallBack(CustomDialog.ButtonType btnType, CustomDialog dialog) {
                        // Dismissed before branching, since either branch finishes the activity.
                        bindDialog.dismiss();
                        switch (btnType) {
                            case leftButton:
                                isSensorType();
                                break;
                            case rightButton: {
                                finishAfterSetup();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
            }
            bindDialog.show();
        } else
            isSensorType();
    }

    private void isSensorType() {
        startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    private void finishAfterSetup() {
        ActivityLauncher.openSupportWebWithSkip(activity);
        activity.finish();
    }

    @Override
    public void onDestroyView() {
        // Calls the base stopScanAnimation, ends the local refresh loop and unregisters from the
        // helper, so later results don't reach a destroyed view.
        super.onDestroyView();
        stopScanAnimation();
        handler.removeCallbacks(refreshTask);
        host.getHelper().removeDeviceListener(this);
    }

    /**
     * Callbacks the host activity must implement; onAttach casts the context to this type.
     */
    public interface ScanActionListener {
        void onModifyWifiRequested();

        void onBindFailed();
    }
}

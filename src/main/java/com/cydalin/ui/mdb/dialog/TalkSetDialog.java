/*
 * Lets the current user pick pitch settings for talking through an MdbDevice: a sex and one of
 * four types, read and written under the user id as a string. setupDialog resolves the activity
 * and the device from the "deviceId" argument that newInstance writes. initContentView checks the
 * radio buttons that match the stored values, and the confirm text sends both values through
 * setPitchConfig. The dialog closes only when the device answers, after a toast and, on success, a
 * call to OnTalkSetListener; cancel closes it at once.
 */
package com.cydalin.ui.mdb.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.BaseDialogFragment;

/**
 * 对话模式选择对话框
 */
public class TalkSetDialog extends BaseDialogFragment implements View.OnClickListener {

    protected OnTalkSetListener listener;
    private BaseSpotmauActivity activity;
    private MdbDevice device;

    private RadioGroup sexGroup;
    private RadioGroup typeGroup;

    /**
     * Uses the same "deviceId" key that setupDialog reads back.
     */
    public static TalkSetDialog newInstance(String devId) {
        Bundle args = new Bundle();
        args.putString("deviceId", devId);
        TalkSetDialog dialog = new TalkSetDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void setupDialog() {
        super.setupDialog();
        this.activity = (BaseSpotmauActivity) getActivity();
        Bundle args = getArguments();
        if (args != null) {
            String devId = args.getString("deviceId");
            DeviceBase base = DeviceCenter.getInstance().getDevice(devId);
            if (base instanceof MdbDevice) {
                // device stays null if the id is missing or is not an MdbDevice; the radio groups
                // are then left as the layout defines them, and confirm sends nothing.
                this.device = (MdbDevice) base;
            }
        }
    }

    @Override
    protected void initContentView(View mView) {
        setCancelable(true);
        sexGroup = (RadioGroup) mView.findViewById(R.id.rg_mdb_talk_dialog_sex);
        typeGroup = (RadioGroup) mView.findViewById(R.id.rg_mdb_talk_dialog_type);
        TextView cancelView = (TextView) mView.findViewById(R.id.tv_mdb_talk_dialog_cancel);
        TextView sureView = (TextView) mView.findViewById(R.id.tv_mdb_talk_dialog_sure);
        cancelView.setOnClickListener(this);
        sureView.setOnClickListener(this);

        if (device != null) {
            int sex = device.getPitchType("" + getUserId());
            // Only a stored 1 checks the male button; any other value checks the female button,
            // which getSexValue sends back as 2.
            if (sex != 1) {
                sexGroup.check(R.id.rb_mdb_talk_dialog_wom);
            } else {
                sexGroup.check(R.id.rb_mdb_talk_dialog_man);
            }

            int talkType = device.getPitchValue("" + getUserId());
            switch (talkType) {
                case 1:
                    typeGroup.check(R.id.rb_mdb_talk_dialog_young);
                    break;
                case 2:
                    typeGroup.check(R.id.rb_mdb_talk_dialog_loli);
                    break;
                case 3:
                    typeGroup.check(R.id.rb_mdb_talk_dialog_old);
                    break;
                // An unknown type, as well as 0, checks the normal button, which getTypeValue
                // sends as 0.
                default:
                    typeGroup.check(R.id.rb_mdb_talk_dialog_normal);
                    break;
            }
        }
    }

    private void sendPitchConfig() {
        if (device == null) {
            // Without a device nothing is sent, and the dialog stays open.
            return;
        }
        activity.showMessage(ResourceUtil.getString(R.string.zone_setting_hint));
        device.setPitchConfig("" + getUserId(), getTypeValue(), getSexValue(), new ResultCallback() {
            @Override
            public void onResultCallback(int errorCode, Object arg) {
                handleResult(errorCode, (Void) arg);
            }

            public void handleResult(int errorCode, Void arg) {
                activity.showLoading();
                activity.showTipToast(ResponseCodes.isSuccessCode(errorCode) ? R.string.zone_setting_suc : R.string.zone_setting_fail);
                if (listener != null && ResponseCodes.isSuccessCode(errorCode)) {
                    // The listener's values are read again from the radio groups at callback time;
                    // they are not kept from the request.
                    listener.onTalkSet(getSexValue() == 1, getTypeValue());
                }
                // Dismissing here rather than in onClick keeps the dialog up until the device
                // answers, whether it succeeds or fails.
                dismiss();
            }
        });
    }

    private int getSexValue() {
        // A checked male button gives 1; anything else, including no checked button, gives 2.
        return sexGroup.getCheckedRadioButtonId() == R.id.rb_mdb_talk_dialog_man ? 1 : 2;
    }

    private int getTypeValue() {
        int type = typeGroup.getCheckedRadioButtonId();
        switch (type) {
            case R.id.rb_mdb_talk_dialog_young:
                return 1;
            case R.id.rb_mdb_talk_dialog_loli:
                return 2;
            case R.id.rb_mdb_talk_dialog_old:
                return 3;
        }
        // The normal button, or no checked button, falls through to 0.
        return 0;
    }

    private int getUserId() {
        UserSession session = ComponentHub.getComponent(UserSession.class);
        // Assumes the component lookup returns a session; each call site turns the id into the
        // device's user key by string concatenation.
        return session.getUserId();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mdb_talk_dialog_cancel:
                dismiss();
                break;
            case R.id.tv_mdb_talk_dialog_sure:
                sendPitchConfig();
                break;
        }
    }

    public void setOnDismissListener(OnTalkSetListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected double getWidthRatio() {
        return -1.0;
    }

    @Override
    protected double getHeightRatio() {
        return -2.0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mdb_talk_set_dialog;
    }

    public interface OnTalkSetListener {
        void onTalkSet(boolean isMale, int type);
    }
}

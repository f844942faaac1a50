/*
 * Bottom-anchored dialog that collects a lock password from an on-screen keypad and hands it to a
 * caller-supplied callback. newInstance stores the device id in the arguments, and setupDialog
 * resolves it through DeviceCenter, dismissing the dialog when the result is not a
 * SmartDoorDevice. Keypad presses edit the grid password view. Each password the view reports is
 * delivered with result code 0, and then the dialog closes. setResultCallback has to be called
 * before the view reports a password, or that password is dropped.
 */
package com.cydalin.ui.smartDoor.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.ui.device.view.CustomKeyboard;
import com.cydalin.ui.device.view.KeyboardAdapter;
import com.cydalin.ui.doorlock.view.CustomGridPasswordView;
import com.cydalin.ui.view.BaseDialogFragment;

public class PasswordInputDialog extends BaseDialogFragment {


    private SmartDoorDevice device;
    private ResultCallback<String> resultCallback;
    private CustomGridPasswordView passwordView;

    /**
     * The id goes into the arguments rather than a field so it survives the fragment being
     * re-created by the system.
     */
    public static PasswordInputDialog newInstance(String deviceID){
        PasswordInputDialog dialog = new PasswordInputDialog();
        Bundle args=new Bundle();
        args.putString("deviceId", deviceID);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_doorlock_input_pwd;
    }

    @Override
    protected void setupDialog() {

        if (getArguments() != null) {
            String deviceId = getArguments().getString("deviceId");

            DeviceBase dev = DeviceCenter.getInstance().getDevice(deviceId);
            // An unknown id or a device of another type ends in dismiss instead of leaving the
            // dialog open.
            if (dev!=null&&dev instanceof SmartDoorDevice) {
               device = (SmartDoorDevice) dev;
            }else{
                dismiss();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Being cancelable lets the back key close the dialog, the same as the cancel button.
        setCancelable(true);
    }

    @Override
    protected void initContentView(View root) {

        ImageView cancelBtn = (ImageView) root.findViewById(R.id.iv_doorlock_inputcancel);
        final ImageView selectBtn = (ImageView) root.findViewById(R.id.iv_doorlock_sel);
        LinearLayout remeberLayout = (LinearLayout) root.findViewById(R.id.ll_doorlock_remember);
        passwordView = (CustomGridPasswordView) root.findViewById(R.id.gp_doorlock_view);
        CustomKeyboard customKeyboard = (CustomKeyboard) root.findViewById(R.id.kb_doorlock_board);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        remeberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              selectBtn.setSelected(!selectBtn.isSelected());
            }
        });
        passwordView.setOnPasswordChangeListListener(new CustomGridPasswordView.OnPasswordChangeListener() {
            @Override
            public void onPasswordChanged(String password) {
                // The callback is optional; without one the password is discarded, but the dialog
                // still closes.
                if (resultCallback != null) {
                    resultCallback.onResultCallback(0,password);
                }
                dismiss();
            }
        });

        customKeyboard.setOnIntemClickListener(new KeyboardAdapter.OnKeyClickListener() {
            @Override
            public void onKeyClick(int position, String keyValue) {
                // The keyboard reports keys as strings: "del" removes the last digit, "cancel"
                // closes the dialog, and any other value is appended as typed.
                if("del".equals(keyValue)){
                    passwordView.deleteLastDigit();
                }else if("cancel".equals(keyValue)){
                    dismiss();
                } else{
                    passwordView.setPasswordAppend(keyValue);
                }
            }
        });
    }

    public void setResultCallback(ResultCallback<String> resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The grid is cleared on every dismissal, whether from cancel, keypad, back key or a
        // delivered password. This relies on initContentView having set passwordView.
        passwordView.clearPassword();
        super.onDismiss(dialog);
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

}

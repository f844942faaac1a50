/*
 * Lets the user rename a device. The current name is prefilled, and the OK button sends a rename
 * command through the device API while a progress dialog shows. The constructor runs initDialog to
 * build the frame and buttons, then initViews to bind the edit field and fill it; initViews
 * depends on the contentView that initDialog sets. When the reply arrives, both the progress
 * dialog and this dialog are cancelled. A 200 code also passes the device and the new name to
 * DeviceCenter.bindDevice before the success toast.
 */
package com.cydalin.ui.dialog;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.service.ServiceLocator;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.view.CustomDialog;

public class ModifyDevNameDialog extends CustomDialog {
    private ViewGroup contentView;
    /**
     * Created in initViews from the hosting activity; it is shown while the rename request is in
     * flight and cancelled in the reply handler.
     */
    private ProgressDialogHelper loadingHelper;
    private ImageView clearButton;
    private EditText nameEdit;
    private DeviceBase device;

    public ModifyDevNameDialog(BaseSpotmauActivity context, DeviceBase device) {
        super(context);
        this.device = device;
        initDialog();
        initViews();
    }

    @SuppressLint("InflateParams")
    private void initDialog() {
        setTitle(R.string.modifydevname_title);
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_modifydevname, null);
        setContentView(contentView);
        setButtonTexts(R.string.str_gobal_cancel, R.string.str_gobal_ok);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setCallback(new DialogCallback() {
            @Override
            public void DialogsCallBack(ButtonType buttonType, CustomDialog dialog) {
                switch (buttonType) {
                    case leftButton:
                        dialog.cancel();
                        break;
                    case rightButton:
                        submitName();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void initViews() {
        // The cast requires context to be a BaseSpotmauActivity.
        loadingHelper = new ProgressDialogHelper((BaseSpotmauActivity) context);
        nameEdit = (EditText) contentView.findViewById(R.id.et_modifydev_name);
        clearButton = (ImageView) contentView.findViewById(R.id.iv_modifydev_clear);
        // Clearing only empties the field; nothing is sent until OK is pressed.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });

        fillDeviceName();
    }

    /**
     * Shows the device's stored name, or the product name for its productId when the stored name
     * is empty. A null device leaves the field untouched.
     */
    private void fillDeviceName() {
        if (device == null) {
            return;
        }

        String devName = device.name;
        if (StringUtils.isEmpty(devName)) {
            devName = ProductManager.DeviceFactory.getInstance().getProductName(device.productId);
        }
        nameEdit.setText(devName);
        nameEdit.setSelection(nameEdit.getText().toString().length());
        // With the hint emptied, clearing the field leaves it fully blank rather than showing
        // layout hint text.
        nameEdit.setHint("");
    }

    /**
     * With no network, it stops before any UI change and shows a toast, leaving the dialog open.
     * Otherwise it captures the text once, so edits made during the request change neither what is
     * sent nor what is passed to bindDevice.
     */
    private void submitName() {
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            ToastUtils.showShort(context, R.string.network_error);
            return;
        }

        loadingHelper.show(ResourceUtil.getString(R.string.modifydevname_ing));

        final String devName = nameEdit.getText().toString();

        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        userSession.getUserInfo();

        // 发送修改设备名称的指令
        ServiceLocator.getDeviceApi().modifyDeviceName("modifyname", device, devName, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object param) {
                onModifyResult(code, (String) param);
            }

            public void onModifyResult(int code, String msg) {
                // Both cancels run for every result code, so a failure also closes the dialog, and
                // the user must reopen it to retry.
                loadingHelper.cancel();
                cancel();

                if (200 == code) {
                    // Only a 200 reply reaches bindDevice, and it uses the name captured before
                    // the request.
                    DeviceCenter.getInstance().bindDevice(device, devName);
                    ToastUtils.showShort(context, R.string.modifydevname_succ);
                } else {
                    ToastUtils.showShort(context, R.string.modifydevname_fail);
                }
            }
        });
    }
}

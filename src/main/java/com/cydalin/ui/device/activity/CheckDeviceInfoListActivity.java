/*
 * Shows two numbered lists of device names, one for offline and one for online devices, built from
 * id lists passed in the launching intent. initData reads both extras and closes the screen when
 * both are null or empty. It then resolves each id through DeviceCenter and adds one line per
 * device that resolves, using getDeviceName for the label. A list that resolves no device is shown
 * as fixed placeholder text instead.
 */
package com.cydalin.ui.device.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;

public class CheckDeviceInfoListActivity extends BaseSpotmauActivity {

    private ArrayList<String> onlineDeviceIds;
    private ArrayList<String> offlineDeviceIds;

    private TextView offlineInfoView;
    private TextView onlineInfoView;
    private CustomTitlebar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initData() {
        offlineInfoView = findViewById(R.id.offline_device_info);
        onlineInfoView = findViewById(R.id.online_device_info);
        titleBar = findViewById(R.id.tb_checkdeviceinfo_titlebarview);
        titleBar.showBackAndTitle("设备列表");
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType id, View v) {
                switch (id){
                    case LeftimgBtn:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        // Either extra may be absent. isListEmpty treats null the same as an empty list, so both
        // are checked before any loop touches them.
        onlineDeviceIds = getIntent().getStringArrayListExtra("check_ondev_info");
        offlineDeviceIds = getIntent().getStringArrayListExtra("check_offdev_info");
        if (isListEmpty(onlineDeviceIds) && isListEmpty(offlineDeviceIds)){
            finish();
            return;
        }

        // Both strings start with the first item number, so a number is written only before the
        // second and later resolved devices. Ids that DeviceCenter cannot resolve are skipped and
        // use up no number.
        String offlineDeviceInfo = "1.";
        String onlineDeviceInfo = "1.";
        DeviceBase deviceBase;
        int offlineCount = 0;
        int onlineCount = 0;
        if (!isListEmpty(offlineDeviceIds)){
            for (int i = 0; i < offlineDeviceIds.size(); i++) {
                deviceBase = DeviceCenter.getInstance().getDevice(offlineDeviceIds.get(i));
                if (deviceBase != null){
                    // A separator and the next number are added before every resolved entry except
                    // the first. For example, ids [a, b] that both resolve give
                    // "1.NameA\n2.NameB".
                    if (offlineCount > 0){
                        offlineDeviceInfo = offlineDeviceInfo + "\n" + (offlineCount + 1) + ".";
                    }
                    offlineDeviceInfo = offlineDeviceInfo + getDeviceName(deviceBase);
                    offlineCount++;

                }
            }
        }

        if (!isListEmpty(onlineDeviceIds)){
            for (int i = 0; i < onlineDeviceIds.size(); i++) {
                deviceBase = DeviceCenter.getInstance().getDevice(onlineDeviceIds.get(i));
                if (deviceBase != null){
                    if (onlineCount > 0){
                        onlineDeviceInfo = onlineDeviceInfo + "\n" + (onlineCount + 1) + ".";
                    }
                    onlineDeviceInfo = onlineDeviceInfo + getDeviceName(deviceBase);
                    onlineCount++;

                }
            }
        }
        // A string that is still only the two-character prefix "1." resolved no device, or
        // resolved just one whose label was empty. For example, ids [x] with x unknown leave
        // length 2, and the placeholder is shown.
        if (offlineDeviceInfo.length() <= 2){
            offlineDeviceInfo = "无";
        }
        if (onlineDeviceInfo.length() <= 2){
            onlineDeviceInfo = "无";
        }
        offlineInfoView.setText(offlineDeviceInfo);
        onlineInfoView.setText(onlineDeviceInfo);
    }

    /**
     * Uses the device's own name, falling back to the ProductManager name for its productId when
     * that name is null or empty. A null device gives an empty string.
     */
    public String getDeviceName(DeviceBase deviceBase){
        if (deviceBase != null){
            return TextUtils.isEmpty(deviceBase.name)?
                    ProductManager.getInstance().getProductName(deviceBase.productId)
                    :deviceBase.name;
        }
        return "";
    }

    public boolean isListEmpty(ArrayList<String> list){
        if (list == null || list.isEmpty()){
            return true;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_checkdeviceinfo;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}

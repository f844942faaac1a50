/*
 * Shows the details of a device that has just been found and added, identified by the "deviceId"
 * extra, and offers follow-up actions: renaming it, choosing its group, opening a setup guide,
 * returning to the main screen, or launching an external app. initData resolves the device once
 * and builds the screen. After that, refreshDeviceInfo repaints the name, group, type and serial
 * number on every resume and on every device-added event. The device-added listener is registered
 * only between onResume and onPause. MdbDevice instances also get a firmware request and a
 * pitch-configuration fetch that is saved into the device's local data.
 */
package com.cydalin.ui.device.scan.mad;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.service.ServiceLocator;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.dev.ipc.mdb.CameraDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.common.ResultCallback;
import com.cydalin.main.ComponentLocator;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.group.GroupHelper;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.Map;

public class MadDeviceFoundActivity extends BaseSpotmauActivity implements View.OnClickListener, IDeviceSourceOperation.DeviceAddListener {
    public static final String TAG = "MadDeviceFoundActivity";

    protected SettingItemView nameItem;
    protected SettingItemView snItem;
    protected SettingItemView typeItem;
    protected SettingItemView positionItem;
    private ImageView deviceIcon;

    private CustomTitlebar titlebar;

    /**
     * Set once in initData; everything after the null check there assumes it is non-null.
     */
    private DeviceBase device;

    public static Intent createIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, MadDeviceFoundActivity.class);
        intent.putExtra("deviceId", deviceId);
        return intent;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mad_mdb_found;
    }

    @Override
    public void initData() {
        String deviceId = getIntent().getStringExtra("deviceId");
        // Finishing on a missing device matters because every later step, including the title,
        // icon and refresh, dereferences it.
        device = DeviceCenter.getInstance().getDevice(deviceId);
        if(device == null) {
            finish();
            return;
        }

        titlebar = (CustomTitlebar) findViewById(R.id.ct_title);

        // An empty category name falls back to a generic found-device title string.
        String categoryName = ProductManager.DeviceFactory.getInstance().getCategoryName(device.category.id);
        if (TextUtils.isEmpty(categoryName)) {
            categoryName = getString(R.string.add_dev_found_mdb_title);
        }

        titlebar.showTitleOnly(categoryName);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    // Starts MainActivity without finishing this screen, unlike returnToMain,
                    // which also finishes.
                    case RighttvBtn:
                        Intent intent = new Intent(MadDeviceFoundActivity.this, MainActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

        nameItem = (SettingItemView)findViewById(R.id.siv_setting_name);
        snItem = (SettingItemView)findViewById(R.id.siv_setting_sn);
        typeItem = (SettingItemView)findViewById(R.id.siv_setting_type);
        positionItem = (SettingItemView)findViewById(R.id.siv_setting_position);

        // The type row is hidden only for IPC-category devices that are not CameraDevice
        // instances; every other device keeps it.
        if (CategoryType.IPC.equals(device.category) && !(device instanceof CameraDevice)) {
            typeItem.setVisibility(View.GONE);
        }

        nameItem.setClickable(true);
        nameItem.setItemArrow(true);
        positionItem.setClickable(true);
        positionItem.setItemArrow(true);

        findViewById(R.id.btn_continue).setOnClickListener(this);
        findViewById(R.id.btn_wechat).setOnClickListener(this);
        findViewById(R.id.btn_mdb_add_suc_setting).setOnClickListener(this);
        TextView laterView = (TextView)findViewById(R.id.tv_mdb_add_suc_later);
        nameItem.setOnClickListener(this);
        positionItem.setOnClickListener(this);
        laterView.setOnClickListener(this);

        // Wraps the "later" label's current text in a span that underlines all characters, from 0
        // to length.
        SpannableString content = new SpannableString(laterView.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        laterView.setText(content);

        deviceIcon = (ImageView)findViewById(R.id.imv_device_icon);
        deviceIcon.setImageResource(getDeviceIconRes());

        // The two layouts are mutually exclusive: an MdbDevice shows the MDB block and any other
        // device shows the IPC block.
        findViewById(R.id.ll_found_mdb).setVisibility(device instanceof MdbDevice ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_found_ipc).setVisibility(device instanceof MdbDevice ? View.GONE : View.VISIBLE);

        if (device instanceof MdbDevice) {
            device.reqFirmwareVer("firmware", null);

            ServiceLocator.getDeviceApi().getTalkVoice(device.id, new ResultCallback<Map<String, Integer>>() {

                @Override
                public void onResultCallback(int code, Map<String, Integer> pitchMap) {
                    // The fetched map replaces the stored pitch configuration and is saved only on
                    // code 200 with at least one entry, so an empty or failed response leaves the
                    // old value untouched.
                    if (code == 200 && pitchMap != null && pitchMap.size() > 0) {
                        ((MdbDevice) device).extraInfo.pitchConfig = pitchMap;
                        device.saveLocalData();
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // Unregisters the listener registered in onResume, so device-added callbacks arrive only
        // while the screen is in the foreground.
        DeviceCenter.getInstance().removeSourceListener((IDeviceSourceOperation.DeviceAddListener) this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceAddListener) this);
        // Refreshing on resume picks up edits made on the rename and group screens opened from
        // onClick.
        refreshDeviceInfo();
    }

    /**
     * Reads the current fields of the held device object, so any change stored in that object
     * shows up on redraw; the serial number arrives asynchronously.
     */
    private void refreshDeviceInfo() {
        if(device != null) {
            nameItem.getContentTextView().setText(device.name);

            DeviceGroup group = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(device.id);
            // The group display name is taken from whatever group the scene manager reports for
            // this device id, and it is passed on even when no group is found.
            positionItem.getContentTextView().setText(GroupHelper.GroupPermissionHelper.getDisplayName(group));

            String sub_title = device.getTypeName();
            if (!TextUtils.isEmpty(sub_title)) {
                typeItem.getContentTextView().setText(sub_title);
            }else {
                typeItem.getContentTextView().setText(R.string.str_global_empty_txt);
            }

            device.reqDeviceSn(new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String sn) {
                    // An empty serial number or the "SN_ERR" marker leaves the serial row as it
                    // was rather than overwriting it.
                    if (!TextUtils.isEmpty(sn) && !"SN_ERR".equals(sn)) {
                        snItem.getContentTextView().setText(sn);
                    }
                }
            });
        }
    }

    private void returnToMain() {
        // Unlike the title bar's right button, this also finishes the screen after starting
        // MainActivity.
        Intent intent = new Intent(activity, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void openAddSuccessGuide() {
        ActivityLauncher.openMdbAddSuccessGuide(this,  device.id);
    }

    private void openWechat() {
        try{
            // Launches a fixed external package's launcher activity in a new task. The screen
            // finishes only after startActivity returns normally.
            Intent intent = new Intent(Intent.ACTION_MAIN);

            ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);

            finish();

        }catch(ActivityNotFoundException ex){
            showTipToast(R.string.submsg_wx_no_found);
        }
    }

    /**
     * Ignores the added device passed in and repaints the held device, because group or name data
     * may have changed.
     */
    @Override
    public void onDeviceAdded(DeviceBase device) {
        refreshDeviceInfo();
    }

    /**
     * Any category not listed, such as MDB, keeps the default icon. For example, IPC maps to the
     * camera icon, and both Doorbell and DoorbellYW share one doorbell icon.
     */
    private int getDeviceIconRes() {
        int iconId = R.drawable.device_add_tsdoorbell_n;
        switch (this.device.category) {
            case IPC:
                iconId = R.drawable.device_add_ipcamera_n;
                break;
            case SmartDoor:
                iconId = R.drawable.device_add_door_n;
                break;
            case Doorbell:
            case DoorbellYW:
                iconId = R.drawable.device_add_doorbell_n;
                break;
        }

        return iconId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wechat:
                openWechat();
                break;
            case R.id.btn_mdb_add_suc_setting:
                openAddSuccessGuide();
                break;
            case R.id.btn_continue:
                finish();
                break;
            // The rename screen receives the device object itself, while the group screen below
            // receives only its id.
            case R.id.siv_setting_name:
                ActivityLauncher.openModifyDeviceName(this, device);
                break;
            case R.id.siv_setting_position:
                ActivityLauncher.openDeviceZoneSetting(this, device.id);
                break;
            case R.id.tv_mdb_add_suc_later:
                returnToMain();
                break;
        }
    }


}

/*
 * Lets the user pick which recognised faces a device pushes events for, for hover alerts when the
 * from_type extra is "HoverAlert" and for motion detection otherwise, and writes that choice to
 * the device. loadData finds the device from the deviceId extra and registers for realtime status
 * changes. On devices that pass supportsFeatureV200Product it also adds one checkbox row per face
 * category, fetching the categories first when FaceRecogManager has none cached.
 * refreshCheckStates fills the checkboxes from either a single integer attribute or a list of push
 * types, chosen by the same feature check, and saveSettings writes back in the matching format.
 * Status changes for this device that name from_type make the screen read the states again.
 */
package com.cydalin.ui.mdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.facerecog.FaceRecogManager;
import com.cydalin.business.facerecog.bean.FaceCategoryInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MdbFaceRecogMsgActivity extends BaseSpotmauActivity implements View.OnClickListener, DeviceEvents.StatusListener {

    /**
     * Stays null when loadData finishes early because the id does not resolve to an MdbDevice.
     */
    private MdbDevice device;

    private CustomTitlebar titlebar;
    private SettingItemView familyItem;
    private SettingItemView strangerItem;
    private LinearLayout libraryLayout;
    private List<FaceCategoryInfo> categories;
    /**
     * Only the first two entries are read: value 0 is sent for the stranger row and value 1 for
     * the family row, and loadCheckStatesFromDevice decodes the same two values.
     */
    private int[] pushTypes = {0, 1, 100, 101, 102, 103, 104};
    /**
     * Keyed by category id, and that id is sent to the device as the push type. A duplicate id
     * replaces the earlier entry.
     */
    private Map<Integer, SettingItemView> categoryItems = new HashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_facerecog_msg;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * "HoverAlert" selects the hover alert getters and setters, and any other value, null
     * included, selects motion detection. onStatusChanged also looks for this string in the
     * changed list.
     */
    private String fromType;
    private ProgressDialogHelper loadingDialog;

    @Override
    public void initData() {
        titlebar= (CustomTitlebar) findView(R.id.tb_fd_msg);

        titlebar.showTitleAndRight(ResourceUtil.getString(R.string.facerecog_msg_push_title),
                ResourceUtil.getString(R.string.str_gobal_save));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                } else if (buttonType == CustomTitlebar.ButtonType.RighttvBtn) {
                    // The right title button is the save action; saveSettings sends the checked
                    // choices to the device.
                    saveSettings();
                }
            }
        });

        familyItem = (SettingItemView) findView(R.id.siv_fdmsg_family);
        familyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row only flips its own check state. Nothing reaches the device until the
                // save button is pressed.
                familyItem.setCheck(!familyItem.getCheck());
            }
        });

        strangerItem = (SettingItemView) findView(R.id.siv_fdmsg_stranger);
        strangerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strangerItem.setCheck(!strangerItem.getCheck());
            }
        });

        // loadData reads libraryLayout and loadingDialog, so it relies on initData having set them
        // before it runs.
        libraryLayout = (LinearLayout) this.findViewById(R.id.libry_layout);

        loadingDialog = new ProgressDialogHelper(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the views that loadData touches already exist.
        loadData();
    }

    private void loadData() {
        Intent intent = getIntent();
        String deviceID = intent.getStringExtra("deviceId");
        DeviceBase dev = DeviceCenter.getInstance().getDevice(deviceID);
        // Also true when getDevice returns null. The early return skips listener registration, so
        // refreshCheckStates is never reached with a null device.
        if (!(dev instanceof MdbDevice)) {
            finish();
            return;
        }
        device = (MdbDevice) dev;
        fromType = intent.getStringExtra("from_type");
        // Must happen only after device is set, because onStatusChanged reads device.id.
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        // 查询分类，构造界面
        if (!device.supportsFeatureV200Product()) {
            // Devices without the feature use only the stranger and family rows, which are stored
            // as one integer attribute.
            libraryLayout.setVisibility(View.GONE);
            refreshCheckStates();
            return;
        }
        categories = new ArrayList<>();
        List<FaceCategoryInfo> infoList = FaceRecogManager.getInstance().getCategories();
        // Category rows are built from the cache when it has entries. Otherwise they are built
        // once loadCategories returns, with a loading dialog shown until then.
        if (infoList == null || infoList.isEmpty()) {
            loadingDialog.show(getString(R.string.feedback_refresh_loading));
            FaceRecogManager.getInstance().loadCategories(new ResultCallback<List<FaceCategoryInfo>>() {
                @Override
                public void onResultCallback(int code, List<FaceCategoryInfo> data) {
                    loadingDialog.cancel();
                    // On a non-200 code or null/empty data, no category rows are added, but the
                    // checkboxes are still loaded from the device.
                    if (code != 200) {
                        refreshCheckStates();
                        return;
                    }
                    if (data == null) {
                        refreshCheckStates();
                        return;
                    }
                    if (data.isEmpty()) {
                        refreshCheckStates();
                        return;
                    }

                    // Cleared first so that a list already filled cannot end up holding the
                    // categories twice.
                    categories.clear();
                    categories.addAll(data);
                    addCategoryItems();
                    refreshCheckStates();
                }
            });
        } else {
            categories.addAll(infoList);
            addCategoryItems();
            refreshCheckStates();
        }
    }

    private void addCategoryItems() {
        for (final FaceCategoryInfo info : categories) {
            final SettingItemView item = new SettingItemView(MdbFaceRecogMsgActivity.this, 2);
            libraryLayout.addView(item);
            categoryItems.put(info.getId(), item);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(item.getLayoutParams());
            // The height is in pixels. The width fills the parent so each row spans the library
            // area.
            layoutParams.height = 144;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            item.setLayoutParams(layoutParams);
            // The row title is the shared prefix string followed directly by the category name.
            item.setTitle(getString(R.string.facerecog_msg) + info.getName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.setCheck(!item.getCheck());
                }
            });
        }
    }

    private void saveSettings() {
        if (device.supportsFeatureV200Product()) {
            saveCategorySettings();
            return;
        }
        // At least one of the two rows must be checked, or nothing is sent.
        if (!strangerItem.getCheck() && !familyItem.getCheck()) {
            ToastUtils.showShort(this, ResourceUtil.getString(R.string.facerecog_msg_push_person_limit));
            return;
        }
        // Bit-style encoding: stranger adds 1 and family adds 2, so stranger only gives 1, family
        // only gives 2, and both give 3. loadCheckStatesFromAttr decodes these values.
        int value = 0;
        if (strangerItem.getCheck()) {
            value += 1;
        }
        if (familyItem.getCheck()) {
            value += 2;
        }
        showMessage(ResourceUtil.getString(R.string.facerecog_msg_push_settings));
        ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                // On code 200 the screen closes. On failure the rows are read again from the
                // device so they show what is actually stored.
                showLoading();
                if (code == 200) {
                    finish();
                } else {
                    ToastUtils.showShort(MdbFaceRecogMsgActivity.this, ResourceUtil.getString(R.string.facerecog_msg_push_settings_failed));
                    refreshCheckStates();
                }
            }
        };
        if ("HoverAlert".equals(fromType)) {
            device.setHoverAlertFacePush(value, callback);
        } else {
            device.setMotionDetectFacePush(value, callback);
        }
    }

    private void saveCategorySettings() {
        // Builds the list stranger first (0), then family (1), then the ids of checked categories
        // in HashMap iteration order. For example, stranger plus a checked category 101 gives [0,
        // 101].
        List<Integer> pushTypeList = new ArrayList<>();
        if (strangerItem.getCheck()) {
            pushTypeList.add(pushTypes[0]);
        }
        if (familyItem.getCheck()) {
            pushTypeList.add(pushTypes[1]);
        }
        for (Map.Entry<Integer, SettingItemView> entry : categoryItems.entrySet()) {
            int categoryID = entry.getKey();
            SettingItemView item = entry.getValue();
            if (item.getCheck()) {
                pushTypeList.add(categoryID);
            }
        }
        // The same minimum rule as the integer path, except that a checked category alone is
        // enough.
        if (pushTypeList.isEmpty()) {
            ToastUtils.showShort(this, ResourceUtil.getString(R.string.facerecog_msg_push_person_limit));
            return;
        }
        showMessage(ResourceUtil.getString(R.string.facerecog_msg_push_settings));
        ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                showLoading();
                if (code == 200) {
                    finish();
                } else {
                    ToastUtils.showShort(MdbFaceRecogMsgActivity.this, ResourceUtil.getString(R.string.facerecog_msg_push_settings_failed));
                    refreshCheckStates();
                }
            }
        };
        if ("HoverAlert".equals(fromType)) {
            device.setHoverAlertFacePushConfig(pushTypeList, callback);
        } else {
            device.setMotionDetectFacePushConfig(pushTypeList, callback);
        }
    }

    /**
     * Uses the same feature check as saveSettings, so the read and write formats always match.
     */
    private void refreshCheckStates() {
        if (device.supportsFeatureV200Product()) {
            loadCheckStatesFromDevice();
        } else {
            loadCheckStatesFromAttr();
        }
    }

    private void loadCheckStatesFromAttr() {
        int value;
        if ("HoverAlert".equals(fromType)) {
            value = device.getHoverAlertFacePush();
        } else {
            value = device.getMotionDetectFacePush();
        }
        Logs.debug("MdbFaceRecogMsgActivity", "attrname:" + fromType + " value" + value);
        // Value 1 checks stranger only and 2 checks family only. Any other value, such as 3, 0 or
        // an unset attribute, checks both.
        if (value == 1) {
            strangerItem.setCheck(true);
            familyItem.setCheck(false);
        } else if (value == 2) {
            strangerItem.setCheck(false);
            familyItem.setCheck(true);
        } else {
            strangerItem.setCheck(true);
            familyItem.setCheck(true);
        }
    }

    private void loadCheckStatesFromDevice() {
        // Everything is cleared first, so only the types in the current config end up checked.
        setAllChecked(false);
        // 取消已勾选的分类
        for (Map.Entry<Integer, SettingItemView> entry : categoryItems.entrySet()) {
            SettingItemView item = entry.getValue();
            item.setCheck(false);
        }
        try {
            List<Integer> pushTypeList;
            if ("HoverAlert".equals(fromType)) {
                pushTypeList = device.getHoverAlertFacePushConfig();
            } else {
                pushTypeList = device.getMotionDetectFacePushConfig();
            }
            // A missing or empty config is shown as stranger and family both checked, with every
            // category left unchecked.
            if (pushTypeList == null || pushTypeList.isEmpty()) {
                setAllChecked(true);
                return;
            }
            // 勾选符合条件的选项
            for (int i = 0; i < pushTypeList.size(); i++) {
                // 0 maps to stranger and 1 to family. Any other value is matched against the
                // category ids, and a value with no matching row is ignored.
                int pushType = pushTypeList.get(i);
                if (pushType == 0) {
                    strangerItem.setCheck(true);
                } else if (pushType == 1) {
                    familyItem.setCheck(true);
                } else {
                    for (Map.Entry<Integer, SettingItemView> entry : categoryItems.entrySet()) {
                        int categoryID = entry.getKey();
                        SettingItemView item = entry.getValue();
                        if (pushType == categoryID) {
                            item.setCheck(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // When a config getter throws, the exception is only logged and the rows keep the
            // cleared or partly applied states.
            Logs.debug("MdbFaceRecogMsgActivity", e.getMessage());
        }
    }

    private void setAllChecked(boolean isChecked) {
        strangerItem.setCheck(isChecked);
        familyItem.setCheck(isChecked);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void onDestroy() {
        // Removing the listener here stops status updates from reaching this activity after it is
        // destroyed.
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        super.onDestroy();
    }

    @Override
    public void onStatusChanged(DeviceMonitor deviceMonitor, String s, List<String> list) {
        // Reacts only to events for this screen's device whose changed list contains fromType, and
        // then reads the states again.
        if (deviceMonitor == null) {
            return;
        }
        if (deviceMonitor.device == null) {
            return;
        }
        if (!device.id.equals(deviceMonitor.device.id)) {
            return;
        }
        Logs.debug("MdbFaceRecogMsgActivity", "s:" + s);
        if (list == null || !list.contains(fromType)) {
            return;
        }
        refreshCheckStates();
    }
}

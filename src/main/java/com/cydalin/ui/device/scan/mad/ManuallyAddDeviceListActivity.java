/*
 * Lists the device categories that can be added by hand in a three-column grid and opens the add
 * flow for the one the user picks. Categories outside the hub-free set go through a central box
 * first when none is known. The title's right icon opens a batch scan screen instead. When started
 * with "from_guide", the screen first clears the device center, the scene manager and the command
 * queue, shows a guide tip, and asks for confirmation before leaving to MainActivity.
 */
package com.cydalin.ui.device.scan.mad;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.scan.ScanDeviceActivity;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.home.util.GridSpacingDecoration;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.List;

public class ManuallyAddDeviceListActivity extends BaseSpotmauActivity implements CategoryAdapter.OnCategoryClickListener {
    public static final String TAG = "ManuallyAddDeviceListActivity";

    private TextView tipView;

    /**
     * Set once the user leaves for a scan or a category; onStop uses it to swap the tip text.
     */
    private boolean scanRequested = false;
    private boolean fromGuide = false;

    /**
     * This array order is the order handed to the adapter, so reordering it changes the grid and
     * the full-width row at position 3.
     */
    private CategoryType[] categories = {
            CategoryType.MDB,
            CategoryType.Doorbell,
            CategoryType.IPC,
            CategoryType.DoorLock,
            CategoryType.CentralBox,
            CategoryType.SensorDoorContact,
            CategoryType.SensorInfrared,
            CategoryType.Outlet,
            CategoryType.Switcher,
            CategoryType.Curtain,
            CategoryType.SmartDoor,
            CategoryType.GasSensor,
            CategoryType.WaterSensor,
            CategoryType.SmokeSensor
    };

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_manually_add_device;
    }

    @Override
    public void initData() {
        readIntentExtras();
        initTitleBar();
        initTipView();
        initRecyclerView();
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            fromGuide = getIntent().getBooleanExtra("from_guide", false);
            // Guide mode starts from an empty state: known devices, scenes and queued commands are
            // discarded before any category is offered.
            if (fromGuide) { // clear environment
                DeviceCenter.getInstance().reset();
                ComponentLocator.getDeviceSceneManager().clear();
                CommandQueue.getInstance().cancelAll();
            }
        }
    }

    private void initRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // 1 is the vertical orientation constant.
        layoutManager.setOrientation(1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 3 spans all three columns, so positions 0 to 2 fill the first row and
                // position 3 gets a row to itself; every other position takes one column.
                if (position == 3) {
                    return 3;
                }
                return 1;
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rlv_category_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration());

        CategoryAdapter categoryAdapter = new CategoryAdapter(this, categories);
        categoryAdapter.setOnCategoryClickListener(this);
        recyclerView.setAdapter(categoryAdapter);
    }

    private void initTipView() {
        tipView = (TextView) findViewSafely(R.id.text_add_device_tip_tip);
        // The tip is visible only in guide mode; outside it, the text is set but stays hidden.
        tipView.setText(fromGuide ? R.string.add_device_guild_tip : R.string.add_device_tip);
        tipView.setVisibility(fromGuide ? View.VISIBLE : View.GONE);
    }

    private void initTitleBar() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.ct_title);
        titlebar.showBackTitleAndRightIcon(ResourceUtil.getString(R.string.adddevice_title), R.drawable.select_batch_add_dev);
        titlebar.setBottomLineVisibility(true);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        exitPage();
                        break;
                    case RightimgBtn:
                        scanRequested = true;
                        Intent intent = new Intent(ManuallyAddDeviceListActivity.this, ScanDeviceActivity.class);
                        startActivity(intent);
                        UsageLogger.uploadBehaviorEvent("shebei-tianjia", "shebei-tianjia-sy", "shebei-tianjia-pl", 1, null);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    private void exitPage() {
        if (fromGuide) {
            // In guide mode, leaving needs confirmation and lands on MainActivity. Otherwise the
            // screen just finishes and returns to whatever started it.
            showConfirmDialog(R.string.add_device_quit_tip, new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(ManuallyAddDeviceListActivity.this, MainActivity.class));
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onCategoryClick(final CategoryType category) {
        scanRequested = true;

        // When a central box is needed first, confirming opens the add flow with CentralBox as the
        // category and the chosen category as the target; cancelling does nothing.
        if (needsCentralBox(category)) {
            showConfirmDialog(R.string.add_dev_check_no_cbox_tips, new Runnable() {
                @Override
                public void run() {
                    ActivityLauncher.openAddDevice(ManuallyAddDeviceListActivity.this, CategoryType.CentralBox, category);
                }
            });
            return;
        }

        ActivityLauncher.openAddDevice(this, category, category);
    }

    /**
     * 是否需要对应的中控盒
     *
     * @param category 设备大类
     */
    private boolean needsCentralBox(CategoryType category) {
        switch (category) {
            case CentralBox:
            case MDB:
            case IPC:
            case DoorLock:
            case DoorLockYW:
            case SmartDoor:
            case Doorbell:
            case DoorbellYW:
                return false;
            default:
                List<DeviceBase> cboxList = DeviceCenter.getInstance().getDevicesByClass(CBox.class);
                return cboxList.size() <= 0;
        }
    }

    private void showConfirmDialog(int msgId, final Runnable onConfirm) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.common_dialog_title);
        dialog.setMessage(msgId);
        dialog.setButtonTexts(R.string.btn_cancle, R.string.btn_ok);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                switch (buttonType) {
                    // The right button runs the action and then falls through to dismiss the
                    // dialog; the left button only dismisses it.
                    case rightButton:
                        onConfirm.run();
                    case leftButton:
                        customDialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After the user has left for a scan or a category, the tip switches to the standard text;
        // its visibility is unchanged, so outside guide mode it remains hidden.
        if (scanRequested) {
            tipView.setText(R.string.add_device_tip);
        }
    }
}

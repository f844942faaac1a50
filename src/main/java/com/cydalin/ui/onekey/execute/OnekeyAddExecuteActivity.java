/*
 * Lists the devices and actions from OnekeyAddExecuteAdapter and sends a tapped entry to the
 * screen that matches its runtime type. The activity registers itself as the adapter's click
 * listener. onItemClick picks the target screen and passes the device id as "device_id". It then
 * closes this list, so going back from the target skips this screen. The one case that stays open
 * is an UnknownDevice entry while UpgradeValidator is disabled.
 */
package com.cydalin.ui.onekey.execute;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.device.validation.UpgradeValidator;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.UnknownDevice;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.execute.device.OnekeyAddCurtainActivity;
import com.cydalin.ui.onekey.execute.device.OnekeyAddIPCExecuteActivity;
import com.cydalin.ui.onekey.execute.device.SceneDLockExecuteActivity;
import com.cydalin.ui.onekey.execute.device.SceneMdbExecuteActivity;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * Implements the adapter's click interface so that onItemClick receives the position and device of
 * each tapped row.
 */
public class OnekeyAddExecuteActivity extends BaseSpotmauActivity implements OnekeyAddExecuteAdapter.OnItemClickListener {

    private CustomTitlebar titlebar;
    private RecyclerView recyclerView;
    private OnekeyAddExecuteAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_addexecute;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_addexecute_titlebar);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.onekey_addexecute_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btn, View v) {
                switch (btn) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_addexecute_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OnekeyAddExecuteAdapter(this);
        // The listener must be set before rows can be tapped; without it, clicks have nowhere to
        // go.
        adapter.setOnItemClickListener(OnekeyAddExecuteActivity.this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListener() {

    }

    /**
     * The instanceof checks run top to bottom, so a device that matches more than one type opens
     * the first matching screen. Any type not listed falls through to OneKeyAddOperationActivity.
     */
    @Override
    public void onItemClick(int position, DeviceBase deviceBase) {
        if (deviceBase instanceof UnknownDevice) {
            // Returns before finish(), so the list stays open and only the error is shown.
            if (!UpgradeValidator.isEnabled()) {
                showError(ResourceUtil.getString(R.string.onekey_editexecutemsg_no_cbox));
                return;
            }
            Intent intent = new Intent(this, OnekeyEditExecuteMsgActivity.class);
            // Passes "from_type" instead of a device id: 0 when the id is "sendNotice", 1 for any
            // other id. Calling equals on the literal keeps a null id from throwing; a null id
            // gives 1.
            intent.putExtra("from_type", !"sendNotice".equals(deviceBase.id) ? 1 : 0);
            startActivity(intent);
        } else if (deviceBase instanceof Curtain) {
            Intent intent = new Intent(this, OnekeyAddCurtainActivity.class);
            intent.putExtra("device_id", deviceBase.id);
            startActivity(intent);
        } else if (deviceBase instanceof MdbDevice) {
            Intent intent = new Intent(this, SceneMdbExecuteActivity.class);
            intent.putExtra("device_id", deviceBase.id);
            startActivity(intent);
        } else if (deviceBase instanceof IpcDevice) {
            Intent intent = new Intent(this, OnekeyAddIPCExecuteActivity.class);
            intent.putExtra("device_id", deviceBase.id);
            startActivity(intent);
        } else if (deviceBase instanceof DoorLock) {
            Intent intent = new Intent(this, SceneDLockExecuteActivity.class);
            intent.putExtra("device_id", deviceBase.id);
            startActivity(intent);
        } else {
            // Fallback for every other device type: the generic operation list keyed by the same
            // "device_id" extra.
            Intent intent = new Intent(this, OneKeyAddOperationActivity.class);

            intent.putExtra("device_id", deviceBase.id);

            startActivity(intent);
        }
        // Runs after every branch that starts an activity, so this list is removed from the back
        // stack.
        finish();
    }


}

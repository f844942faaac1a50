/*
 * Shows one lock screen, chosen by the launch intent's "type" extra, inside fl_dlock_info_content
 * and passes device events on to it. initData reads the extras and builds the title bar and the
 * fragment in setupViews. It then pushes the device's cached real-time status to the fragment;
 * when no cached status exists, setupViews asks the device to query one. Later status callbacks,
 * connection callbacks and activity results are forwarded to the hosted fragment. Status and
 * connection updates go through only when that fragment is added and extends
 * SmartDoorBaseFragment.
 */
package com.cydalin.ui.smartDoor.activity;

import android.content.Intent;
import android.view.View;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.lockprivilege.model.LockStatusInfo;
import com.cydalin.ui.device.dialog.DeviceSettingFragment;
import com.cydalin.ui.smartDoor.bean.SmDoorSettingType;
import com.cydalin.ui.smartDoor.fragment.DoorlockUserListFragment;
import com.cydalin.ui.smartDoor.fragment.SmartDoorBaseFragment;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 智能锁信息界面，按启动类型加载用户列表或设置页
 */
public class SmDoorInfoActivity extends SmartDoorBaseActivity{

    /**
     * The fragment on screen. It is null when the type matches neither case in setupViews, and
     * every forward below checks for that.
     */
    private BaseFragment contentFragment;
    private String title;
    private SmDoorSettingType doorSettingType;

    @Override
    public void initData() {

        if (!readArguments()) {
            finish();
            return;
        }
        setupViews();

        // setupViews must run first so that contentFragment exists. The converted cached status
        // may be null, and it is passed on as it is.
        LockStatusInfo cacheRealTimeInfo = (LockStatusInfo) device.transformRealTimeStatus(device.getRealTimeStatus());
        notifyRealTimeStatus(cacheRealTimeInfo);
    }

    @Override
    public int getLayoutId(){
        return R.layout.activity_doorlock_info;
    }
    @Override
    public BasePresenter getPresenter(){
        return null;
    }

    /**
     * 读取启动参数
     */
    private boolean readArguments(){
        int type = getIntent().getIntExtra("type", 0);
        // The "type" extra defaults to 0 when it is absent. valueOf turns it into the setting type
        // that picks the fragment in setupViews.
        doorSettingType = SmDoorSettingType.valueOf(type);
        // The title may be null when the extra is missing, and it is handed to the title bar as it
        // is.
        title = getIntent().getStringExtra("title");
        return true;
    }

    /**
     * 初始化界面
     */
    private void setupViews(){

        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_dlcok_info_titlebarview);
        titlebar.showBackAndTitle(title);

        // The right image button goes to the presenter only when one exists. The back button and
        // any other button close the screen.
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType){
                    case RightimgBtn:
                        if (presenter != null) {
                            presenter.onViewClick(v);
                        }
                        break;
                    case LeftimgBtn:
                    default:
                        finish();
                }
            }
        });

        // from_user shows the lock's user list and from_config shows the device settings, both
        // keyed by the device id. Any other type leaves contentFragment null.
        switch (doorSettingType){
            case from_user:
                contentFragment = DoorlockUserListFragment.newInstance(device.id);
                break;
            case from_config: {
                contentFragment = DeviceSettingFragment.newInstance(device.id);
            }
            break;
            default:
                break;
        }

        // After the activity is recreated, the fragment manager has already restored the fragment.
        BaseFragment restored = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fl_dlock_info_content);
        // Reusing the restored instance keeps a second fragment out of the same container. It also
        // points contentFragment at the fragment that is actually attached, so the forwards reach
        // it.
        if (restored != null) {
            contentFragment = restored;
        } else if (contentFragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_dlock_info_content, contentFragment).commit();
        }

        //进入后若无缓存的实时状态则查询一次
        if (device.transformRealTimeStatus(device.getRealTimeStatus()) == null) {
            device.queryRealTimeStatus(null);
        }
    }

    private void notifyConnectState(DeviceConnectState connectState){
        // Passes the update only to an attached fragment that implements the lock callbacks.
        if (contentFragment != null && contentFragment.isAdded()) {
            if (contentFragment instanceof SmartDoorBaseFragment) {
                ((SmartDoorBaseFragment) contentFragment).onConnectStateChanged(connectState);
            }
        }
    }

    private void notifyRealTimeStatus(LockStatusInfo statusInfo){
        if (contentFragment != null && contentFragment.isAdded()) {
            if (contentFragment instanceof SmartDoorBaseFragment) {
                ((SmartDoorBaseFragment) contentFragment).onRealTimeStatusChanged(statusInfo);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on whether or not the fragment is attached.
        if(contentFragment != null){
            contentFragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onRealTimeStatus(LockStatusInfo dLockMetaInfo) {
         notifyRealTimeStatus(dLockMetaInfo);
    }

    @Override
    public void onDeviceStateChanged(DeviceConnectState deviceState) {
        // The incoming state is not used. A live BLE link is reported as Connected; otherwise the
        // fragment receives the state of the remote adapter.
        if(device.isBLEConnected()){
            notifyConnectState(DeviceConnectState.Connected);
        }else{
            DeviceConnectState remoteState = device.getDeviceConnectState(AdapterType.Remote);
            notifyConnectState(remoteState);
        }
    }

}

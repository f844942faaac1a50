/*
 * Lets the user pick a talk voice for an MdbDevice and save it to the device. initData looks up
 * the device from the "deviceId" extra and finishes with an error if it is missing or of another
 * type. Otherwise it sets up a title bar with a save button and fills a list with the voice names
 * from a string array, with the device's current pitch value preselected. Saving sends the chosen
 * index to the device with the current pitch type kept. Only a 200 result returns the index to the
 * caller as "talk_voice" and closes the screen.
 */
package com.cydalin.ui.mdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.mdb.adapter.LocalToneAdapter;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.Arrays;
import java.util.List;

/**
 * Holds no presenter, so the device calls are made straight from the activity.
 */
public class MdbTalkVoiceActivity extends BaseSpotmauActivity {

    private CustomTitlebar titlebar;
    private RecyclerView voiceList;
    private LocalToneAdapter adapter;
    /**
     * Set only when the looked-up device is an MdbDevice; loadVoiceList and saveVoiceSetting both
     * rely on it.
     */
    private MdbDevice ipcDevice;


    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_talk_voice;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        String deviceId = getIntent().getStringExtra("deviceId");
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);


        // A null or non-Mdb device fails this check and goes to the error branch, so no view is
        // wired up for it.
        if (device instanceof MdbDevice) {
            ipcDevice = (MdbDevice) device;

            titlebar = (CustomTitlebar) findViewById(R.id.ct_title);
            String text = getResources().getString(R.string.mdb_talk_voice);

            titlebar.showTitleAndRight(text,  getString(R.string.str_gobal_save));

            titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
                @Override
                public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                    switch (type) {
                        case LeftimgBtn:
                            finish();
                            break;
                        case RighttvBtn:
                            saveVoiceSetting();
                            break;
                    }
                }
            });

            voiceList = (RecyclerView) findViewById(R.id.swipe_target);

            loadVoiceList();
        } else {
            finish();
            showError(getString(R.string.global_invalid_device));
        }
    }

    private void loadVoiceList() {
        String[] array = ResourceUtil.getStringArray(R.array.mdb_voice_array);
        List<String> list = Arrays.asList(array);

        // The pitch value read back from the device is used as the adapter's starting selection,
        // so its range has to match the positions of the voice array.
        int index = ipcDevice.getPitchValue(String.valueOf(UserManager.getInstance().getStoredUid()));

        // The list position chosen in the adapter is the value later sent as the pitch index.
        adapter = new LocalToneAdapter(this, list, index);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        voiceList.setLayoutManager(layoutManager);
        voiceList.setAdapter(adapter);
    }

    private void saveVoiceSetting() {
        showMessage(getString(R.string.msg_box_alert_level_setting_loading));
        if (adapter != null) {
            final int selectedIndex = adapter.getSelectedIndex();

            // Only the pitch index changes; the pitch type is read back from the device for the
            // same user id and sent unchanged.
            ipcDevice.setPitchConfig(MdbTalkVoiceActivity.getTalkUserId(), selectedIndex, ipcDevice.getPitchType(getTalkUserId()), new ResultCallback<Void>() {
                @Override
                public void onResultCallback(int result, Void retObj) {
                    hideLoading();
                    showResult(result);
                    // Any result other than 200 leaves the screen open after the failure toast, so
                    // the user can try again.
                    if (result == 200) {
                        Intent intent = new Intent();
                        // The caller receives the list position, not the voice name.
                        intent.putExtra("talk_voice", selectedIndex);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Gives the session user's id as text, for example 42 becomes "42"; a missing user or an id of
     * zero or below gives "none".
     */
    private static String getTalkUserId() {
        UserSession session = ComponentHub.getComponent(UserSession.class);
        UserInfo userInfo = session.getUserInfo();
        if (userInfo != null && userInfo.user_id > 0) {
            return String.valueOf(userInfo.user_id);
        } else {
            return "none";
        }
    }

    /**
     * Only 200 counts as success; every other code shows the same failure toast.
     */
    protected void showResult(int result) {
        if (200 == result) {
            Toast.makeText(MdbTalkVoiceActivity.this, R.string.zone_setting_suc, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MdbTalkVoiceActivity.this, R.string.zone_setting_fail, Toast.LENGTH_SHORT).show();
        }
    }

}

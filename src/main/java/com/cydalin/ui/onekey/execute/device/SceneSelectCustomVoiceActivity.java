/*
 * Lists the voices available to one IPC device and returns the chosen voice's id and name to the
 * caller. initData reads the preselected id and the device from the intent, then sets up the list
 * with a swipe layout whose refresh listener runs loadVoices. loadVoices refills voiceList, which
 * is the same list object the adapter shows, and then redraws. The finish button returns the
 * adapter's selection, or the first voice, as "select_id" and "select_name" with RESULT_OK.
 */
package com.cydalin.ui.onekey.execute.device;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.base.BasePresenter;
import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice2;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择自定义铃声
 */

public class SceneSelectCustomVoiceActivity extends BaseSpotmauActivity {
    private RecyclerView voiceRecycler;
    private CustomSwipeToLoadLayout swipeLayout;

    private ArrayList<VoiceData> voiceList;
    private VoiceAdapter voiceAdapter;
    private long selectedVoiceId;
    private DeviceBase device;

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_voice_list;
    }

    @Override
    public void initData() {
        if (!checkDevice()) {
            finish();
            return;
        }
        initViews();
    }

    private boolean checkDevice() {
        if (getIntent() != null) {
            // Becomes the adapter's initially checked id; 0 when the extra is missing.
            selectedVoiceId = getIntent().getLongExtra("select_id", 0);
            device = DeviceCenter.getInstance().getDevice(getIntent().getStringExtra("deviceId"));
            // Anything other than a BaseIPC makes initData close the screen.
            return device instanceof BaseIPC;
        }
        return true;
    }

    private void initViews() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_onekey_voice_titlebar);
        titlebar.showTitleAndRight(
                ResourceUtil.getString(R.string.onekey_execute_mdb_custom_voice_title),
                ResourceUtil.getString(R.string.str_gobal_finish));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();

                } else if (buttonType == CustomTitlebar.ButtonType.RighttvBtn) {
                    confirmSelection();
                }
            }
        });

        swipeLayout = (CustomSwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        // Pulling is blocked until the first load's callback turns touch back on.
        swipeLayout.setTouchAble(false);
        voiceRecycler = (RecyclerView) findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        voiceAdapter = new VoiceAdapter(this, selectedVoiceId);
        voiceRecycler.setLayoutManager(layoutManager);
        voiceRecycler.setAdapter(voiceAdapter);

        voiceList = new ArrayList<>();
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVoices();
            }
        });
        // The screen opens in the refreshing state; the actual loading happens in the refresh
        // listener.
        swipeLayout.setRefreshing(true);
    }

    private void loadVoices() {
        if (device instanceof MdbDevice2) {
            // MdbDevice2 shows only the fetched ring tones, which replace the list without a check
            // of rspCode.
            VoiceManager.getInstance().fetchRingTones(device.id, new ResultCallback() {
                @Override
                public void onResultCallback(int rspCode, Object data) {
                    onVoicesLoaded(rspCode, (List<VoiceData>) data);
                }

                public void onVoicesLoaded(int rspCode, List<VoiceData> voices) {
                    swipeLayout.setTouchAble(true);
                    swipeLayout.setRefreshing(false);
                    voiceList.clear();
                    voiceList.addAll(voices);
                    refreshVoiceList();
                }
            });

        } else {
            // For other IPC devices, the default voices always come first, even when the fetch
            // fails.
            VoiceManager.getInstance().fetchVoices(device.id, new ResultCallback() {
                @Override
                public void onResultCallback(int rspCode, Object data) {
                    onVoicesLoaded(rspCode, (List<VoiceData>) data);
                }

                public void onVoicesLoaded(int rspCode, List<VoiceData> voices) {
                    swipeLayout.setTouchAble(true);
                    swipeLayout.setRefreshing(false);
                    voiceList.clear();
                    voiceList.addAll(VoiceManager.getInstance().getDefaultVoices());
                    // Fetched voices are added only on a 200 response, and only those whose status
                    // is 1.
                    if (rspCode == 200 && voices != null && !voices.isEmpty()) {
                        for (VoiceData voice : voices) {
                            if (voice.getStatus() == 1) {
                                voiceList.add(voice);
                            }
                        }
                    }
                    refreshVoiceList();
                }
            });
        }
    }

    private void refreshVoiceList() {
        // The adapter keeps this same list object, so it sees the clear and refill made by later
        // loads.
        voiceAdapter.setVoices(voiceList);
    }

    private void confirmSelection() {
        // With nothing loaded, the finish button does nothing and the screen stays open.
        if (voiceList == null || voiceList.isEmpty()) {
            return;
        }

        Intent intent = new Intent();
        VoiceData selected = voiceAdapter.getSelectedVoice();
        // getSelectedVoice already falls back to the first voice, so this branch covers the case
        // where the adapter holds no voices.
        if (selected == null) {
            intent.putExtra("select_id", voiceList.get(0).getId());
            intent.putExtra("select_name", voiceList.get(0).getName());

        } else {
            intent.putExtra("select_id", selected.getId());
            intent.putExtra("select_name", selected.getName());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}

/*
 * Lists the tones available for a device and saves the one the user picks as its alert tone (type
 * extra 1) or its ring tone (any other type). initData finds the device from the deviceId extra,
 * sets up the title bar and the empty view, and calls loadVoices. loadVoices fetches tones from
 * VoiceManager and, for devices that are not MdbDevice2, appends the default and per-device
 * voices, plus a mute entry with id -100 for alert tones. setupToneList preselects the device's
 * current tone. Saving checks sync status, asks for confirmation on mute, and then calls the
 * matching device setter.
 */
package com.cydalin.ui.mdb.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice2;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.mdb.adapter.VoiceAdapter;
import com.cydalin.ui.mdb.util.MdbHelper;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

public class MdbLocalTonesSettingActivity extends BaseSpotmauActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_local_tones_setting;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private CustomTitlebar titlebar;
    private RecyclerView toneList;
    private VoiceAdapter adapter;
    private MdbDevice device;
    /**
     * Chooses which tones are fetched, which current tone is preselected and which setter saves
     * the choice.
     */
    private int type = 0;

    @Override
    public void initData() {
        // 1-报警铃声，其他-来电铃声
        type = getIntent().getIntExtra("type", 0);
        String deviceId = getIntent().getStringExtra("deviceId");
        DeviceBase dev = DeviceCenter.getInstance().getDevice(deviceId);
        // Also true when the id does not resolve, in which case the screen closes before any view
        // is set up.
        if (!(dev instanceof MdbDevice)) {
            finish();
            return;
        }
        device = (MdbDevice) dev;

        titlebar = (CustomTitlebar) findViewById(R.id.ct_title);
        String title=1==type? getResources().getString(R.string.mdb_local_voice_alert_title):
                getResources().getString(R.string.mdb_local_voice_ring_title);
        String save=getString(R.string.str_gobal_save);
        titlebar.showTitleAndRight(title, save);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:// 左边返回
                        finish();
                        break;
                    case RighttvBtn:// 右边保存
                        saveSelectedTone();
                        break;
                    default:
                        break;
                }
            }
        });

        toneList = (RecyclerView) findViewById(R.id.swipe_target);
        // Tapping the empty view retries the fetch.
        emptyView = findViewById(R.id.ll_no_data_layout);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVoices();
            }
        });
        loadVoices();
    }

    private View emptyView;

    private void loadVoices() {
        showMessage(getString(R.string.global_loading));
        ResultCallback<List<VoiceData>> callback = new ResultCallback<List<VoiceData>>() {
            @Override
            public void onResultCallback(int code, List<VoiceData> list) {
                showLoading();
                if (ResponseCodes.isSuccessCode(code)) {
                    // A null result is replaced by an empty list so the appends below still work.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    // Entries are appended after the fetched ones, so the order is fetched tones,
                    // then defaults, then device voices, then mute.
                    if (!(device instanceof MdbDevice2)) {
                        List<VoiceData> defList = VoiceManager.getInstance().getDefaultVoices();
                        if (defList != null) {
                            list.addAll(defList);
                        }
                        List<VoiceData> devList = VoiceManager.getInstance().getVoices(device.id);
                        if (devList != null) {
                            list.addAll(devList);
                        }
                    }
                    if (type == 1 && !(device instanceof MdbDevice2)) {
                        VoiceData voice = new VoiceData();
                        // -100 is the mute marker that saveSelectedTone checks to show the
                        // confirmation dialog.
                        voice.setId((long) -100);
                        voice.setName(getString(R.string.mdb_voice_mute));
                        list.add(voice);
                    }
                    setupToneList(list);
                }
                // Only a failure code shows the empty view. A successful but empty list still
                // shows the list.
                showEmptyState(!ResponseCodes.isSuccessCode(code));
            }
        };
        // 报警铃声
        if (1 == type) {
            VoiceManager.getInstance().fetchAlertTones(device.id, callback);
        }
        // 来电铃声
        else {
            VoiceManager.getInstance().fetchRingTones(device.id, callback);
        }
    }

    private void showEmptyState(boolean show) {
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        toneList.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void setupToneList(List<VoiceData> data) {
        // Defaults to the first row when no id matches. For example, with current tone 7 and ids
        // [3, 7, 9], position becomes 1.
        int position = 0;
        if (data != null) {
            int selectID = 1 == type ? device.getAlertTones() : device.getRingTones();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getId() == selectID) {
                    position = i;
                    break;
                }
            }
        }
        adapter = new VoiceAdapter(this, data, position);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        toneList.setLayoutManager(manager);
        toneList.setAdapter(adapter);
    }

    private void saveSelectedTone() {
        if (!MdbHelper.checkOperable(device)) return;

        // adapter is null until a load succeeds, so saving before then does nothing.
        VoiceData voiceData = adapter != null ? adapter.getSelectedVoice() : null;
        if (voiceData == null) {
            return;
        }
        // A positive id with status 0 is refused with the "not synced" toast. Ids of zero or
        // below, such as mute, skip this check.
        if (voiceData.getId() > 0 && voiceData.getStatus() == 0) {
            ToastUtils.showShort(this, R.string.voice_save_fail_no_syn);
            return;
        }
        if (voiceData.getId() == -100) {
            confirmMuteTone(voiceData);
        } else {
            saveTone(voiceData);
        }
    }

    private void confirmMuteTone(final VoiceData voiceData) {
        CustomDialog dialog = new CustomDialog(this);
        // The dialog can be closed only through its buttons.
        dialog.setCancelable(false);
        dialog.setTitle(R.string.common_dialog_title);
        dialog.setButtonTexts(R.string.str_gobal_cancel, R.string.btn_ok);
        dialog.setMessage(ResourceUtil.getString(R.string.voice_alter_tones_mute_tips));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                // The right button carries the OK text set above and saves. Either button closes
                // the dialog.
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    saveTone(voiceData);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void saveTone(VoiceData voiceData) {
        if (voiceData == null || voiceData.getId() == null) {
            return;
        }
        showMessage(getString(R.string.global_saving));
        // The long id is narrowed to int for the device setter, so mute is sent as -100.
        int tone = voiceData.getId().intValue();
        ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                showLoading();
                // On success the screen shows a toast and closes. On failure it stays open so the
                // user can retry.
                if (ResponseCodes.isSuccessCode(code)) {
                    showTipToast(R.string.voice_synthetic_save_success);
                    finish();
                } else {
                    showTipToast(R.string.voice_synthetic_save_fail);
                }
            }
        };
        // 设置配置
        if (1 == type) {
            device.setAlertTones(tone, callback);
        } else {
            device.setRingTones(tone, callback);
        }
    }

    @Override
    protected void onPause() {
        // Stops any recording when the screen leaves the foreground.
        VoiceManager.getInstance().stopRecording();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the adapter as a playback listener. It may be null if no list was ever
        // shown.
        VoiceManager.getInstance().removePlaybackListener(adapter);
        super.onDestroy();
    }
}

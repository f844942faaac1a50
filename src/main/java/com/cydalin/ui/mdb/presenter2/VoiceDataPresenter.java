/*
 * Manages a device's custom voice list and the ring-tone and alert-tone status on a VoiceView. The
 * constructor builds a VoiceSettingHelper for the device code; with an empty code it finishes the
 * hosting Activity instead. start picks the list mode, queries real-time status for
 * group-permitted users, loads voices for non-IPC devices and registers for attribute updates,
 * which releaseView undoes. Loading, renaming and deleting change the in-memory voices list only
 * after the helper reports success, then save the whole list as JSON and redraw it. Each callback
 * re-reads the attached view and returns early if it is gone.
 */
package com.cydalin.ui.mdb.presenter2;

import android.app.Activity;
import android.text.TextUtils;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.ui.Presenter;
import com.cydalin.ui.mdb.contract.VoiceContracts;
import com.cydalin.ui.mdb.presenter.VoiceSettingHelper;

import java.util.ArrayList;
import java.util.List;

public class VoiceDataPresenter extends Presenter<VoiceContracts.VoiceView> implements DeviceEvents.AttributeListener, VoiceContracts.VoicePresenter {

    /**
     * Snapshot taken from the helper in start and passed alongside the loaded list to showVoices.
     */
    private List<VoiceData> originalVoices;
    /**
     * Working list whose positions match the indexes that the view passes to rename, delete and
     * getVoiceName.
     */
    private List<VoiceData> voices = new ArrayList<>();

    private VoiceManager voiceManager;

    /**
     * Cached copy of the attached view, re-read with getAttachedView before each use.
     */
    private VoiceContracts.VoiceView view;
    private VoiceSettingHelper voiceModel;

    public VoiceDataPresenter(String devCode, VoiceContracts.VoiceView view) {
        super(view);
        // With an empty devCode no helper is created, and the attached view must be an Activity
        // because it is cast in order to finish it.
        if(TextUtils.isEmpty(devCode)) {
            if(isAttached()) {
                ((Activity)getAttachedView()).finish();
            }
        } else {
            voiceModel = new VoiceSettingHelper(devCode);
        }
        voiceManager = VoiceManager.getInstance();
    }

    @Override
    public void start() {
        if(!isAttached()) return;
        view = getAttachedView();
        // The list is shown only for non-IPC devices that support feature V210C.
        view.showVoiceList(!voiceModel.isIpcDevice() && voiceModel.isFeatureV210CSupported());

        if(voiceModel.isGroupPermitted()) {
            view.showHeader();

            // Status is redrawn only on a success code; failures are silent.
            voiceModel.queryRealTimeStatus(new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String result) {
                    if(ResponseCodes.isSuccessCode(code)){
                        refreshVoiceStatus();
                    }
                }
            });
        }

        if(!voiceModel.isIpcDevice()) {
            // IPC devices skip the voice list completely.
            originalVoices = voiceModel.getVoiceList();
            loadVoices();
        }

        // Registered here and removed again in releaseView, so updates only arrive between the two
        // calls.
        DeviceCenter.getInstance().addOnDeviceDataListener(this);
    }

    @Override
    public void stop() {
        // Only stops recording; the listener stays registered until releaseView.
        voiceManager.stopRecording();
    }

    @Override
    public String getVoiceName(int i) {
        // Valid indexes are 0 to size-1; anything else, including any index into an empty list,
        // returns null.
        if(i >= 0 && i <= voices.size()-1 ) {
            return voices.get(i).getName();
        }
        return null;
    }

    @Override
    public void loadVoices(){
        if(!isAttached()) return;
        view = getAttachedView();
        view.showMessage(ResourceUtil.getString(R.string.feedback_refresh_loading));

        voiceModel.loadVoices(new ResultCallback<List<VoiceData>>() {
            @Override
            public void onResultCallback(int code, List<VoiceData> result) {
                if (!isAttached()) return;
                view = getAttachedView();
                view.hideLoading();
                // A success code with a non-null result replaces the list's contents, saves them
                // and redraws status; otherwise the current list is shown again.
                if (ResponseCodes.isSuccessCode(code) && result != null) {
                    voices.clear();
                    voices.addAll(result);
                    saveVoiceList(JsonUtils.toJson(voices));
                    view.showVoices(voices, originalVoices);
                    refreshVoiceStatus();
                } else {
                    view.showVoices(voices, originalVoices);
                }
            }
        });
    }

    @Override
    public void renameVoice(final int i, final String name) {
        if(!isAttached()) return;
        view = getAttachedView();
        // Checks run in this order: network, empty name, then index range. An out-of-range index
        // returns without any message.
        if(!NetworkUtil.isNetworkAvailable(view.getContext())) {
            view.showToast(R.string.network_error);
            return;
        }

        if(TextUtils.isEmpty(name)) {
            view.showToast(R.string.file_not_empty);
            return;
        }

        if(i < 0 || i > voices.size()-1 ) return;
        view.showMessage(ResourceUtil.getString(R.string.modifydevname_ing));

        voiceModel.renameVoice(name, voices.get(i), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (!isAttached()) return;
                view = getAttachedView();
                view.hideLoading();
                if (ResponseCodes.isSuccessCode(code)) {
                    // The local name changes only after the server reports success, and the saved
                    // JSON is rewritten to match.
                    voices.get(i).setName(name);
                    saveVoiceList(JsonUtils.toJson(voices));
                    view.showVoices(voices);
                    view.showToast(R.string.modifydevname_succ);
                } else {
                    view.showToast(R.string.modifydevname_fail);
                }
            }
        });
    }

    @Override
    public void deleteVoice(final int i) {
        if(!isAttached()) return;
        view = getAttachedView();
        if(!NetworkUtil.isNetworkAvailable(view.getContext())) {
            view.showToast(R.string.network_error);
            return;
        }

        if(i < 0 || i > voices.size()-1 ) return;
        view.showMessage(ResourceUtil.getString(R.string.mdb_setting_voice_del_loading));

        // Same checks as rename, minus the name; the voice is picked by its index at the time of
        // the call.
        voiceModel.deleteVoice(voices.get(i), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if(!isAttached()) return;
                view = getAttachedView();
                view.hideLoading();
                // Unlike the other callbacks, success here means exactly code 200.
                if(code == 200) {
                    voices.remove(i);
                    saveVoiceList(JsonUtils.toJson(voices));
                    view.showVoices(voices);
                    refreshVoiceStatus();
                    view.showToast(R.string.del_suc);
                } else {
                    view.showToast(R.string.del_fail);
                }
            }
        });
    }

    @Override
    public void syncVoices() {
        if(!isAttached()) return;
        view = getAttachedView();
        // Checks run in order: when isPlaybackSupported is true the power-saving toast is shown,
        // then a not-connected device, then an IPC device without a binding.
        if(voiceModel.isPlaybackSupported()){
            view.showToast(R.string.mdb_setting_sync_powarsaving);
            return;
        }
        if(!voiceModel.isConnected()) {
            view.showToast(R.string.mdb_setting_sync_offline);
            return;
        }
        if(voiceModel.isIpcDevice() && !voiceModel.isBindingAvailable()) {
             view.showToast(R.string.mdb_setting_sync_no_sdcard);
             return;
        }
        // Any recording is stopped before the device refresh starts.
        stop();

        view.showMessage(ResourceUtil.getString(R.string.feedback_refresh_loading));
        voiceModel.refreshDevice(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if(!isAttached()) return;
                view = getAttachedView();
                view.hideLoading();
                if(ResponseCodes.isSuccessCode(code)) {
                    // On success the list is reloaded, and loadVoices shows its own loading
                    // message.
                    loadVoices();
                } else{
                    view.showToast(R.string.mdb_setting_sync_fial);
                }
            }
        });
    }

    @Override
    public void refreshVoiceStatus() {
        // Does nothing unless the view is attached and the user is group-permitted.
        if(!isAttached() || !voiceModel.isGroupPermitted()) return;
        view = getAttachedView();
        view.showRingSetting(voiceModel.getMuteVoiceName(), voiceModel.isRingToneOn());
        view.showAlertSetting(voiceModel.getAlertVoiceName(), voiceModel.isAlertToneOn());
    }

    private void saveVoiceList(String json){
        // Stored as text under module APP, id 0, key "voice_data", where the upload screen and
        // MdbHelper read it. Each call overwrites the previous list.
        AppSettings.getInstance().putString(0, IAppSettingManager.ModuleType.APP, "voice_data", json);
    }

    @Override
    public void releaseView() {
        // Pairs with start: recording stops and attribute updates are no longer received.
        super.releaseView();
        stop();
        DeviceCenter.getInstance().removeOnDeviceDataListener(this);
    }

    @Override
    public void onAttributeChanged(DeviceMonitor monitor, List<String> list) {
        // Any attribute change from any device triggers a status redraw; the changed keys in the
        // list are not examined.
        refreshVoiceStatus();
    }
}

/*
 * Drives the screen that links door locks to one camera device. On create it resolves the camera
 * from the intent's deviceId and lists all door locks, each starting unchecked, and it closes with
 * a toast when no camera is found. Saving builds an entry from the camera id and the lock ids
 * marked true, replaces any entry for that camera, sends the list to the family service, then
 * returns the shortened lock names to the caller and finishes, whether or not the save succeeded.
 */
package com.cydalin.ui.mdb.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.MdbLockInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.mdb.activity.MdbAttachDoorLockActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttachDoorLockController extends BasePresenter {

    private MdbAttachDoorLockActivity activity;
    private BaseIPC ipcDevice;
    private List<DeviceBase> doorLocks;
    /**
     * Only saveAttachment changes this list, and it first removes any entry for the current
     * camera, so it holds at most one entry.
     */
    private List<MdbLockInfo> attachedLocks = new ArrayList<MdbLockInfo>();
    /**
     * Maps each door lock id to its checked state; getCheckedLocks hands out this same map, so
     * selections are made by writing into it.
     */
    private HashMap<String, Boolean> lockChecked = new HashMap<>();

    public AttachDoorLockController(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // The cast needs the attached activity to be an MdbAttachDoorLockActivity; any other
        // activity throws ClassCastException.
        this.activity = (MdbAttachDoorLockActivity) activity;
    }

    @Override
    public void init() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        loadDevices();
        // Without a camera there is nothing to link locks to, so the screen closes at once.
        if(this.ipcDevice == null){
            Toast.makeText(activity, R.string.ipc_invalid_hint,Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }

    }

    private void loadDevices() {
        // The camera is looked up only from a non-empty deviceId extra and kept only if it is a
        // BaseIPC; otherwise ipcDevice stays null.
        if (activity.getIntent() != null) {
            String deviceId = activity.getIntent().getStringExtra("deviceId");
            if (!TextUtils.isEmpty(deviceId)) {
                DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
                Logs.debug("MdbAttachDoorLockController", "device:" + device);
                if (device instanceof BaseIPC) {
                    ipcDevice = (BaseIPC) device;
                }
            }
        }

        // The same list backs getDoorLocks; a null or empty result leaves lockChecked empty.
        doorLocks = DeviceCenter.getInstance().getDevicesByClass(DoorLock.class);
        if (doorLocks != null && doorLocks.size() > 0) {
            for (DeviceBase device : doorLocks) {
                lockChecked.put(device.id, false);
            }
        }
    }

    public List<DeviceBase> getDoorLocks() {
        return doorLocks;
    }

    public HashMap<String, Boolean> getCheckedLocks() {
        return lockChecked;
    }

    public void saveAttachment() {
        activity.showMessage(ResourceUtil.getString(R.string.zone_setting_hint));

        // Breaking right after remove keeps the for-each loop from touching the list after it
        // changed, which would throw ConcurrentModificationException.
        for(MdbLockInfo lock: this.attachedLocks){
            if(lock.mdb_id.equals(this.ipcDevice.id)){
                this.attachedLocks.remove(lock);
                break;
            }
        }

        final MdbLockInfo attachment = buildAttachment();
        attachedLocks.add(attachment);
        // The family id comes from FamilyManager and the whole attachedLocks list is sent.
        FamilyServiceHolder.getService().updateMemberPrivileges(null, FamilyManager.getId(), attachedLocks, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String result) {
                onSaved(code, result);
            }

            public void onSaved(int code, String result) {
                activity.hideLoading();
                if (code == 200) {
                    Toast.makeText(activity, R.string.zone_setting_suc,Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.zone_setting_fail,Toast.LENGTH_SHORT).show();
                }
                // The result is returned on success and on failure alike, so the caller gets the
                // chosen names even when the save failed.
                returnResult(attachment);
            }
        });
    }

    private MdbLockInfo buildAttachment() {
        MdbLockInfo lockInfo = new MdbLockInfo();
        lockInfo.mdb_id = ipcDevice.id;

        List<String> locks = new ArrayList<String>();
        // HashMap iteration order is not defined, so the ids, and the names built from them, may
        // come in any order.
        for (String id : lockChecked.keySet()) {
            if (lockChecked.get(id)) {
                locks.add(id);
            }
        }
        lockInfo.locks = locks;

        return lockInfo;
    }

    /**
     * Joins the names of locks DeviceCenter still knows with commas and shortens long text: names
     * Front and Back give Front,Back, which is 11 characters, over 10, so the result is Front,Back
     * followed by three dots; Front alone gives Front, which then loses its trailing comma.
     */
    private String getLockNames(List<String> lockId) {
        String result = "";
        if (lockId != null && lockId.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String id : lockId) {
                DeviceBase device = DeviceCenter.getInstance().getDevice(id);
                if (device != null) {
                    sb.append(device.name + ",");
                }
            }
            result = sb.toString();
            if(result.length() > 10){
                result = result.substring(0,10) + "...";
            }else if(result.length() > 0){
                // sb.length() equals result.length() here, so this only drops the trailing comma.
                result = result.substring(0,sb.length() -1);
            }
        }
        return result;
    }

    private void returnResult(MdbLockInfo attachment) {
        Intent data = new Intent();
        // The caller reads the joined names from the attachName extra.
        data.putExtra("attachName", getLockNames(attachment.locks));
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();

    }

}

/*
 * Moves the device named by the "device_id" extra into the chosen zone. loadTarget looks the
 * device up, and getSelectedZoneId preselects the zone it is in. setZone sends the chosen zone's
 * full member list, with this device included, to bindDevices and closes the screen on status 200.
 */
package com.cydalin.ui.zone.activiy;

import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;

import java.util.ArrayList;
import java.util.List;

public class DeviceZoneSettingActivity extends BaseZoneSettingActivity {


    private DeviceBase device;

    @Override
    protected void loadTarget(){
        //devId
        String deviceId=getIntent().getStringExtra("device_id");
       // An unknown id shows a toast and closes the screen.
       device = DeviceCenter.getInstance().getDevice(deviceId);
        if(device==null){
            Toast.makeText(DeviceZoneSettingActivity.this, R.string.global_invalid_device, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

    }

    @Override
    protected int getSelectedZoneId(){
        // Preselection falls back to the first zone, then to 0: a device in no zone, with zones
        // whose ids are 7 and 9, returns 7.
        DeviceGroup zone= ComponentLocator.getDeviceSceneManager().getGroupOfDevice(device.id);
        if(zone!=null){
            return zone.groupId;
        }else{
            // fall back to the first zone
            List<DeviceGroup>list= ComponentLocator.getDeviceSceneManager().getZones();
            if(list!=null&&list.size()>0){
                return list.get(0).groupId;
            }
        }
        return 0;
    }



    @Override
    protected void setZone(DeviceGroup zoneInfo){
        if(zoneInfo==null){
            return;
        }
        showMessage(ResourceUtil.getString(R.string.zone_setting_hint));
        Logs.debug("DeviceZoneSettingActivity", "doSetDevZone:zoneInfo=" + zoneInfo.groupName);
        // bindDevices receives the whole membership, so the zone's current devices are fetched
        // first; a null result counts as an empty zone.
        List<DeviceBase>devices = ComponentLocator.getDeviceSceneManager().getDevices(zoneInfo);
        if(devices == null){
            devices = new ArrayList<>();
        }
        boolean alreadyMember = false;
        for (DeviceBase member : devices) {
            // Matching by identity or by equal id keeps the device from being added twice when the
            // zone already holds it.
            if (member == device || (member != null && device.id.equals(member.id))) {
                alreadyMember = true;
                break;
            }
        }
        if (!alreadyMember) {
            devices.add(device);
        }
        ComponentLocator.getDeviceSceneManager().bindDevices(zoneInfo, devices, new ResultCallback<DeviceGroup>() {
            @Override
            public void onResultCallback(int i, final DeviceGroup result) {
                showLoading();
                Logs.debug("DeviceZoneSettingActivity", "doSetDevZone.status = " + i);
                // Only status 200 closes the screen; any other status shows the failure toast and
                // leaves the list open for another choice.
                if (200 == i) {
                    showTipToast(R.string.zone_setting_suc);
                    finish();
                } else {
                    showTipToast(R.string.zone_setting_fail);
                }
            }

        });


    }



}

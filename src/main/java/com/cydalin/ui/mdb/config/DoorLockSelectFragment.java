/*
 * Lets the user pick which door lock is attached to an MdbDevice camera. onCreate has to run
 * first, because it loads every DoorLock from DeviceCenter and casts the fragment's device to
 * MdbDevice. Reading the current lock and saving the choice both go through a DoorLockAttachment
 * for that camera.
 */
package com.cydalin.ui.mdb.config;

import android.os.Bundle;

import com.cydalin.business.doorlock.DoorLockAttachment;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.BaseSelectFragment;

import java.util.List;

public class DoorLockSelectFragment extends BaseSelectFragment {
    private List<DeviceBase> doorLocks;
    private MdbDevice camera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doorLocks = DeviceCenter.getInstance().getDevicesByClass(DoorLock.class);
        camera = (MdbDevice) getDevice();
    }

    @Override
    public String getTitleText() {
        return ResourceUtil.getString(R.string.mdb_ring_attach_doorlock);
    }

    @Override
    public String[] getItemTitles() {
        // With no door locks the titles are null.
        if (doorLocks.size() > 0) {
            String[] titles = new String[doorLocks.size()];
            for (int i = 0; i < doorLocks.size(); i++) {
                titles[i] = doorLocks.get(i).name;
            }
            return titles;
        }

        return null;
    }


    @Override
    public String[] getItemDescs() {
        return null;
    }


    @Override
    public int getSelectedIndex() {
        // Compares by reference against the lock that DoorLockAttachment reports. Position 0 is
        // returned when nothing matches, including when no lock is attached.
        for (int i = 0; i < doorLocks.size(); i++) {
            if ((new DoorLockAttachment(camera)).getAttachedLock() == doorLocks.get(i))
                return i;
        }

        return 0;
    }

    /**
     * Stores the lock at the chosen position and closes the activity at once.
     */
    @Override
    public void onItemSelected(int which) {
        (new DoorLockAttachment(camera)).setAttachedLock(doorLocks.get(which));
        activity.finish();
    }
}

/*
 * Watches the device list for the removal of one device id and closes the given activity when that
 * happens. The constructor registers the object as a list-change listener with DeviceCenter, and
 * it stays registered until stopListening is called. When a removal includes the watched id and
 * family info is loaded, the activity is finished directly. Otherwise a single-button dialog
 * reports the removal and finishes the activity when the button is pressed.
 */
package com.cydalin.ui.device;

import android.app.Activity;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.view.CustomDialog;

import java.util.List;

public class DeviceRemovedWatcher implements IDeviceSourceOperation.ListChangeListener {
    public static final String TAG = "b";
    private Activity activity;
    private String deviceId;

    public DeviceRemovedWatcher(String deviceId, Activity activity) {
        super();
        this.deviceId = deviceId;
        this.activity = activity;
        // Registers at once, so removals are seen from construction on.
        this.startListening();
    }

    private void startListening() {
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.ListChangeListener) this);
    }

    private void stopListeningInternal() {
        DeviceCenter.getInstance().removeSourceListener((IDeviceSourceOperation.ListChangeListener) this);
    }

    private void showDeviceRemovedDialog() {
        final CustomDialog dlg = new CustomDialog(activity);
        dlg.setMessage(R.string.device_is_removed_message);
        dlg.showSingleButton();
        dlg.setButtonTexts("", activity.getString(R.string.str_gobal_ok));
        dlg.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dlg) {
                dlg.dismiss();
                // Closes the screen whose device no longer exists, after the dialog itself is
                // dismissed.
                activity.finish();
            }
        });
        dlg.show();
    }

    public void stopListening() {
        this.stopListeningInternal();
    }

    //ListChangeListener
    @Override
    public void onListChanged(List<DeviceBase> added, List<DeviceBase> removed, IDeviceSourceOperation.ListChangeType type) {
        // Additions and other change types are ignored.
        if (type == IDeviceSourceOperation.ListChangeType.Remove) {
            boolean isMyDeviceRemoved = false;
            // A null removed list counts as no match.
            if (removed != null) {
                for (DeviceBase dev : removed) {
                    // Matching is by id only, and the first match ends the scan.
                    if (dev.id.equals(deviceId)) {
                        isMyDeviceRemoved = true;
                        break;
                    }
                }
            }
            if (isMyDeviceRemoved) {

                // With family info present the screen closes without a message; without it, the
                // dialog tells the user first.
                if ((FamilyManager.loadFamilyInfo() != null)) {
                    // Avoids finishing a missing activity or one that is already finishing.
                    if (null != activity && !activity.isFinishing()) {
                        activity.finish();
                    }
                } else {
                    showDeviceRemovedDialog();
                }
            }
        }
    }
}

package com.cydalin.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.List;

/**
 * Lists the names of the given devices, one a line, with an OK button.
 */
public class DeviceListDialog extends AlertDialog {

    public DeviceListDialog(Context context, List<DeviceBase> devices) {
        super(context);
        setTitle(R.string.str_global_device_title);
        StringBuilder names = new StringBuilder();
        for (DeviceBase device : devices) {
            if (names.length() > 0) {
                names.append('\n');
            }
            names.append(device.name);
        }
        setMessage(names);
        setButton(BUTTON_POSITIVE, context.getString(R.string.str_gobal_ok), (DialogInterface.OnClickListener) null);
    }
}

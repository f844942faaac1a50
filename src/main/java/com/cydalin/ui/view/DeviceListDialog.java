package com.cydalin.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.device.scan.QrCodeDeviceSnScanActivity;

import java.util.List;

/**
 * Lists the names of the given devices (those still lacking a serial number), one a line, with an
 * OK button; a tap on a device leads on to scanning its serial number.
 */
public class DeviceListDialog extends AlertDialog {

    public DeviceListDialog(final Context context, final List<DeviceBase> devices) {
        super(context);
        setTitle(R.string.str_global_device_title);
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).name;
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                context.startActivity(QrCodeDeviceSnScanActivity.createIntent(context, devices.get(position).id));
            }
        });
        setView(list);
        setButton(BUTTON_POSITIVE, context.getString(R.string.str_gobal_ok), (DialogInterface.OnClickListener) null);
    }
}

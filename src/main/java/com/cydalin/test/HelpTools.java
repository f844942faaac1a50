/*
 * Service that shows a floating debug panel with the name, masked id, connection flags and
 * attributes of one device chosen from DeviceCenter. onCreate builds the panel and registers the
 * service for four kinds of DeviceCenter events; onDestroy removes them and hides the panel.
 * Tapping the name view reloads the device list, rebuilds the names and opens a popup whose choice
 * sets selectedIndex. deviceList, deviceNames and selectedIndex form shared state that the refresh
 * button and every event callback use through updateSelectedDeviceInfo. The reset button checks
 * the first device returned for code 1000 for a LocalWifi channel.
 */
package com.cydalin.test;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.view.FloatingViewHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ui.settings.family.PopupListMenu;

import java.util.List;

/**
 * 以浮动窗口显示在整个桌面的顶层
 */
public class HelpTools
        extends Service
        implements IDeviceSourceOperation.DeviceAddListener, IDeviceSourceOperation.ListChangeListener, DeviceEvents.StateListener, DeviceEvents.StatusListener {

    /**
     * Set in onCreate, which Android runs before onStartCommand and onDestroy, so both can use it
     * without a null check.
     */
    private FloatingViewHelper floatWindow;

    //传过来的所有的设备对象
    private List<DeviceBase> deviceList;
    /**
     * Created lazily on the first tap of the name view and reused afterwards.
     */
    private PopupListMenu devicePopupMenu;
    /**
     * Index-aligned with deviceList, so deviceNames[i] labels deviceList.get(i). Null while the
     * list is null or empty.
     */
    private String[] deviceNames;
    /**
     * -1 means no selection. Readers range-check it against deviceList before indexing, and with
     * -1 the short-circuit stops before deviceList is touched.
     */
    private int selectedIndex = -1;


    //UI
    private TextView deviceNameView;//设备名
    private TextView deviceIdView;//设备ID
    private TextView connectionView;//连接状态
    private TextView stateView;//设备状态
    private Button refreshButton;
    private Button resetButton;

    @Override
    public void onCreate() {
        super.onCreate();
        setupFloatWindow();
        // The casts choose between the two addSourceListener overloads, since this class
        // implements both listener types and an uncast call would be ambiguous.
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceAddListener) this);
        DeviceCenter.getInstance().addOnConnectionChangeListener((DeviceEvents.StateListener) this);
        DeviceCenter.getInstance().addOnRealtimeStateListener((DeviceEvents.StatusListener) this);
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.ListChangeListener) this);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        floatWindow.show(50, 50);//浮动窗口
        // Asks the system not to recreate the service on its own after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters the same four listeners added in onCreate, so no device callback repaints
        // the panel after it is hidden.
        DeviceCenter.getInstance().removeOnRealtimeStateListener((DeviceEvents.StatusListener) this);
        DeviceCenter.getInstance().removeSourceListener((IDeviceSourceOperation.DeviceAddListener) this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener((DeviceEvents.StateListener) this);
        DeviceCenter.getInstance().removeSourceListener((IDeviceSourceOperation.ListChangeListener) this);
        floatWindow.hide();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent t) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    private void setupFloatWindow() {
        floatWindow = new FloatingViewHelper(this);
        View view = floatWindow.inflateView(R.layout.floatwin_help);
        bindViews(view);
    }

    private void bindViews(View rootView) {
        deviceNameView = (TextView) rootView.findViewById(R.id.tv_ht_selectdev);
        deviceNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (devicePopupMenu == null)
                    devicePopupMenu = new PopupListMenu(HelpTools.this);
                // Each tap takes a fresh snapshot from DeviceCenter, replacing any list set
                // earlier by onListChanged, and the names are rebuilt to match it.
                deviceList = DeviceCenter.getInstance().getDevices();
                refreshDeviceNames();
                devicePopupMenu.showList(deviceNames, null, R.layout.view_custom_popwindow_listview_item, R.layout.view_custom_popwindow_listview, null, 0);
                devicePopupMenu.showAt(v, 0, 30);/*在view的正下方*/
                devicePopupMenu.setResultCallback(new ResultCallback() {
                    //回调设备列表下拉菜单的点击动作
                    @Override
                    public void onResultCallback(int code, Object content) {
                        // The chosen index comes from content, not code. content must be an
                        // Integer, or this cast throws ClassCastException.
                        selectDevice(code, (Integer) content);
                    }

                    //选择项目
                    public void selectDevice(int position, Integer obj) {
                        // Unboxing a null content would throw here. The value is stored without a
                        // range check, but updateSelectedDeviceInfo validates it before use.
                        selectedIndex = obj.intValue();
                        updateSelectedDeviceInfo();
                    }
                });
            }
        });

        deviceIdView = (TextView) rootView.findViewById(R.id.tv_ht_devId);
        connectionView = (TextView) rootView.findViewById(R.id.tv_ht_con);
        stateView = (TextView) rootView.findViewById(R.id.tv_ht_state);

        refreshButton = (Button) rootView.findViewById(R.id.btn_ht_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelectedDeviceInfo();
            }
        });
        resetButton = (Button) rootView.findViewById(R.id.btn_ht_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCbox();
            }
        });
    }


    /**
     * 更新标记的设备信息
     */
    private void updateSelectedDeviceInfo() {
        // Returns without touching the panel when there is no list or the selection is out of
        // range, for example after the list shrank.
        if (deviceList == null || deviceList.isEmpty() || selectedIndex < 0 || selectedIndex >= deviceList.size())
            return;

        DeviceBase device = deviceList.get(selectedIndex);
        if (device == null || device.id == null)
            return;

        // Falls back to an empty label if deviceNames is shorter than the list, instead of
        // indexing past its end.
        String deviceName = deviceNames.length <= selectedIndex ? "" : deviceNames[selectedIndex];
        deviceNameView.setText(deviceName);
        String id = device.id;
        // Shows only the last five characters of the id and assumes it has at least five. For
        // example, "ABCDEFGH12345" becomes "***12345".
        deviceIdView.setText("***" + id.substring(id.length() - 5));
        // Yields text such as "true(loc), false(remote)".
        connectionView.setText(device.isLocalConnected() + "(loc), " + device.isRemoteConnected() + "(remote)");
        stateView.setText(DeviceCenter.getInstance().getDeviceAttribute(device.id));
        // Asks the helper to lay out the floating window again after its texts have changed.
        floatWindow.updateLayout();
    }

    /**
     * 刷新下列列表的name
     */
    private void refreshDeviceNames() {
        // An empty or missing list clears the names and shows a toast instead.
        if (deviceList == null || deviceList.isEmpty()) {
            deviceNames = null;
            Toast.makeText(this, "no device!", Toast.LENGTH_SHORT).show();
        } else {
            deviceNames = new String[deviceList.size()];
            // Filled in list order, which keeps the index alignment that selectedIndex relies on.
            for (int i = 0; i < deviceList.size(); i++) {
                DeviceBase device = deviceList.get(i);

                String name = device.name;
                deviceNames[i] = name;
            }
        }
    }

    /**
     * 重置cbox?
     */
    private void resetCbox() {

        // Only the first device returned for code 1000 is examined, and it passes the check only
        // if it has a LocalWifi channel.
        List<DeviceBase> devices = DeviceCenter.getInstance().getDevicesByCode(1000);
        if (devices != null && devices.size() > 0) {

            DeviceBase device = devices.get(0);
            if (!device.hasChannel(AdapterType.LocalWifi)) {
                Toast.makeText(this, "no invalid cbox", Toast.LENGTH_SHORT).show();
                return;
            }
            Logs.debug("HelpTools", "reset cbox-" + devices.get(0));
        } else {
            Toast.makeText(this, "no cbox", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onStatusChanged(DeviceMonitor monitor, String type, List<String> params) {
        Logs.debug("HelpTools", "StateUpdated=" + monitor + ", " + type);
        // Ignores events with no monitor or when nothing is selected. Otherwise it repaints only
        // when the event's device equals the selected entry.
        if (monitor == null || selectedIndex < 0 || selectedIndex >= deviceList.size())
            return;


        if (deviceList.get(selectedIndex).equals(monitor.device)) {
            updateSelectedDeviceInfo();
        }
    }

    @Override
    public void onListChanged(List<DeviceBase> list1, List<DeviceBase> list2, IDeviceSourceOperation.ListChangeType type) {
        Logs.debug("HelpTools", "list change=" + list1);

        // Adopts list1 as the current list but keeps selectedIndex. The index may now point at a
        // different device, or fall out of range, in which case the repaint is skipped.
        deviceList = list1;
        refreshDeviceNames();
        updateSelectedDeviceInfo();
    }

    @Override
    public void onStateChanged(DeviceMonitor monitor, DeviceConnectState type, String param, Querying.QueryResultType result) {
        Logs.debug("HelpTools", "con update=" + monitor + ", " + type + ", " + param);
        // Applies the same filter as onStatusChanged: a connection change repaints only the
        // selected device.
        if (monitor == null || selectedIndex < 0 || selectedIndex >= deviceList.size())
            return;

        if (deviceList.get(selectedIndex).equals(monitor.device)) {
            updateSelectedDeviceInfo();
        }
    }

    @Override
    public void onDeviceAdded(DeviceBase device) {
        Logs.debug("HelpTools", "dev Updated=" + device);
        // Without a valid selection there is nothing on the panel to update.
        if (selectedIndex < 0 || selectedIndex >= deviceList.size())
            return;


        if (deviceList.get(selectedIndex).equals(device)) {
            // Names are rebuilt before the repaint because the added device may bring a new name,
            // and updateSelectedDeviceInfo reads deviceNames.
            refreshDeviceNames();
            updateSelectedDeviceInfo();
        }
    }
}

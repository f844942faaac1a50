/*
 * Shows the current temperature and humidity of one sensor, plus its log readings, one at a time
 * in a shared container switched by two tabs. onCreate calls loadDevice, which looks the sensor up
 * in DeviceCenter by the "deviceId" extra, applies the cached status, starts a status query and a
 * log query, and registers for realtime and device-add events; onDestroy removes those
 * registrations. Status can come from the cache, a query reply or a realtime event, and each path
 * stores it in sensorStatus and passes it to updateStatus. Log replies store readings and show the
 * current tab again. showTabFragment is the point where sensorStatus, readings and hour reach the
 * two TemperDisplayFragment instances.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.sensor.bean.ReadData;
import com.cydalin.spotmau.dev.sensor.bean.SensorStatus;
import com.cydalin.spotmau.dev.sensor.bean.TemperHumiditySensor;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.DeviceBoundActivity;
import com.cydalin.ui.device.DeviceRemovedWatcher;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.device.dialog.TemperDisplayFragment;
import com.cydalin.ui.device.view.DeviceStatusView;
import com.cydalin.ui.group.GroupHelper;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.GpbDisconnectHint;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * ClassName: DeviceTemperHumidDispActivity
 * Description: 显示温湿度传感器的温度和湿度，通过点击tab切换显示
 */
public class DeviceTemperHumidDispActivity extends DeviceBoundActivity implements View.OnClickListener
        , IDeviceSourceOperation.DeviceAddListener
        , DeviceEvents.StatusListener {
    private final String tag = "TemperHumidDispActivity";
    private String sensorId;
    /**
     * Stays null when the lookup or the cast in loadDevice throws; the queries, showLocation and
     * refreshTitle skip their work while it is null.
     */
    TemperHumiditySensor device;
    private TextView temperTab;
    private TextView humidTab;
    private TemperDisplayFragment temperFragment;
    private TemperDisplayFragment humidFragment;
    private CustomTitlebar titlebar;
    private ListPopupWindow popupWindow;
    private TextView locationView;
    private DeviceStatusView statusView;
    private GpbDisconnectHint disconnectHint;
    /**
     * Recreated on each onStart after the previous one is stopped, and stopped again in onDestroy.
     */
    private DeviceRemovedWatcher statusPoller;
    private final int TAB_TEMPER = 0;
    private final int TAB_HUMID = 1;
    /**
     * Starts at -1, so the first showTabFragment call for either tab takes the setArguments
     * branch.
     */
    private int currentTab = -1;
    /**
     * Holds the last non-empty log answer; an empty or failed answer leaves it unchanged.
     */
    List<ReadData> readings;
    /**
     * Set to -1 in onCreate and not changed in this class; it goes to getYesterdayTimestamp and to
     * the fragments as "th_data_HOUR".
     */
    int hour;
    /**
     * Latest status from the cache, a query or a realtime event; null until one of them yields a
     * parsed status.
     */
    SensorStatus sensorStatus;
    /**
     * Read from the "istest" extra; when true the more-menu icon is hidden.
     */
    private boolean testMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset before loadDevice runs, because loadDevice uses hour for the log query.
        hour = -1;
        testMode = false;

        loadDevice();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_temperhumid_disp;
    }

    @Override
    public DeviceBase getDevice() {
        return device;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        temperTab = (TextView) this.findViewById(R.id.tvTemper);
        humidTab = (TextView) this.findViewById(R.id.tvHumid);
        temperTab.setOnClickListener(this);
        humidTab.setOnClickListener(this);
        // The temperature tab starts selected to match the showTabFragment(TAB_TEMPER) call below.
        temperTab.setSelected(true);
        humidTab.setSelected(false);

        titlebar = (CustomTitlebar) findViewById(R.id.tbv_temper_humid_titlebarview);
        titlebar.showBackTitleAndRightIcon(getResources().getString(R.string.temerhumid_temper)
                , R.drawable.btn_public_title_more);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn://返回
                        finish();
                        break;
                    case RightimgBtn:
                        showPopupMenu(view);
                        break;
                }
            }
        });

        showTabFragment(TAB_TEMPER);
        locationView = (TextView) findViewById(R.id.tv_location);
        locationView.setOnClickListener(this);


        statusView = (DeviceStatusView) findViewById(R.id.dsv);
        // Power shows level 2 until a status supplies status.battery.
        statusView.setPower(2);

        disconnectHint = (GpbDisconnectHint) findViewById(R.id.net_disconnect_hint_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshTitle();
        showLocation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stops a watcher left from an earlier start before replacing it, so only one watcher is
        // listening.
        if (statusPoller != null) {
            statusPoller.stopListening();
        }
        statusPoller = new DeviceRemovedWatcher(sensorId, this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the two listeners added in loadDevice, so the center stops calling into this
        // destroyed activity.
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DeviceCenter.getInstance().removeSourceListener((IDeviceSourceOperation.DeviceAddListener) this);

        disconnectHint.release();

        if (statusPoller != null) {
            statusPoller.stopListening();
        }

        super.onDestroy();
    }



    private void loadDevice() {
        Intent intent = getIntent();
        sensorId = intent.getStringExtra("deviceId");
        try {
            // Any exception from the lookup or the cast, such as an id that belongs to another
            // device type, leaves device null and shows a toast.
            device = (TemperHumiditySensor) DeviceCenter.getInstance().getDevice(sensorId);
        } catch(Exception e1) {
            showDeviceError();
            e1.printStackTrace();
        }
        testMode = intent.getBooleanExtra("istest", false);
        if (testMode) {
            titlebar.hideRightIcon();
        }

        // The cached attributes fill the display first; the query and log callbacks may then
        // replace the same fields.
        loadCachedStatus();
        querySensorStatus();
        queryLastLogs();

        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceAddListener) this);

    }

    private void showPopupMenu(View anchor) {
        if (popupWindow == null) {
            // The menu is built once, anchored to the view of the first click, and is reused
            // afterwards.
            popupWindow = DeviceMenuHelper.createMoreMenu(this, anchor, device);
        }
        popupWindow.show();
    }

    private void setSignalLevel(int level) {
        statusView.setSignal(level);
    }

    private void setPowerLevel(int level) {
        statusView.setPower(level);
    }

    /**
     * Callers pass only a non-null status. A fragment that has not been created yet is skipped; it
     * gets its value from showTabFragment when its tab opens.
     */
    private void updateStatus(SensorStatus status) {
        if (temperFragment != null) {
            temperFragment.updateValue(1, status.temper + "");
        }

        if (humidFragment != null) {
            humidFragment.updateValue(1, status.humid + "");
        }

        setPowerLevel(status.battery);
        setSignalLevel(status.signal);

    }



    /**
     * Creates the fragment on first use, then either gives it data as arguments (switching to a
     * different tab) or updates it in place (same tab again, as the log callback does), and swaps
     * it into R.id.llTemperOrHumid. For example, with currentTab TAB_TEMPER and tab TAB_HUMID, the
     * bundle gets the humidity and, only if readings is non-empty, the readings and hour.
     */
    private void showTabFragment(int tab) {
        Bundle bundle = new Bundle();
        switch (tab) {
            case TAB_TEMPER:
                if (temperFragment == null)
                    temperFragment = new TemperDisplayFragment(true);
                if (tab != currentTab) {
                    if(sensorStatus != null)
                        bundle.putFloat("temper_data_cur", sensorStatus.temper );
                    if (readings != null && readings.size() > 0) {
                        bundle.putSerializable("th_data", (Serializable) readings);
                        bundle.putInt("th_data_HOUR", hour);
                    }
                    temperFragment.setArguments(bundle);
                } else {
                    // null + "" is the string "null", so the fragment receives that text when no
                    // status has arrived.
                    temperFragment.updateData(sensorStatus != null ? sensorStatus.temper + "" : null + "", readings
                            , hour);
                }
                // The transaction can throw once the activity is being torn down; the exception is
                // logged and currentTab is still updated.
                try {
                    getSupportFragmentManager().beginTransaction().replace(R.id.llTemperOrHumid, temperFragment)
                            .commit();
                }catch(Exception e1) {
                    Log.d(tag, "The Activity has been destory,can not transact");
                    e1.printStackTrace();
                }
                currentTab = TAB_TEMPER;
                break;
            case TAB_HUMID:
                if (humidFragment == null)
                    humidFragment = new TemperDisplayFragment(false);
                if (tab != currentTab) {
                    if(sensorStatus != null)
                        bundle.putFloat("temper_data_cur", sensorStatus.humid);
                    if (readings != null && readings.size() > 0) {
                        bundle.putSerializable("th_data", (Serializable) readings);
                        bundle.putInt("th_data_HOUR", hour);
                    }
                    humidFragment.setArguments(bundle);
                } else {
                    humidFragment.updateData(sensorStatus != null ? sensorStatus.humid + "" : null + "", readings
                            , hour);
                }
                try {
                    getSupportFragmentManager().beginTransaction().replace(R.id.llTemperOrHumid, humidFragment)
                            .commit();
                } catch(Exception e1) {
                    Log.d(tag, "The Activity has been destory,can not transact");
                    e1.printStackTrace();
                }
                currentTab = TAB_HUMID;
                break;
        }

    }


    /**
     * Keeps the tab highlight and the shown fragment in step; any value other than TAB_TEMPER
     * selects the humidity tab.
     */
    private void selectTab(int tab) {
        if (tab == TAB_TEMPER) {
            temperTab.setSelected(true);
            humidTab.setSelected(false);
        } else {
            temperTab.setSelected(false);
            humidTab.setSelected(true);
        }
        showTabFragment(tab);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTemper:
                selectTab(TAB_TEMPER);
                break;
            case R.id.tvHumid:
                selectTab(TAB_HUMID);
                break;
            case R.id.tv_location:
                // Only the family head opens the zone setting; for anyone else the tap does
                // nothing.
                if (FamilyManager.isFamilyHead()) {
                    ActivityLauncher.openDeviceZoneSetting(this, sensorId);
                }
                break;
        }
    }

    /**
     * Sends the sensor id and the timestamp from getYesterdayTimestamp to the device's log query;
     * with no device nothing is sent and readings stays null.
     */
    private void queryLastLogs() {
        String yesterdayStr = getYesterdayTimestamp(hour);
        if (device != null) {
            device.queryTemperHumidLogLast(sensorId, yesterdayStr, new ResultCallback() {
                @Override
                public void onResultCallback(int i, Object o) {
                    handleResult(i, (List<ReadData>) o);
                }

                public void handleResult(int i, List<ReadData> readDatas) {
                    // An empty or failed answer keeps the earlier readings. Either way the
                    // current tab is shown again so its fragment receives the current data.
                    if (readDatas != null && readDatas.size() > 0) {
                        readings = readDatas;
                        showTabFragment(currentTab == TAB_HUMID ? TAB_HUMID : TAB_TEMPER);
                    } else {
                        showTabFragment(currentTab == TAB_HUMID ? TAB_HUMID : TAB_TEMPER);
                        Logs.debug(tag, "temper & humid sensor have not data");
                        Toast.makeText(getApplicationContext(), R.string.temerhumid_requery_no_lastdata, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * The result depends only on the current time: 24*60*60*1000 = 86,400,000 ms is subtracted
     * from now, and the result is formatted in local time as yyyy-MM-dd HH:mm:ss. For example, a
     * call at 10:30:00 returns the previous day's date with 10:30:00.
     */
    public String getYesterdayTimestamp(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.HOUR_OF_DAY);

        Logs.debug(tag, "calendar time before calculate: " + calendar.get(calendar.YEAR) + " day: " + calendar.get(calendar.MONTH) + ":" + calendar.get(calendar.DAY_OF_MONTH));
            calendar.setTimeInMillis(System.currentTimeMillis() - (24 * 60 * 60 * 1000));
            Logs.debug(tag, "calendar time before calculate: " + calendar.get(calendar.YEAR) + " day: " + calendar.get(calendar.MONTH) + ":" + calendar.get(calendar.DAY_OF_MONTH));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ret = simpleDateFormat.format(calendar.getTime());
        return ret;
    }

    private void loadCachedStatus() {
        // The cached attribute string is parsed by the same method that handles realtime events.
        String statusStr = DeviceCenter.getInstance().getDeviceAttribute(sensorId);
        parseRealTimeStatus(statusStr);
    }
    private void querySensorStatus(){
        if(device != null) {
            device.querySensorStauts(new ResultCallback() {
                @Override
                public void onResultCallback(int i, Object o) {
                    handleResult(i, (SensorStatus) o);
                }
                public void handleResult(int i, SensorStatus sensorStatus) {
                    // Only a 200 code with a status replaces sensorStatus; any other answer leaves
                    // the cached or realtime value in place.
                    if (i == 200 && sensorStatus != null) {
                            DeviceTemperHumidDispActivity.this.sensorStatus = sensorStatus;
                            updateStatus(sensorStatus);
                    }
                }
            });
        }
    }

    /**
     * An empty string, a missing device or a null transform result leaves sensorStatus and the
     * display unchanged.
     */
    private void parseRealTimeStatus(String statusStr) {
        if(TextUtils.isEmpty(statusStr))
            return;
        if(device != null) {
            JsonResult res = device.transformRealTimeStatus(statusStr);
            SensorStatus status = null;
            if(res != null)
                status = (SensorStatus) res;
            if (status != null) {
                sensorStatus = status;
                updateStatus(status);
                Logs.debug(tag, "status from center: "+status.toString());
            }
        }
    }

    @Override
    public void onStatusChanged(DeviceMonitor deviceMonitor, String status, List<String> list) {
        Logs.debug(tag, status);
        DeviceMonitor monitor = deviceMonitor;
        // Events arrive for every device in the center, so only those with this sensor's id are
        // applied.
        if(monitor.device.id.equals(sensorId)) {
            parseRealTimeStatus(status);
        }
    }

    private void showDeviceError() {
        Toast.makeText(this, R.string.device_instance_err, Toast.LENGTH_SHORT).show();
    }

    private void showLocation() {
        if (device == null) {
            return;
        }
        // The location name comes from the group the scene manager assigns the device to; since
        // onResume calls this, a change made in the zone setting screen appears when this screen
        // resumes.
        String locStr = GroupHelper.getLocationName(ComponentLocator.getDeviceSceneManager().getGroupOfDevice(device.id));
        locationView.setText(locStr);
    }

    private void refreshTitle() {
        // The name may be missing at first; onDeviceAdded calls this again.
        if (device != null && device.name != null) {
            titlebar.setTitleTxt(device.name);
        }
    }

    @Override
    public void onDeviceAdded(DeviceBase deviceBase) {
        refreshTitle();
    }
}

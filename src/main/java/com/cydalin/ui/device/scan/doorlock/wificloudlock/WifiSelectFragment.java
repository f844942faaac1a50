/*
 * Lists nearby lock hotspots for the user to pick. It checks location permission, scans WiFi
 * through WifiManager and a broadcast receiver, keeps only SSIDs starting with "SMLOCK_", and
 * shows them in a pull-to-refresh list. Picking an entry replaces this page with
 * ConnectLockFragment, passing the SSID and the capabilities string. A scan starts only from the
 * swipe layout's refresh listener. The receiver is registered for each scan and unregistered when
 * results arrive or the view is destroyed.
 */
package com.cydalin.ui.device.scan.doorlock.wificloudlock;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择网络界面
 */
public class WifiSelectFragment extends BaseFragment {

    private AddWifiCloudLockActivity activity;
    private SwipeToLoadLayout swipeLayout;
    private WifiListAdapter adapter;
    private CustomTitlebar titlebar;

    private WifiManager wifiManager;
    private ScanResultReceiver scanReceiver;
    /**
     * Created in initViews and filled only by the receiver; item positions from the adapter index
     * into it directly.
     */
    private ArrayList<ScanResult> scanResults;
    // 开始扫描时间
    private long scanStartTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cloudlock_select_wifi, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (AddWifiCloudLockActivity) getActivity();
        initViews(view);
        wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        checkLocationPermission();
    }

    private void initViews(View view) {
        initTitle();
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                startWifiScan();
            }
        });
        RecyclerView rvWifis = (RecyclerView) view.findViewById(R.id.swipe_target);
        final LinearLayoutManager manager = new LinearLayoutManager(activity);
        rvWifis.setLayoutManager(manager);
        adapter = new WifiListAdapter(new WifiListAdapter.OnWifiItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The capabilities string becomes the "encryption" argument, which
                // ConnectLockFragment passes on to the presenter's connect.
                goToConnect(scanResults.get(position).SSID, scanResults.get(position).capabilities);
            }
        });
        rvWifis.setAdapter(adapter);
        scanResults = new ArrayList<>();
    }

    private void initTitle() {
        AddWifiCloudLockActivity activity = (AddWifiCloudLockActivity) getActivity();
        if (titlebar == null)
            titlebar = (CustomTitlebar) activity.findViewById(R.id.title_bar);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.lock_add_wifi_lock_title3));
    }

    //Android6以上的手机需要先获取位置权限才能获取到 wifi 扫描列表
    private void checkLocationPermission() {
        // Below Android M, or with the permission already held, refreshing is switched on
        // directly. Otherwise a request is made, and onRequestPermissionsResult switches
        // refreshing on if it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int check = activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (check != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1101);
                return;
            }
        }
        swipeLayout.setRefreshing(true);
    }

    private void startWifiScan() {
        scanStartTime = System.currentTimeMillis();
        // The receiver is registered before startScan, so it is in place when the results
        // broadcast arrives.
        registerScanReceiver();
        wifiManager.startScan();
    }


    private void registerScanReceiver() {
        scanReceiver = new ScanResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        activity.registerReceiver(scanReceiver, intentFilter);
    }

    private void unregisterScanReceiver() {
        if (scanReceiver != null) {
            activity.unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
    }


    /**
     * Reads results from wifiManager rather than from the intent, then filters them into
     * scanResults.
     */
    public class ScanResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                long scanStopTime = System.currentTimeMillis();
                long duration = (scanStopTime - scanStartTime) / 1000;
                Logs.debug("WifiLockGuideFour", "scan time == " + duration + "s");
                List<ScanResult> results = wifiManager.getScanResults();
                // With null results the receiver stays registered and keeps waiting for another
                // broadcast.
                if (results != null) {
                    unregisterScanReceiver();
                    scanResults.clear();
                    for (ScanResult result : results) {
                        Logs.debug("WifiLockGuideFour", result.toString());
                        // Empty SSIDs are skipped; for example, "SMLOCK_12" is kept while
                        // "HomeNet" is dropped.
                        if (!TextUtils.isEmpty(result.SSID) && result.SSID.startsWith("SMLOCK_")) {
                            scanResults.add(result);
                        }
                    }
                    showScanResults();
                }
            }
        }
    }

    private void showScanResults() {
        swipeLayout.setRefreshing(false);
        // The error is shown for an empty list, but the list is still handed to the adapter
        // afterwards.
        if (scanResults == null || scanResults.isEmpty()) {
            activity.showError("扫描不到指定WIFI");
        }
        adapter.setScanResults(this.scanResults);
    }

    /**
     * 进行连接操作
     *
     * @param ssid       WiFi名称
     * @param encryption 加密方式
     */
    private void goToConnect(String ssid, String encryption) {
        ConnectLockFragment fragment = ConnectLockFragment.newInstance(ssid, encryption);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // Added to the back stack, so back from the connect page returns to this list.
        ft.addToBackStack(null);
        ft.replace(R.id.fragment_container, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1101 matches the code used in checkLocationPermission. A denial or an empty result array
        // shows a toast, and no scan starts.
        if (requestCode == 1101) {
            if (grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                activity.showTipToast(R.string.lock_add_wifi_permissions_err);
            } else {
                swipeLayout.setRefreshing(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // A receiver still waiting for results is unregistered before the view goes away.
        unregisterScanReceiver();
        super.onDestroyView();
    }
}

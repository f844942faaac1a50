/*
 * Shows a device's upgrade log, fetched in pages from the device API and grouped by day in an
 * expandable list. readIntent takes the "device_id" extra, closes the screen when it is missing,
 * and otherwise starts the first load. Pull-to-refresh, load-more and taps on the empty view all
 * go through loadLogs, which picks the time point and compare value from the two ends of the logs
 * list. requestLogs uses the loading flag to allow one request at a time. The reply passes through
 * onLogsLoaded to showLogs, which merges it into logs and regroups the whole list with
 * groupLogsByDay.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.service.ServiceLocator;
import com.cydalin.spotmau.coredev.service.bean.UpgradeInfo;
import com.cydalin.spotmau.coredev.service.bean.UpgradeLog;
import com.cydalin.spotmau.coredev.service.bean.UpgradeLogRequest;
import com.cydalin.spotmau.family.bean.TimedListData;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.adapter.UpgradeLogAdapter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceUpgradeLogActivity extends BaseSpotmauActivity {
    private CustomTitlebar titlebar;
    private CustomSwipeToLoadLayout swipeLayout;
    private ExpandableListView logList;
    private LinearLayout emptyLayout;
    private TextView errorHint;

    private String deviceId;
    private UpgradeLogAdapter logAdapter;
    /**
     * Holds every entry loaded so far; index 0 is read as the newest and the last index as the
     * oldest. Refreshed entries go in front and loaded-more entries go at the end.
     */
    private List<UpgradeInfo> logs = new ArrayList<>();
    /**
     * True between sending a request and handling its reply; while it is set, further loads are
     * dropped.
     */
    private boolean loading = false;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_upgrade_log;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_devupgrade_log);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.devupgrade_log_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });

        emptyLayout = (LinearLayout) findViewById(R.id.ll_devupgrade_nolog);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLogs(false);
            }
        });

        errorHint = (TextView) findViewById(R.id.tv_devupgrade_errhint);

        initSwipeLayout();
    }

    private void initSwipeLayout() {
        swipeLayout = (CustomSwipeToLoadLayout) findViewById(R.id.layout_cstl);
        logList = (ExpandableListView) findViewById(R.id.swipe_target);

        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLogs(false);
            }
        });
        swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadLogs(true);
            }
        });

        logList.setGroupIndicator(null);
        // showLogs later supplies the day groups through setGroups.
        logAdapter = new UpgradeLogAdapter(this, null);
        logList.setAdapter(logAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntent();
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Without an intent or a device id there is nothing to query, so the screen closes.
        if (intent == null) {
            finish();
            return;
        }
        deviceId = intent.getStringExtra("device_id");
        if (StringUtils.isEmpty(deviceId)) {
            finish();
            return;
        }

        // The first load runs with logs empty, so it sends no time point and no compare value.
        loadLogs(false);
    }

    private void loadLogs(boolean loadMore) {
        swipeLayout.setRefreshing(true);
        if (deviceId.isEmpty()) {
            showLogs(new ArrayList(), loadMore);
            swipeLayout.setRefreshing(false);
            return;
        }

        String compare = null;
        String timePoint = null;
        // The cases work out as follows: with an empty list, both values are null; load-more sends
        // "new" with the last entry's ctime; refresh sends "old" with the first entry's ctime, or
        // "new" when that ctime is empty.
        if (logs.isEmpty()) {
            compare = null;
            timePoint = null;
        } else {
            if (loadMore) {
                compare = "new";
                timePoint = getOldestTime();
            } else {
                compare = "old";
                timePoint = getNewestTime();
                if (StringUtils.isEmpty(timePoint)) {
                    compare = "new";
                }
            }
        }

        requestLogs(timePoint, compare, loadMore);
    }

    private void requestLogs(String timePoint, String compare, final boolean loadMore) {
        if (loading) {
            // request is running, skip this
            return;
        }
        loading = true;

        UpgradeLogRequest request = new UpgradeLogRequest();
        request.user_token = TokenUtils.getUserToken();
        request.compare = compare;
        request.device_id = deviceId;
        request.time_point = timePoint;
        ServiceLocator.getDeviceApi().getUpgradeLog("getDevUpgradeLog", request, new ResultCallback() {
            @Override
            public void onResultCallback(int errcode, Object object) {
                handleResult(errcode, (UpgradeLog) object);
            }

            public void handleResult(int errcode, UpgradeLog log) {
                // Both spinners stop on every reply, whether or not it succeeded, before the data
                // is shown.
                swipeLayout.setRefreshing(false);
                swipeLayout.setLoadingMore(false);

                onLogsLoaded(log, loadMore);

                // Cleared only after the reply has been handled; a load started before this point
                // is dropped.
                loading = false;
            }
        });
    }

    private String getOldestTime() {
        if (logs == null || logs.isEmpty()) {
            return null;
        }
        UpgradeInfo info = logs.get(logs.size() - 1);
        return info == null ? null : info.ctime;
    }

    private String getNewestTime() {
        if (logs == null || logs.isEmpty()) {
            return null;
        }
        UpgradeInfo info = logs.get(0);
        return info == null ? null : info.ctime;
    }

    /**
     * A null reply becomes a null list, which showLogs reports as a failed request. A reply with
     * no entries becomes an empty list, which showLogs reports as having no logs.
     */
    private void onLogsLoaded(UpgradeLog log, boolean loadMore) {
        // receive data
        List<UpgradeInfo> ret = null;

        if (log != null) {
            ret = new ArrayList<UpgradeInfo>();
            if (log.logs != null && !log.logs.isEmpty()) {
                ret.addAll(log.logs);
            }
        }

        showLogs(ret, loadMore);
    }


    /**
     * After merging, the whole list is regrouped, so the adapter receives groups covering every
     * loaded entry.
     */
    private void showLogs(List<UpgradeInfo> ret, boolean loadMore) {
        // process data
        if (ret != null && !ret.isEmpty()) {
            if (logs.isEmpty()) {
                logs.addAll(ret);
            } else {
                if (loadMore) {
                    logs.addAll(ret);
                } else {
                    // A refresh reply goes in front in reversed order: with logs [A, B] and a
                    // reply [x, y], the reply becomes [y, x] and logs becomes [y, x, A, B].
                    Collections.reverse(ret);
                    logs.addAll(0, ret);
                }
            }
        }


        List<TimedListData<UpgradeInfo>> alarmInfoList = groupLogsByDay(logs);
        if (alarmInfoList != null && !alarmInfoList.isEmpty()) {
            // update list
            logList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            logAdapter.setGroups(alarmInfoList);
            if (loadMore) {
                // After load-more the last group is expanded; after a refresh or first load the
                // first group is expanded.
                logList.expandGroup(logAdapter.getGroupCount() - 1);
                logList.setSelection(130);
            } else {
                logList.expandGroup(0);
            }
        } else {
            logList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            errorHint.setText(ResourceUtil.getString(ret == null ? R.string.devupgrade_request_failed_hint : R.string.devupgrade_log_empty_hint));
            showError(ResourceUtil.getString(ret != null ? R.string.devupgrade_current_nolog : R.string.devupgrade_request_failed_hint));
        }
    }

    /**
     * Groups consecutive entries whose ctime matches the first ten characters of the current
     * group's ctime. For example, entries whose leading ten characters run P, P, Q give groups of
     * 2 and 1, while P, Q, P give three groups, because each entry is compared only with the last
     * group.
     */
    private List<TimedListData<UpgradeInfo>> groupLogsByDay(List<UpgradeInfo> logs) {
        if (logs == null || logs.isEmpty()) {
            return null;
        }

        List<TimedListData<UpgradeInfo>> infoCenterList = new ArrayList<TimedListData<UpgradeInfo>>();

        TimedListData<UpgradeInfo> timedInfoList = null;
        for (int i = 0; i < logs.size(); i++) {
            if (i == 0) {
                timedInfoList = new TimedListData<UpgradeInfo>();
                timedInfoList.time = logs.get(0).ctime;
                timedInfoList.data = new ArrayList<UpgradeInfo>();
                timedInfoList.data.add(logs.get(0));

                infoCenterList.add(timedInfoList);
            } else {
                UpgradeInfo info = logs.get(i);
                String lastTime = infoCenterList.get(infoCenterList.size() - 1).time;
                if (isSameDay(lastTime, info.ctime)) {//同一天的
                    infoCenterList.get(infoCenterList.size() - 1).data.add(info);
                } else {
                    timedInfoList = new TimedListData<UpgradeInfo>();
                    timedInfoList.time = info.ctime;
                    timedInfoList.data = new ArrayList<UpgradeInfo>();
                    timedInfoList.data.add(info);
                    infoCenterList.add(timedInfoList);
                }
            }
        }

        return infoCenterList;
    }

    /**
     * Compares the first ten characters of currentTime with the start of newTime. A null
     * currentTime or one shorter than ten characters throws inside the try and counts as a
     * different day; so does an empty or null newTime.
     */
    private boolean isSameDay(String currentTime, String newTime) {
        if (newTime == null || newTime.isEmpty()) {
            return false;
        }
        try {
            return newTime.startsWith(currentTime.substring(0, 10));
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Queries the upgrade repository's device versions for the given devices, keeps the returned items
 * in a process-wide singleton and shows RestrainUpgradeDialog on the resumed activity.
 * requestRestrain builds the request from app version, app id, app name and device ids. Its reply
 * clears and refills restrainList and sets hasRestrainData before trying to show the dialog. The
 * flag is dropped only once the dialog is shown, so a caller can later check hasRestrainData and
 * call showRestrainDialog again.
 */
package com.cydalin.ui.device.action;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.AppInfoUtil;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.upgrade.bean.DevVersionItem;
import com.cydalin.spotmau.upgrade.bean.DevVersionsRequest;
import com.cydalin.spotmau.upgrade.updater.UpgradeRepository;
import com.cydalin.ui.device.dialog.RestrainUpgradeDialog;

import java.util.ArrayList;
import java.util.List;

public class RestrainUpgradeManager {
    private static RestrainUpgradeManager instance;

    private List<DevVersionItem> restrainList = new ArrayList<>();

    private boolean hasRestrainData;

    /**
     * Lazily created on first call; all callers share restrainList and the flag.
     */
    public static RestrainUpgradeManager getInstance() {
        if (instance == null) {
            instance = new RestrainUpgradeManager();
        }
        return instance;
    }

    private RestrainUpgradeManager() {
    }

    public void requestRestrain(final List<DeviceBase> dataList) {
        // A null or empty list sends no request and leaves the previous list and flag as they
        // were.
        if (dataList == null || dataList.size() == 0) {
            return;
        }

        final DevVersionsRequest request = new DevVersionsRequest();

        request.current_version = AppInfoUtil.getAppVersion(AppContext.getInstance().getApplication());
        request.app_id = AppContext.getInstance().getAppConfig().getAppId();
        request.label = AppContext.getInstance().getAppConfig().getAppName();
        request.device_ids = new ArrayList<>();
        for (DeviceBase deviceBase : dataList) {
            request.device_ids.add(deviceBase.id);
        }
        UpgradeRepository.getInstance().queryDevVersions("DeviceRestrainHelper", request, new ResultCallback<List<DevVersionItem>>() {
            @Override
            public void onResultCallback(int responseCode, List<DevVersionItem> object) {
                // Every reply clears the old list, even one with null data. Only a non-empty list
                // with status 200 is used.
                clearRestrainList();
                if (responseCode == 200 && object != null && !object.isEmpty()) {
                    restrainList.addAll(object);
                    hasRestrainData = true;
                    showRestrainDialog();
                }
            }
        });
    }

    public void showRestrainDialog() {
        // Without a resumed, non-finishing activity it returns and hasRestrainData keeps its
        // value, so the dialog can be shown later; the activity must be a FragmentActivity for the
        // cast below.
        Activity activity = ActivityTracker.getInstance().getResumedActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new RestrainUpgradeDialog().show(((FragmentActivity) activity).getSupportFragmentManager(), "restrain");
        hasRestrainData = false;
    }

    public boolean hasRestrainData() {
        return hasRestrainData;
    }

    /**
     * Returns the live list, not a copy; the next reply clears it.
     */
    public List<DevVersionItem> getRestrainList() {
        return restrainList;
    }

    /** Same as hasRestrainData. */
    public boolean isRestrained() {
        return hasRestrainData();
    }

    /** Same as showRestrainDialog. */
    public void handleRestrain() {
        showRestrainDialog();
    }

    /** Same as requestRestrain. */
    public void checkDevices(List<DeviceBase> dataList) {
        requestRestrain(dataList);
    }

    public void clearRestrainList() {
        if (restrainList != null) {
            restrainList.clear();
        }
    }
}

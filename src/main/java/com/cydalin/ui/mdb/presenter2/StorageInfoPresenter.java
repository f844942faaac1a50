/*
 * Fills the storage and cloud-package screen: SD and system storage usage, and the device's cloud
 * package, shown on a weakly held CloudStoreInfoFragment. Start calls loadData, which takes the
 * package list from the model's cache or fetches it, and redraws capacity straight away. A
 * non-empty package list leads to fetchCloudPackages, which may first fetch cloud info for every
 * MdbDevice before showing the package; if the model has no binding, a default normal 30-day
 * package is shown. formatStorage calls the model's bindDevice and redraws capacity when the
 * callback arrives.
 */
package com.cydalin.ui.mdb.presenter2;

import com.cydalin.business.cloudstore.DeviceCommodityManager;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.DevCloudStoreInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.mdb.config.CloudStoreInfoFragment;
import com.cydalin.ui.mdb.contract.BaseView;
import com.cydalin.ui.mdb.presenter.DeviceBindingPresenter;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StorageInfoPresenter extends BasePresenter {

    private DeviceBindingPresenter settings;

    /**
     * Set when the binding list or the device binding is missing, and cleared just before the
     * fetch starts.
     */
    private boolean packageLoadPending = false;

    private List<CloudStorePackageInfo> packages;

    /**
     * Always one decimal place with at least one integer digit, for example 0.5 or 12.0.
     */
    private DecimalFormat df = new DecimalFormat("##0.0");

    public StorageInfoPresenter(CloudStoreInfoFragment view, DeviceBindingPresenter model) {
        super(model, view);
        bindView(view);
        settings = model;
    }

    @Override
    public void bindView(BaseView view) {
        this.view = new WeakReference<>((CloudStoreInfoFragment) view);
    }

    @Override
    public void refreshAll() {
        if (isViewAttached()) {
            refreshCapacity();
            showPackageInfo();
        }
    }

    @Override
    public void start() {
        super.start();
        loadData();
    }

    private void loadData() {
        // Cleared at the start of each load.
        refreshOnLoad = false;
        loadPackages();
        if (isViewAttached()) {
            refreshCapacity();
        }
    }

    private void loadPackages() {
        packages = settings.getBindingProducts();
        // applyPackages runs even with a cached list; it re-reads the model and goes on to the
        // package display when the list is non-empty.
        applyPackages();
        if (packages != null) {
            return;
        }

        if (isViewAttached() && loading) {
            view.get().showSnackbar(R.string.clouds_select_package_ing);
        }

        settings.fetchBindingProducts(new ResultCallback<List<CloudStorePackageInfo>>() {
            @Override
            public void onResultCallback(int i, List<CloudStorePackageInfo> cloudStorePackageInfos) {
                // The callback's arguments are ignored; applyPackages re-reads the list from the
                // model.
                applyPackages();
            }
        });
    }

    private void applyPackages() {
        packages = settings.getBindingProducts();
        if (packages == null || packages.isEmpty()) {
            // With no packages, loading is dismissed only if the fragment reports the feature
            // enabled and loading is set.
            if (isViewAttached() && ((CloudStoreInfoFragment) view.get()).isFeatureEnabled() && loading) {
                view.get().dismissLoading();
            }
            return;
        }
        fetchCloudPackages();
    }

    /**
     * Dereferences view.get() without its own check, so callers must make sure the view is
     * attached, as loadData, refreshAll and the format callback do.
     */
    public void refreshCapacity() {
        int sdcardUsedCapacity;
        int sdcardTotalCapacity;
        String sdMax, sdUsed;
        // SD total comes from getVolume and SD used from getDefaultValue; formatCapacity divides
        // both by 1024 before adding the G suffix.
        int sdTotalCapValue = settings.getVolume();
        int sdUsedCapValue = settings.getDefaultValue();

        Logs.error("StoreInfoPresenterImpl", "sdTotalCapValue : " + sdTotalCapValue + " , sdUsedCapValue : " + sdUsedCapValue);

        int storageTotal = settings.getSysTotalCap();
        int storageUsed = settings.getSysUsedCap();
        String storageMax, storageUse;

        if (settings.isBindingAvailable()) {

            sdMax = formatCapacity(sdTotalCapValue);
            sdUsed = formatCapacity(sdUsedCapValue);
            storageMax = formatCapacity(storageTotal);
            storageUse = formatCapacity(storageUsed);

            // Percentages are computed only when the total is positive, which avoids division by
            // zero. Integer math: 512 used of 2048 gives 25.
            if (sdTotalCapValue > 0) {
                sdcardTotalCapacity = sdTotalCapValue;
                sdcardUsedCapacity = sdUsedCapValue;
                int percent = sdcardUsedCapacity * 100 / sdcardTotalCapacity;
                ((CloudStoreInfoFragment) view.get()).setSdcardProgress(percent, null, true, settings.canManageGroup());
            }

            if (storageTotal > 0) {
                int percent = storageUsed * 100 / storageTotal;
                ((CloudStoreInfoFragment) view.get()).setStorageProgress(percent, null);
            }
        } else {
            // Without a binding, all four labels get the same no-SD text and no percentage is
            // sent.
            storageMax = storageUse = sdMax = sdUsed = ResourceUtil.getString(R.string.ipc_setting_format_no_sd);
        }

        // The labels are always sent with -1 as the percent, whatever the branch above did.
        String template = ResourceUtil.getString(R.string.ipc_setting_format_s_s);
        ((CloudStoreInfoFragment) view.get()).setSdcardProgress(-1, String.format(template, sdUsed, sdMax), true, settings.canManageGroup());
        ((CloudStoreInfoFragment) view.get()).setStorageProgress(-1, String.format(template, storageUse, storageMax));

        // While a format is in progress this last update is skipped.
        if (!isFormatInProgress()) {
            if (!settings.isBindingAvailable()) {
                ((CloudStoreInfoFragment) view.get()).showSdcardEmpty();
            } else {
                ((CloudStoreInfoFragment) view.get()).setSdcardProgress(-1, null, false, settings.canManageGroup());
            }
        }
    }

    private void fetchCloudPackages() {
        // A pending flag left over from an earlier call is kept; otherwise it is recomputed from
        // the model's cached binding data.
        if (!packageLoadPending) {
            packageLoadPending = settings.getBindingList() == null || settings.getDeviceBinding() == null;
        }
        if (packageLoadPending) {
            packageLoadPending = false;
            List<String> devCodes = new ArrayList<>();
            // Collects the ids of every MdbDevice known to DeviceCenter, not only the device on
            // this screen.
            for (DeviceBase device : DeviceCenter.getInstance().getDevicesByClass(MdbDevice.class)) {
                devCodes.add(device.id);
            }
            if (isViewAttached() && !((CloudStoreInfoFragment) view.get()).isFeatureEnabled()) {
                view.get().showSnackbar(R.string.clouds_select_package_ing);
            }
            DeviceCommodityManager.instance().fetchDevicesById(devCodes, new ResultCallback<List<DevCloudStoreInfo>>() {
                @Override
                public void onResultCallback(int i, List<DevCloudStoreInfo> devCloudStoreInfos) {
                    if (!isViewAttached()) return;
                    if (loading) {
                        view.get().dismissLoading();
                    }
                    showPackageInfo();
                }
            });
        }
        // Runs on every call, so cached or default package info appears before any fetch returns;
        // the fetch callback shows it again.
        showPackageInfo();
    }

    public String formatCapacity(int capacity){
        // Negative capacities are clamped to 0, so -5 gives "0.0G"; 1536 gives "1.5G".
        if(capacity < 0 ) capacity = 0;
        return df.format(capacity / 1024.0f) + "G";
    }

    public boolean isFormatInProgress() {
        return settings.isFormatting();
    }

    private void showPackageInfo() {
        DevCloudStoreInfo info = settings.getDeviceBinding();
        // Tests view.get() for null directly rather than using isViewAttached.
        if (view.get() != null && ((CloudStoreInfoFragment) view.get()).isFeatureEnabled()) {
            view.get().dismissLoading();
        }

        if (info == null) {
            // With no binding, a default package of type normal with period 30 and expire_day 30
            // is shown.
            info = new DevCloudStoreInfo();
            info.type = "normal";
            info.period = 30;
            info.expire_day = 30;
        }

        if (isViewAttached()) {
            ((CloudStoreInfoFragment) view.get()).showCloudPackage(info);
        }
    }

    public void showFormatDialog() {
        // The dialog opens only when checkVoiceBox passes and the view is still attached.
        if (checkVoiceBox() && isViewAttached()) {
            ((CloudStoreInfoFragment) view.get()).showFormatDialog();
        }
    }

    public void formatStorage() {
        if (isViewAttached()) {
            view.get().showSnackbar(R.string.ipc_setting_format_progress);

            // The callback reports the result code, dismisses the progress message and redraws
            // capacity.
            settings.bindDevice(new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int i, Boolean result) {
                    if (isViewAttached()) {
                        view.get().showSettingResult(i);
                        view.get().dismissLoading();
                        refreshCapacity();
                    }
                }
            });
        }
    }

}

/*
 * Shows one device's cloud visitor records as a paged list, loaded ten at a time through
 * VisitorCloudManager, with pull-to-refresh fetching records newer than the top item and load-more
 * fetching older ones. The records list and the adapter are kept in step: every add and remove is
 * applied to both, and the first and last ctime act as paging cursors. Selected records are
 * deleted in batches of up to 30 with one retry per batch. A new filter from the filter dialog
 * clears everything and restarts the refresh. A device info request and a stats request decorate
 * the list with an upgrade header, a stats header and an end-of-list footer. Loading is started
 * through the swipe layout, whose refresh and load-more listeners are this fragment.
 */
package com.cydalin.ui.ipc.visitor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.business.cloudstore.DeviceCommodityManager;
import com.cydalin.business.cloudstore.model.DevCloudStoreInfo;
import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.business.visitor.bean.DelRecordsReq;
import com.cydalin.business.visitor.bean.GetCloudVisitorRecordReq;
import com.cydalin.business.visitor.bean.VisitorCloudFilterParams;
import com.cydalin.business.visitor.bean.VisitorStat;
import com.cydalin.business.visitor.bean.VisitorStatReq;
import com.cydalin.business.visitor.cloud.DateFormatter;
import com.cydalin.business.visitor.cloud.VisitorCloudManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.albumplayer.activity.AlbumPlayerActivity;
import com.cydalin.ui.ipc.callback.ActionCallback;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.swipetoload.ClassicRefreshHeaderView;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements both swipe listeners and the filter dialog callback, so the swipe layout drives
 * loading and the dialog pushes new filters straight into onFilterConfirm.
 */
public class VisitorCloudFragment extends BaseFragment implements
        com.aspsine.swipetoloadlayout.OnLoadMoreListener, com.aspsine.swipetoloadlayout.OnRefreshListener, VisitorFilterDialog.OnFilterConfirmListener {
    private RecyclerView recyclerView;
    private VisitorCloudAdapter adapter;
    private CustomSwipeToLoadLayout swipeToLoadLayout;
    private ClassicRefreshHeaderView refreshHeaderView;
    private View noDataLayout;
    private View editController;
    private TextView selectAllView;
    private TextView deleteView;
    private TextView selectNumberView;

    private ProgressDialogHelper loadingDialog;

    private String deviceId;
    /**
     * Newest first: refresh prepends and load-more appends, so index 0 and the last index hold the
     * cursors for the next queries.
     */
    private ArrayList<CloudVisitorRecord> records = new ArrayList<>();
    /**
     * Read from the arguments and then changed in place by onFilterConfirm. queryRecords,
     * loadStats and the header choice in initRecyclerView all read it.
     */
    private VisitorCloudFilterParams filterParams;
    /**
     * Separate copy of the initial types. onFilterConfirm clears filterParams.types, and this copy
     * is the fallback when a new filter brings no types.
     */
    private List<Integer> filterTypes;

    /**
     * Only picks which usage event the upgrade button logs: 0 logs the album event, any other
     * value logs the device event.
     */
    private int viewMode;
    /**
     * True once the end footer has been added. It stops a second footer and keeps delete from
     * starting load-more. removeLoadMoreFooter sets it back to false.
     */
    private boolean noMoreData = false;
    /**
     * Set from device info; decides whether the footer's upgrade tip shows.
     */
    private boolean showUpgradeTips = false;

    private TextView packageDescriptionView;
    private View upgradeHeaderView;
    private View upgradeFooterView;

    private View statView;
    private TextView statTotalView;
    private TextView statDetailView;
    //回调用于刷新云存储录制视频状态
    private ActionCallback listener;

    /**
     * The listener's onTriggered is called only after a whole delete run has succeeded, not after
     * each batch.
     */
    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    /**
     * The three argument keys written here are the ones readArguments reads back, so they must
     * stay in sync.
     */
    public static VisitorCloudFragment newInstance(String devId, VisitorCloudFilterParams params, int viewMode){
        VisitorCloudFragment fragment = new VisitorCloudFragment();
        Bundle bundle = new Bundle();
        bundle.putString("device_id", devId);
        bundle.putParcelable("params", params);
        bundle.putInt("view_mode", viewMode);
        fragment.setArguments(bundle);
        return  fragment;
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used; the fragment calls the managers directly.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must hold every id that the init methods look up, or those lookups fail at
        // view setup.
        View view = inflater.inflate(R.layout.fragment_visitor_cloud, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * readArguments must run first because initRecyclerView reads filterParams to decide on the
     * header. The refresh posted by initSwipeLayout runs only after all of these have returned.
     */
    private void initViews(View v) {
        readArguments();
        initRecyclerView(v);
        initSwipeLayout(v);
        initNoDataLayout(v);
        initEditController(v);
    }

    private void readArguments() {
        if (getArguments() != null) {
            deviceId = getArguments().getString("device_id");
            filterParams = getArguments().getParcelable("params");
            viewMode = getArguments().getInt("view_mode");
        }

        // Copying matters: the later clear() in onFilterConfirm would otherwise empty the fallback
        // list as well.
        if (filterParams != null && filterParams.types != null) {
            filterTypes = new ArrayList<>(filterParams.types);
        }
    }

    private void initRecyclerView(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new VisitorCloudAdapter(getActivity());
        // Only groupType 1 gets the upgrade header. It stays hidden until the first refresh that
        // returns records.
        if (filterParams != null && filterParams.groupType == 1){
            addUpgradeHeader();
        }
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new VisitorCloudAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VisitorCloudAdapter adapter, int position, CloudVisitorRecord data) {
                // Outside edit mode a click opens playback or the payment page. In edit mode it
                // only toggles selection and refreshes the counter.
                if (!adapter.isEditMode()) {
                    // Records with media_type 0 have nothing to open, so the click is ignored.
                    if(data.media_type == 0)
                        return;
                    // 云存储过期视频
                    if (isCloudStoreRecord(data)) {
                        ActivityLauncher.openCloudStorePay(getActivity());
                    } else {
                        playRecord(data);
                    }
                } else {
                    adapter.toggleItem(position);
                    updateSelectionViews();
                }
            }
        });
    }

    private void initSwipeLayout(View v) {
        swipeToLoadLayout = (CustomSwipeToLoadLayout) v.findViewById(R.id.swipeToLoadLayout);
        refreshHeaderView = (ClassicRefreshHeaderView) v.findViewById(R.id.swipe_refresh_header);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Pulling stays disabled until handleRefreshResult re-enables it after the first answer,
        // success or not.
        swipeToLoadLayout.setTouchAble(false);
        // Posting defers the refresh until the layout is attached. Setting refreshing to true
        // leads to onRefresh, which loads stats and the first page.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });

    }

    private void initNoDataLayout(View v) {
        noDataLayout = v.findViewById(R.id.ll_no_data_layout);
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noDataLayout.setVisibility(View.GONE);
                swipeToLoadLayout.setVisibility(View.VISIBLE);
                // Refresh starts 100 ms later, after the swipe layout has been made visible again.
                swipeToLoadLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeToLoadLayout.setRefreshing(true);
                    }
                }, 100);
            }
        });
    }

    private void initEditController(View v) {
        editController = v.findViewById(R.id.layout_edit_controller);
        selectAllView = (TextView) editController.findViewById(R.id.tv_select_all);
        deleteView = (TextView) editController.findViewById(R.id.tv_del);
        selectNumberView = (TextView) editController.findViewById(R.id.tv_cloud_select_number);

        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works as a toggle: all selected means clear all, otherwise select all.
                if (adapter.isAllSelected()) {
                    adapter.deselectAll();
                } else {
                    adapter.selectAll();
                }
                updateSelectionViews();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<CloudVisitorRecord> records = adapter.getSelectedRecords();
                // The confirmation dialog appears only when at least one record is selected.
                if (records != null && records.size() > 0) {
                    showDeleteConfirm();
                }
            }
        });
    }

    private void loadDeviceInfo(){
        fetchDeviceInfo();
    }

    private boolean isCloudStoreRecord(CloudVisitorRecord record) {
        // cloud_store==0表示未开通云存储
        return record.cloud_store == 0;
    }

    /**
     * Builds the player list from records in their current order, skipping media_type 0. The index
     * must be found in that reduced list. Example: records [A(type 0), B, C] and a click on C give
     * showRecords [B, C] and position 1.
     */
    private void playRecord(CloudVisitorRecord record) {
        /* filter out media_type = 0 records */
        List<CloudVisitorRecord> showRecords = new ArrayList<CloudVisitorRecord>();
        for (CloudVisitorRecord iter : records) {
            if (iter.media_type != 0) {
                showRecords.add(iter);
            }
        }

        int position = showRecords.indexOf(record);
        Intent intent = AlbumPlayerActivity.createIntent(getActivity(), deviceId, showRecords, position);
        if(getActivity() != null) {
            // Request code 1 is the one onActivityResult checks for returned deletions.
            getActivity().startActivityForResult(intent, 1);
        }
    }

    /**
     * Inflated against the RecyclerView for layout params but handed to the adapter as a header,
     * and kept GONE until refreshRecords reveals it.
     */
    private void addUpgradeHeader(){
        upgradeHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.view_visitor_cloud_header, recyclerView, false);
        packageDescriptionView = (TextView) upgradeHeaderView.findViewById(R.id.tv_visitor_cloud_package_description);
        TextView upgradePackageView = (TextView) upgradeHeaderView.findViewById(R.id.tv_visitor_cloud_package_upgrade);
        upgradePackageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this device's cloud store page, then logs an event chosen by viewMode.
                ActivityLauncher.openCloudStoreDevice(getActivity(),deviceId);
                if(viewMode == 0){
                    UsageLogger.uploadBehaviorEvent("c-album", "c-album-upgrade", "", 1, null);
                } else {
                    UsageLogger.uploadBehaviorEvent("cm-device", "cm-device-upgrade", "", 1, null);
                }
            }
        });
        upgradeHeaderView.setVisibility(View.GONE);
        adapter.addHeaderView(upgradeHeaderView);
    }

    /**
     * Asks for a single device and uses only the first entry. The answer is dropped if the
     * fragment has lost its activity or the list is empty.
     */
    private void fetchDeviceInfo(){
        List<String> list = new ArrayList<>(1);
        list.add(deviceId);

        DeviceCommodityManager.instance().fetchDevicesById(list, new ResultCallback() {
            @Override
            public void onResultCallback(int i,Object o) {
                handleDeviceInfo(i, (List<DevCloudStoreInfo>)o);
            }

            public void handleDeviceInfo(int result, List<DevCloudStoreInfo> data) {
                if (getActivity() == null) {
                    return;
                }

                if (CollectionUtils.isEmpty(data)) {
                    return;
                }

                DevCloudStoreInfo devCloudStoreInfo = data.get(0);
                if(devCloudStoreInfo == null){
                    return ;
                }

                //更新相册购买包套餐描述
                updatePeriodTitle(devCloudStoreInfo);

                //更新“云存服务套餐没有延长，提示开启智能录制”文案
                updateUpgradeTips(devCloudStoreInfo);

            }
        });
    }

    private void updatePeriodTitle(DevCloudStoreInfo info){
        // The description is changed only when the returned device_id matches this fragment's
        // device.
        if(TextUtils.equals(deviceId, info.device_id)){
            if(packageDescriptionView != null) {
                packageDescriptionView.setText(ResourceUtil.formatString(R.string.clouds_select_period_title, info.period));
            }
        }
    }

    /**
     * For MDB devices the tip applies when the period is under 365, e.g. 30 gives true and 365
     * gives false. Other devices never show it.
     */
    private void updateUpgradeTips(DevCloudStoreInfo info){
        DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(deviceId);
        if (null != deviceBase && deviceBase.category.equals(CategoryType.MDB)) {
            showUpgradeTips = info.period < 365;
            // The footer reads showUpgradeTips only when it is first inflated, so if the footer
            // already exists this turns the tip on late. noMoreData being true implies the footer
            // was inflated. This path only ever shows the tip, never hides it.
            if(noMoreData && showUpgradeTips){
                upgradeFooterView.findViewById(R.id.tv_upgrade_tips).setVisibility(View.VISIBLE);
            }
        }else{
            showUpgradeTips = false;
        }
    }

    /**
     * The right button starts deletion with retry count 0; the left button only closes the dialog.
     */
    private void showDeleteConfirm() {
        CustomDialog customDialog = new CustomDialog(getActivity());
        customDialog.setMessage(R.string.album_delete_warn_message);
        customDialog.setButtonTexts(R.string.btn_cancle, R.string.btn_ok);
        customDialog.setCallback(new CustomDialog.DialogCallback() {

            @Override
            public void DialogsCallBack(CustomDialog.ButtonType Type, CustomDialog Dialog) {
                switch (Type) {
                    case leftButton:
                        Dialog.dismiss();
                        break;
                    case rightButton:
                        deleteRecords(0);
                        Dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        customDialog.show();
    }

    /**
     * delete selected records with a max count of 30 per request
     *
     * @param deletedTimes retry count of the current batch
     */
    private void deleteRecords(final int deletedTimes) {
        // Each call re-reads the adapter's selection instead of keeping an offset, so the next
        // batch is whatever is still selected after removeRecords.
        List<CloudVisitorRecord> selectedRecords = adapter.getSelectedRecords();
        List<CloudVisitorRecord> toDelete;
        final int leftCount;
        // Example: 75 selected gives a batch of 30 with 45 left, then 30 with 15 left, then the
        // final 15 with 0 left.
        if (selectedRecords.size() > 30) {
            // subList is a view over selectedRecords, and its contents are captured in
            // finalToDelete for the callback.
            toDelete = selectedRecords.subList(0, 30);
            leftCount = selectedRecords.size() - 30;
        } else {
            toDelete = selectedRecords;
            leftCount = 0;
        }

        DelRecordsReq req = new DelRecordsReq();
        req.device_id = deviceId;
        req.user_token = TokenUtils.getUserToken();
        req.record_ids = new ArrayList<>();
        for (CloudVisitorRecord crd : toDelete) {
            req.record_ids.add(crd.id);
        }

        // One dialog is reused across batches and retries. It is shown only when not already
        // visible, so chained calls don't stack it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialogHelper(getActivity());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.showCancelable(getActivity().getString(R.string.album_deleting), false);
        }

        final List<CloudVisitorRecord> finalToDelete = toDelete;
        VisitorCloudManager.submitVisitorAction(req, new ResultCallback() {
            @Override
            public void onResultCallback(int i, Object object) {
                handleDeleteResult(i, (Boolean)object);
            }

            public void handleDeleteResult(int result, Boolean data) {
                if (data) {
                    Logs.debug("VisitorCloudFragment", "delRecords success left:" + leftCount);
                    // Removing from both lists keeps records and the adapter in step, which the
                    // paging cursors depend on.
                    records.removeAll(finalToDelete);
                    adapter.removeRecords(finalToDelete);
                    updateSelectionViews();
                    if (leftCount > 0) {
                        // The next batch starts with the retry count reset to 0.
                        deleteRecords(0);
                    } else {
                        loadingDialog.cancel();
                        // After the last batch, an empty list triggers a full refresh, and fewer
                        // than 3 remaining with more on the server triggers load-more.
                        if (records.size() == 0) {
                            swipeToLoadLayout.setRefreshing(true);
                        } else if (records.size() < 3
                                && !noMoreData) {
                            swipeToLoadLayout.setLoadingMore(true);
                        }
                        /* 刷新云存储状态回调 */
                        if(listener != null){
                            listener.onTriggered();
                        }
                    }
                } else {
                    Logs.error("VisitorCloudFragment", "delRecords fail:" + result + ",times:" + deletedTimes);
                    // Each batch gets one retry: a failure at 0 calls again with 1, and a failure
                    // at 1 stops the run. Batches that already succeeded stay removed.
                    if (deletedTimes < 1) {
                        deleteRecords(deletedTimes + 1);
                    } else {
                        loadingDialog.cancel();
                        if (result == 501) { // 设备离线
                            showToast(R.string.album_delete_fail_offline);
                        } else {
                            showToast(R.string.album_delete_fail);
                        }
                    }
                }
            }
        });

    }

    protected void showToast(final int resId) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ToastUtils.showResText(getActivity(), resId, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 云存储视频播放页返回
        if (requestCode == 1) {
            if (data == null) {
                return;
            }
            List<CloudVisitorRecord> delRecords = new ArrayList<CloudVisitorRecord>();
            List<String> deledRecordIds = data.getStringArrayListExtra("entrie_ids");

            if(deledRecordIds != null && deledRecordIds.size() > 0) {
                for (String entrieId : deledRecordIds) {
                    for (CloudVisitorRecord tmpRecord : records) {
                        if (tmpRecord.id != null && tmpRecord.id.equals(entrieId)) {
                            delRecords.add(tmpRecord);
                            break;
                        }
                    }
                }
            }

            if (delRecords.size() > 0) {
                records.removeAll(delRecords);
                adapter.removeRecords(delRecords);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are built before the device request, so the callbacks can update the header and
        // footer. Device info may arrive before or after the first page.
        initViews(view);
        loadDeviceInfo();
    }

    private void updateEmptyState() {
        boolean isEmpty = records == null || records.size() == 0;
        // The swipe layout becomes INVISIBLE, not GONE, while the empty view shows. Clicking the
        // empty view restores it and refreshes.
        noDataLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        swipeToLoadLayout.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
        updateEditControllerVisibility();
    }

    private void updateEditControllerVisibility() {
        // The controller shows only in edit mode with at least one record, so an empty list hides
        // it even while editing.
        boolean visible = records != null && records.size() != 0 && adapter.isEditMode();
        if (editController != null) {
            editController.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The range is the filter's times when both are positive. Otherwise it runs from 30 calendar
     * days before now, through formatDayBound, to now.
     */
    private void loadStats() {
        Calendar calendar = Calendar.getInstance();

        VisitorStatReq req = new VisitorStatReq();
        req.device_id = deviceId;
        req.user_token = TokenUtils.getUserToken();
        if (filterParams != null && filterParams.endTime > 0 && filterParams.startTime > 0) {
            req.start_time = DateFormatter.formatIso(new Date(filterParams.startTime));
            req.end_time = DateFormatter.formatIso(new Date(filterParams.endTime));
        } else {
            req.end_time = DateFormatter.formatIso(calendar.getTime());
            calendar.add(Calendar.DATE, -30);
            req.start_time = DateFormatter.formatDayBound(calendar.getTime(), false);
        }
        VisitorCloudManager.getVisitorStat(req, new ResultCallback() {
            @Override
            public void onResultCallback(int i, Object object) {
                handleStatResult(i, (VisitorStat)object);
            }

            public void handleStatResult(int result, VisitorStat data) {
                // Only a 200 result with data creates and fills the stats view. Failures leave any
                // earlier stats in place.
                if (200 == result && data != null) {
                    ensureStatView();
                    showStats(data);
                }
            }
        });
    }

    /**
     * Inflated once into the refresh header. Later refreshes reuse the same views.
     */
    private void ensureStatView() {
        if (statView == null && isActivityAlive()) {
            statView = LayoutInflater.from(getActivity()).inflate(R.layout.view_visitor_cloud_stat, refreshHeaderView, false);
            statTotalView = (TextView) statView.findViewById(R.id.tv_stat_total);
            statDetailView = (TextView) statView.findViewById(R.id.tv_stat_detail);
            refreshHeaderView.setCustomView(statView);
        }
    }

    /**
     * The total is the sum of the three counts, e.g. 3, 1 and 2 give "6". The colour span starts
     * where %s sits in the raw template, which matches the formatted text only if nothing before
     * %s changes length when formatted.
     */
    private void showStats(VisitorStat stats) {
        if (isActivityAlive() && stats != null && stats != null) {
            statView.setVisibility(View.VISIBLE);

            int resId;
            if (filterParams != null && filterParams.endTime > 0 && filterParams.startTime > 0) {
                resId = R.string.visitor_filter_stat_total;
            } else {
                resId = R.string.visitor_stat_total;
            }

            String text = "" + (stats.mdStrangerCount + stats.saStrangerCount + stats.rbStrangerCount);
            String s = String.format(getString(resId), text);
            SpannableString ss = new SpannableString(s);

            int indexstart = getString(resId).indexOf("%s");
            int indexend = indexstart + text.length();

            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_color_main)), indexstart, indexend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            statTotalView.setText(ss);


            // The detail line is cleared and then rebuilt as three coloured segments separated by
            // three spaces, so repeated refreshes don't accumulate text.
            statDetailView.setText(null);

            text = "" + stats.mdStrangerCount;
            s = String.format(getString(R.string.visitor_stat_detail_md), text);
            ss = new SpannableString(s);
            indexstart = getString(R.string.visitor_stat_detail_md).indexOf("%s");
            indexend = indexstart + text.length();
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_color_main)), indexstart, indexend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            statDetailView.append(ss);

            statDetailView.append("   ");

            text = "" + stats.saStrangerCount;
            s = String.format(getString(R.string.visitor_stat_detail_sa), text);
            ss = new SpannableString(s);
            indexstart = getString(R.string.visitor_stat_detail_sa).indexOf("%s");
            indexend = indexstart + text.length();
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_color_main)), indexstart, indexend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            statDetailView.append(ss);

            statDetailView.append("   ");

            text = "" + stats.rbStrangerCount;
            s = String.format(getString(R.string.visitor_stat_detail_rb), text);
            ss = new SpannableString(s);
            indexstart = getString(R.string.visitor_stat_detail_rb).indexOf("%s");
            indexend = indexstart + text.length();
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_color_main)), indexstart, indexend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            statDetailView.append(ss);
        }
    }

    @Override
    public void onRefresh() {
        // Stats and records are requested independently; either may finish first.
        loadStats();
        refreshRecords();
    }

    @Override
    public void onLoadMore() {
        loadMoreRecords();
    }

    private boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * With records present it asks for items newer than the top record's ctime. With none it sends
     * no cursor and gets the first page.
     */
    private void refreshRecords() {
        final GetCloudVisitorRecordReq req = new GetCloudVisitorRecordReq();
        if (records.size() > 0) {
            req.time_point = records.get(0).ctime;
            req.compare = "new";
        }
        // Taken before the request, so the callback knows this was a first page even after records
        // have been filled.
        final boolean refresh2Empty = records == null || records.size() == 0;
        queryRecords(req, new ResultCallback<List<CloudVisitorRecord>>() {
            @Override
            public void onResultCallback(int i,List<CloudVisitorRecord> data) {
                handleRefreshResult(i,data);
            }

            public void handleRefreshResult(int result,List<CloudVisitorRecord> data) {
                // The spinner is stopped first, whatever the result.
                swipeToLoadLayout.setRefreshing(false);
                if (result == 200 && data != null && data.size() > 0) {
                    // Inserted at index 0 so the list stays newest first.
                    records.addAll(0, data);
                    adapter.addRecords(true, data);
                    updateSelectionViews();
                    /* add load more footer if initial load returns less than a page of data */
                    if (refresh2Empty && data.size() < 10) {
                        addLoadMoreFooter();
                    }
                    /* show upgrade header on initial load */
                    if(refresh2Empty && upgradeHeaderView != null){
                        upgradeHeaderView.setVisibility(View.VISIBLE);
                    }
                }
                updateEmptyState();
                // Re-enables pulling, which initSwipeLayout turned off, on every refresh result.
                swipeToLoadLayout.setTouchAble(true);
            }

        });
    }


    /**
     * Asks for records older than the last item's ctime. With an empty list it sends no cursor,
     * like a first page.
     */
    private void loadMoreRecords() {
        final GetCloudVisitorRecordReq req = new GetCloudVisitorRecordReq();
        if (records.size() > 0) {
            req.time_point = records.get(records.size() - 1).ctime;
            req.compare = "old";
        }
        queryRecords(req, new ResultCallback<List<CloudVisitorRecord>>() {
            @Override
            public void onResultCallback(int resultCode, List<CloudVisitorRecord> data) {
                handleLoadMoreResult(resultCode, data);
            }

            public void handleLoadMoreResult(int result, List<CloudVisitorRecord> data) {
                swipeToLoadLayout.setLoadingMore(false);
                if (result== 200) {
                    if (data != null && data.size() > 0) {
                        records.addAll(records.size(), data);
                        adapter.addRecords(false, data);
                        updateSelectionViews();
                    }

                    // A short or empty page marks the end: 7 records add the footer, 10 do not. A
                    // non-200 result adds nothing, so load-more can be tried again.
                    if (data == null || data.size() < 10) {
                        addLoadMoreFooter();
                    }
                }
                updateEmptyState();
            }
        });
    }

    /**
     * Idempotent through noMoreData. It also disables load-more and hides the adapter's last
     * divider.
     */
    private void addLoadMoreFooter(){
        if(noMoreData || !isActivityAlive()){
            return;
        }

        adapter.setHideLastLine(true);
        noMoreData = true;
        swipeToLoadLayout.setLoadMoreEnabled(false);

        // The footer is inflated once and reused after reload removes it. Its tip visibility is
        // fixed here from showUpgradeTips.
        if(upgradeFooterView == null) {
            upgradeFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.view_visitor_cloud_footer, swipeToLoadLayout, false);

            TextView upgradeTipsView = (TextView) upgradeFooterView.findViewById(R.id.tv_upgrade_tips);
            upgradeTipsView.setText(R.string.visitor_upgrade_tips01);
            String value = getString(R.string.visitor_upgrade_tips02);
            SpannableString spannableString = new SpannableString(value);
            // The second text is a clickable link to this device's cloud store page.
            // LinkMovementMethod is what lets a ClickableSpan in a TextView receive taps.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.public_color_main));
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    ActivityLauncher.openCloudStoreDevice(getActivity(), deviceId);
                }
            }, 0, value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            upgradeTipsView.append(spannableString);
            upgradeTipsView.setMovementMethod(LinkMovementMethod.getInstance());
            upgradeTipsView.setVisibility(showUpgradeTips ? View.VISIBLE : View.GONE);
        }

        adapter.addFooterView(upgradeFooterView);
    }

    /**
     * Undoes addLoadMoreFooter, so load-more works again after a reload. It does nothing if no
     * footer was ever added.
     */
    private void removeLoadMoreFooter(){
        if(upgradeFooterView == null || !noMoreData){
            return;
        }

        adapter.removeFooterViews();
        noMoreData = false;
        swipeToLoadLayout.setLoadMoreEnabled(true);
    }

    /**
     * Fills the fields shared by refresh and load-more: device, token, page size 10 and any
     * filter. Any non-200 answer becomes code 1007 with null data. With a null callback no request
     * is sent.
     */
    private void queryRecords(GetCloudVisitorRecordReq req, final ResultCallback<List<CloudVisitorRecord>> callback) {
        if (callback == null) {
            return;
        }
        req.device_id = deviceId;
        req.user_token = TokenUtils.getUserToken();
        req.limit = 10;
        if (filterParams != null) {
            req.types = filterParams.types;
            req.face_user_ids = filterParams.faceUserIds;
            req.stranger_category_ids = filterParams.strangerCategoryIds;
            if(filterParams.startTime > 0 && filterParams.endTime > 0) {
                req.start_time = DateFormatter.formatIso(new Date(filterParams.startTime));
                req.end_time = DateFormatter.formatIso(new Date(filterParams.endTime));
            }

        }

        VisitorCloudManager.getVisitorRecords(req, new ResultCallback() {
            @Override
            public void onResultCallback(int i, Object o) {
                handleQueryResult(i, (List<CloudVisitorRecord>)o);
            }

            public void handleQueryResult(int result, List<CloudVisitorRecord> data) {
                if (200 == result) {
                    // A 200 answer always passes a non-null list, possibly empty after filtering,
                    // which the callers treat as no new records.
                    callback.onResultCallback(result, filterRecords(data));
                } else {
                    callback.onResultCallback(1007, null);
                }
            }
        });
    }

    /**
     * remove unsupported record types or records not acquired by filter.
     */
    private List<CloudVisitorRecord> filterRecords(List<CloudVisitorRecord> data) {
        List<CloudVisitorRecord> filtered = new ArrayList<CloudVisitorRecord>();
        if (CollectionUtils.isEmpty(data)) {
            return filtered;
        }
        for (CloudVisitorRecord crd : data) {
            if (crd == null) {
                continue;
            }
            /* if filter is neither all type nor ALL category, we must ensure that
               only types related to the category appear in the result list. */
            if (isGroupFiltered() && isUnsupportedType(crd.type)) {
                continue;
            }

            filtered.add(crd);
        }
        return filtered;
    }

    @Override
    public void onFilterConfirm(VisitorCloudFilterParams newParams) {
        String originalFilter = new Gson().toJson(filterParams);

        if (filterParams == null) {
            filterParams = new VisitorCloudFilterParams();
        }
        if (filterParams.types == null) {
            filterParams.types = new ArrayList<>();
        } else {
            filterParams.types.clear();
        }
        // An empty type choice falls back to the types from the original arguments.
        if (CollectionUtils.isEmpty(newParams.types)) {
            if (CollectionUtils.isNotEmpty(filterTypes)) {
                filterParams.types.addAll(filterTypes);
            }
        } else {
            filterParams.types.addAll(newParams.types);
        }
        filterParams.startTime = newParams.startTime;
        filterParams.endTime = newParams.endTime;
        filterParams.faceUserIds = newParams.faceUserIds;
        filterParams.strangerCategoryIds = newParams.strangerCategoryIds;

        String newFilter = new Gson().toJson(filterParams);

        if (originalFilter.equals(newFilter)) {
            return;
        }
        reload();
    }

    private boolean isGroupFiltered() {
        return filterParams != null && (filterParams.groupType == 3
                || filterParams.groupType == 4);
    }

    /**
     * Clears the adapter and records and drops the footer, so the refresh that follows runs as a
     * first page with refresh2Empty true.
     */
    public void reload() {
        if (adapter != null) {
            adapter.clearItems();
        }

        records.clear();
        removeLoadMoreFooter();

        noDataLayout.setVisibility(View.GONE);
        swipeToLoadLayout.setVisibility(View.VISIBLE);
        swipeToLoadLayout.setRefreshing(true);
    }

    /**
     * Called by the host to switch edit mode, then syncs the controller and the selection labels.
     */
    public void setEditing(boolean editing) {
        if (adapter != null) {
            adapter.setEditMode(editing);
        }

        updateEditControllerVisibility();
        updateSelectionViews();
    }

    /**
     * Returns early if the edit controller hasn't been set up yet. It then sets the select-all
     * label from the full-selection state and shows the count only when above zero.
     */
    private void updateSelectionViews() {
        if (adapter == null || selectAllView == null) {
            return;
        }
        if (!adapter.isAllSelected()) {
            selectAllView.setText(R.string.album_list_select_all);
        } else {
            selectAllView.setText(R.string.album_list_cancel_select);
        }
        int number = adapter.getSelectedCount();
        if (number <= 0) {
            selectNumberView.setVisibility(View.GONE);
        } else {
            selectNumberView.setVisibility(View.VISIBLE);
            selectNumberView.setText(ResourceUtil.formatString(R.string.already_select_count_format, number));
        }
    }

    /**
     * Types 1, 2 and 4 are supported; every other value counts as unsupported for filterRecords.
     */
    private boolean isUnsupportedType(int type) {
        return type != 1
                && type != 2
                && type != 4;
    }

}

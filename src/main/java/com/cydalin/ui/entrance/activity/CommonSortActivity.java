/*
 * Lets the user reorder either devices or scenes by dragging and then save that order. The
 * from_type extra picks the source. loadData fetches and presorts that list into the adapter on
 * every start and whenever the device center reports a list change. Drags swap entries directly in
 * the adapter's list, and saving passes that same list to DeviceSortHelper.recordOrder and returns
 * RESULT_OK. A reload replaces the list, so drag changes made before a list change are not kept.
 */
package com.cydalin.ui.entrance.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.entrance.adapter.SortListAdapter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.zone.adapter.ItemMoveListener;
import com.cydalin.ui.zone.adapter.ZoneSwipeCallback;
import com.cydalin.util.DeviceSortHelper;

import java.util.Collections;
import java.util.List;

/**
 * (排序)
 */

public class CommonSortActivity extends BaseSpotmauActivity implements IDeviceSourceOperation.ListChangeListener{
    private boolean fromDevice = false;
    private SortListAdapter adapter;

    RecyclerView recyclerView;
    CustomTitlebar titleBar;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Bound to the looper of the thread creating the activity, so posted refreshes run on that UI
     * thread.
     */
    private Handler handler = new Handler(Looper.myLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null){
            // Defaults to true, so an intent without the extra sorts devices rather than scenes.
            fromDevice = getIntent().getBooleanExtra("from_type", true);
        }

        // recyclerView is assigned only in initData, so that must already have run for the attach
        // and setAdapter calls here to work.
        initRecyclerView();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        initTitleBar();
        this.recyclerView = (RecyclerView) findViewSafely(R.id.dev_list);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void initTitleBar() {
        this.titleBar = (CustomTitlebar) findViewById(R.id.title_bar);

        this.titleBar.showTitleAndRight(this.getString(R.string.device_sort), this.getString(R.string.str_gobal_save));

        this.titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View btnView) {
                switch(buttonType){
                    // Back leaves without recording anything, discarding the drag changes.
                    case LeftimgBtn:
                        finish();
                        break;

                    case RighttvBtn:
                        saveAndExit();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void initRecyclerView() {
        ZoneSwipeCallback zoneSwipeCallback = new ZoneSwipeCallback(new ItemMoveListener() {

            @Override
            public void onItemMove(int from, int to) {
                if (adapter == null) {
                    return;
                }
                // This is the list the adapter displays, so swapping here changes both what is
                // shown and what saveAndExit later records.
                List data = adapter.getData();
                if(data == null || data.size() <= 0){
                    return;
                }

                // Called for each row the dragged item crosses, so neighbour swaps move it step by
                // step; dragging row 0 down to row 2 swaps 0 with 1, then 1 with 2.
                Collections.swap(data, from, to);
                adapter.notifyItemMoved(from, to);
            }

            @Override
            public void onClearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (adapter == null) {
                    return;
                }
                // Posted so the full rebind happens after the touch helper has finished clearing
                // the view; it refreshes rows whose first or last position changed during the
                // drag.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        //创建ItemTouchHelper并依附到RecyclerView上
        itemTouchHelper = new ItemTouchHelper(zoneSwipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        this.adapter = new SortListAdapter(this, itemTouchHelper);
        LinearLayoutManager linearLayoutManager =new LinearLayoutManager(this){
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(this.adapter);

        this.recyclerView.scheduleLayoutAnimation();
    }

    public void loadData() {
        List deviceLists = null;
        // The source is chosen on every call, so a device list change also reloads scenes when
        // fromDevice is false.
        if(fromDevice){
            deviceLists = DeviceCenter.getInstance().getDevices();
        }else {
            deviceLists = SceneManager.getInstance().copySceneList();
        }

        if(DeviceSortHelper.getInstance() != null){
            DeviceSortHelper.getInstance().sortList(deviceLists, false);
        }

        adapter.setData(deviceLists);
    }

    private void saveAndExit(){
        showMessage(ResourceUtil.getString(R.string.tab_home_family_loading));

        // Records the adapter's current list, which reflects every swap made by dragging.
        DeviceSortHelper.getInstance().recordOrder(adapter.getData());

        showLoading();

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onListChanged(List<DeviceBase> oldList, List<DeviceBase> newList, IDeviceSourceOperation.ListChangeType type) {
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loaded before registering, and the listener is removed again in onStop, so reloads only
        // happen while the screen is started.
        loadData();
        DeviceCenter.getInstance().addSourceListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DeviceCenter.getInstance().removeSourceListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_sort;
    }
}

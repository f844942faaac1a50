/*
 * Shows the home device tab: a horizontal bar of room titles above a one-column list of device
 * items, with an add-device panel that replaces the list when it is empty. The fragment builds a
 * DevicePresenter over a new DeviceDataSource and then only draws what that presenter pushes to
 * it. A tap on a room goes to the presenter, which calls back showDevices, showRoomEmpty or
 * showEmptyDevices. setAddable must be called before either empty view is shown, because both read
 * the stored flag when they are drawn. Lifecycle and hidden-state changes suspend or resume the
 * device adapter and pass resume and destroy on to the presenter.
 */
package com.cydalin.ui.home.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseEntranceFragment;
import com.cydalin.ui.device.bean.DeviceItem;
import com.cydalin.ui.device.deviceitem.DeviceItemFactory;
import com.cydalin.ui.device.tab.DeviceTabAdapter;
import com.cydalin.ui.device.view.AddDeviceView;
import com.cydalin.ui.entrance.activity.CommonSortActivity;
import com.cydalin.ui.home.util.ScreenUtils;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

public class DeviceFragment
        extends BaseEntranceFragment<DeviceContract.Presenter>
        implements DeviceContract.View{
    private CustomTitlebar titleBar; //标题栏
    private RecyclerView roomRecycler; //房间title View
    private RecyclerView deviceRecycler; //设备 Item View
    private SwipeToLoadLayout refreshLayout; //下拉刷新
    private RoomTitleAdapter roomAdapter;

    private DeviceTabAdapter deviceAdapter;
    private GridLayoutManager gridManager;
    /**
     * Set by the presenter from the family-head flag; both empty panels read it to decide whether
     * their add button is shown.
     */
    private boolean addable;
    private AddDeviceView addDeviceView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_tab_fragment_device, container, false);
    }

    @Override
    protected DeviceContract.Presenter createPresenter() {
        // Each fragment creates its own presenter and data source, so listener registration
        // belongs to this fragment's lifetime.
        return new DevicePresenter(this, new DeviceDataSource());
    }

    @Override
    protected void initView(View view) {
        titleBar = (CustomTitlebar) view.findViewById(R.id.tbv_dev_ls_titlebarview);

        roomRecycler = (RecyclerView) view.findViewById(R.id.rv_room_title);
        initRoomList();

        refreshLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture is ended at once and nothing is reloaded here; refreshList is
                // the method that asks the presenter to reload.
                refreshLayout.setRefreshing(false);
            }
        });

        deviceRecycler = (RecyclerView) view.findViewById(R.id.swipe_target);
        ((SimpleItemAnimator) deviceRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        initDeviceList();

        addDeviceView = (AddDeviceView) view.findViewById(R.id.ll_devlist_add_dev);
    }



    //设备列表 RecycleView初始化配置
    private void initDeviceList() {
        // A span count of 1 lays the device items out as a single column.
        gridManager = new GridLayoutManager(getActivity(), 1);
        deviceRecycler.setLayoutManager(gridManager);

        deviceAdapter = new DeviceTabAdapter(getActivity());
        deviceRecycler.setAdapter(deviceAdapter);

        // After a 60 ms delay this starts the layout animation and redraws all items, so the first
        // pass animates once the list is attached.
        deviceRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deviceRecycler.scheduleLayoutAnimation();
                deviceAdapter.notifyDataSetChanged();
            }
        }, 60);
    }

    private void initRoomList() {
        roomAdapter = new RoomTitleAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        roomRecycler.setLayoutManager(layoutManager);
        roomRecycler.setAdapter(roomAdapter);

        roomAdapter.setOnRoomClickListener(new RoomTitleAdapter.OnRoomClickListener() {
            @Override
            public void onRoomClick(final RecyclerView.Adapter adapter, final DeviceGroup room, int position) {
                // The adapter has already moved its highlight; the presenter records the room and
                // loads its devices.
                presenter.selectRoom(room);
            };
        });
    }



    @Override
    public void showRooms(List<DeviceGroup> rooms) {
        // At most four titles share the screen width: 6 rooms gives 4 columns and the rest scroll,
        // while 2 rooms gives two half-width columns.
        roomAdapter.setItemWidth(ScreenUtils.getColumnWidth(getContext(), Math.min(4, rooms.size()), 0));
        roomAdapter.setRooms(rooms);
    }

    @Override
    public void showDevices(List<DeviceBase> devicesRoot) {
        List<DeviceItem> deviceItems = new ArrayList<>();
        // Devices become items in list order. A null or empty list leaves the adapter's current
        // items as they are.
        if (devicesRoot != null && devicesRoot.size() > 0) {
            for (DeviceBase d : devicesRoot) {
                deviceItems.add(DeviceItemFactory.create(d, getContext()));
            }
            deviceAdapter.setItems(deviceItems);
        }
    }

    private void updateTitleBar() {
        boolean isAdmin = FamilyManager.isFamilyHead();
        // The sort icon appears only when there are at least two devices in total: with one device
        // there is nothing to reorder.
        boolean hasCm = DeviceCenter.getInstance().getDevices().size() > 1;
        // Admins always get the add icon, plus the sort icon when there is more than one device;
        // other members get at most the sort icon.
        if (isAdmin) {
            if (hasCm) {
                titleBar.showTitleAndTwoIcons(getString(R.string.str_global_device_title), R.drawable.btn_device_sort, R.drawable.btn_device_add);
            } else {
                titleBar.showTitleAndRightIcon(getString(R.string.str_global_device_title), R.drawable.btn_device_add);
            }
            titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
                @Override
                public void onButtonClick(CustomTitlebar.ButtonType ButtonClickType, View button) {
                    switch (ButtonClickType) {
                        // In the two-icon layout the rightmost button is add and the second one is
                        // sort. With one icon the same RightimgBtn type means sort, as in the
                        // member branch below.
                        case RightimgBtn: //添加设备点击
                            onAddDeviceClick();
                            break;
                        case AlRightimgBtn: //排序设备点击
                            onSortClick();
                            break;
                    }
                }
            });
        } else {
            if (hasCm) {
                titleBar.showTitleAndRightIcon(getString(R.string.str_global_device_title), R.drawable.btn_device_sort);
                // In the member layout the single right button is sort, so RightimgBtn is mapped
                // to onSortClick here.
                titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
                    @Override
                    public void onButtonClick(CustomTitlebar.ButtonType ButtonClickType, View button) {
                        switch (ButtonClickType) {
                            case RightimgBtn: //排序设备点击
                                onSortClick();
                                break;
                        }
                    }
                });
            } else {
                titleBar.showTitleOnly(getString(R.string.str_global_device_title));
            }
        }
    }

    @Override
    public void showRoomEmpty(boolean empty) {
        // With true, the room bar stays visible so the user can switch rooms, and the add panel
        // takes the place of the device list.
        if (empty) {
            addDeviceView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            addDeviceView.setMode(4);
            //点击事件
            addDeviceView.getAddButton().setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // The room is read when the button is tapped, not when the panel is built, so
                    // it follows later room changes. Nothing opens when no room is selected.
                    DeviceGroup room = presenter.getSelectedRoom();
                    if (room != null)
                        ActivityLauncher.openGroupBindDevice(getActivity(), room.groupId);

                }
            });
            addDeviceView.getTvHint().setText(R.string.room_no_dev_hint);
            addDeviceView.setImageResource(R.drawable.default_none);
            addDeviceView.setAddBtnVisibility(addable ? View.VISIBLE : View.GONE);
        } else {
            // The room bar is made visible again because showEmptyDevices hides it.
            addDeviceView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            roomRecycler.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEmptyDevices() {
        addDeviceView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        roomRecycler.setVisibility(View.GONE);
        addDeviceView.setMode(0);
        //文字题示
        addDeviceView.getTvHint().setText(R.string.home_no_dev_hint);
        addDeviceView.setImageResource(R.drawable.default_device);
        //点击事件
        addDeviceView.getAddButton().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                ActivityLauncher.openManualAddDeviceList(getContext());
            }
        });
        addDeviceView.setAddBtnVisibility(addable ? View.VISIBLE : View.GONE);
    }

    //设置增加设备按钮是否可见
    @Override
    public void setAddable(boolean addable) {
        this.addable = addable;
    }

    @Override
    public void refreshView() {
        // Rebuilds the title bar for the current role and device count, then redraws every device
        // item. Status, state and progress events all come through here.
        updateTitleBar();
        deviceAdapter.notifyDataSetChanged();
    }

    public void refreshList() {
        // The presenter can be null before it is created; a reload reads rooms, role and title
        // state again from the data source.
        if (presenter != null) {
            presenter.reload();
        }
    }



    //--------------------------------       Fragment 生命周期       --------------------------------
    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }
    @Override
    public void onDestroy() {
        // Listeners are unregistered before super.onDestroy, so no callback comes in while the
        // fragment is being torn down.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A hidden fragment stays suspended when it starts; onHiddenChanged resumes it once it is
        // shown.
        if (!isHidden())
            deviceAdapter.setSuspended(false);
    }
    @Override
    public void onStop() {
        super.onStop();
        deviceAdapter.setSuspended(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding suspends the adapter and showing resumes it. The layout animation is queued on
        // hide so that it runs the next time the list is laid out.
        deviceAdapter.setSuspended(hidden);
        if (hidden) {
            deviceRecycler.scheduleLayoutAnimation();
        }
    }

    //--------------------------------       点击事件 - 添加设备,排序设备      --------------------------------
    /************************************************ 添加设备 ************************************************/
    private void onAddDeviceClick() {
        // The role is checked again when the button is tapped, because membership can change after
        // the title bar was built.
        if (!FamilyManager.isFamilyHead()) {
            showToast(R.string.add_device_deny_tip);
            return;
        }
        UsageLogger.uploadBehaviorEvent("shebei-tianjia", "shebei-tianjia-sby", "shebei-tianjia-sby", 1, null);
        ActivityLauncher.openManualAddDeviceList(getContext());
    }

    /************************************************ 排序设备 ************************************************/
    private void onSortClick() {
        // getActivity is null once the fragment is detached, so the sort screen opens only while
        // it is attached.
        if (getActivity() != null) {
            getActivity().startActivity(new Intent(getContext(), CommonSortActivity.class));
        }
    }

}

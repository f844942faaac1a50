/*
 * Shows the door lock user list in a pull-to-refresh ListView and forwards row taps, refreshes,
 * the title bar add button and activity results to a ListPresenter. A refresh disables the adapter
 * until showUsers receives a non-empty list, and row taps and the add button are ignored while
 * refreshing. Request codes 1315, 1316 and 1318 link the screens it opens to the branches of
 * onActivityResult, and every result ends with onResultHandled.
 */
package com.cydalin.ui.doorlock.privilegelist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ViewClickCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.doorlock.base.BaseMvpFragment;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.interfaces.PopupCallbacks;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;

public class UserListFragment extends BaseMvpFragment implements ViewClickCallback, UserListContract.PrivilegeListView {
    private CustomSwipeToLoadLayout swipeLayout;
    private UserListAdapter adapter;

    /**
     * Stores the device id under the "deviceId" argument key, which initViews reads back when it
     * builds the adapter.
     */
    public static UserListFragment newInstance(String deviceId) {
        UserListFragment fragment = new UserListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected DoorlockPresenter createPresenter() {
        return createListPresenter();
    }

    /**
     * Subclasses can override this to supply another ListPresenter; the default builds one from
     * the host activity's intent.
     */
    protected UserListContract.ListPresenter createListPresenter() {
        return new PrivilegeListPresenter(activity.getIntent(), this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_userlist;
    }

    @Override
    public void initView(View contentView) {
        initViews(contentView);
        // Registers this fragment as the activity's click callback so that title bar clicks reach
        // onViewClick.
        activity.setListener(this);
    }

    @Override
    public void initData() {

    }

    private void initViews(View contentView) {
        contentView.findViewById(R.id.tv_userlist_hint).setVisibility(View.GONE);
        contentView.findViewById(R.id.ll_userlist_count).setVisibility(View.GONE);
        contentView.findViewById(R.id.view_userlist_top_line).setVisibility(View.VISIBLE);
        // 设置列表控件
        swipeLayout = (CustomSwipeToLoadLayout) contentView.findViewById(R.id.swipe_load_layout);
        // Touch stays off until the first setRefreshing(false), so the user cannot pull to refresh
        // before the first list arrives.
        swipeLayout.setTouchAble(false);
        ListView mListView = (ListView) contentView.findViewById(R.id.swipe_target);
        String deviceId = getArguments().getString("deviceId");
        // The adapter starts with no items; rows appear only after showUsers passes a non-empty
        // list.
        adapter = new UserListAdapter(null, activity, deviceId);
        mListView.setAdapter(adapter);
        adapter.setListener(new PopupCallbacks.ItemActionListener() {
            @Override
            public void onItemAction(Object status, int position) {
                // Position 0 opens with request code 1315 and every other row with 1316, so
                // onActivityResult can tell the first row from the rest; taps made during a
                // refresh are dropped.
                if (swipeLayout.isRefreshing()) return;
                ((UserListContract.ListPresenter) presenter).openUserAction(position, position == 0 ? 1315 : 1316);
            }
        });
        // 设置下拉刷新
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.setEnabled(false);
                ((UserListContract.ListPresenter) presenter).refreshList();
            }
        });
    }

    @Override
    public void showUsers(ArrayList<DLockAdapterInfo> laList) {
        setRefreshing(false);
        // A null or empty list is treated as a timeout: a toast is shown, and the previous items
        // and the disabled state are kept.
        if (laList == null || laList.isEmpty()) {
            activity.showToast(R.string.doorlock_timeout);
            return;
        }
        adapter.setEnabled(true);
        adapter.setItems(laList);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Touch is enabled again once refreshing ends and is never turned back off here.
        if (!refreshing) swipeLayout.setTouchAble(true);
        swipeLayout.setRefreshing(refreshing);
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.iv_titlebar_right) {
            if (!swipeLayout.isRefreshing()) {
                ((UserListContract.ListPresenter) presenter).openAddUser(1318);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK skip every branch but still reach onResultHandled below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1315:
                    adapter.notifyDataSetChanged();
                    break;
                case 1316: // 编辑用户是否成功
                    if (data != null) {
                        ((UserListContract.ListPresenter) presenter).handleUserResult(data);
                    }
                    break;
                case 1318: // 添加用户是否成功
                    swipeLayout.setRefreshing(true);
                    break;
            }
        }
        ((UserListContract.ListPresenter) presenter).onResultHandled();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}

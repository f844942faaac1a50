/*
 * Hosts the door-lock user list screen: it reads the device id from its arguments, builds the
 * swipe-refresh list and the capacity bar, and forwards every user action to a
 * UserListContract.Presenter. Screens opened for an action carry request code 3101, 3102 or 3103.
 * An OK result is routed back by that code: 3103 goes to handleResult, 3101 deletes the remembered
 * row and 3102 only redraws. Every result ends by clearing the selection. Refresh results return
 * through showUsers, which enables the adapter, updates the count and stops the spinner.
 */
package com.cydalin.ui.doorlock.userlist.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ViewClickCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.doorlock.base.BaseMvpFragment;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.interfaces.OnPopwindowClickListener;
import com.cydalin.ui.doorlock.interfaces.PopupCallbacks;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;

/**Classname UserListFragment
 * 功能描述：门锁用户列表页面
 */
public class UserListFragment extends BaseMvpFragment implements ViewClickCallback, UserListContract.View, OnPopwindowClickListener {


    private ListView listView;
    private UserListAdapter adapter;
    private String deviceId;
    /**
     * Remembered so that an OK result for request 3101 deletes the same row the menu was opened
     * on.
     */
    private int deletePosition;
    private ProgressBar progressBar;
    private TextView numberText;

    @Override
    public BasePresenter getPresenter() {
        // Returns null; the presenter used by this screen comes from createPresenter.
        return null;
    }

    @Override
    protected DoorlockPresenter createPresenter() {
        return createUserListPresenter();
    }

    /**
     * 实例化创建Fragment
     */
    public static UserListFragment newInstance(String deviceId) {
        // initData reads the id back under the same "deviceId" key; initViews hands it to the
        // adapter, so initData must run first.
        UserListFragment fragment = new UserListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId",deviceId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {
        if(getArguments()!=null){
            deviceId = getArguments().getString("deviceId");
        }
    }

   protected UserListContract.Presenter createUserListPresenter() {
        // The presenter is built from the activity's launch Intent, not from this fragment's
        // arguments.
        return new DoorLockUserPresenter(activity.getIntent(), this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_userlist;
    }

    @Override
    public void initView(View rootView) {
        initViews(rootView);
        initFooter(rootView);
        // Registers this fragment for title-bar clicks, which arrive in onViewClick.
        activity.setListener(this);
    }

    @Override
    public void showUsers(ArrayList<DLockAdapterInfo> useres) {
        // The hint footer stays hidden until the first result arrives.
        if(!hintFooter.isShown()){
            hintFooter.setVisibility(View.VISIBLE);
        }
        adapter.setEnabled(true);
        // A null list keeps the current rows and capacity text, but loading still ends below.
        if (useres != null) {
            adapter.setItems(useres);

            //更新进度条
            int totalSize = useres.size();
            progressBar.setProgress(totalSize);
            // Shows the count out of 100, e.g. 12 users gives "12/100", matching the progress
            // value set above.
            StringBuffer buffer = new StringBuffer().append(totalSize).append("/100");
            numberText.setText(buffer);

        }

        setLoading(false);

    }

    @Override
    public void setLoading(boolean loading) {
        // Pull gestures stay off from initViews until the first load ends; they are enabled here
        // and never turned off again.
        if(!loading){
            swipeLayout.setTouchAble(true);
        }
        swipeLayout.setRefreshing(loading);
    }

    private CustomSwipeToLoadLayout swipeLayout;

    private void initViews(View rootView) {
        //上拉下拉刷新init
        swipeLayout = (CustomSwipeToLoadLayout) rootView.findViewById(R.id.swipe_load_layout);
        // Disabled until the first setLoading(false), so no pull can start before the presenter
        // has loaded once.
        swipeLayout.setTouchAble(false);

        listView = (ListView) rootView.findViewById(R.id.swipe_target);
        //进度显示
        numberText = (TextView) rootView.findViewById(R.id.tv_userlist_number);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_userlist_capacity);
        adapter = new UserListAdapter(null, activity, deviceId);
        listView.setAdapter(adapter);
        adapter.setLongClickListener(this);
        //item点击监听事件
        adapter.setItemClickListener(new PopupCallbacks.ItemActionListener() {
            @Override
            public void onItemAction(Object user, int position) {
                // Taps are ignored during a refresh or load-more; otherwise row 0 is edited with
                // code 3102 and other rows with 3103.
                if((swipeLayout.isRefreshing() || swipeLayout.isLoadingMore()))return;
                ((UserListContract.Presenter) presenter).editUser(position, position == 0 ? 3102 : 3103);
            }
        });
        //下拉刷新回调
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((UserListContract.Presenter) presenter).refresh();
            }
        });

    }
   /**
     *  点击按钮-标题-增加
     */
    @Override
    public void onViewClick(View v) {
        int vId = v.getId();
        // Only the title bar's right icon is handled; adding a user uses request code 3103.
        if(vId == R.id.iv_titlebar_right){
            ((UserListContract.Presenter) presenter).addUser(3103);
        }
    }
    /**
     *  item 弹出菜单选项点击处理
     */
    @Override
    public void onActionSelected(OnPopwindowClickListener.DoWhat what, int position) {
        ((UserListContract.Presenter) presenter).selectUser(position);
        // Rows other than 0 use 3103 so their results go to handleResult; row 0 uses 0 for the
        // password and 3102 for editing.
        int editCode = 3103;
        switch (what) {//菜单项
            case go2SetPwd://设置密码
                ((UserListContract.Presenter) presenter).setPassword(position, position == 0 ? 0 : editCode);
                break;
            case go2EditUser://编辑用户
                ((UserListContract.Presenter) presenter).editUser(position, position == 0 ? 3102 : editCode);
                break;
            case go2DeletUser://删除用户
                deletePosition = position;
                ((UserListContract.Presenter) presenter).deleteUser(position, 3101);
                break;
        }

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.debug("DlockUserListFragment", "setResult,requestCode == " + requestCode + ",resultCode == " + resultCode);
        // Results that are not OK skip the switch, but the selection is still cleared below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3103:
                    ((UserListContract.Presenter) presenter).handleResult(data);

                    break;
                case 3101:
                    ((UserListContract.Presenter) presenter).deleteUser(deletePosition,3101);
                    break;
                case 3102:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
        ((UserListContract.Presenter) presenter).selectUser(-1);//设置标志位

    }

    private View hintFooter;
    private void initFooter(View view) {
        // Added as a non-selectable footer and hidden until showUsers makes it visible.
        hintFooter = View.inflate(activity, R.layout.view_dlock_list_hint,null);
        listView.addFooterView(hintFooter,null,false);
        hintFooter.setVisibility(View.GONE);
    }

}

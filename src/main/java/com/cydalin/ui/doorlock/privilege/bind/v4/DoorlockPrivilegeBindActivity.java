/*
 * Hosts the member-binding screen and forwards each user action to the bind presenter. The title
 * bar's right button asks for a bind, list taps ask to select a member, and pull-to-refresh
 * reloads the data. Each of the bind and select calls passes the adapter's currently selected
 * index, so the presenter can clear or read that entry. The presenter in turn calls back to show
 * members, toggle the refresh indicator, ask for replacement confirmation and report a confirmed
 * bind.
 */
package com.cydalin.ui.doorlock.privilege.bind.v4;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.privilege.bind.UserBindAdapter;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;

/**
 * 门锁用户绑定Activity
 */
public class DoorlockPrivilegeBindActivity extends BaseMvpActivity implements DoorlockBindContract.BindView {

    private CustomSwipeToLoadLayout swipeLayout;
    private UserBindAdapter bindAdapter;

    @Override
    protected DoorlockPresenter createPresenter() {
        return createBindPresenter();
    }

    /**
     * Overridable factory; createPresenter returns whatever this builds, and the listeners below
     * cast presenter to BindPresenter.
     */
    protected DoorlockBindContract.BindPresenter createBindPresenter() {
        return new DoorlockBindPresenter(getIntent());
    }

    @Override
    public void initData() {
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_userbind;
    }

    private void initViews() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_userbind_title);
        swipeLayout = (CustomSwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        // Pulling is disabled until the first load ends; setRefreshing(false) turns it back on.
        swipeLayout.setTouchAble(false);
        ListView listView = (ListView) findViewById(R.id.swipe_target);

        titlebar.showTitleAndRight(ResourceUtil.getString(R.string.doorlock_bind_user), ResourceUtil.getString(R.string.doorlock_edit_finish));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
                                              @Override
                                              public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                                                  switch (buttonType) {
                                                      case LeftimgBtn:
                                                          finish();
                                                          break;
                                                      case RighttvBtn:
                                                          ((DoorlockBindContract.BindPresenter) presenter).bindUser(bindAdapter.findSelectedIndex());
                                                          break;
                                                  }
                                              }
                                          }
        );
        // Starts with no members; showMembers fills it once the presenter's loads succeed.
        bindAdapter = new UserBindAdapter(null, this);
        listView.setAdapter(bindAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Passes both the previously selected index and the tapped position, so the presenter
            // can unmark the old entry.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ((DoorlockBindContract.BindPresenter) presenter).selectMember(bindAdapter.findSelectedIndex(), i);
            }
        });

        // 下拉刷新
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((DoorlockBindContract.BindPresenter) presenter).refresh();
            }
        });
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Touch is only ever re-enabled here, so after the first finished load, success or
        // failure, pulling stays allowed.
        if (!refreshing)
            swipeLayout.setTouchAble(true);
        swipeLayout.setRefreshing(refreshing);
    }

    @Override
    public void showMembers(ArrayList<FamilyMemberInfo> members) {
        bindAdapter.setMembers(members);
        setRefreshing(false);
    }

    @Override
    public void showReplaceDialog(Integer oldUserId, Integer newUserId, final int position) {
        CustomDialog customDialog = new CustomDialog(this);

        // Pads ids to three digits, e.g. 7 -> "007", 42 -> "042", 123 -> "123"; values from 100 up
        // are used as they are.
        String oldKey = oldUserId < 10 ? "00" + oldUserId
                : oldUserId < 100 ? "0" + oldUserId : "" + oldUserId;
        String newKey = newUserId < 10 ? "00" + newUserId
                : newUserId < 100 ? "0" + newUserId : "" + newUserId;
        // The old id is passed twice, as the first and third format arguments.
        customDialog.setMessage(ResourceUtil.formatString(R.string.doorlock_bind_replace, oldKey, newKey, oldKey));
        customDialog.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.common_ok));
        customDialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog mDialog) {
                switch (buttonType) {
                    case leftButton:
                        mDialog.dismiss();
                        break;
                    // Confirming reads the selected index at that moment and uses the tapped
                    // position captured when the dialog was built; cancelling changes nothing.
                    case rightButton:
                        ((DoorlockBindContract.BindPresenter) presenter).replaceUser(bindAdapter.findSelectedIndex(), position);
                        mDialog.dismiss();
                        break;
                }
            }
        });
        customDialog.show();
    }

    /**
     * Called after a successful bind request; the selected index is passed on so the presenter can
     * copy that member into the lock info.
     */
    @Override
    public void onBindConfirmed() {
        ((DoorlockBindContract.BindPresenter) presenter).selectUser(bindAdapter.findSelectedIndex());
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}

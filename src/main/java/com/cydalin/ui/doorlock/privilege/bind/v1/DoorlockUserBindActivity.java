/*
 * Screen for picking which family member is bound to the door lock. The activity draws and
 * forwards: list taps and pull-to-refresh go to the presenter, which answers through showLoading,
 * showMembers and onBindFinished. Pull-to-refresh starts disabled and is switched on the first
 * time loading is turned off.
 */
package com.cydalin.ui.doorlock.privilege.bind.v1;

import android.content.Intent;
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
import com.cydalin.ui.settings.activity.SearchMemberActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;

/**
 * 家庭成员绑定
 */
public class DoorlockUserBindActivity extends BaseMvpActivity implements DoorlockUserBindContract.UserBindView {

    private UserBindAdapter adapter;
    private CustomSwipeToLoadLayout swipeLayout;

    /**
     * The presenter is built by newBindPresenter from the launching intent.
     */
    @Override
    protected DoorlockPresenter createPresenter() {
        return newBindPresenter();
    }

    /**
     * Subclasses can override this to supply a different presenter for the same view.
     */
    protected DoorlockUserBindContract.UserBindPresenter newBindPresenter() {
        return new UserBindPresenterImpl(getIntent());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_userbind;
    }

    @Override
    public void initData() {
        initViews();
    }

    private void initViews() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_userbind_title);
        titlebar.showBackTitleAndRightIcon(
                ResourceUtil.getString(R.string.doorlock_bind_user),
                R.drawable.btn_title_icon_add_selector);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        startActivity(new Intent(DoorlockUserBindActivity.this, SearchMemberActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });

        swipeLayout = (CustomSwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        // Touch stays off until showLoading(false) first runs, so the user can't pull while the
        // first load is pending.
        swipeLayout.setTouchAble(false);
        ListView listView = (ListView) findViewById(R.id.swipe_target);
        // Starts with no list; rows arrive through showMembers.
        adapter = new UserBindAdapter(null, this);
        listView.setAdapter(adapter);
        // The tapped position is passed on unchanged; the presenter reads it as an index into the
        // candidate list it last showed, which the adapter holds a copy of.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((DoorlockUserBindContract.UserBindPresenter)presenter).onItemClick(position);
            }
        });
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((DoorlockUserBindContract.UserBindPresenter)presenter).onRefresh();
            }
        });
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void showLoading(boolean hide) {
        // A true argument shows the refreshing state; false stops it and also enables
        // pull-to-refresh.
        if (!hide) {
            swipeLayout.setTouchAble(true);
        }

        swipeLayout.setRefreshing(hide);
    }

    @Override
    public void showMembers(ArrayList<FamilyMemberInfo> members) {
        adapter.setMembers(members);
        // Ends the refresh once the rows are in.
        showLoading(false);
    }

    @Override
    public void onBindFinished() {
        // Reports RESULT_OK to the launching screen before closing, after a successful bind.
        setResult(RESULT_OK);
        finish();
    }
}

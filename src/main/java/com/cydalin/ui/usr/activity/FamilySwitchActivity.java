/*
 * Lists the user's families and pending requests in one vertical list and sends each row action to
 * the presenter. initData wires the title bar, the adapter's select, apply and invite listeners,
 * and pull-to-refresh. A refresh sets busy and calls loadFamilies, and the presenter answers
 * through showData or showError; both stop the spinner and clear busy. showData flattens the
 * grouped result into one list of header strings, each followed by its items, and hands it to the
 * adapter in a single setItems call.
 */
package com.cydalin.ui.usr.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.settings.activity.FamilyCurActivity;
import com.cydalin.ui.usr.family.FamilyContract;
import com.cydalin.ui.usr.family.FamilyListAdapter;
import com.cydalin.ui.usr.utils.DialogHelper;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.ListMenuPopup;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部家庭
 */

public class FamilySwitchActivity extends BaseFamilyActivity
        implements FamilyContract.View
{

    private CustomTitlebar titlebar;
    private ListMenuPopup menuPopup;

    private CustomSwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private FamilyListAdapter familyAdapter;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_family_switch;
    }

    @Override
    public void initData()
    {
        titlebar = (CustomTitlebar) findViewById(R.id.ct_title);
        // The right icon opens the family popup menu and the left image button closes the screen.
        titlebar.showBackTitleAndRightIcon(getResources().getString(R.string.settings_switch_family), R.drawable.btn_device_add);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener()
        {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view)
            {
                // Button types other than these two are ignored.
                switch (buttonType)
                {
                    case RightimgBtn:
                    {
                        showMenu(view);
                        break;
                    }
                    case LeftimgBtn:
                    {
                        finish();
                        break;
                    }
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        familyAdapter = new FamilyListAdapter(this);
        recyclerView.setAdapter(familyAdapter);
        // Admin mode is switched on as soon as the adapter is attached, before any items are
        // supplied.
        familyAdapter.setAdmin(true);

        familyAdapter.setSelectListener(new FamilyListAdapter.FamilySelectListener()
        {
            @Override
            public void onSelect(FamilyInfo familyInfo)
            {
                // Tapping the family whose id equals FamilyManager.getId() opens
                // FamilyCurActivity. Any other family opens the apply-to-join screen, with the
                // first flag true and the last flag false.
                if (familyInfo.id == FamilyManager.getId())
                {
                    startActivity(new Intent(getContext(), FamilyCurActivity.class));
                } else
                {
                    ActivityLauncher.openApplyJoinFamily(getContext(), familyInfo, true, false);
                }
            }
        });
        familyAdapter.setApplyListener(new FamilyListAdapter.FamilyApplyListener()
        {
            @Override
            public void onCancel(FamilyApply familyApply)
            {
                // None of the four callbacks does anything while presenter is null, so a tap made
                // before the presenter exists is dropped.
                if (presenter != null)
                {
                    ((FamilyContract.Presenter) presenter).cancelApply(familyApply);
                }
            }

            @Override
            public void onReject(FamilyApply familyApply)
            {
                if (presenter != null)
                {
                    ((FamilyContract.Presenter) presenter).rejectApply(familyApply);
                }
            }
        });
        familyAdapter.setInviteListener(new FamilyListAdapter.FamilyInviteListener()
        {
            @Override
            public void onApprove(FamilyUserInvite familyUserInvite)
            {
                if (presenter != null)
                {
                    ((FamilyContract.Presenter) presenter).approveInvite(familyUserInvite);
                }
            }

            @Override
            public void onReject(FamilyUserInvite familyUserInvite)
            {
                if (presenter != null)
                {
                    ((FamilyContract.Presenter) presenter).rejectInvite(familyUserInvite);
                }
            }
        });

        swipeLayout = (CustomSwipeToLoadLayout) findViewById(R.id.layout_swipe_to_load);
        // Within this class, pulling down is the only step that starts a load; the presenter is
        // cast to FamilyContract.Presenter on each call.
        swipeLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // busy stays true from here until showData or showError answers the load.
                busy = true;
                ((FamilyContract.Presenter) presenter).loadFamilies();
            }
        });
    }

    /**
     * The popup is built once on first use and then reused. showAsDropDown is skipped while it is
     * already showing, so repeated taps never stack popups. It is offset sideways by
     * list_menu_show_x and moved up by public_list_margin through the negative y value.
     */
    private void showMenu(View parent)
    {
        if (menuPopup == null)
        {
            menuPopup = DialogHelper.showFamilyPopupMenu(activity, -1);
        }
        if (!menuPopup.isShowing())
        {
            menuPopup.showAsDropDown(parent, ResourceUtil.getDimensionPixels(R.dimen.list_menu_show_x), -ResourceUtil.getDimensionPixels(R.dimen.public_list_margin));
        }
    }

    @Override
    public void showError()
    {
        // On failure the spinner stops, and busy is cleared so another refresh may start.
        swipeLayout.setRefreshing(false);
        busy = false;
    }

    @Override
    public void showData(SparseArray<List> groups)
    {
        // Sections are appended in the fixed key order 1, 2, 3, each after its header string, and
        // a missing or empty group adds neither a header nor items. For example, group 1 with two
        // families and group 3 with one invite gives five rows: enter hint, two families, invite
        // tag, one invite. The list is untyped because it mixes String headers with group items.
        List items = new ArrayList();

        List enterList = groups.get(1);
        if (enterList != null && enterList.size() > 0)
        {
            items.add(ResourceUtil.getString(R.string.family_selection_enter_hint_2));
            items.addAll(enterList);
        }

        List approveList = groups.get(2);
        if (approveList != null && approveList.size() > 0)
        {
            items.add(ResourceUtil.getString(R.string.family_selection_apply_title));
            items.addAll(approveList);
        }

        List inviteList = groups.get(3);
        if (inviteList != null && inviteList.size() > 0)
        {
            items.add(ResourceUtil.getString(R.string.family_selection_invite_tag));
            items.addAll(inviteList);
        }

        // The whole list is replaced on each call, so rows from an earlier load do not remain.
        familyAdapter.setItems(items);

        // The spinner stops first, then the layout is made visible.
        swipeLayout.setRefreshing(false);
        swipeLayout.setVisibility(View.VISIBLE);
        busy = false;
    }

}

/*
 * Lets the user choose which family members are selected, starting from the list passed in the
 * launching intent under "family_member_list", and returns the whole list as the activity result.
 * initData sets up the title bar, binds the loading container and the list view, and then copies
 * the intent list into members, which the adapter shows directly. Tapping a row flips that
 * member's isMsgSelect flag unless this would deselect the last selected member or select one
 * beyond four. Save returns the list with its flags; the back button closes without setting a
 * result.
 */
package com.cydalin.ui.mdb.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.mdb.adapter.FamilyMemberAdapter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.LoadingLayout;
import com.cydalin.ui.view.adapter.BaseRecyclerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectFamilyMemberActivity extends BaseSpotmauActivity {
    /**
     * The adapter is built on this same list, so flipping a flag here and calling refresh redraws
     * the row. returnSelection also sends this list back.
     */
    private List<FamilyMemberInfo> members = new ArrayList<>();

    private FamilyMemberAdapter adapter;
    private LoadingLayout loadingLayout;
    private RecyclerView recyclerView;

    @Override
    public void initData() {
        setupTitleBar();
        // Must run before setupMemberList, which uses loadingLayout and recyclerView.
        this.bindViews();
        this.setupMemberList();
    }

    private void setupTitleBar() {
        CustomTitlebar customTitlebar = (CustomTitlebar)findViewById(R.id.tb_family_select_member_title_bar);
        customTitlebar.showTitleAndRight(ResourceUtil.getString(R.string.mdb_ring_call_person_select), ResourceUtil.getString(R.string.str_gobal_save));
        customTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    // Finishing without setResult leaves the caller with the default canceled
                    // result.
                    case LeftimgBtn:
                        SelectFamilyMemberActivity.this.finish();
                        break;
                    case RighttvBtn:
                        returnSelection();
                        break;
                }
            }
        });
    }

    private void bindViews() {
        loadingLayout = (LoadingLayout)findViewById(R.id.ll_family_select_member_pager_container);
        recyclerView = (RecyclerView)findViewById(R.id.rv_family_select_member_list);
    }

    private void setupMemberList() {
        // verify the member list from the intent.
        ArrayList<FamilyMemberInfo> memberList = (ArrayList<FamilyMemberInfo>)getIntent().getSerializableExtra("family_member_list");
        // A null or empty extra leaves members empty and shows the empty message. The adapter is
        // still attached, with no rows.
        if (CollectionUtils.isNotEmpty(memberList)) {
            members.addAll(memberList);
            loadingLayout.showContent();
        } else {
            loadingLayout.setEmptyMessage(R.string.mdb_visitor_ring_none).showEmpty();
        }

        adapter = new FamilyMemberAdapter(R.layout.view_family_member_select_list_item, members);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                toggleMemberSelection(position);
            }
        });
    }

    /**
     * Example: with two members selected, tapping a selected one sees count 2, passes both checks
     * and deselects it, leaving one. Tapping that last one then sees count 1 with isMsgSelect true
     * and only shows the at-least-one toast. With four selected, tapping an unselected member
     * shows the at-most-four toast.
     */
    private void toggleMemberSelection(int position) {
        FamilyMemberInfo member = members.get(position);
        int count = countSelected(members);
        if (count <= 1 && member.isMsgSelect) {
            ToastUtils.showShort(this, R.string.mdb_visitor_ring_at_least_one);
            return;
        }

        if (count >= 4 && !member.isMsgSelect) {
            ToastUtils.showShort(this, R.string.mdb_visitor_ring_at_most_four);
            return;
        }

        member.isMsgSelect = !member.isMsgSelect;
        adapter.refresh();
    }

    private int countSelected(List<FamilyMemberInfo> members) {
        int result = 0;
        for (FamilyMemberInfo member : members) {
            if (member.isMsgSelect) {
                result++;
            }
        }

        return result;
    }

    /**
     * The result carries every member, selected or not, so only the isMsgSelect flags mark the
     * choice. The cast holds because members is an ArrayList.
     */
    private void returnSelection() {
        Intent intent = new Intent();
        intent.putExtra("family_member_list", (Serializable)members);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_family_member;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}

/*
 * Lets the family header pick another member to take over the header role, or reports the delete
 * choice when nobody else is left. onCreate reads the family id from the intent and, when it is
 * present, fetches members through FamilyService. The callback drops the current header and then
 * either fills FamilyMemberGrantAdapter or shows an empty or failure message. Row taps set the
 * adapter's selection, and both the grant button and the list footer go to onGrantClick, which
 * either confirms a transfer through FamilyMemberActions or returns at once. The caller learns the
 * outcome from the boolean is_to_del extra in a RESULT_OK result.
 */
package com.cydalin.ui.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.settings.utils.FamilyMemberActions;
import com.cydalin.ui.usr.adapter.FamilyHeaderGrantListItem;
import com.cydalin.ui.usr.adapter.FamilyMemberGrantAdapter;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.List;

public class FamilyHeaderGrantActivity extends BaseSpotmauActivity {
    private FamilyService familyService;
    private CustomTitlebar titlebar;
    private TextView authHint;
    private TextView noMemberHint;
    private ListView memberList;
    private TextView grantButton;
    private FamilyMemberGrantAdapter memberAdapter;
    /**
     * Read from the family_id extra; -1 means the extra was missing, and then no member load is
     * made.
     */
    private int familyId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_heard_auth;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        familyService = FamilyServiceHolder.getService();
        // The id must be read before the load, because loadMembers sends it to the service.
        readFamilyId();
        if (familyId != -1) {
            loadMembers();
        }
    }

    private void readFamilyId() {
        familyId = getIntent().getIntExtra("family_id", -1);
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_family_header_grant_titlebarview);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.home_header_grant_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btnType, View view) {
                switch (btnType) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });

        authHint = (TextView) findViewById(R.id.family_auth_hint);
        noMemberHint = (TextView) findViewById(R.id.family_no_member_hint);
        memberList = (ListView) findViewById(R.id.family_auth_member_list);
        // Only rows that are FamilyHeaderGrantListItem views count, so the plain LinearLayout
        // footer never becomes the selection. With no header views, the position maps straight to
        // the adapter index.
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view != null && view instanceof FamilyHeaderGrantListItem) {
                    memberAdapter.setSelectedPosition(position);
                }
            }
        });
        // The footer is added before setAdapter, which is the order older ListView versions
        // require for footer views to show.
        addDeleteFooter();
        // Starts with null members; rows appear only after a successful load calls setMembers.
        memberAdapter = new FamilyMemberGrantAdapter(this, null);
        memberList.setAdapter(memberAdapter);
        grantButton = (TextView) findViewById(R.id.family_permit_grant_btn);
        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGrantClick();
            }
        });
    }

    /**
     * With no rows to choose from, it ends the screen with is_to_del true. Otherwise it tries to
     * hand the header role to the selected row.
     */
    private void onGrantClick() {
        if (null == memberAdapter || memberAdapter.getCount() == 0) {
            setGrantResult(true);
            finish();
        } else {
            transferHeader(memberAdapter.getSelectedItem());
        }
    }

    private void setGrantResult(boolean delete) {
        Intent data = new Intent();
        data.putExtra("is_to_del", delete);
        setResult(RESULT_OK, data);
    }

    private void loadMembers() {
        showMessage("正在获取成员列表...");
        familyService.getBlacklist("getMembers", familyId, new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int resultCode, List<FamilyMemberInfo> members) {
                showLoading();
                Logs.debug("FamilyHeaderGrantActivity", "getMember:" + resultCode + members);
                // Only result code 200 counts as success; any other code shows the load failure
                // message.
                if (resultCode == 200) {
                    // drops the current header from the list before it is shown
                    extractFamilyHeader(members);
                    // A list that held only the header, for example [header], is empty after
                    // extraction and goes to the no-member state.
                    if (null == members || members.size() == 0) {
                        showNoMember();
                    } else {
                        memberList.setVisibility(View.VISIBLE);
                        noMemberHint.setVisibility(View.GONE);
                        grantButton.setVisibility(View.VISIBLE);
                        memberAdapter.setMembers(members);
                    }
                } else {
                    showLoadFailed();
                }
            }
        });
    }

    private void addDeleteFooter() {
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);

        TextView del = new TextView(this);
        del.setTextColor(ResourceUtil.getColor(R.color.public_color_main));
        del.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimension(R.dimen.public_text_size_primary));
        del.setGravity(Gravity.CENTER);
        del.setText(R.string.home_del_btn_txt);
        del.setBackgroundColor(ResourceUtil.getColor(R.color.public_color_bg_protrude));
        float height = ResourceUtil.getDimension(R.dimen.family_manager_add_height);
        float interval = ResourceUtil.getDimension(R.dimen.public_interval_split_height);

        LinearLayout.LayoutParams editParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) height);
        editParam.gravity = Gravity.CENTER;
        editParam.topMargin = editParam.bottomMargin = (int) interval;
        del.setLayoutParams(editParam);

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGrantClick();
            }
        });

        view.addView(del);
        memberList.addFooterView(view);
    }


    /**
     * Also relabels the grant button with the delete text, matching the delete branch that
     * onGrantClick takes when the adapter has no rows.
     */
    private void showNoMember() {
        noMemberHint.setVisibility(View.VISIBLE);
        noMemberHint.setText(ResourceUtil.getString(R.string.home_grant_no_member_hint));
        grantButton.setText(ResourceUtil.getString(R.string.home_grant_btn_del));
        authHint.setVisibility(View.GONE);
        memberList.setVisibility(View.GONE);
    }

    /**
     * Uses the same layout changes as showNoMember, with a failure text instead.
     */
    private void showLoadFailed() {
        noMemberHint.setVisibility(View.VISIBLE);
        noMemberHint.setText(ResourceUtil.getString(R.string.home_grant_fail_get_member_hint));
        grantButton.setText(ResourceUtil.getString(R.string.home_grant_btn_del));
        authHint.setVisibility(View.GONE);
        memberList.setVisibility(View.GONE);
    }


    /**
     * Walks the whole list, keeps the last member marked as header, and then removes just that
     * one. For example, [A, B(header), C] becomes [A, C] and B is returned. Null or empty input
     * returns null and is left untouched.
     */
    private FamilyMemberInfo extractFamilyHeader(List<FamilyMemberInfo> members) {
        FamilyMemberInfo mark = null;
        if (null != members && !members.isEmpty()) {
            for (FamilyMemberInfo familyMemberInfo : members) {
                if (familyMemberInfo.isFamilyHeader()) {
                    mark = familyMemberInfo;
                }
            }
            if (null != mark) {
                members.remove(mark);
            }
        }
        return mark;
    }

    /**
     * A null selection only shows a prompt toast and keeps the screen open. After the confirm,
     * only result code 200 sets is_to_del false, shows the success toast and finishes; other codes
     * leave the screen open.
     */
    private void transferHeader(FamilyMemberInfo memberInfo) {
        if (null == memberInfo) {
            showTipToast(R.string.home_grant_select);
        } else {
            FamilyMemberActions.confirmGrantHomePermission(FamilyHeaderGrantActivity.this, memberInfo, false, familyId, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int resultCode, Boolean grantSuc) {
                    if (200 == resultCode) {
                        setGrantResult(false);
                        showTipToast(R.string.home_grant_suc);
                        finish();
                    }
                }
            });
        }
    }

}

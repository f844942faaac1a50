/*
 * Lets the user pick a family member and returns that member's id and name to the calling screen.
 * initData sets up the title bar and the list, with FamilyMemberSelectAdapter preselecting the
 * intent's userId. It also sets up an empty view that retries and two styled hint texts, then
 * loads the members. The save button reads the adapter's selection, and the hint text opens the
 * FAQ address from the app config through ActivityLauncher.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.List;

public class OnekeySelectMemActivity extends BaseSpotmauActivity {

    @Override
    public void initData() {
        // 0 when the caller passes no userId, so no member starts checked.
        int checkId = getIntent().getIntExtra("userId", 0);

        CustomTitlebar titlebar = findViewById(R.id.tb_select_member_titlebar);
        titlebar.showTitleAndRight(ResourceUtil.getString(R.string.onekey_select_member_title), ResourceUtil.getString(R.string.str_gobal_save));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        finishWithSelection(true);
                        break;
                }
            }
        });

        listView = findViewById(R.id.rv_select_member_list);
        adapter = new FamilyMemberSelectAdapter(this, checkId);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(manager);
        listView.setAdapter(adapter);

        emptyView = findViewById(R.id.tv_select_member_empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failure hides the list, so a retry shows it again before reloading.
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                loadMembers();
            }
        });

        TextView attention = findViewById(R.id.tv_select_member_hint_1);
        TextView hint = findViewById(R.id.tv_select_member_hint_3);
        SpannableString spannableString = new SpannableString(attention.getText());
        // The span offsets are fixed character positions in the layout's text and must stay within
        // its length if that text changes. Here, characters 16 to 21 get the alert colour.
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.public_color_text_alert)), 16, 22, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        attention.setText(spannableString);

        spannableString = new SpannableString(hint.getText());
        // Characters 4 to 11 of the second hint are underlined and coloured, but the whole
        // TextView receives the click.
        spannableString.setSpan(new UnderlineSpan(), 4, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.public_color_main)), 4, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        hint.setText(spannableString);
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMemberHint();
            }
        });

        loadMembers();
    }

    private void loadMembers() {
        showMessage(ResourceUtil.getString(R.string.onekey_select_member_loading));
        FamilyServiceHolder.getService().getBlacklist(null, FamilyManager.getId(), new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int code, List<FamilyMemberInfo> datas) {
                showLoading();
                // A non-200 code, a null list or an empty list shows the empty view instead; the
                // adapter is not given new members then.
                if (code == 200 && datas != null && !datas.isEmpty()) {
                    adapter.setMembers(datas);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_select_member;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void finishWithSelection(boolean isConfirm) {
        if (isConfirm) {
            // With no usable selection (an id below 1 or an empty name), saving closes the screen
            // without setting a result. The lock picker, by contrast, stays open in that case.
            if (adapter.getSelectedUserId() < 1 || TextUtils.isEmpty(adapter.getSelectedName())) {
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("userId", adapter.getSelectedUserId());
                intent.putExtra("nickname", adapter.getSelectedName());
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * 打开提示对应的网页
     */
    private void openMemberHint() {
        ActivityLauncher.openCustomWeb(this, AppContext.getInstance().getAppConfig().getServiceFaqUrl());
    }


    private RecyclerView listView;
    private TextView emptyView;

    private FamilyMemberSelectAdapter adapter;
}

/*
 * Family management screen that shows the user's homes, pending applications and invitations in
 * one pull-to-refresh RecyclerView, with buttons to create a family, join one through
 * FamilySearchActivity, or log out. The presenter supplies data through showData or showError, and
 * adapter callbacks send application cancel/reject and invitation approve/reject back to it. For a
 * logged-in user whose header_perm is false, tapping create first runs a captcha request and
 * BindPhoneActivity (request code 1000); a result carrying bindResult true then continues to
 * CreateFamilyActivity. The NO_FAMILY extra sets the initial tips view and is forwarded to the
 * create screen.
 */
package com.cydalin.ui.usr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.business.h.client.PushTokenRegistrar;
import com.cydalin.business.h.request.DeviceTokenRequest;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.AppInfoUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.AppBootstrap;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.Log.upload.LogUploader;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.AppForegroundListener;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.bean.ContactResult;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.utils.CaptchaReqCountDownHelper;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.message.MessageTokenUtils;
import com.cydalin.ui.settings.activity.CreateFamilyActivity;
import com.cydalin.ui.usr.family.FamilyContract;
import com.cydalin.ui.usr.family.FamilyListAdapter;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：FamilySelectActivity
 * 类描述：家庭管理页面
 */
public class FamilySelectActivity extends BaseFamilyActivity implements FamilyContract.View, AppForegroundListener {

    /**
     * Comes from the NO_FAMILY extra; it sets the initial tips visibility and is passed on to
     * CreateFamilyActivity.
     */
    boolean noFamilyFlag = false;
    private View emptyStateView;
    private CustomSwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;

    private FamilyListAdapter familyAdapter;
    private CustomDialog bindPhoneDialog;

    private View tipsView;
    private View failView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noFamilyFlag = getIntent().getBooleanExtra("NO_FAMILY", false);
        // Registered as an AppForegroundListener here and removed in onDestroy.
        ActivityTracker.getInstance().addListener(this);
        LogUploader logger = ComponentLocator.getLogger();
        if (logger != null) {
            // Reports status 1 only when a logger is available.
            logger.notifyStatus(1);
        }
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * 加载数据失败的显示，直接显示请求失败的提示
     */
    @Override
    public void showError() {
        // The failure state shows emptyStateView with failView, hides the swipe layout, stops the
        // refresh spinner and clears busy.
        swipeLayout.setRefreshing(false);
        emptyStateView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.GONE);
        busy = false;
    }

    @Override
    public void showData(SparseArray<List> data) {
        // Flattens the groups at keys 1 (homes), 2 (applications) and 3 (invitations) into one
        // list, putting a header string before each non-empty group. Example: 2 homes, no
        // applications and 1 invitation give [home hint, h1, h2, invite tag, i1], 5 rows. The
        // adapter therefore receives strings mixed with data objects.
        List<Object> mList = new ArrayList<>();
        boolean hasHome = false;
        List list;

        list = data.get(1);
        if (list != null && list.size() > 0) {
            // Only key 1 decides hasHome, which hides the tips view once any home exists.
            hasHome = true;
            mList.add(ResourceUtil.getString(R.string.family_selection_enter_hint));
            mList.addAll(list);
        }
        list = data.get(2);
        if (list != null && list.size() > 0) {
            mList.add(ResourceUtil.getString(R.string.family_selection_apply_title));
            mList.addAll(list);
        }
        list = data.get(3);
        if (list != null && list.size() > 0) {
            mList.add(ResourceUtil.getString(R.string.family_selection_invite_tag));
            mList.addAll(list);
        }
        familyAdapter.setItems(mList);

        //显示或者隐藏footerview -- 提示框
        tipsView.setVisibility(hasHome ? View.GONE : View.VISIBLE);

        //有数据显示列表，无数据显示空白
        swipeLayout.setRefreshing(false);
        // emptyStateView is the layout_list container. It is shown only when at least one group
        // produced rows.
        emptyStateView.setVisibility(mList.size() > 0 ? View.VISIBLE : View.GONE);
        failView.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);

        // Cleared on both success and failure, matching the busy = true set when a refresh starts.
        busy = false;
    }

    @Override
    public void initData() {
        //标题栏退出登录按钮
        ImageButton btnLogout = (ImageButton) this.findViewById(R.id.navbar_btn_logout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out immediately, with no confirmation.
                logout();
            }
        });
        //创建家庭 按钮
        this.findViewById(R.id.create_family_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users flagged by needsPhoneBinding get the bind-phone dialog instead of the
                // create screen.
                if (needsPhoneBinding()) {
                    showBindPhoneDialog();
                    return;
                }
                openCreateFamily();
            }
        });

        //加入家庭 按钮
        this.findViewById(R.id.join_family_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without requesting a result, so FamilySearchActivity's RESULT_OK is not
                // received here.
                Intent intent = new Intent(FamilySelectActivity.this, FamilySearchActivity.class);
                startActivity(intent);
            }
        });

        emptyStateView = this.findViewById(R.id.layout_list);
        recyclerView = (RecyclerView)this.findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        familyAdapter = new FamilyListAdapter(this);
        recyclerView.setAdapter(familyAdapter);
        familyAdapter.setSelectListener(new FamilyListAdapter.FamilySelectListener() {
            @Override
            public void onSelect(FamilyInfo familyInfo) {
                // Opens the apply-to-join screen with true for the first flag and false for the
                // guide flag, unlike the search screen, which forwards its own from_guide value.
                ActivityLauncher.openApplyJoinFamily(getContext(), familyInfo, true, false);
            }
        });
        familyAdapter.setApplyListener(new FamilyListAdapter.FamilyApplyListener() {
            @Override
            public void onCancel(FamilyApply apply) {
                // Each adapter action reaches the presenter only when one exists; otherwise the
                // tap does nothing.
                if (presenter != null) {
                    ((FamilyContract.Presenter) presenter).cancelApply(apply);
                }
            }

            @Override
            public void onReject(FamilyApply apply) {
                if (presenter != null) {
                    ((FamilyContract.Presenter) presenter).rejectApply(apply);
                }
            }
        });
        familyAdapter.setInviteListener(new FamilyListAdapter.FamilyInviteListener() {
            @Override
            public void onApprove(FamilyUserInvite invite) {
                if (presenter != null) {
                    ((FamilyContract.Presenter) presenter).approveInvite(invite);
                }
            }

            @Override
            public void onReject(FamilyUserInvite invite) {
                if (presenter != null) {
                    ((FamilyContract.Presenter) presenter).rejectInvite(invite);
                }
            }
        });

        swipeLayout = (CustomSwipeToLoadLayout) this.findViewById(R.id.layout_swipe_to_load);
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // busy is set before the reload and cleared again by showData or showError.
                busy = true;
                ((FamilyContract.Presenter) presenter).loadFamilies();
            }
        });

        tipsView = this.findViewById(R.id.tv_tips);
        // This is only the initial state; showData later overrides it based on whether any home
        // exists.
        tipsView.setVisibility(noFamilyFlag ? View.VISIBLE : View.GONE);
        failView = this.findViewById(R.id.layout_fail);
        Button retryBtn = (Button)this.findViewById(R.id.btn_retry);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes through the inherited loadData, not the refresh listener.
                loadData();
            }
        });
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Sends a device-token registration with a null first argument, the "phone" type string,
        // the current message token type and token, and the app version name. Then it clears the
        // saved password, logs out the user config, opens UserLoginActivity and finishes this
        // screen.
        DeviceTokenRequest tokenRequest = new DeviceTokenRequest(null,
            MessageTokenUtils.getType(), "phone", MessageTokenUtils.getToken(),
            AppInfoUtil.getVersionName(AppBootstrap.getInstance().getApplication()));
        PushTokenRegistrar.getInstance().registerDeviceToken(tokenRequest, null);
        //清除密码
        TokenUtils.saveLoginPassword(null);
        //清除用户信息
        ComponentHub.getComponent(UserSession.class).getUserConfig().logout("logout", null);

        Intent intent = new Intent(FamilySelectActivity.this, UserLoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1000 is the one used to start BindPhoneActivity. Create continues only if
        // the result carries bindResult true.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("bindResult", false)) {
                openCreateFamily();
            }
        }
    }

    //region 创建家庭
    /**
     * 检测是否需要绑定手机
     */
    private boolean needsPhoneBinding() {
        // Returns false when there is no user or the id is not positive. Otherwise it returns true
        // exactly when header_perm is false.
        UserInfo userInfo = ComponentHub.getComponent(UserSession.class).getUserInfo();
        if (userInfo == null || userInfo.id <= 0) {
            return false;
        }
        return !userInfo.header_perm;
    }

    /**
     * 绑定手机提示框
     */
    private void showBindPhoneDialog() {
        // The dialog is built once and reused on later taps.
        if (bindPhoneDialog == null) {
            bindPhoneDialog = new CustomDialog(this);
            bindPhoneDialog.setMessage(R.string.bind_phone_dialog_msg);
            bindPhoneDialog.setButtonTexts("取消",
                ResourceUtil.getString(R.string.bind_phone_dialog_right));
            bindPhoneDialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                    // The right button requests a verification code; any other button cancels the
                    // dialog.
                    if (buttonType == CustomDialog.ButtonType.rightButton) {
                        requestVerifyCodeForBind(customDialog);
                    } else {
                        customDialog.cancel();
                    }
                }
            });
        }
        bindPhoneDialog.show();
    }

    /**
     * 短信绑定的验证码请求
     */
    private void requestVerifyCodeForBind(final CustomDialog dialog) {
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        final UserInfo userInfo = userSession.getUserInfo();
        // With no user info, it returns silently and shows no message.
        if (userInfo == null) {
            return;
        }

        showMessage(ResourceUtil.getString(R.string.modify_account_getcoding));
        // fetchCaptcha is called with a null first argument. When the callback runs, showLoading
        // is called before the status is checked.
        userSession.getUserConfig().fetchCaptcha(null, new ResultCallback<ContactResult>() {

            @Override
            public void onResultCallback(int status, ContactResult data) {
                showLoading();
                if (200 == status) {
                    // On success, the captcha request and token are recorded under the user's
                    // email before BindPhoneActivity starts. The dialog is cancelled only on
                    // success, so the user can retry after a failure.
                    CaptchaReqCountDownHelper.putCaptchaRequest(CaptchaReqCountDownHelper.CAPTCHA_TYPE_6, userInfo.email);
                    CaptchaReqCountDownHelper.putCaptchaToken("bindphone1", userInfo.email);
                    Intent intent = new Intent(FamilySelectActivity.this, BindPhoneActivity.class);
                    startActivityForResult(intent, 1000);
                    dialog.cancel();
                } else {
                    // This is the inherited showError(String) overload, not the list-failure
                    // showError() defined above.
                    showError(ResourceUtil.getString(R.string.common_askvercode_failed));
                }
            }
        });
    }

    /**
     * 创建家庭
     */
    private void openCreateFamily() {
        Intent intent = new Intent(FamilySelectActivity.this, CreateFamilyActivity.class);
        // Passes noFamilyFlag on to the create screen.
        intent.putExtra("NO_FAMILY", noFamilyFlag);
        startActivity(intent);
    }
    //endregion

    @Override
    public void onAppBecomingActive(Activity activity) {
    }

    /**
     * All four foreground and background callbacks do nothing in this activity.
     */
    @Override
    public void onAppBecomingInactive(Activity activity) {
    }

    @Override
    public void onAppBecomingBackground(Activity activity) {
    }

    @Override
    public void onAppBecomingForeground(Activity activity) {
    }
}

/*
 * Shows one family's avatar, name and description read-only, and lets the user apply to join it,
 * enter it, dissolve it or leave it. initData reads the FamilyInfo and two flags from the
 * launching intent. The flags pick which buttons are visible, and onClick routes each button to a
 * request or a dialog chain. Dissolving passes through a two-option dialog, possibly a
 * header-grant screen returning on request code 1010, and a confirm dialog before dissolveHome
 * runs. Request callbacks map status codes to messages. On success they either finish, route to
 * family selection, or open the guide's family selection screen.
 */
package com.cydalin.ui.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.core.url.UrlBuilder;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.utils.LockGuideUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.action.DeviceDialogHelper;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.entrance.dialog.EntranceDialogs;
import com.cydalin.ui.usr.activity.FamilyHeaderGrantActivity;
import com.cydalin.ui.usr.activity.FamilySelectActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.usr.utils.DialogHelper;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 申请加入Family页面
 *
 */
public class ApplyJoinFamilyActivity extends BaseSpotmauActivity implements View.OnClickListener{

    /**
     * Set from the "from_guide" extra; when true, a successful join or the "enter home" button
     * marks the "joinfamily" guide step as shown.
     */
    private boolean fromGuide;
    private FamilyService familyApi;
    /**
     * Read from the "family" parcelable extra. Every later step dereferences it without a null
     * check, so the launcher must supply it.
     */
    private FamilyInfo family;
    /**
     * Chooses between the "apply" layout (false) and the member layout (true) of the buttons in
     * initData.
     */
    private boolean isFamilyBinded;
    /**
     * Despite its name, this holds the first, two-option dissolve dialog. It is built once and
     * reused; onActivityResult also cancels it when the grant screen returns.
     */
    private CustomDialog leaveDialog;
    private CustomDialog deleteDialog;
    private  CustomDialog existDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate, so the field is already set whatever the base class
        // runs during its own onCreate.
        familyApi = FamilyServiceHolder.getService();
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_applyjoinfamily;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    @Override
    public void initData() {
        Intent intent = getIntent();
        // No default is used here; a missing extra leaves family null and the image lookup just
        // below fails.
        family = intent.getParcelableExtra("family");
        isFamilyBinded = intent.getBooleanExtra("is_family_binded", false);
        fromGuide = intent.getBooleanExtra("from_guide", false);

        CustomTitlebar headbar = findViewById(R.id.tb_family_info_titlebar);
        headbar.showBackAndTitle(ResourceUtil.getString(R.string.family_info_normal_title));
        headbar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn: {
                        ApplyJoinFamilyActivity.this.finish();
                    }
                    break;
                }
            }
        });

        ImageView ivIcon = findViewById(R.id.iv_family_info_icon);
        //展示家庭头像
        String avatarUrl = family.image;
        // An empty image path is passed to the loader unchanged. In that case the placeholder,
        // fallback and error options below all show the same default family drawable.
        if (!TextUtils.isEmpty(avatarUrl)) {
             avatarUrl = UrlBuilder.buildHttpUrl(true, family.image);
        }

        ImageLoader.showWithOptions(
                this
                , avatarUrl
                , ivIcon
                , new ImageOptions.Builder()
                        .placeholder(R.drawable.personal_fammage_default)
                        .fallback(R.drawable.personal_fammage_default)
                        .error(R.drawable.personal_fammage_default)
                        .radius(ResourceUtil.getDimensionPixelSize(R.dimen.public_radius_full))
                        .build());


        CustomUserEditText etName = findViewById(R.id.et_family_info_name);
        CustomUserEditText etDesc = findViewById(R.id.et_family_info_desc);
        etName.setTextMsg(family.name);
        etDesc.setTextMsg(family.desc);
        // Both fields are display-only on this screen.
        etName.setEditEnable(false);
        etDesc.setEditEnable(false);


        Button btnInvite = findViewById(R.id.btn_family_info_invite);
        Button btnLogin = findViewById(R.id.btn_family_info_go);
        Button btnDel = findViewById(R.id.btn_family_info_del);
        Button btnLogout = findViewById(R.id.btn_family_info_logout);

        //监听
        btnLogin.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        btnInvite.setOnClickListener(this);
        btnLogout.setOnClickListener(this);

        //家庭在列表中
        if (isFamilyBinded) {
            //隐藏邀请按钮，切换到进入家庭状态
            btnInvite.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);

            //判断是否是房主 ，房主显示解散， 非房主显示退出
            if (family.isFamilyHeader()) {
                btnDel.setVisibility(View.VISIBLE);
                btnLogout.setVisibility(View.GONE);
            }else{
                btnDel.setVisibility(View.GONE);
                btnLogout.setVisibility(View.VISIBLE);
            }
        }else{
            btnInvite.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.GONE);
            btnDel.setVisibility(View.GONE);
            btnLogout.setVisibility(View.GONE);
        }
    }

    /**
     * 申请加入家庭
     */
    private void applyToJoin() {
        showMessage(ResourceUtil.getString(R.string.applyjoin_family_ing));
        String operaTag = "applyjoinhome";
        // The server status is the int result. Only 200 and 407 close the screen; every other code
        // shows a message and keeps the page open.
        familyApi.applyToJoinHome(operaTag, family.id, new ResultCallback<String>(){
            @Override
            public void onResultCallback(int result, String text) {
                handleResult(result, text);
            }
            public void handleResult(int result, String text) {
                showLoading();
                if (result == 200) {
                    showError(ResourceUtil.getString(R.string.applyjoin_family_suc));
                    // Event code 14 with a null payload is broadcast through the shared family
                    // service on success.
                    FamilyServiceHolder.getService().dispatchResult(14, (Object) null);
                    // In the guide flow, family selection is started before this screen finishes,
                    // so the user lands on the selection list instead of the previous screen.
                    if (fromGuide) {
                        LockGuideUtils.markGuideShown("joinfamily");
                        openFamilySelect();
                    }
                    finish();
                }else if(result == 406){
                    showError(ResourceUtil.getString(R.string.applyjoin_family_alin));
                }else if(result == 505){
                    showError(ResourceUtil.getString(R.string.applyjoin_family_isblack));
                }else if(result == 401){
                    showError(ResourceUtil.getString(R.string.applyjoin_family_sessiontimeout));
                }else if(result == 404){
                    showError(ResourceUtil.getString(R.string.applyjoin_family_notfound));
                }else if(result == 407){
                    // For 407 an invite dialog is built from the family's name-with-phone text and
                    // mode 1. Any button cancels it, then follows the same guide and finish path
                    // as a 200.
                    CustomDialog dialog = DialogHelper.showInviteDialog(ApplyJoinFamilyActivity.this, family.getFamilyNameWithPhone(), 1);
                    dialog.setCallback(new CustomDialog.DialogCallback() {
                        @Override
                        public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                            dialog.cancel();
                            if (fromGuide) {
                                LockGuideUtils.markGuideShown("joinfamily");
                                openFamilySelect();
                            }
                            finish();
                        }
                    });

                    dialog.show();
                }
                else{
                    showError(ResourceUtil.getString(R.string.applyjoin_family_fal));
                }
            }
        });
    }

    /**
     * 删除（解散）家庭
     */
    private void deleteFamily(){
        showMessage(ResourceUtil.getString(R.string.family_del_home_loading));
        String operaTag = "tag_del_home";
        // The only outcomes are 200 and everything else. The Boolean payload is not examined.
        familyApi.dissolveHome(operaTag, family.id, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean callbalk) {
                handleResult(status, callbalk);
            }

            public void handleResult(int status,Boolean callbalk){
                showLoading();
                if (status == 200) {
                    showTipToast(R.string.family_del_home_suc);
                    // If the dissolved family is the one currently saved in FamilyManager, the app
                    // cannot stay on it, so the user is sent to family selection. Any other family
                    // just closes this page.
                    if (family.id == FamilyManager.getId()) {
                        EntranceDialogs.goToFamilySelect(activity);
                    }else{
                        finish();
                    }
                }else{
                    showTipToast(R.string.family_del_home_fail);
                }
            }
        });
    }

    /**
     * 退出家庭
     */
    private void quitFamily(){
        showMessage(ResourceUtil.getString(R.string.family_exist_home_loading));
        String operaTag = "exist_home";
        // Leaving goes through auditInvite with the "exist_home" tag. The handler below inspects
        // the status only.
        familyApi.auditInvite(operaTag, family.id, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean callbalk) {
                handleResult(status, callbalk);
            }

            public void handleResult(int status,Boolean callbalk){
                showLoading();
                // 501 is handled first and returns early. It shows family error dialog type 3 and
                // skips the toast chain.
                if (501 == status) {
                    DialogHelper.showFamilyErrorDialog((Context) activity, 3);
                    return;
                }

                if (status == 200) {
                    showTipToast(R.string.family_exist_home_suc);
                    // Same rule as dissolving: leaving the currently saved family forces family
                    // selection.
                    if (family.id == FamilyManager.getId()) {
                        EntranceDialogs.goToFamilySelect(activity);
                    }else{
                        finish();
                    }
                }else if(status == 505){
                    showTipToast(R.string.family_exist_home_fail_not_in_family);
                }else if(status == 507){
                    showTipToast(R.string.family_exist_home_fail_family_header);
                }else{
                    showTipToast(R.string.family_exist_home_fail);
                }
            }
        });
    }
    /**
     * 显示了删除家庭对话框
     */
    private void showDeleteDialog() {
        // Built lazily on first use, so the callback wiring below runs once per activity instance.
        if(leaveDialog == null){
            leaveDialog = DeviceDialogHelper.createTwoOptionDialog(this, R.string.family_del_home_dialog_text_02, R.string.family_del_home_dialog_option_text_01, R.string.family_del_home_dialog_option_text_02);

            leaveDialog.setTitle(R.string.common_dialog_title_caution);
            leaveDialog.setTitleColor(R.color.public_color_main);
            leaveDialog.setCallback(new CustomDialog.DialogCallback(){
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    switch (buttonType) {
                        // The left option keeps this dialog open and starts the header-grant
                        // screen. onActivityResult cancels the dialog only if that screen returns
                        // RESULT_OK.
                        case leftButton:
                            openHeaderGrant();
                            break;
                        case rightButton:
                            // The right option skips the grant screen and goes straight to the
                            // second confirmation.
                            dialog.cancel();
                            showDeleteConfirmDialog();
                            break;
                    }
                }
            });
        }

        leaveDialog.show();
    }

    private void showDeleteConfirmDialog(){
        if (deleteDialog == null) {
            deleteDialog = DeviceDialogHelper.createMessageDialog(this, R.string.family_del_home_double_check_dialog_text_02);
            deleteDialog.setTitle(R.string.common_dialog_title_caution);
            deleteDialog.setTitleColor(R.color.public_color_main);
            deleteDialog.setCallback(new CustomDialog.DialogCallback(){

                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    // The dialog is cancelled on any button, but only the right button starts the
                    // dissolve request.
                    dialog.cancel();
                    switch (buttonType) {
                        case rightButton:
                            deleteFamily();
                            break;
                    }
                }
            });
        }
        deleteDialog.show();
    }

    private void showQuitDialog(){
        if (existDialog == null){
            existDialog = DeviceDialogHelper.createMessageDialog(this, R.string.family_exist_home_dialog_text);
            existDialog.setCallback(new CustomDialog.DialogCallback(){

                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    // The dialog is cancelled on any button, but only the right button sends the
                    // leave request.
                    dialog.cancel();
                    switch (buttonType) {
                        case rightButton:
                            quitFamily();
                            break;
                    }
                }
            });
        }
        existDialog.show();
    }
    private void openFamilySelect() {
        Intent intent = new Intent(this, FamilySelectActivity.class);
        // Always marks the target as part of the guide flow, with from_type 1, whatever path led
        // here.
        intent.putExtra("from_guide", true);
        intent.putExtra("from_type", 1);
        startActivity(intent);
    }


    /**
     * 跳转首页
     */
    private void goHome(){
        if (fromGuide){
            LockGuideUtils.markGuideShown("joinfamily");
        }

        // Saved as the current family before MainActivity starts, so the main screen opens on this
        // family.
        FamilyManager.saveFamilyInfo(family);//设置当前家庭

        Intent targetIntent= new Intent(this, MainActivity.class);
        startActivity(targetIntent);
        this.finish();
    }

    /**
     * 解散/退出 家庭选择
     */
    private void openHeaderGrant(){
        Intent intent = new Intent(this, FamilyHeaderGrantActivity.class);
        intent.putExtra("family_id", family.id);
        // 1010 must match the check in onActivityResult, which decides between the dissolve and
        // leave dialogs.
        startActivityForResult(intent, 1010);
    }

    @Override
    public void onClick(View v) {
        // Each button id maps to one action. An id not listed here is ignored.
        switch (v.getId()) {
            case R.id.btn_family_info_del:{
                showDeleteDialog();
            }
            break;
            case R.id.btn_family_info_go: {
                goHome();
            }
            break;
            case R.id.btn_family_info_invite:{
                applyToJoin();
            }
            break;
            case R.id.btn_family_info_logout:{
                showQuitDialog();
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request 1010 is acted on. A cancelled grant screen leaves the
        // two-option dialog as it was.
        if(resultCode == RESULT_OK) {
            if (requestCode == 1010) {
                if(leaveDialog != null){
                    leaveDialog.cancel();
                }
                // Reads the result intent without a null check, so the grant screen must set one
                // with RESULT_OK. "is_to_del" true leads to the dissolve confirmation; false or
                // missing leads to the leave confirmation.
                boolean deleteFamily = data.getBooleanExtra("is_to_del", false);
                if(deleteFamily){
                    showDeleteConfirmDialog();
                }else{
                    showQuitDialog();
                }
            }
        }
    }
}

/*
 * Shows one searched user's profile, passed as the serializable "user" extra, and lets the current
 * user invite that person to the family. Empty name, phone or email fields show fallback strings,
 * and the avatar loads as a rounded image. Once the avatar has loaded, tapping it opens a
 * full-screen dialog. The invite button calls auditApply with the family id and the user's id, and
 * the reply code chooses the outcome. 200 sets RESULT_OK and finishes; several other codes show a
 * message and finish. 407 opens an invite dialog, and any unlisted code shows a generic failure
 * and keeps the screen open.
 */
package com.cydalin.ui.settings.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.bean.UserBaseInfo;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.utils.DialogHelper;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

public class SearchMemInfoActivity extends BaseSpotmauActivity {
    private CustomTitlebar titlebar;
    private ImageView avatarView;
    private TextView nameView;
    private TextView phoneView;
    private TextView emailView;
    private Button inviteButton;

    /**
     * Null when the intent has no "user" extra. showUserInfo then returns early and leaves the
     * views as the layout sets them.
     */
    private UserBaseInfo userInfo;
    /**
     * The small avatar uses one drawable for placeholder, fallback and error, and is clipped with
     * the full public radius.
     */
    private ImageOptions avatarOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.chcd_headimage_logged)
            .fallback(R.drawable.chcd_headimage_logged)
            .error(R.drawable.chcd_headimage_logged)
            .radius(ResourceUtil.getDimensionPixelSize(R.dimen.public_radius_full))
            .build();
    /**
     * The dialog avatar uses default options: no rounding and no placeholder.
     */
    private ImageOptions fullAvatarOptions = new ImageOptions.Builder().build();
    /**
     * Becomes false only in the load listener's onResult. onError leaves it true, so an avatar
     * that fails to load never opens the full-size dialog.
     */
    private boolean avatarLoading = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_meminfo;
    }

    @Override
    public void initData() {
        bindView();
    }

    private void bindView() {
        titlebar = (CustomTitlebar) findViewById(R.id.titlebar_searchmeminfo);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.searchmem_meminfo));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn){
                    finish();
                }
            }
        });
        avatarView = (ImageView) findViewById(R.id.iv_searchmeminfo_logo);
        emailView = (TextView) findViewById(R.id.tv_searchmeminfo_email);
        phoneView = (TextView) findViewById(R.id.tv_searchmeminfo_phone);
        nameView = (TextView) findViewById(R.id.tv_searchmeminfo_name);
        inviteButton = (Button) findViewById(R.id.btn_searchmeminfo);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarDialog();
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteMember();
            }
        });

        readIntentUser();
    }

    private void readIntentUser(){
        Intent intent = getIntent();
        // Without an intent there is no user to show, so the screen closes at once.
        if (intent == null){
            finish();
            return;
        }
        userInfo = (UserBaseInfo) intent.getSerializableExtra("user");
        showUserInfo();
    }

    private void showAvatarDialog(){
        // Ignores taps until the small avatar has loaded.
        if (avatarLoading){
            return;
        }
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        final ImageView fullAvatarImageView = new ImageView(this);
        String url = userInfo.avatar;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        FrameLayout.LayoutParams avatarLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // A URL containing "noavatar" is swapped from "middle" to "big" and keeps wrap_content
        // size. Any other URL, including null, is shown as a square as wide as the screen; on a
        // 1080-pixel-wide display that is 1080 by 1080.
        if (url != null && url.contains("noavatar")){
            url = url.replace("middle", "big");
        }else {
            avatarLayoutParams.width = screenWidth;
            avatarLayoutParams.height = screenWidth;
        }
        avatarLayoutParams.gravity = Gravity.CENTER;
        fullAvatarImageView.setLayoutParams(avatarLayoutParams);
        linearLayout.addView(fullAvatarImageView);
        // The dialog closes on a tap outside its content, and the image loads only after the
        // dialog is shown.
        Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(linearLayout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        ImageLoader.showWithOptions(this, url, fullAvatarImageView, fullAvatarOptions);
    }

    private void showUserInfo(){
        if (userInfo == null){
            return;
        }
        nameView.setText(StringUtils.isEmpty(userInfo.name)?
                ResourceUtil.getString(R.string.searchmem_meminfo_empty) : userInfo.name);
        phoneView.setText(StringUtils.isEmpty(userInfo.phone)?
                ResourceUtil.getString(R.string.userinfo_default_bind_text) : userInfo.phone);
        emailView.setText(StringUtils.isEmpty(userInfo.email)?
                ResourceUtil.getString(R.string.userinfo_default_bind_text) : userInfo.email);
        // The listener's only job is to unlock the full-size dialog after a successful load.
        ImageLoader.showWithListener(this, userInfo.avatar, avatarView, avatarOptions, new ImageLoadCallback<Drawable>() {
            @Override
            public void onResult(Object model, Drawable result) {
                avatarLoading = false;
            }

            @Override
            public void onError(Object model, Throwable e, String msg) {

            }
        });
    }

    private void inviteMember(){
        // 邀请成员
        showMessage(ResourceUtil.getString(R.string.family_unregister_invite_ing));
        // showMessage is called before the request, and showLoading runs first when the reply
        // arrives, before any branch.
        FamilyServiceHolder.getService().auditApply("inviteMember",
                FamilyManager.getId(), userInfo.user_id, new ResultCallback() {
                    @Override
                    public void onResultCallback(int code, Object result) {
                        handleInviteResult(code, (Boolean) result);
                    }

                    private void handleInviteResult(int code, Boolean result) {
                        showLoading();
                        // 404, 406, 505 and 403 each show their own message and finish without
                        // setting a result, so only 200 returns RESULT_OK to the caller.
                        if (200 == code) {
                            showError(ResourceUtil.getString(R.string.family_register_invite_su));
                            setResult(RESULT_OK); // 传递数据,跳转到上一页
                            finish();
                        } else if (404 == code) {
                            showError(ResourceUtil.getString(R.string.family_register_invite_fail_no_found));//返回请求失败的信息
                            finish();
                        } else if (406 == code) {
                            showError(ResourceUtil.getString(R.string.family_register_invite_already_men));//返回请求失败的信息
                            finish();
                        } else if (505 == code) {
                            showError(ResourceUtil.getString(R.string.family_register_invite_already_black));//返回请求失败的信息
                            finish();
                        } else if (403 == code) {
                            showError(ResourceUtil.getString(R.string.family_register_invite_fail_header));//返回请求失败的信息
                            finish();
                        }else if (407 == code){
                            CustomDialog customDialog = DialogHelper.showInviteDialog(SearchMemInfoActivity.this, userInfo.phone, 2);
                            customDialog.setCallback(new CustomDialog.DialogCallback() {
                                @Override
                                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                            customDialog.show();
                        }else {
                            showError(ResourceUtil.getString(R.string.family_unregister_invite_failed));
                        }
                    }
                });
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}

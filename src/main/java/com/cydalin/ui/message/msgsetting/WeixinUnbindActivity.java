/*
 * Screen with a user name label and a button for unbinding the WeChat account. initData reads the
 * optional user_name and user_phone extras, wires the back and unbind buttons, then fills the
 * label from buildDisplayName. When the callback reports code 200, unbindWx sets RESULT_OK,
 * broadcasts wx_unbind_action (which SubMsgSettingActivity listens for) and closes the screen. Any
 * other code shows an error toast and keeps the screen open.
 */
package com.cydalin.ui.message.msgsetting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 微信解绑界面
 */
public class WeixinUnbindActivity extends BaseSpotmauActivity {

    /**
     * Optional extras; when both are non-empty, they replace the signed-in user's details in the
     * label.
     */
    private String userName;
    private String userPhone;

    @Override
    public int getLayoutId() {
        return R.layout.activity_submsg_wx_unbind;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        // readIntentExtras always returns true here. Its real effect is loading userName and userPhone
        // from the intent before the name is built below.
        if (!readIntentExtras()) {
            finish();
            return;
        }

        // 标题栏
        CustomTitlebar titlebar = findViewById(R.id.tb_titlebar);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.submsg_wx_guide));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttontype, View v) {
                finish();
            }
        });

        // 解绑按钮
        findViewById(R.id.btn_wx_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindWx();
            }
        });

        // 用户名
        TextView tvName = findViewById(R.id.tv_wx_unbind_name);
        tvName.setText(buildDisplayName());
    }

    private String buildDisplayName() {
        // 传入了用户名与手机号时直接显示
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPhone)) {
            // 保留9个字
            if (!TextUtils.isEmpty(userName) && userName.length() > 9) {
                // Keeps the first 9 characters and appends "...", so "ABCDEFGHIJKL" becomes
                // "ABCDEFGHI..."; this also overwrites the field itself.
                userName = userName.substring(0, 9) + "...";
            }
            // This branch returns the plain text, without the string resource format applied
            // below.
            return userName + "(" + userPhone + ")";
        }

        // 默认为当前登录账号的信息
        UserInfo ui = ComponentHub.getComponent(UserSession.class).getUserInfo();
        String name = "";
        // Otherwise the label comes from the signed-in user. The name is cut to 9 characters plus
        // "..." as above, then followed by the phone with a +86 prefix, or else the email in
        // parentheses.
        if (!TextUtils.isEmpty(ui.name)) {
            // 保留9个字
            if (ui.name.length() > 9) {
                name = ui.name.substring(0, 9) + "...";
            } else {
                name = ui.name;
            }
        }
        String infoStr;
        if (!TextUtils.isEmpty(ui.phone)) {
            infoStr = name + ("(+86 " + ui.phone + ")");
        } else if (!TextUtils.isEmpty(ui.email)) {
            infoStr = name + "(" + ui.email + ")";
        } else {
            // With neither phone nor email, only the name remains, cut to at most 9 characters. A
            // truncated "ABCDEFGHI..." becomes "ABCDEFGHI", and an empty name stays empty.
            infoStr = name.substring(0, Math.min(9, name.length()));
        }
        return ResourceUtil.getFormattedString(R.string.submsg_wx_sub_unbind_name, new Object[]{infoStr});
    }

    /**
     * 读取传入的用户名与手机号
     *
     * @return
     */
    private boolean readIntentExtras() {
        // Missing extras leave the fields null, which TextUtils.isEmpty in buildDisplayName treats
        // like empty strings.
        if (getIntent() != null) {
            userName = getIntent().getStringExtra("user_name");
            userPhone = getIntent().getStringExtra("user_phone");
        }
        return true;
    }

    /**
     * 解绑微信账号
     */
    private void unbindWx() {
        showMessage(ResourceUtil.getString(R.string.submsg_wx_sub_unbind_loading));
        UserSession session = ComponentHub.getComponent(UserSession.class);
        // The request goes to the WeChat host from the app config. The callback decides success
        // from bizType alone and does not read the Boolean result.
        session.getUserConfig().verifyEmail(null, AppContext.getInstance().getAppConfig().getWechatHost(),
                new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int bizType, Boolean result) {
                        showLoading();
                        // Code 200 is the only success case. It reports RESULT_OK to the caller,
                        // sends the broadcast that resets the footer in SubMsgSettingActivity, and
                        // closes this screen.
                        if (bizType == 200) {
                            showTipToast(R.string.submsg_wx_sub_unbind_suc);
                            // 返回码
                            setResult(RESULT_OK);
                            // 解除绑定广播
                            Intent broadcast = new Intent("wx_unbind_action");
                            sendBroadcast(broadcast);
                            finish();
                        } else {
                            showTipToast(R.string.submsg_wx_sub_unbind_err);
                        }
                    }
                });
    }
}

/*
 * Shows one family member's profile, passed in as the "member" extra, and offers management
 * actions on it. showMemberInfo fills in the name, phone, email and avatar. It shows the
 * management row only when the current user is the family head looking at someone else, and it
 * decides whether the device privilege row is visible, tappable and loaded. loadPrivileges asks
 * the family service for the member's privileges, and showPrivileges turns the filtered result
 * into a one-line summary. onClick reads that summary text back to choose between retrying,
 * ignoring the tap and opening FamilyDevPrivilegeActivity.
 */
package com.cydalin.ui.settings.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.core.url.UrlBuilder;
import com.cydalin.google.zxing.qrcode.util.QrCodeCreator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.bean.MemberPrivilegeInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.settings.utils.FamilyMemberActions;
import com.cydalin.ui.usr.activity.UserQRCodeActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;

/**
 * 家庭成员详情
 */
public class FamilyMemInfoActivity extends BaseSpotmauActivity implements View.OnClickListener {
    /**
     * Uses the same built-in head image for a missing, loading or failed avatar; the full-radius
     * setting rounds the avatar.
     */
    private ImageOptions displayOptions = new ImageOptions.Builder()
            .fallback(R.drawable.chcd_headimage_logged)
            .placeholder(R.drawable.chcd_headimage_logged)
            .error(R.drawable.chcd_headimage_logged)
            .radius(ResourceUtil.getDimen(R.dimen.public_radius_full))
            .build();
    private CustomTitlebar titlebar;
    private TextView nameText;
    private TextView phoneText;
    private TextView permText;
    private TextView delText;
    private TextView blackText;
    private ImageView logoImage;
    private LinearLayout opLayout;
    private TextView emailText;
    private ImageView qrcodeImage;
    private LinearLayout qrcodeLayout;
    /**
     * Main-looper handler that the worker thread in generateQrCode posts back through.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private FamilyMemberInfo member;
    private SettingItemView privilegeItem;
    private ArrayList<MemberPrivilegeInfo> privileges;


    @Override
    public int getLayoutId() {
        return R.layout.activity_familymeminfo;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        readIntent();

        titlebar = (CustomTitlebar) findViewById(R.id.tb_familymeminfo_titlebar);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.familymem_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });

        nameText = (TextView) findViewById(R.id.tv_familymeminfo_name);
        phoneText = (TextView) findViewById(R.id.tv_familymeminfo_phone);
        permText = (TextView) findViewById(R.id.tv_familymeminfo_per);
        delText = (TextView) findViewById(R.id.tv_familymeminfo_del);
        blackText = (TextView) findViewById(R.id.tv_familymeminfo_black);
        logoImage = (ImageView) findViewById(R.id.iv_familymeminfo_logo);
        opLayout = (LinearLayout) findViewById(R.id.ll_familymeminfo_op);
        emailText = (TextView) findViewById(R.id.tv_familymeminfo_email);
        qrcodeImage = (ImageView) findViewById(R.id.iv_familymeminfo_qrcode);
        qrcodeLayout = (LinearLayout) findViewById(R.id.ll_familymeminfo_qrcode);
        privilegeItem = findViewSafely(R.id.siv_familymeminfo_privilege);

        permText.setOnClickListener(this);
        delText.setOnClickListener(this);
        blackText.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);
        privilegeItem.setOnClickListener(this);

        showMemberInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_familymeminfo_qrcode: // 二维码
                openQrCode();
                break;
            case R.id.tv_familymeminfo_black: // 加入黑名单
                FamilyMemberActions.confirmAddBlack(this, member, true);
                break;
            case R.id.tv_familymeminfo_del: // 删除成员
                FamilyMemberActions.confirmDeleteMember(this, member, true);
                break;
            case R.id.tv_familymeminfo_per: // 权限
                FamilyMemberActions.grantHomePermission(this, member, true);
                break;
            case R.id.siv_familymeminfo_privilege: // 设备权限
                // The summary text doubles as load state: the error text means the last load
                // failed, so a tap retries; the empty text means no eligible device, so the tap is
                // ignored; any other text opens the editor.
                if (privilegeItem.getContentTextView().getText().equals(ResourceUtil.getString(R.string.familymem_dev_pri_err))) {
                    // 如果上次加载的时候是失败的，允许重试
                    loadPrivileges();
                } else if (!privilegeItem.getContentTextView().getText().equals(ResourceUtil.getString(R.string.familymem_dev_pri_empty))) {
                    // 如果上次加载的时候是没有设备，不响应操作
                    openPrivilegeEditor();
                }
                break;
        }
    }

    /**
     * Opens the member's own QR screen with their id and avatar; does nothing when no member was
     * passed in.
     */
    public void openQrCode() {
        if (member == null) {
            return;
        }

        Intent intent = new Intent(this, UserQRCodeActivity.class);
        intent.putExtra("userId", member.user_id);
        intent.putExtra("avatar", member.avatar);
        startActivity(intent);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            member = (FamilyMemberInfo) intent.getSerializableExtra("member");
        }
    }

    private void showMemberInfo() {
        if (member == null) {
            return;
        }

        // An empty name falls back to a default text, and an empty phone or email falls back to
        // the shared default bind text.
        nameText.setText(StringUtils.isEmpty(member.name) ? ResourceUtil.getString(R.string.userinfo_default_text) : member.name);
        phoneText.setText(StringUtils.isEmpty(member.phone) ? ResourceUtil.getString(R.string.userinfo_default_bind_text) : member.phone);
        emailText.setText(StringUtils.isEmpty(member.email) ? ResourceUtil.getString(R.string.userinfo_default_bind_text) : member.email);

        String avatarUrl = getAvatarUrl();
        ImageLoader.showWithOptions(this, avatarUrl, logoImage, displayOptions);

        UserSession session = ComponentHub.getComponent(UserSession.class);
        boolean bAdmin = FamilyManager.isFamilyHead();
        if (bAdmin && member.user_id != session.getUserId()) { // 当前用户是管理员，并且操作对象不是自己
            opLayout.setVisibility(View.VISIBLE);

            // Members without header_perm only get the permission action greyed in colour; its
            // click listener stays set and still reaches FamilyMemberActions.
            if (!member.header_perm) {
                permText.setTextColor(ResourceUtil.getColor(R.color.public_color_text_explain));
            }
        } else {
            opLayout.setVisibility(View.GONE);
        }

        generateQrCode();

        // A family head sees the privilege row for every member except the head, with an arrow and
        // taps enabled. Anyone else sees it only on their own profile, read-only and without an
        // arrow. Privileges are loaded exactly when the row is visible.
        if (FamilyManager.isFamilyHead()) {
            privilegeItem.setVisibility(member.isFamilyHeader() ? View.GONE : View.VISIBLE);
            privilegeItem.setItemArrow(true);
            privilegeItem.setClickable(true);

            if (!member.isFamilyHeader()) {
                loadPrivileges();
            }
        } else {
            privilegeItem.setVisibility(member.user_id == session.getUserId() ? View.VISIBLE : View.GONE);
            privilegeItem.setItemArrow(false);
            privilegeItem.setClickable(false);

            if (member.user_id == session.getUserId()) {
                loadPrivileges();
            }
        }
    }

    /**
     * Relative avatar paths become full URLs through UrlBuilder. Values that start with "http" (so
     * "https" too) are returned unchanged, and so are empty ones.
     */
    private String getAvatarUrl() {
        String avatarUrl = member.avatar;
        if (!StringUtils.isEmpty(avatarUrl) && !avatarUrl.startsWith("http")) {
            return UrlBuilder.buildHttpUrl(true, avatarUrl);
        }
        return avatarUrl;
    }

    /**
     * Encodes the member's user id as a 40 by 40 QR bitmap on a new thread, so encoding stays off
     * the main thread; a WriterException is only printed.
     */
    private void generateQrCode() {
        new Thread(new java.lang.Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap qrCode = QrCodeCreator.createQrCode((member.user_id) + "", 40, 40);
                    if (qrCode != null) {
                        handler.post(new java.lang.Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void loadPrivileges() {
        showMessage(ResourceUtil.getString(R.string.familymem_dev_pri_loading));
        // Loads by member.user_id; showMemberInfo calls this only after checking that member is
        // non-null.
        FamilyServiceHolder.getService().getMemberPrivileges(member.user_id, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                onPrivilegesLoaded(code, (ArrayList<MemberPrivilegeInfo>) data);
            }

            private void onPrivilegesLoaded(int code, ArrayList<MemberPrivilegeInfo> list) {
                showLoading();

                // Code 200 with entries goes to the summary. 200 with nothing shows the empty text
                // and drops the arrow. Any other code sets the error text, which onClick treats as
                // a request to retry.
                if (200 == code && list != null && !list.isEmpty()) {
                    showPrivileges(list);
                } else if (200 == code) { // 设备列表问题
                    privilegeItem.getContentTextView().setText(ResourceUtil.getString(R.string.familymem_dev_pri_empty));
                    privilegeItem.setItemArrow(false);
                } else {
                    privilegeItem.getContentTextView().setText(ResourceUtil.getString(R.string.familymem_dev_pri_err));
                }
            }
        });
    }

    private void showPrivileges(ArrayList<MemberPrivilegeInfo> list) {
        // Builds a filtered copy instead of pruning the service's list. It keeps door locks with
        // supported firmware and smart door devices, the same rule as the editor screen; an
        // unknown device id yields null and fails both tests.
        privileges = new ArrayList<MemberPrivilegeInfo>(list.size());
        for (MemberPrivilegeInfo info : list) {
            DeviceBase device = DeviceCenter.getInstance().getDevice(info.device_id);
            if ((device instanceof DoorLock) && ((DoorLock) device).isFirmwareSupported()) {
                privileges.add(info);
            } else if (device instanceof SmartDoorDevice) {
                privileges.add(info);
            }
        }

        // No kept device shows the empty text, which also stops onClick from opening the editor.
        // One device shows that entry's name. More show a count; for example, 3 devices format
        // familymem_dev_pri_size with 3.
        if (privileges.isEmpty()) {
            privilegeItem.getContentTextView().setText(ResourceUtil.getString(R.string.familymem_dev_pri_empty));
        } else if (privileges.size() == 1) {
            privilegeItem.getContentTextView().setText(privileges.get(0).name);
        } else {
            privilegeItem.getContentTextView().setText(ResourceUtil.formatString(R.string.familymem_dev_pri_size, privileges.size()));
        }
    }

    /**
     * Only the user id is passed, so the editor finds no "dev_pri" list and loads the privileges
     * itself.
     */
    private void openPrivilegeEditor() {
        Intent intent = new Intent(this, FamilyDevPrivilegeActivity.class);
        intent.putExtra("userId", member.user_id);
        startActivity(intent);
    }

}

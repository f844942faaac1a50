/*
 * Shows the signed-in user's account settings screen, with rows for name, avatar, phone, email,
 * face records, QR code, password, fingerprint, widget and WeChat, and routes each tap in onClick
 * to another screen or to the presenter. initData finds the views, fills them from UserManager's
 * current user and the cached face list, and may create a main-thread Handler that chains one-time
 * guide dialogs; onStart triggers those guides and reloads linked accounts when a bind broadcast
 * came in while the screen was away. The WeChat row's text also acts as its state: updateWxStatus
 * sets the bound or unbound text, and onClick compares that text to pick the next screen. A
 * broadcast receiver registered on a WeChat-row tap stays registered until onDestroy.
 */
package com.cydalin.ui.settings.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.business.facerecog.FaceRecogManager;
import com.cydalin.business.facerecog.bean.FaceInfo;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.user.UserApi;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.spotmau.user.bean.ThirdPartyProfile;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.guide.CommonGuideDialog;
import com.cydalin.ui.settings.presenter.SettingPresenter;
import com.cydalin.ui.usr.activity.ModifyContactActivity;
import com.cydalin.ui.usr.activity.ModifyUNameActivity;
import com.cydalin.ui.usr.activity.UserQRCodeActivity;
import com.cydalin.ui.usr.activity.ViewAvatarActivity;
import com.cydalin.ui.usr.utils.FingerprintHelper;
import com.cydalin.ui.view.AvatarPickerDialog;
import com.cydalin.ui.view.BaseDialogFragment;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingIconView;
import com.cydalin.ui.view.SettingItemView;

import java.util.List;

public class SettingActivity extends BaseSpotmauActivity implements View.OnClickListener, AvatarPickerDialog.OnResultListener {
    private UserApi userSession;
    private int userId;

    private SettingItemView nameItem;
    private SettingIconView avatarItem;
    private SettingItemView phoneItem;
    private SettingItemView emailItem;
    private SettingItemView faceItem;
    private SettingItemView qrCodeItem;
    private SettingItemView fingerprintItem;
    private TextView uploadLogText;
    private AvatarPickerDialog avatarPicker;
    /**
     * Used only in initData to build the avatar picker, which is created once, so changing this or
     * avatarSize afterwards has no effect.
     */
    private String avatarFileName = "avatar_user.jpg";
    private int avatarSize = 480;

    private SettingPresenter presenter;
    private CommonGuideDialog guideDialog;
    /**
     * Created only when the face guide or the WeChat guide has not yet been shown; otherwise it
     * stays null, and onStart, onStop and checkGuides check for that.
     */
    private Handler guideHandler;

    private SettingItemView wechatItem;
    private TextView wxStatusText;
    /**
     * Copied together with wxPhone from the last non-null profile passed to updateWxStatus and
     * handed on by openWxBind; a null profile leaves both unchanged.
     */
    private String wxName;
    private String wxPhone;
    /**
     * Set by WxBindReceiver on a bind broadcast; onStart clears it and asks the presenter to
     * reload linked accounts, so the reload waits until the screen is visible again.
     */
    private boolean pendingWxRefresh;

    @Override
    public void initListener() {
        // Several click and span handlers call presenter without a null check; only onStart guards
        // against it being null.
        presenter = new SettingPresenter(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so a guide not yet marked as shown is offered again each time the
        // user returns to this screen.
        checkGuides();

        // The flag is cleared before the reload so that a single bind broadcast causes exactly one
        // reload.
        if (pendingWxRefresh) {
            pendingWxRefresh = false;
            if (presenter != null) {
                presenter.loadLinkedAccounts();
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

        if (guideHandler != null) {
            // Drops queued guide messages, including a delayed step-2 message, so no guide dialog
            // is shown while stopped; checkGuides sends them again on the next onStart.
            guideHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver exists only after the WeChat row has been tapped, so it may still be null
        // here.
        if (wxReceiver != null) {
            unregisterReceiver(wxReceiver);
            wxReceiver = null;
        }
    }

    @Override
    public void initData() {
        this.userSession = UserManager.getInstance();
        this.avatarPicker = AvatarPickerDialog.newInstance(avatarFileName, avatarSize);
        this.avatarPicker.setOnResultListener(this);

        // initContent writes into the views found by initTitlebarAndItems, and the guide handler
        // later anchors dialogs on faceItem and wechatItem, so this order must be kept.
        initTitlebarAndItems();
        initContent();
        initGuideHandler();
    }

    private void initTitlebarAndItems() {
        CustomTitlebar titleBar = (CustomTitlebar) findViewById(R.id.tb_msgbox_setting_titlebarview);
        titleBar.setTitleAndRightImage(getString(R.string.msg_box_setting_title), R.drawable.navbar_dropout_selector);
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {

            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btnType, View v) {
                switch (btnType) {
                    case LeftimgBtn:
                        SettingActivity.this.finish();
                        break;
                    case RightimgBtn:
                        // The right title-bar icon does not open a screen; it hands logout to the
                        // presenter.
                        presenter.logout();
                        break;
                    default:
                        break;
                }
            }
        });

        avatarItem = (SettingIconView) findViewById(R.id.siv_userinfo_icon);
        nameItem = (SettingItemView) findViewById(R.id.siv_userinfo_name);
        phoneItem = (SettingItemView) findViewById(R.id.siv_userinfo_phone);
        emailItem = (SettingItemView) findViewById(R.id.siv_userinfo_eamil);
        faceItem = (SettingItemView) findViewById(R.id.siv_userinfo_facepic);
        qrCodeItem = (SettingItemView) findViewById(R.id.siv_userinfo_qrcode);
        SettingItemView modifyPwdItem = (SettingItemView) findViewById(R.id.siv_userinfo_pwd);
        SettingItemView widgetItem = (SettingItemView) findViewById(R.id.siv_userinfo_widget);
        fingerprintItem = (SettingItemView) findViewById(R.id.siv_userinfo_fp);

        // The WeChat row sits inside the included include_wechat layout, so it is looked up from
        // that block rather than from the activity root.
        wechatItem = (SettingItemView) findViewById(R.id.include_wechat).findViewById(R.id.siv_submsg_wx);
        // This text view holds the bound or unbound text that onClick later compares to choose
        // between binding and unbinding.
        wxStatusText = wechatItem.getContentTextView();
        wxStatusText.setCompoundDrawablePadding(ResourceUtil.getDimen(R.dimen.public_drawable_padding));
        uploadLogText = (TextView) findViewById(R.id.tv_upload_log);

        avatarItem.setOnClickListener(this);
        nameItem.setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);
        faceItem.setOnClickListener(this);
        qrCodeItem.setOnClickListener(this);
        modifyPwdItem.setOnClickListener(this);
        fingerprintItem.setOnClickListener(this);
        widgetItem.setOnClickListener(this);
        wechatItem.setOnClickListener(this);
    }

    private void initGuideHandler() {
        // The handler is built only if at least one of the two guides is still pending; when both
        // are done, guideHandler stays null and no guide logic runs.
        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.USER_FACE)
                || !UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.USER_WECHAT_BIND)) {
            guideDialog = new CommonGuideDialog();
            guideHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // While the shared dialog is on screen, new messages are ignored, so the two
                    // guides never show at the same time.
                    if (guideDialog.isAdded()) {
                        return true;
                    }
                    switch (msg.what) {
                        // Message 1 shows the face guide; its dismiss listener sends message 2
                        // after 50 ms, which chains straight to the WeChat guide.
                        case 1:
                            if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.USER_FACE)) {
                                guideDialog.showGuide(UserShowGuideUtils.GuideKey.USER_FACE, faceItem);
                                guideDialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
                                    @Override
                                    public void onDismissed(BaseDialogFragment dialog) {
                                        if (guideHandler != null) {
                                            guideHandler.sendEmptyMessageDelayed(2, 50);
                                        }
                                    }
                                });
                                guideDialog.show(getSupportFragmentManager(), UserShowGuideUtils.GuideKey.USER_FACE.name());
                            }
                            break;
                        case 2:
                            if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.USER_WECHAT_BIND)) {
                                guideDialog.showGuide(UserShowGuideUtils.GuideKey.USER_WECHAT_BIND, wechatItem);
                                // Clearing the listener ends the chain, so dismissing the WeChat
                                // guide sends no further message.
                                guideDialog.setOnDismissListener(null);
                                guideDialog.show(getSupportFragmentManager(), UserShowGuideUtils.GuideKey.USER_WECHAT_BIND.name());
                                // Removes any message still queued, for example a second one from
                                // checkGuides, once the last guide is on screen.
                                guideHandler.removeCallbacksAndMessages(null);
                            }
                            break;
                    }
                    return true;
                }

            });
        }

    }

    private void initContent() {
        refreshUserInfo();
        refreshFaceRecordCount();
        qrCodeItem.getContentTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_icon_qr, 0);

        // 设备是否支持指纹
        boolean supportFP = FingerprintHelper.isFingerprintHardwareAvailable();
        // Hardware support drives both the arrow and the enabled state: without it, the row shows
        // no arrow and is disabled.
        fingerprintItem.setItemArrow(supportFP);
        fingerprintItem.setItemEnabled(supportFP);

        // Hides the section title inside the included WeChat block, leaving only the row.
        findViewById(R.id.include_wechat)
                .findViewById(R.id.tv_submsg_title)
                .setVisibility(View.GONE);
        wechatItem.setItemLine(true);
        // Starts with the unbound text and, if the hint flag is not yet set, the red dot, until
        // updateWxStatus is called with a profile.
        updateWxStatus(null);

        String uploadClicked = getResources().getString(R.string.msg_box_upload_log_click);
        String contentUpload = getString(R.string.msg_box_upload_log_content);
        SpannableString span = new SpannableString(contentUpload);

        ClickableSpan upload = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                presenter.uploadLog();
            }
        };

        // The clickable phrase must occur inside the content string. For example, content "Tap
        // upload log here" and phrase "upload log" give start 4 and end 14, and only that range
        // gets the underline, the color and the click.
        int start = contentUpload.indexOf(uploadClicked);
        int end = start + uploadClicked.length();
        span.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.public_color_main)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The click on this range hands the log upload to the presenter.
        span.setSpan(upload, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        uploadLogText.setText(span);
        // LinkMovementMethod is needed for taps to reach the ClickableSpan; the transparent
        // highlight hides the colored box shown while tapping.
        uploadLogText.setMovementMethod(LinkMovementMethod.getInstance());
        uploadLogText.setHighlightColor(getResources().getColor(R.color.transparent));
    }

    /**
     * With no current user, nothing is updated and userId keeps its previous value, 0 if it was
     * never set. The name uses isEmpty while phone and email use isBlank, so a name made of spaces
     * is shown as it is, but a phone made of spaces shows the bind prompt.
     */
    public void refreshUserInfo() {
        UserInfo userInfo = this.userSession.getCurrentUser();
        if (userInfo != null) {

            this.userId = userInfo.user_id;
            if (StringUtils.isEmpty(userInfo.name)) {
                this.nameItem.getContentTextView().setText(ResourceUtil.getString(R.string.userinfo_default_text));
            } else {
                this.nameItem.getContentTextView().setText(userInfo.name);
            }

            if (StringUtils.isBlank(userInfo.phone)) {
                this.phoneItem.getContentTextView().setText(ResourceUtil.getString(R.string.userinfo_default_bind_text));
            } else {
                this.phoneItem.getContentTextView().setText(userInfo.phone);
            }

            if (StringUtils.isBlank(userInfo.email)) {
                this.emailItem.getContentTextView().setText(ResourceUtil.getString(R.string.userinfo_default_bind_text));
            } else {
                this.emailItem.getContentTextView().setText(userInfo.email);
            }

            ImageOptions option = new ImageOptions.Builder()
                    .placeholder(R.drawable.chcd_headimage_logged)
                    .fallback(R.drawable.chcd_headimage_logged)
                    .error(R.drawable.chcd_headimage_logged)
                    .radius(ResourceUtil.getDimen(R.dimen.public_radius_full))
                    .signature(userInfo.md5File).build();
            // The avatar's md5File is passed as the signature, and one default head image covers
            // the placeholder, fallback and error cases.
            ImageLoader.showWithOptions(this, userInfo.avatar, this.avatarItem.getIvIcon(), option);
        }
    }

    /**
     * Returns early if the views have not been found yet. The red dot shows only when profile is
     * null and the hint flag is unset: on a first visit while unbound the dot appears, and after
     * one tap on the row markWxHintShown removes it for good.
     */
    public void updateWxStatus(ThirdPartyProfile profile) {
        if (wxStatusText == null) {
            return;
        }

        if (profile == null) {
            wxStatusText.setText(ResourceUtil.getString(R.string.submsg_wx_guide_unbind));
        } else {
            wxStatusText.setText(ResourceUtil.getString(R.string.submsg_wx_guide_bind));
            wxPhone = profile.phone;
            wxName = profile.name;
        }

        // 0 means no end drawable, which removes the red dot.
        int id = 0;
        if (!isWxHintShown() && profile == null) {
            id = R.drawable.shape_round_red_alert_small;
        }
        wxStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
    }

    public void refreshFaceRecordCount() {
        List<FaceInfo> infos = FaceRecogManager.getInstance().getCachedUserFaces();
        if (null == infos || infos.isEmpty()) {
            this.faceItem.getContentTextView().setText(ResourceUtil.getString(R.string.facerecord_unrecord));
        } else {
            // The number of cached faces is formatted into the text; for example, two cached faces
            // pass 2 into facerecord_recordalready.
            this.faceItem.getContentTextView().setText(ResourceUtil.formatString(R.string.facerecord_recordalready, new Object[]{infos.size()}));
        }
    }

    /**
     * Posting to faceItem defers the check until the view's message queue runs, after the current
     * layout pass. The face guide is tried first; the WeChat guide is sent directly only once the
     * face guide has been shown.
     */
    private void checkGuides() {
        if (guideHandler != null) {
            faceItem.post(new Runnable() {
                @Override
                public void run() {
                    if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.USER_FACE)) {
                        guideHandler.sendEmptyMessage(1);
                    } else if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.USER_WECHAT_BIND)) {
                        guideHandler.sendEmptyMessage(2);
                    }
                }
            });
        }
    }

    private void markWxHintShown() {
        // Stored under the USER module with key "wx_bind_hint_2"; isWxHintShown reads the same key
        // with a default of false.
        AppSettings.getInstance()
                .putBoolean(1, IAppSettingManager.ModuleType.USER, "wx_bind_hint_2", true);
    }

    private boolean isWxHintShown() {
        return AppSettings.getInstance()
                .getBoolean(1, IAppSettingManager.ModuleType.USER, "wx_bind_hint_2", false);
    }


    private WxBindReceiver wxReceiver;


    /**
     * Registration happens on each WeChat-row tap but does nothing after the first, so only one
     * receiver is registered per activity.
     */
    private void registerWxReceiver() {
        if (wxReceiver != null) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_bind_action");
        filter.addAction("wx_unbind_action");
        wxReceiver = new WxBindReceiver();
        registerReceiver(wxReceiver, filter);
    }

    /**
     * A bind broadcast only sets pendingWxRefresh, and the real reload happens in onStart. An
     * unbind broadcast switches the row to unbound at once but leaves wxName and wxPhone
     * unchanged.
     */
    class WxBindReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if ("wx_bind_action".equals(intent.getAction())) {
                pendingWxRefresh = true;
            } else if ("wx_unbind_action".equals(intent.getAction())) {
                updateWxStatus(null);
            }
        }
    }


    /**
     * The phone row passes 2 and the email row passes 3 as modify_type, together with the current
     * userId.
     */
    public void openModifyContact(int updateType) {
        Intent intent = new Intent();
        intent.putExtra("user_id", this.userId);
        intent.putExtra("modify_type", updateType);
        intent.setClass(this, ModifyContactActivity.class);
        startActivity(intent);
    }

    /**
     * Reached from the name row; opens ModifyUNameActivity with modify_type 0.
     */
    public void openModifyPassword() {
        Intent intent = new Intent();
        intent.putExtra("user_id", this.userId);
        intent.putExtra("modify_type", 0);
        intent.setClass(this, ModifyUNameActivity.class);
        startActivity(intent);
    }

    /**
     * Reached from the password row; opens ModifyUNameActivity with modify_type 1.
     */
    public void openQrCode() {
        Intent intent = new Intent();
        intent.putExtra("user_id", this.userId);
        intent.putExtra("modify_type", 1);
        intent.setClass(this, ModifyUNameActivity.class);
        startActivity(intent);
    }

    /**
     * Reads the same face cache as refreshFaceRecordCount: an empty or null list starts recording,
     * and otherwise the face manager opens.
     */
    private void openFaceRecord() {
        List<FaceInfo> infos = FaceRecogManager.getInstance().getCachedUserFaces();
        if (null == infos || infos.isEmpty()) {
            ActivityLauncher.startFaceRecord(this);
        } else {
            ActivityLauncher.openFaceManager(this);
        }
    }

    /**
     * Reached from the QR code row; opens UserQRCodeActivity with the user's id and avatar, and
     * does nothing when no user is signed in.
     */
    public void viewAvatar() {
        UserInfo userInfo = this.userSession.getCurrentUser();
        if (userInfo == null) {
            return;
        }

        Intent intent = new Intent(this, UserQRCodeActivity.class);
        intent.putExtra("userId", userInfo.user_id);
        intent.putExtra("avatar", userInfo.avatar);
        startActivity(intent);

    }


    /**
     * Reached through onResult with request code 2; an empty avatar URL shows a toast instead of
     * opening the viewer.
     */
    public void viewAvatarDetail() {
        UserInfo userInfo = this.userSession.getCurrentUser();
        if (userInfo == null) {
            return;
        }

        String avatar = userInfo.avatar;
        String md5File = userInfo.md5File;
        if (!TextUtils.isEmpty(avatar)) {
            Intent intent = new Intent();
            intent.setClass(this, ViewAvatarActivity.class);
            intent.putExtra("photo_url", avatar);
            intent.putExtra("file_md5", md5File);
            startActivity(intent);
        } else {
            showTipToast(R.string.modify_avatar_setfirst);
        }

    }


    private void openWxUnbind() {
        // Chosen by onClick when the row is not in the bound state, and opens the WeChat bind
        // flow.
        ActivityLauncher.openWechatBind(this);
    }

    private void openWxBind() {
        // Chosen by onClick when the row shows the bound text, and passes the stored wxName and
        // wxPhone on.
        ActivityLauncher.openWeixinUnbind(this, wxName, wxPhone);
    }


    @Override
    public void onResult(int requestCode, Bitmap bitmap, String file) {
        // Codes 0 and 1 share the upload path, and a null bitmap shows an error instead of
        // uploading; code 2 opens the avatar viewer; any other code is ignored.
        switch (requestCode) {
            case 0:
            case 1:
                if (bitmap == null) {
                    showError(ResourceUtil.getString(R.string.modify_avatar_empty));
                    return;
                }
                this.presenter.uploadAvatar(bitmap, file);
                break;
            case 2:
                viewAvatarDetail();
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.siv_userinfo_icon: {
                // Skips showing the picker while it is already added.
                if (!avatarPicker.isAdded()) {
                    avatarPicker.show(getSupportFragmentManager(), "icon");
                }
            }
            break;
            case R.id.siv_userinfo_name: {
                openModifyPassword();
            }
            break;
            case R.id.siv_userinfo_phone: {
                openModifyContact(2);
            }
            break;
            case R.id.siv_userinfo_eamil: {
                openModifyContact(3);
            }
            break;
            case R.id.siv_userinfo_facepic: {
                openFaceRecord();
            }
            break;
            case R.id.siv_userinfo_qrcode: {
                viewAvatar();
            }
            break;
            case R.id.siv_userinfo_pwd: {
                openQrCode();
            }
            break;
            case R.id.siv_userinfo_fp: {
                ActivityLauncher.openFingerprintSettings(this);
            }
            break;
            case R.id.siv_userinfo_widget: {
               ActivityLauncher.openWidget(this);
            }
            break;

            case R.id.siv_submsg_wx: {
                // Registered before leaving for the bind or unbind screen so that the broadcasts
                // sent from there reach this activity.
                registerWxReceiver();
                // Only an exact match with the bound text picks openWxBind; any other text marks
                // the hint as shown, clears the red dot and then opens the bind flow.
                if (wxStatusText.getText()
                        .equals(ResourceUtil.getString(R.string.submsg_wx_guide_bind))) {
                    openWxBind();
                } else {
                    markWxHintShown();
                    updateWxStatus(null);
                    openWxUnbind();
                }
                // The behavior event is logged on every tap of the WeChat row, whichever branch
                // was taken.
                UsageLogger.uploadBehaviorEvent("geren", "geren-weixin", "geren-weixin", 1, null);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_box_settings;
    }
}

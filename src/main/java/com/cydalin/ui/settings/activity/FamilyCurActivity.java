/*
 * Shows the current family's details (name, description, avatar, role) and three sections for
 * pending applications, invitations and members, with some controls limited to the family head.
 * initData builds the views, and FamilyCurPresenter does the loading and server actions. The
 * activity exposes public update methods (refreshFamilyInfo, updateApplyList, updateInviteList,
 * updateMemberList, setVoiceBoxChecked) that redraw from the data they receive. Push messages
 * arrive in onMessageChange and family events in onResultCallback; both lead to presenter reloads
 * or removals, and their listeners are registered in onCreate and removed in onDestroy. A changed
 * avatar passes through capture or pick, then crop, then upload, chained by request codes, with
 * file paths kept in fields between steps. A main-looper handler shows up to three one-time guides
 * in a fixed order.
 */
package com.cydalin.ui.settings.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.smessage.bean.UnreadQueryParams;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.api.OnMessageChangeCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.action.DeviceDialogHelper;
import com.cydalin.ui.guide.CommonGuideDialog;
import com.cydalin.ui.message.MessageTypeUtils;
import com.cydalin.ui.settings.family.BaseFamilyAdapter;
import com.cydalin.ui.settings.family.FamilyAdapter;
import com.cydalin.ui.settings.family.FamilyMemberAdapter;
import com.cydalin.ui.settings.family.InviteAdapter;
import com.cydalin.ui.settings.presenter.FamilyCurPresenter;
import com.cydalin.ui.support.CloudAlertSettings;
import com.cydalin.ui.usr.activity.FamilyHeaderGrantActivity;
import com.cydalin.ui.usr.activity.QrCodeFamilySearchActivity;
import com.cydalin.ui.usr.c.UserHeadDialog;
import com.cydalin.ui.usr.utils.DialogHelper;
import com.cydalin.ui.usr.utils.ListPopupMenu;
import com.cydalin.ui.view.BaseDialogFragment;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.ListMenuPopup;
import com.cydalin.ui.view.SettingItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 我的家庭的主界面
 */
public class FamilyCurActivity extends BaseSpotmauActivity implements View.OnClickListener, OnMessageChangeCallback , FamilyService.FamilyEventListener {

    /**
     * Computed once when the class is first loaded, so the app config must be available by then.
     * Every temporary and stored avatar file in this class lives under this directory.
     */
    private static final String avatarDir = AppContext.getInstance().getAppConfig().getStoragePath() + File.separator + "avatar";

    private CustomTitlebar titleBar;
    private SettingItemView switchItem;
    private SettingItemView nameItem;
    private SettingItemView descItem;
    private SettingItemView permissionItem;
    private SettingItemView shareItem;
    private SettingItemView cloudItem;
    private SettingItemView blacklistItem;
    private SettingItemView faceItem;
    private SettingItemView voiceBoxItem;
    private LinearLayout iconLayout;
    private ImageView iconView;
    private ImageView iconArrow;

    private RelativeLayout applyLayout;
    private RelativeLayout inviteLayout;
    private RelativeLayout memberLayout;
    private TextView noApplyText;

    private TextView noInviteText;
    private TextView noMemberText;
    private RecyclerView applyList;

    private RecyclerView inviteList;
    private BaseFamilyAdapter applyAdapter;
    private BaseFamilyAdapter inviteAdapter;
    private BaseFamilyAdapter memberAdapter;
    private View memberHeader;
    private ImageButton addMemberButton;

    private RecyclerView memberList;

    private Button exitButton;

    /**
     * The same add icon serves as placeholder, fallback and error image, and the full public
     * radius makes the loaded avatar round.
     */
    private ImageOptions avatarOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.select_dlock_add_icon)
            .fallback(R.drawable.select_dlock_add_icon)
            .error(R.drawable.select_dlock_add_icon)
            .radius(ResourceUtil.getDimensionPixelSize(R.dimen.public_radius_full))
            .build();

    private ListMenuPopup popupMenu;
    /**
     * Camera output path. It is set just before takePhoto and read later by the crop step (request
     * 101) and by deleteTempFiles.
     */
    private String tempAvatarPath;
    /**
     * Collects every path produced by createTempFilePath so that deleteTempFiles can remove them
     * all after an upload.
     */
    private List<String> tempFiles = new ArrayList<>();
    /**
     * Crop output path. cropPhoto writes to it and the 1002 result uploads it, so it must survive
     * between those two callbacks.
     */
    private String rectAvatarPath;
    private boolean isDefaultAvatar = false;
    /**
     * Last state confirmed by setVoiceBoxChecked. A toggle tap requests the opposite of this
     * value, not the switch's own visual state.
     */
    private boolean voiceBoxOn = false;

    /**
     * Receives the choice from the UserHeadDialog opened by pickAvatar and starts either the
     * camera path or the gallery path of the avatar chain.
     */
    private ResultCallback<Integer> avatarCallback = new ResultCallback() {
        @Override
        public void onResultCallback(int type, Object data) {
            // data is cast to Integer and unboxed by the switch, so the dialog must deliver a
            // non-null Integer.
            handleResult(type, (Integer) data);
        }

        // Value 1002 asks for a camera capture whose result returns under request code 101. Value
        // 1003 opens the gallery under request code 100. Any other value, for example a dismissal
        // code, does nothing. Here 1002 is a dialog choice and is unrelated to request code 1002
        // in onActivityResult.
        public void handleResult(int type, Integer result) {
            switch (result) {
                case 1002:
                    // The path is registered in tempFiles, so the capture is deleted after upload;
                    // a copy may be kept by deleteTempFiles.
                    tempAvatarPath = createTempFilePath("avatar_temp.jpg");
                    presenter.takePhoto(tempAvatarPath, 101);
                    break;
                case 1003: {
                    presenter.pickPhoto(100);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Each of these dialogs is created on its first show and reused afterwards, so its callback is
     * wired once.
     */
    private CustomDialog exitDialog;
    private CustomDialog existHomeDialog;
    private CustomDialog doubleCheckDialog;
    private FamilyCurPresenter presenter;

    /**
     * Produces a path of the form <avatarDir>/<currentMillis>_<fileName>, for example
     * <avatarDir>/<millis>_avatar_rect.jpg. The time prefix keeps calls made in different
     * milliseconds from colliding. Every path produced is tracked for later deletion.
     */
    private String createTempFilePath(String fileName) {
        String tempPath = avatarDir + File.separator + System.currentTimeMillis() + "_" + fileName;
        tempFiles.add(tempPath);
        return tempPath;
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void initListener() {
        // presenter is assigned only here. The click handlers, avatarCallback and the event
        // callbacks all dereference it, so this must run before any of them fire.
        presenter = new FamilyCurPresenter(this);
    }

    @Override
    public void initData() {
        // Order matters: initGuide reads voiceBoxItem and updateRedDot reads cloudItem, so both
        // must run after initViews has looked up the views.
        registerMessages();

        initTitleBar();

        initViews();

        updateRedDot();

        initGuide();
    }

    private void initTitleBar() {
        titleBar = (CustomTitlebar) findViewById(R.id.tb_familymag_titlebar);

        titleBar.showBackAndTitle(ResourceUtil.getString(R.string.settings_family_manager));
        // The left button closes the screen. The right button opens the family popup menu anchored
        // on that button.
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn: {
                        finish();
                        break;
                    }
                    case RightimgBtn: {
                        showMenu(view);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    private void initViews() {
        switchItem = (SettingItemView) findViewById(R.id.siv_familymag_switch);
        iconLayout = (LinearLayout) findViewById(R.id.ll_familymag_icon);
        iconView = (ImageView) findViewById(R.id.iv_familymag_icon);
        iconArrow = (ImageView) findViewById(R.id.iv_familymag_icon_arrow);
        nameItem = (SettingItemView) findViewById(R.id.siv_familymag_name);
        descItem = (SettingItemView) findViewById(R.id.siv_familymag_desc);
        permissionItem = (SettingItemView) findViewById(R.id.siv_familymag_per);
        shareItem = (SettingItemView) findViewById(R.id.siv_familymag_share);
        cloudItem = (SettingItemView) findViewById(R.id.siv_familymag_cloud);
        blacklistItem = (SettingItemView) findViewById(R.id.siv_familymag_blacklist);
        faceItem =  (SettingItemView) findViewById(R.id.mdb_family_face);
        voiceBoxItem = (SettingItemView)findViewById(R.id.siv_familymag_voicebox);
        // Cloud storage and blacklist rows are shown only to the family head. refreshFamilyInfo
        // applies the same rule again, so a later role change is reflected.
        cloudItem.setVisibility(isFamilyOwner() ? View.VISIBLE : View.GONE);
        blacklistItem.setVisibility(isFamilyOwner() ? View.VISIBLE : View.GONE);

        // Name and description show one line capped at 10 ems and end with an ellipsis, which
        // keeps long values from pushing the row layout.
        nameItem.getContentTextView().setMaxEms(10);
        nameItem.getContentTextView().setMaxLines(1);
        nameItem.getContentTextView().setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        descItem.getContentTextView().setMaxEms(10);
        descItem.getContentTextView().setMaxLines(1);
        descItem.getContentTextView().setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        shareItem.getContentTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_icon_qr, 0);

        switchItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        cloudItem.setOnClickListener(this);
        faceItem.setOnClickListener(this);

        // The voice box row starts hidden and in loading state. Only setVoiceBoxChecked stops the
        // loading.
        voiceBoxItem.setVisibility(View.GONE);
        voiceBoxItem.startSwitchLoading();
        // Only the family head may change the setting. The head gets a loading indicator and a
        // request for the inverse of voiceBoxOn. Anyone else gets a toast, and the switch is
        // forced back to voiceBoxOn, which undoes the visual flip the tap already made.
        voiceBoxItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FamilyManager.isFamilyHead()) {
                    voiceBoxItem.startSwitchLoading();
                    presenter.setVoiceBox(!voiceBoxOn);
                }else{
                    showTipToast(R.string.familymag_voicebox_err);
                    setVoiceBoxChecked(voiceBoxOn);
                }
            }
        });

        // 申请列表
        applyLayout = (RelativeLayout) findViewById(R.id.rl_familymag_apply);
        // The section stays hidden until updateApplyList decides between list, placeholder and
        // hidden.
        applyLayout.setVisibility(View.GONE);

        noApplyText = (TextView) findViewById(R.id.tv_familymag_noapply);
        applyList = (RecyclerView) findViewById(R.id.rv_familymag_apply_list);

        // Tapping the empty-state text is the retry action and reloads applications through the
        // presenter.
        noApplyText.setOnClickListener(this);

        LinearLayoutManager applyLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        applyAdapter = new FamilyAdapter(this);

        applyList.setLayoutManager(applyLinearLayoutManager);
        applyList.setAdapter(applyAdapter);
        // With nested scrolling off, an enclosing scrolling parent handles the gesture. Making the
        // list non-focusable keeps it from taking focus.
        applyList.setNestedScrollingEnabled(false);
        applyList.setFocusable(false);

        // 邀请列表
        inviteLayout = (RelativeLayout) findViewById(R.id.rl_familymag_invite);
        inviteLayout.setVisibility(View.GONE);

        noInviteText = (TextView) findViewById(R.id.tv_familymag_noinvite);
        inviteList = (RecyclerView) findViewById(R.id.rv_familymag_invite_list);

        // Same retry pattern as the application section, for invitations.
        noInviteText.setOnClickListener(this);

        LinearLayoutManager inviteLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        inviteAdapter = new InviteAdapter(this);

        inviteList.setLayoutManager(inviteLinearLayoutManager);
        inviteList.setAdapter(inviteAdapter);
        inviteList.setNestedScrollingEnabled(false);
        inviteList.setFocusable(false);

        // 成员列表
        memberHeader = findViewById(R.id.layout_familymag_member_header);
        memberLayout = (RelativeLayout) findViewById(R.id.rl_familymag_member);
        addMemberButton = (ImageButton) findViewById(R.id.btn_familymag_member_add);
        noMemberText = (TextView) findViewById(R.id.tv_familymag_nomember);
        exitButton = (Button) findViewById(R.id.btn_familymag_exit);
        memberList = (RecyclerView) findViewById(R.id.rv_familymag_member_list);

        noMemberText.setOnClickListener(this);
        addMemberButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        // Hidden until updateMemberList shows it, either with the list or with the empty
        // placeholder.
        memberLayout.setVisibility(View.GONE);

        LinearLayoutManager memberLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        memberAdapter = new FamilyMemberAdapter(this);

        memberList.setLayoutManager(memberLinearLayoutManager);
        memberList.setAdapter(memberAdapter);
        memberList.setNestedScrollingEnabled(false);
        memberList.setFocusable(false);
    }

    private CommonGuideDialog guideDialog;
    private Handler guideHandler;

    /**
     * A handler is built only when a guide is still pending. Because && binds tighter than ||, the
     * condition reads: face guide unseen, or (voice box guide unseen and its row on screen), or
     * add-member guide unseen. If none applies, guideHandler stays null and checkGuide does
     * nothing.
     */
    private void initGuide() {
        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.FAMILY_FACE)
                || !UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.FAMILY_VOICE_BOX) && voiceBoxItem.isShown()
                || !UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.FAMILY_ADD_MEMBER)) {
            guideDialog = new CommonGuideDialog();
            guideHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Messages are dropped while a guide dialog is attached, so only one guide can
                    // be on screen at a time. Each case also re-checks its own seen flag.
                    if (guideDialog.isAdded()) {
                        return true;
                    }
                    switch (msg.what) {
                        case 1: {
                            if (UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.FAMILY_FACE)) {
                                break;
                            }
                            guideDialog.showGuide(UserShowGuideUtils.GuideKey.FAMILY_FACE, faceItem);
                            // When the face guide is dismissed, the chain moves on after 50 ms. It
                            // goes to the voice box guide if that row is visible, otherwise to the
                            // add-member guide for the family head, otherwise it clears pending
                            // messages and stops.
                            guideDialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
                                @Override
                                public void onDismissed(BaseDialogFragment dialog) {
                                    if (guideHandler == null) {
                                        return;
                                    }
                                    if (voiceBoxItem.isShown()) {
                                        guideHandler.sendEmptyMessageDelayed(2, 50);
                                    } else if (FamilyManager.isFamilyHead()) {
                                        guideHandler.sendEmptyMessageDelayed(3, 50);
                                    } else {
                                        guideHandler.removeCallbacksAndMessages(null);
                                    }
                                }
                            });
                            guideDialog.show(getSupportFragmentManager(), UserShowGuideUtils.GuideKey.FAMILY_FACE.name());
                        }
                        break;
                        case 2: {
                            // Skipped if the guide was already seen or the row is not currently on
                            // screen, for example while it is still hidden.
                            if (UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.FAMILY_VOICE_BOX)
                                    || !voiceBoxItem.isShown()) {
                                break;
                            }

                            guideDialog.showGuide(UserShowGuideUtils.GuideKey.FAMILY_VOICE_BOX, voiceBoxItem);
                            guideDialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
                                @Override
                                public void onDismissed(BaseDialogFragment dialog) {
                                    if (guideHandler == null) {
                                        return;
                                    }
                                    if (FamilyManager.isFamilyHead()) {
                                        guideHandler.sendEmptyMessageDelayed(3, 50);
                                    } else {
                                        guideHandler.removeCallbacksAndMessages(null);
                                    }
                                }
                            });
                            guideDialog.show(getSupportFragmentManager(), UserShowGuideUtils.GuideKey.FAMILY_VOICE_BOX.name());
                        }
                        break;
                        case 3: {
                            // The add-member guide needs the user to be the family head and the
                            // member header to be actually on screen, because the guide is
                            // anchored to that view.
                            if (UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.FAMILY_ADD_MEMBER)
                                    || !FamilyManager.isFamilyHead()
                                    || !memberHeader.isShown()) {
                                break;
                            }

                            guideDialog.showGuide(UserShowGuideUtils.GuideKey.FAMILY_ADD_MEMBER, memberHeader);
                            guideDialog.setOnDismissListener(null);
                            guideDialog.show(getSupportFragmentManager(), UserShowGuideUtils.GuideKey.FAMILY_ADD_MEMBER.name());

                            // This is the last guide in the chain, so pending messages are cleared
                            // and no dismiss listener is set.
                            guideHandler.removeCallbacksAndMessages(null);
                        }
                        break;
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_cur;
    }

    /**
     * Redraws the family header from the locally loaded family info. It does nothing without a
     * logged-in user (null or id ≤ 0) or without cached family info.
     */
    public void refreshFamilyInfo() {
        UserInfo userInfo = ComponentHub.getComponent(UserSession.class).getUserInfo();
        if (userInfo == null || userInfo.user_id <= 0) {
            return;
        }

        FamilyInfo curFamilyInfo = FamilyManager.loadFamilyInfo();
        if (curFamilyInfo == null) {
            return;
        }

        int colorMain = ResourceUtil.getColor(R.color.public_color_main);
        int colorExplain = ResourceUtil.getColor(R.color.public_color_text_explain);

        nameItem.getContentTextView().setText(curFamilyInfo.name);
        // An empty description is replaced by a fixed placeholder string, and the role text and
        // colour depend on whether the user is the family head.
        descItem.getContentTextView().setText(StringUtils.isEmpty(curFamilyInfo.desc) ? "暂无描述" : curFamilyInfo.desc);
        permissionItem.getContentTextView().setText(isFamilyOwner() ? "家长" : "成员");
        permissionItem.getContentTextView().setTextColor(isFamilyOwner() ? colorMain : colorExplain);

        iconLayout.setEnabled(isFamilyOwner());
        iconArrow.setVisibility(isFamilyOwner() ? View.VISIBLE : View.GONE);
        nameItem.setItemEnabledWithAlpha(isFamilyOwner(), true);
        descItem.setItemEnabledWithAlpha(isFamilyOwner(), true);
        nameItem.setItemArrow(isFamilyOwner());
        descItem.setItemArrow(isFamilyOwner());
        cloudItem.setVisibility(isFamilyOwner() ? View.VISIBLE : View.GONE);
        blacklistItem.setVisibility(isFamilyOwner() ? View.VISIBLE : View.GONE);

        // Listeners are set or cleared on every call, so the rows become tappable or inert to
        // match the current role without rebuilding the views.
        if (isFamilyOwner()) {
            iconLayout.setOnClickListener(FamilyCurActivity.this);
            nameItem.setOnClickListener(this);
            descItem.setOnClickListener(this);
            blacklistItem.setOnClickListener(this);
        } else {
            iconLayout.setOnClickListener(null);
            nameItem.setOnClickListener(null);
            descItem.setOnClickListener(null);
            blacklistItem.setOnClickListener(null);
        }

        // isDefaultAvatar is set to true only when an image URL is present and loaded. With no
        // URL, iconView keeps whatever it showed before.
        if (StringUtils.isEmpty(curFamilyInfo.image)) {
            isDefaultAvatar = false;
        } else {
            isDefaultAvatar = true;
            ImageLoader.showWithOptions(this, curFamilyInfo.image, iconView, avatarOptions);
        }
    }

    /**
     * Finishes a voice box request: it syncs the switch, ends the loading state and records the
     * value that the next toggle will invert.
     */
    public void setVoiceBoxChecked(boolean checked) {
        voiceBoxItem.getSwitchToggleButton().setChecked(checked);
        voiceBoxItem.stopSwitchLoading();
        voiceBoxOn = checked;
    }

    /**
     * Gives three outcomes. An empty or null list with isClear hides the section. An empty list
     * without isClear shows the section with the tappable retry text. A non-empty list shows the
     * rows. For example, (null, true) hides the section and (empty, false) shows the placeholder.
     */
    public void updateApplyList(ArrayList list, boolean isClear) {
        if (list == null || list.isEmpty()) {
            if (isClear) {
                applyLayout.setVisibility(View.GONE);
            } else {
                applyLayout.setVisibility(View.VISIBLE);
                applyList.setVisibility(View.GONE);
                noApplyText.setVisibility(View.VISIBLE);
            }
            return;
        }

        applyLayout.setVisibility(View.VISIBLE);
        applyList.setVisibility(View.VISIBLE);
        noApplyText.setVisibility(View.GONE);
        applyAdapter.setItems(list);
    }

    /**
     * Same three-way rule as updateApplyList, applied to the invitation section.
     */
    public void updateInviteList(ArrayList list, boolean isClear) {
        if (list == null || list.isEmpty()) {
            if (isClear) {
                inviteLayout.setVisibility(View.GONE);
            } else {
                inviteLayout.setVisibility(View.VISIBLE);
                inviteList.setVisibility(View.GONE);
                noInviteText.setVisibility(View.VISIBLE);
            }
            return;
        }

        inviteLayout.setVisibility(View.VISIBLE);
        inviteList.setVisibility(View.VISIBLE);
        noInviteText.setVisibility(View.GONE);
        inviteAdapter.setItems(list);
    }

    /**
     * isClear is not consulted here. An empty member list always shows the section with the retry
     * text and hides the add button.
     */
    public void updateMemberList(ArrayList<FamilyMemberInfo> list, boolean isClear) {
        if (list == null || list.isEmpty()) {
            memberLayout.setVisibility(View.VISIBLE);
            addMemberButton.setVisibility(View.GONE);
            memberList.setVisibility(View.GONE);
            noMemberText.setVisibility(View.VISIBLE);
            return;
        }

        // For the head, the add button and the delete-and-exit label appear, and checkGuide runs
        // because the add-member guide needs that button visible. The guide message is posted, so
        // it is handled after the visibility changes below have been applied.
        if (isFamilyOwner()) {
            addMemberButton.setVisibility(View.VISIBLE);
            exitButton.setText(ResourceUtil.getString(R.string.family_menu_del_exist));
            checkGuide();
        } else {
            addMemberButton.setVisibility(View.GONE);
            exitButton.setText(ResourceUtil.getString(R.string.family_menu_exist));
        }

        memberLayout.setVisibility(View.VISIBLE);
        memberList.setVisibility(View.VISIBLE);
        noMemberText.setVisibility(View.GONE);
        memberAdapter.setItems(list);
    }

    /**
     * The popup is built once with request code 1008, whose result onActivityResult handles with
     * presenter.clearPending(true). It drops down from the anchor with a horizontal offset and is
     * raised by the list margin.
     */
    private void showMenu(View anchor) {
        if (popupMenu == null) {
            popupMenu = DialogHelper.showFamilyPopupMenu(this, 1008);
        }

        if (!popupMenu.isShowing()) {
            popupMenu.showAsDropDown(anchor,
                    ResourceUtil.getDimensionPixelSize(R.dimen.list_menu_show_x),
                    -ResourceUtil.getDimensionPixelSize(R.dimen.public_list_margin));
        }
    }

    /**
     * Position 0 opens the add-member screen and position 1 opens the QR scanner. Both use request
     * 1009, so their results share one handler in onActivityResult.
     */
    private void showAddMemberMenu(View anchor) {
        final ListPopupMenu menu = new ListPopupMenu(this);
        menu.setData(getResources().getStringArray(R.array.familymag_addmen));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: {
                        startActivityForResult(new Intent(FamilyCurActivity.this, FamilyAddMenActivity.class), 1009);
                        break;
                    }
                    case 1: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On API 23 and above, only the camera permission is checked. If it is
                            // missing, a request with code 1007 is made and the method returns
                            // before menu.dismiss, so the menu stays open.
                            // onRequestPermissionsResult then opens the scanner if permission is
                            // granted.
                            List rejectPermissions = new ArrayList();
                            if (ContextCompat.checkSelfPermission(FamilyCurActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                rejectPermissions.add(Manifest.permission.CAMERA);
                            }

                            if (rejectPermissions.size() > 0) {
                                String[] perArray = new String[rejectPermissions.size()];
                                rejectPermissions.toArray(perArray);
                                ActivityCompat.requestPermissions(FamilyCurActivity.this, perArray, 1007);
                                return;
                            }
                        }
                        openQrScanner();
                        break;
                    }
                    default:
                        break;
                }

                menu.dismiss();
            }
        });
        menu.showAtBottom(anchor);
    }

    /**
     * Exit confirmation for the family head. The right button leads to the final delete
     * confirmation. The left button opens the grant screen without closing this dialog; the dialog
     * is cancelled when that screen returns RESULT_OK under request 1010.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = DeviceDialogHelper.createDialog(this,
                    R.string.family_del_home_dialog_text_02,
                    R.string.family_del_home_dialog_option_text_01,
                    R.string.family_del_home_dialog_option_text_02);
            exitDialog.setTitle(R.string.common_dialog_title_caution);
            exitDialog.setTitleColor(R.color.public_color_main);
            exitDialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    switch (buttonType) {
                        case rightButton: {
                            dialog.cancel();
                            showDoubleCheckDialog();
                            break;
                        }
                        case leftButton: {
                            openHeaderGrant();
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }
        exitDialog.show();
    }

    /**
     * Last confirmation before deletion. Either button closes it, and only the right button makes
     * the presenter delete the home.
     */
    private void showDoubleCheckDialog() {
        if (doubleCheckDialog == null) {
            doubleCheckDialog = DeviceDialogHelper.createDialog(this, R.string.family_del_home_double_check_dialog_text_02);
            doubleCheckDialog.setTitle(R.string.common_dialog_title_caution);
            doubleCheckDialog.setTitleColor(R.color.public_color_main);
            doubleCheckDialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    dialog.cancel();
                    switch (buttonType) {
                        case rightButton: {
                            presenter.deleteHome();
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }
        doubleCheckDialog.show();
    }

    /**
     * Leave confirmation for non-heads. Either button closes it, and only the right button makes
     * the presenter leave the home.
     */
    private void showExistHomeDialog() {
        if (existHomeDialog == null) {
            existHomeDialog = DeviceDialogHelper.createDialog(this, R.string.family_exist_home_dialog_text);
            existHomeDialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    dialog.cancel();
                    switch (buttonType) {
                        case rightButton: {
                            presenter.exitHome();
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }
        existHomeDialog.show();
    }

    /**
     * Shows a round-cornered copy of the bitmap, or the default image if rounding yields null. The
     * passed bitmap is always recycled afterwards, so callers must not use it again.
     */
    public void showAvatar(Bitmap bitmap) {
        Bitmap roundPic = ImageUtils.toRoundedCorners(bitmap, ResourceUtil.getDimensionPixelSize(R.dimen.public_radius_full));
        if (roundPic != null) {
            iconView.setImageBitmap(roundPic);
            isDefaultAvatar = true;
            Logs.debug("FamilyCurActivity", "showAvatar:isDefaultAvatar=" + isDefaultAvatar);
        } else {
            iconView.setImageResource(R.drawable.image_default);
        }

        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * 注册消息
     */
    private void registerMessages() {
        UserInfo userInfo = ComponentHub.getComponent(UserSession.class).getUserInfo();
        if (userInfo == null) {
            return;
        }
        MessageMaster.Companion.getInstance().clearUnreadCount(-1, userInfo.getUserId(), buildMessageFilter());
    }

    /**
     * The filter matches messages by their custom go value, limited here to new join applications
     * and approved applications.
     */
    private UnreadQueryParams buildMessageFilter() {
        List<String> goValues = new ArrayList<>(2);
        goValues.add("NEW_USER_JOIN_APPLY");
        goValues.add("JOIN_APPLY_APPROVED");

        UnreadQueryParams msgFilter = new UnreadQueryParams();
        msgFilter.customGoValue = goValues;
        return msgFilter;
    }

    /**
     * 更新红点
     */
    private void updateRedDot() {
        // Puts a red dot on the left of the cloud row while the alert flag is on. onClick clears
        // both the dot and the flag when the row is opened.
        if (CloudAlertSettings.isCloudAlertEnabled()) {
            cloudItem.getContentTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_round_red_alert, 0, 0, 0);
        }
    }

    /**
     * Shows an error if no camera is available. Otherwise it opens the scanner with type 1, and
     * its result arrives under request 1009.
     */
    private void openQrScanner() {
        if (!DialogHelper.hasCamera(this)) {
            showError(ResourceUtil.getString(R.string.camera_not_use));
            return;
        }

        Intent intent = new Intent(this, QrCodeFamilySearchActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 1009);
    }

    /**
     * Passes the current family id to the grant screen. onActivityResult case 1010 reads is_to_del
     * from its result to choose the next dialog.
     */
    private void openHeaderGrant() {
        Intent intent = new Intent(this, FamilyHeaderGrantActivity.class);
        intent.putExtra("family_id", FamilyManager.getId());
        startActivityForResult(intent, 1010);
    }

    private boolean isFamilyOwner() {
        return FamilyManager.isFamilyHead();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Rows whose listener was cleared in refreshFamilyInfo never reach
        // this method.
        switch (view.getId()) {
            case R.id.siv_familymag_switch: {
                UsageLogger.uploadBehaviorEvent("qiehuan", "qiehuan-cebianlan", "qiehuan-cebianlan", 1, null);
                // 切换
                ActivityLauncher.openFamilySwitch((Context) activity);
                break;
            }
            case R.id.ll_familymag_icon: {
                // 头像
                pickAvatar();

                break;
            }
            case R.id.siv_familymag_name: {
                // 名称
                Intent intent = new Intent(this, FamilyInfoActivity.class);
                intent.putExtra("from_type", 0);
                startActivityForResult(intent, 1001);
                break;
            }
            case R.id.siv_familymag_desc: {
                // 描述
                Intent intent = new Intent(this, FamilyInfoActivity.class);
                intent.putExtra("from_type", 1);
                startActivityForResult(intent, 1001);
                break;
            }
            case R.id.siv_familymag_share: {
                // 邀请二维码(分享)
                startActivity(new Intent(this, FamilyShareActivity.class));
                break;
            }
            case R.id.siv_familymag_cloud: {
                // 家庭云存储
                startActivity(new Intent(this, FamilyCloudActivity.class));
                // Opening cloud storage removes the red dot and persists the alert flag as off, so
                // updateRedDot will not show it again.
                cloudItem.getContentTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                CloudAlertSettings.setCloudAlertEnabled(false);
                break;
            }
            case R.id.siv_familymag_blacklist: {
                // 黑名单
                startActivity(new Intent(this, FamilyBlackActivity.class));
                break;
            }
            case R.id.tv_familymag_noapply: {
                // 没有申请列表，重新加载
                presenter.refreshApplies();
                break;
            }
            case R.id.tv_familymag_noinvite: {
                // 没有邀请列表，重新加载
                presenter.refreshInvites();
                break;
            }
            case R.id.btn_familymag_member_add: {
                // 添加成员
                showAddMemberMenu(view);
                break;
            }
            case R.id.tv_familymag_nomember: {
                // 没有成员列表，重新加载
                presenter.loadMembers(true);
                break;
            }
            case R.id.btn_familymag_exit: {
                // 退出家庭
                if (isFamilyOwner()) {
                    showExitDialog();
                } else {
                    showExistHomeDialog();
                }
                break;
            }
            case R.id.mdb_family_face: {
                ActivityLauncher.openMdbFaceLibrary(this);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens the photo-source dialog. The user's choice comes back through avatarCallback.
     */
    private void pickAvatar() {
        UserHeadDialog dialog = UserHeadDialog.newInstance(3);
        dialog.setCallback(avatarCallback);
        dialog.show(getSupportFragmentManager(), "ShowSelectPhoneDialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.debug("FamilyCurActivity", "onActivityResult:requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Any result other than RESULT_OK ends the current flow, so a cancelled capture or crop
        // stops the avatar chain at that step.
        if (resultCode != RESULT_OK) {
            Logs.error("FamilyCurActivity", "bail due to resultCode=" + resultCode);
            return;
        }

        switch (requestCode) {
            // Shared result of the add-member screen and the QR scanner. Type 1 reloads
            // invitations, type 2 reloads unregistered invitations, and a missing extra (-1) does
            // nothing.
            case 1009: {
                if (data != null) {
                    int type = data.getIntExtra("type", -1);
                    if (type == 1) {
                        presenter.loadInvites(true);
                    } else if (type == 2) {
                        presenter.loadUnregisterInvites(true);
                    }
                }
                break;
            }
            case 101: {
                // Camera capture finished: the capture in tempAvatarPath is cropped into a new
                // tracked file at size 480. The crop result returns under 1002, and the final true
                // argument differs from the gallery path's false.
                rectAvatarPath = createTempFilePath("avatar_rect.jpg");
                presenter.cropPhoto(Uri.fromFile(new File(tempAvatarPath)),
                        480, 1002, rectAvatarPath, true);
                break;
            }
            // Crop finished: the rectangular file is uploaded at size 480, and then temp cleanup
            // starts on a background thread.
            case 1002: {
                presenter.uploadAvatar(rectAvatarPath, 480);
                deleteTempFiles();
                break;
            }
            case 100: {
                // Gallery pick finished: the chosen URI is cropped into a new tracked file and
                // continues through request 1002, just like the camera path.
                if (data != null) {
                    Uri picUri = data.getData();
                    Logs.debug("FamilyCurActivity", "REQUEST_CODE_SELECT_IMAGE:uri=" + picUri);
                    rectAvatarPath = createTempFilePath("avatar_rect.jpg");
                    presenter.cropPhoto(picUri, 480, 1002, rectAvatarPath, false);
                }
                break;
            }
            case 1001:
                refreshFamilyInfo();
                break;
            case 1008:
                presenter.clearPending(true);
                break;
            case 1010: {
                // The grant screen returned, so the first exit dialog left open earlier is closed.
                // data is read without a null check, so that screen must return an Intent with
                // RESULT_OK.
                if (exitDialog != null) {
                    exitDialog.cancel();
                }

                boolean isToDel = data.getBooleanExtra("is_to_del", false);
                if (isToDel) {
                    showDoubleCheckDialog();
                } else {
                    showExistHomeDialog();
                }

                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1007: { // 扫码所需的相机权限
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openQrScanner();
                } else {
                    showToast(R.string.permission_req_deny_camera_hint);
                }
                break;
            }

            default:
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 更新家庭数据。处理各种消息。
    private void handleFamilyMessage(SMessage message) {
        // Each message kind acts only when the message's home id matches the current family. The
        // early returns end handling of this one message only.
        String go = MessageTypeUtils.getMessageCustomGo(message);
        int homeId = MessageTypeUtils.getHomeId(message);

        Logs.debug("FamilyCurActivity", "go:" + go + ",cur id == " + FamilyManager.getId() + ",msg id == " + homeId + " === " + message.toString());

        //内容变更
        if ("GRANT_HOME_PERM".equals(go)) {
            if (homeId != FamilyManager.getId()) {
                return;
            }
            presenter.loadFamilyInfo();
        }

        //申请列表
        if ("NEW_USER_JOIN_APPLY".equals(go)) {
            if (homeId != FamilyManager.getId()) {
                return;
            }
            presenter.loadApplies(true);
        }

        //刷新 邀请或成员列表
        if ("ACCEPT_INVITE_JOIN_HOME".equals(go)) {
            if (homeId != FamilyManager.getId()) {
                return;
            }
            presenter.loadMembers(true);
            presenter.loadInvites(false);
            presenter.loadApplies(false);

        }

        //邀请列表
        if ("REJECT_INVITE_JOIN_HOME".equals(go)) {
            if (homeId != FamilyManager.getId()) {
                return;
            }
            presenter.loadInvites(true);
        }
    }

    @Override
    public void onMessageChange(ArrayList<SMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        for (SMessage msg : messages) {
            handleFamilyMessage(msg);
        }
    }

    @Override
    public void onResultCallback(int type, Object data2) {
        Logs.debug("FamilyCurActivity", "onHomeDataChanged == " + type);

        // 按数据变更类型刷新对应的列表
        switch (type) {
            case 1: {
                presenter.removeMember(data2);
                presenter.loadInvites(true);
                break;
            }

            case 2: {
                presenter.loadMembers(true);
                presenter.refreshAllLists();
                refreshFamilyInfo();
                break;
            }

            case 3: {
                presenter.removeMember(data2);
                break;
            }

            case 4: {
                presenter.removeApply(data2);
                presenter.loadMembers(true);
                break;
            }

            case 5:
            case 6: {
                presenter.removeApply(data2);
                break;
            }

            case 7:
            case 8: {
                presenter.removeInvite(data2);
                break;
            }

            // 注册后替换邀请列表
            case 9: {
                // If the payload is an ArrayMap, only its first entry is used: the Integer key is
                // unboxed as the home id and the value is passed to replaceInvite. Any other
                // payload falls back to reloading the invitation list.
                if (data2 instanceof ArrayMap) {
                    Iterator iterator= ((Map)data2).entrySet().iterator();
                    if(iterator.hasNext()){
                        Map.Entry entry = (Map.Entry) iterator.next();
                        int homeId = (Integer) entry.getKey();
                        Object data = entry.getValue();
                        presenter.replaceInvite(homeId, data);
                    }
                    return;
                }

                presenter.loadInvites(true);
                break;
            }

            case 10: {
                presenter.removeInvite(data2);
                break;
            }

            case 12: {
                presenter.removeInvite(data2);
                break;
            }

            case 13: {
                presenter.removeApply(data2);
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These registrations are paired with the removals in onDestroy. Without them,
        // MessageMaster and the family service would keep calling back into a destroyed activity.
        super.onCreate(savedInstanceState);
        MessageMaster.Companion.getInstance().addOnMessageChangeListener(this);
        FamilyServiceHolder.getService().registerResultCallback(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The guides are re-checked each time the screen becomes visible. onStop cancels pending
        // guide messages, so no guide appears after the screen is hidden.
        checkGuide();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (guideHandler != null) {
            guideHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        MessageMaster.Companion.getInstance().removeOnMessageChangeListener(this);
        FamilyServiceHolder.getService().unregisterResultCallback(this);
        super.onDestroy();
    }

    // 保存拍照的头像，并删除临时文件。
    private void deleteTempFiles() {
        // Runs off the main thread. If a camera capture path exists, the capture is first copied
        // to a fixed avatar_temp.jpg in avatarDir, replacing any earlier copy, and then every
        // tracked temp file is deleted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(tempAvatarPath)) {
                    String storePath = avatarDir + File.separator + "avatar_temp.jpg";
                    FileUtils.deleteFile(storePath);
                    FileUtils.copyFile(tempAvatarPath, storePath);
                }

                if (tempFiles != null && tempFiles.size() > 0) {
                    for (String filePath : tempFiles) {
                        FileUtils.deleteFile(filePath);
                    }
                }
            }
        }).start();
    }

    private void checkGuide() {
        // Picks the first unseen guide in the order face, voice box, add member, and sends its
        // message through view.post so it is handled on the UI thread after the view's queued
        // work. The add-member guide waits until the add button is visible; updateMemberList calls
        // this method again once it is. When all guides are seen, pending messages are cleared.
        if (guideHandler != null) {
            if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.FAMILY_FACE)) {
                faceItem.post(new Runnable() {
                    @Override
                    public void run() {
                        guideHandler.sendEmptyMessage(1);
                    }
                });
            } else if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.FAMILY_VOICE_BOX) && voiceBoxItem.isShown()) {
                voiceBoxItem.post(new Runnable() {
                    @Override
                    public void run() {
                        guideHandler.sendEmptyMessage(2);
                    }
                });
            } else if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.FAMILY_ADD_MEMBER)) {
                if (addMemberButton.getVisibility() != View.VISIBLE) {
                    return;
                }
                addMemberButton.post(new Runnable() {
                    @Override
                    public void run() {
                        guideHandler.sendEmptyMessage(3);
                    }
                });
            } else {
                guideHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Contact list changes are not used on this screen.
     */
    @Override
    public void onMessageContactChange(ArrayList<SMessageContact> contacts) {

    }

    /**
     * Unread count changes are not used on this screen; registerMessages clears the relevant
     * counts at startup instead.
     */
    @Override
    public void onUnreadChange() {

    }
}

/*
 * Shows the message list for one conversation, which is chosen by extras on the hosting activity's
 * intent (type, device, user, title, optional message id), and pages it through MessageManager
 * into MessageDetailAdapter. onCreate builds the contact and an optional filter, then registers
 * with MemberCache and MessageMaster; onViewCreated sets up the views before starting the
 * cloud-store, first-page and WeChat-binding requests. When a message id is given, only that query
 * runs: pull-to-load older, the filter icon and live updates are all switched off. A setting tip
 * with clickable spans leads to message settings or WeChat binding. A broadcast receiver,
 * registered on the first click, marks a binding as pending so it is checked again on start or
 * when the fragment is shown. onDestroy removes the listeners and the receiver.
 */
package com.cydalin.ui.message.detail2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.api.OnMessageChangeCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.service.ServiceLocator;
import com.cydalin.spotmau.coredev.service.bean.CloudStoreProfile;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.user.bean.ThirdPartyProfile;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.message.data.MemberCache;
import com.cydalin.ui.message.data.MessageManager;
import com.cydalin.ui.message.data.MessageContact;
import com.cydalin.ui.message.data.Type;
import com.cydalin.ui.message.data.UMessage;
import com.cydalin.ui.message.filter.CatEyeMessageFilter;
import com.cydalin.ui.message.filter.DoorLockMessageFilter;
import com.cydalin.ui.message.filter.FilterDialogFragment;
import com.cydalin.ui.message.filter.FilterItem;
import com.cydalin.ui.message.filter.MessageFilter;
import com.cydalin.ui.support.DeviceStaleChecker;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.ipc.visitor.UploadingPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表Fragment
 */
public class MessageDetailFragment extends BaseFragment implements OnMessageChangeCallback, MemberCache.MemberChangeListener {
    /**
     * Assigned in onCreate before the finishing check; click handlers, dialogs and receiver
     * registration all read it, and several of them check it again before use.
     */
    private Activity activity;

    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeLayout;
    private TextView settingText;
    private View emptyView;
    /**
     * Overwritten in onCreate by the TITLE extra, which is null when the extra is absent.
     */
    private String title = "";
    /**
     * True whenever the MsgId extra is anything other than -1; this single-message mode disables
     * paging, filtering and live updates.
     */
    private boolean hasMsgId = false;

    // 消息数据封装
    private MessageManager messageData;

    // 消息ID
    private long msgId;

    // 消息类型
    private Type msgType;

    // 消息过滤器
    private MessageFilter filter;

    /**
     * Set only for DEVICE and MEMBER conversations; it decides whether the tip is visible and
     * whether updateSettingLink does anything.
     */
    private boolean showSettingTip;

    /**
     * Created in setupList, so the cloud-store callback and onMembersChanged depend on
     * onViewCreated having run first.
     */
    private MessageDetailAdapter adapter;
    /**
     * The DEVICE extra, used both for the cloud-store query and for the stale-device check behind
     * the visitor popup.
     */
    private String deviceId;

    /* 是否提示过访客记录无效 */
    private boolean visitorTipShown = false;

    /**
     * The argument bundle stays empty because every input is read from the activity's intent
     * instead.
     */
    public static MessageDetailFragment newInstance() {
        Bundle args = new Bundle();
        MessageDetailFragment fragment = new MessageDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        // An early return here leaves messageData, filter and the listener registrations unset.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        deviceId = activity.getIntent().getStringExtra("DEVICE");
        MessageContact data = new MessageContact();
        data.type = Type.getType(activity.getIntent().getStringExtra("TYPE"));
        data.deviceId = deviceId;
        // Falls back to user 0 when the USER extra is missing.
        data.userId = activity.getIntent().getIntExtra("USER", 0);

        title = activity.getIntent().getStringExtra("TITLE");
        // -1 is the "no specific message" value; for example, with no MsgId extra msgId is -1,
        // hasMsgId is false and the list loads page by page.
        msgId = activity.getIntent().getLongExtra("MsgId", -1);
        hasMsgId = msgId != -1;

        // 查询指定类型的消息
        msgType = data.type;

        // 生成筛选器
        if (data.type == Type.DEVICE) {
            // Only DEVICE conversations with a known device get a filter: the MDB category gets
            // CatEyeMessageFilter and a DoorLock gets DoorLockMessageFilter; every other case
            // leaves it null, which also hides the filter icon.
            DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(data.deviceId);
            if (deviceBase != null) {
                if (deviceBase.category == CategoryType.MDB) {
                    filter = new CatEyeMessageFilter("");
                } else if (deviceBase instanceof DoorLock) {
                    filter = new DoorLockMessageFilter("");
                }
            }
        }

        // 提示用户设置
        if (data.type == Type.DEVICE || data.type == Type.MEMBER) {
            showSettingTip = true;
        }

        // The manager keeps this filter, possibly null, for every later load.
        messageData = new MessageManager(filter, data);
        // Each registration here is undone in onDestroy; without that, callbacks would keep
        // arriving on a destroyed fragment.
        MemberCache.getInstance().refreshIfStale();
        MemberCache.getInstance().addListener(this);
        MessageMaster.Companion.getInstance().addOnMessageChangeListener(this);
    }

    @Override
    public void onDestroy() {
        MemberCache.getInstance().removeListener(this);
        MessageMaster.Companion.getInstance().removeOnMessageChangeListener(this);
        // The receiver exists only after a tip link was clicked, so it is unregistered only in
        // that case.
        if (wxReceiver != null) {
            activity.unregisterReceiver(wxReceiver);
            wxReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.msg_fragment_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitleBar(view);
        setupList(view);
        setupSettingTip(view);
        // This request and loadMessages run asynchronously and independently; the adapter must
        // already exist, which is why setupList comes first.
        loadLatestMessage();

        loadMessages();

        // 检测绑定微信情况
        checkWechatBinding();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A bind broadcast received while the fragment was in the background is checked again
        // here, when it becomes visible.
        if (wxBindPending) {
            checkWechatBinding();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && wxBindPending) {
            checkWechatBinding();
        }
    }

    /**
     * 获取最新的云存储信息
     */
    private void loadLatestMessage() {
        // Fetches the device's cloud-store profiles and hands the first one to the adapter as its
        // visitor period.
        ServiceLocator.getDeviceApi().getCloudStoreProfiles(deviceId, new ResultCallback() {
            @Override
            public void onResultCallback(int status, final Object object) {
                onProfilesLoaded(status, (ArrayList<CloudStoreProfile>) object);
            }

            public void onProfilesLoaded(final int status, final ArrayList<CloudStoreProfile> profiles) {
                // Skips the result when the list is empty or null, or when the activity is gone,
                // so index 0 below always exists.
                if (CollectionUtils.isEmpty(profiles) || getActivity() == null
                        || getActivity().isFinishing()) {
                    return;
                }
                CloudStoreProfile latestVisitorTime = profiles.get(0);
                adapter.applyVisitorPeriod(latestVisitorTime);
            }
        });
    }

    /**
     * 设置标题栏
     *
     * @param view 父容器
     */
    private void setupTitleBar(View view) {
        CustomTitlebar titleBar = (CustomTitlebar) view.findViewById(R.id.title_bar);
        // The filter icon appears only when a filter was built and the list is not in
        // single-message mode.
        if (filter == null || hasMsgId) {
            titleBar.setTitleText(title);
        } else {
            titleBar.setTitleWithRightImage(title, R.drawable.icon_filter);
        }
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonOnClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View target) {
                switch (buttonType) {
                    case LeftimgBtn: //左边按钮
                        activity.finish();
                        break;
                    case RightimgBtn: { //右边按钮
                        // The dialog receives the same filter instance that the manager holds; on
                        // confirm, loadMessages clears and reloads the list with it.
                        FilterDialogFragment dialog = new FilterDialogFragment(filter);
                        dialog.setListener(new FilterDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(List<FilterItem> items) {
                                loadMessages();
                            }
                        });
                        dialog.show(getChildFragmentManager(), "filter");
                    }
                    break;
                    default: //其他
                        break;
                }
            }
        });
    }

    /**
     * 设置消息列表
     *
     * @param view 父容器
     */
    private void setupList(View view) {
        emptyView = view.findViewById(R.id.ll_no_data_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);

        // 防止item change按照避免缓存添加item时没有渐现动画
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }

        adapter = new MessageDetailAdapter(activity);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        // Reverse layout plus stack-from-end draws position 0 at the bottom and fills the list
        // upward, chat style.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Both scroll states are ignored, so this listener has no effect.
        MessageClickListener messageClickListener = new MessageClickListener();
        recyclerView.addOnScrollListener(messageClickListener);
        // A failed message is routed to onMessageClicked, which may show the stale-device popup.
        adapter.setListener(new MessageDetailAdapter.MessageActionListener() {
            @Override
            public void onMessageFailed(UMessage message) {
                MessageDetailFragment.this.onMessageClicked(message);
            }
        });

        // Pulling down loads the next older page; the flag true together with the page size tells
        // the adapter how many items were added on the older side.
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                messageData.loadOlder(new ResultCallback() {
                    @Override
                    public void onResultCallback(int status, Object object) {
                        onOlderMessagesLoaded(status, (List<UMessage>) object);
                    }

                    public void onOlderMessagesLoaded(int status, List<UMessage> messages) {
                        adapter.updateMessages(messageData.getMessages(), messages.size(), true);
                        swipeLayout.setRefreshing(false);
                        // The empty view shows when the manager's list is null or has no items,
                        // and hides otherwise.
                        if (messageData.getMessages() == null || (messageData.getMessages() != null && messageData.getMessages().isEmpty())) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        // 某条消息查询不支持load older
        swipeLayout.setRefreshEnabled(!hasMsgId);
    }

    /**
     * 添加设置栏
     *
     * @param view 父容器
     */
    private void setupSettingTip(View view) {
        settingText = (TextView) view.findViewById(R.id.text_setting);
        settingText.setText(ResourceUtil.getString(R.string.msg_set_tip));
        settingText.setVisibility(showSettingTip ? View.VISIBLE : View.GONE);

        if (!showSettingTip) {
            return;
        }

        // Starts with the bind link offered; checkWechatBinding replaces it with the plain link
        // once an account is found to be linked.
        updateSettingLink(true);
    }

    /**
     * allowBind picks msg_set_tip_2 with two links or msg_set_tip with one; it returns early
     * before setupSettingTip has run or when the tip is hidden.
     */
    private void updateSettingLink(boolean allowBind) {
        if (settingText == null || !showSettingTip) {
            return;
        }
        SpannableString ss = null;
        if (allowBind) {
            ss = new SpannableString(ResourceUtil.getString(R.string.msg_set_tip_2));
        } else {
            ss = new SpannableString(ResourceUtil.getString(R.string.msg_set_tip));
        }
        // Characters 2 to 6 of the string open message settings; these offsets are fixed indices,
        // so a changed string resource needs matching offsets.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.public_color_main));
            }

            @Override
            public void onClick(View widget) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The receiver is registered before leaving the screen so that the result of a
                // bind or unbind done there gets back to this fragment.
                registerWxReceiver();
                ActivityLauncher.openMessageSettings(activity);
            }
        }, 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (allowBind) {
            // Characters 14 to 18 of msg_set_tip_2 open WeChat binding; they are added only in the
            // allowBind case.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(true);
                    ds.setColor(getResources().getColor(R.color.public_color_main));
                }

                @Override
                public void onClick(View widget) {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    registerWxReceiver();
                    ActivityLauncher.openWechatBind(activity);
                }
            }, 14, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // A zero highlight colour removes the press highlight, and LinkMovementMethod is needed
        // for the TextView to pass taps to the ClickableSpans.
        settingText.setHighlightColor(0);
        settingText.setText(ss);
        settingText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 加载消息
     */
    private void loadMessages() {
        // Clearing first makes every call a fresh first load, whether from onViewCreated or from
        // filter confirmation.
        messageData.clear();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object object) {
                onMessagesLoaded(status, (List<UMessage>) object);
            }

            public void onMessagesLoaded(int status, List<UMessage> newAddMessages) {
                // The adapter gets the manager's whole list and the view jumps to position 0,
                // which reverse layout draws at the bottom.
                adapter.setMessages(messageData.getMessages());
                recyclerView.scrollToPosition(0);
                if (messageData.getMessages() == null || (messageData.getMessages() != null && messageData.getMessages().isEmpty())) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        };
        // Single-message mode queries by id and type; otherwise the first page is loaded as an
        // older page.
        if (hasMsgId) {
            messageData.queryMessagesByType(msgId, msgType, callback);
        } else {
            messageData.loadOlder(callback);
        }
    }

    /**
     * The changed messages passed in are ignored; any change simply asks the manager for messages
     * newer than those it holds.
     */
    @Override
    public void onMessageChange(ArrayList<SMessage> messages) {
        if (hasMsgId) {
            return;
        }
        messageData.loadNewer(new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object object) {
                onNewerMessagesLoaded(status, (List<UMessage>) object);
            }

            public void onNewerMessagesLoaded(int status, List<UMessage> newAddMessages) {
                // false marks the added count as newer items, unlike the older-page path in
                // setupList.
                adapter.updateMessages(messageData.getMessages(), newAddMessages.size(), false);
            }
        });
    }

    @Override
    public void onMessageContactChange(ArrayList<com.cydalin.smessage.bean.SMessageContact> updateList) {
    }

    @Override
    public void onUnreadChange() {
    }

    /**
     * No presenter is used; the fragment talks to its data classes directly.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    // 微信开关对话框
    private void showBindWechatDialog() {
        // A non-cancelable dialog asking to bind WeChat, guarded against a missing or finishing
        // activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        CustomDialog dialog = new CustomDialog(activity);
        dialog.setCancelable(false);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.bind_wechat_dialog, null);
        CheckBox mCheckBox = (CheckBox) contentView.findViewById(R.id.checkbox);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The stored value is the inverse of the box: ticking it writes false, and
                // checkWechatBinding then never shows the dialog again.
                AppSettings.getInstance().putBoolean(1,
                        IAppSettingManager.ModuleType.USER, "wx_bind_dialog", !b);
            }
        });
        dialog.setContentView(contentView);
        dialog.setTitle(R.string.common_dialog_title);
        dialog.setButtonTexts(R.string.common_cancel, R.string.common_ok);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                switch (buttonType) {
                    // The right button opens binding and then falls through to the left-button
                    // branch, so both buttons close the dialog and record the time shown.
                    case rightButton:
                        ActivityLauncher.openWechatBind(activity);
                    case leftButton:
                        customDialog.cancel();
                        AppSettings.getInstance().putLong(1,
                                IAppSettingManager.ModuleType.USER, "wx_bind_dialog_time", System.currentTimeMillis());
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    // 检查绑定微信
    private boolean wxBindPending;

    /**
     * A 200 status with a linked account whose host equals the app's configured WeChat host
     * switches the tip to its plain form and ends the check; any other result may show the bind
     * dialog.
     */
    private void checkWechatBinding() {
        wxBindPending = false;

        final UserSession userSession = ComponentHub.getComponent(UserSession.class);
        if (userSession == null) {
            return;
        }
        userSession.getUserConfig().fetchFamilyList(null, new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object object) {
                onThirdPartyProfileLoaded(status, (ThirdPartyProfile) object);
            }

            public void onThirdPartyProfileLoaded(final int status, final ThirdPartyProfile profile) {
                if (status == 200 && profile.linked_accounts != null && !profile.linked_accounts.isEmpty()) {
                    for (ThirdPartyProfile.LinkedAccount linkedAccount : profile.linked_accounts) {
                        if (AppContext.getInstance().getAppConfig().getWechatHost().equals(linkedAccount.host)) {
                            updateSettingLink(false);
                            return;
                        }
                    }
                }
                // 显示绑定微信对话框
                boolean canShow = AppSettings.getInstance().getBoolean(1,
                        IAppSettingManager.ModuleType.USER, "wx_bind_dialog", true);
                long lastShowTime = AppSettings.getInstance().getLong(1,
                        IAppSettingManager.ModuleType.USER, "wx_bind_dialog_time", 0);
                // The window is 7*24*3600*1000 = 604,800,000 ms, which fits in an int. For
                // example, a dialog shown 3 days ago gives 259,200,000 ≤ window, so it is skipped;
                // the default time 0 gives a huge gap, so a first check can show the dialog.
                if (!canShow || (System.currentTimeMillis() - lastShowTime) <= 7 * 24 * 3600 * 1000) {
                    return;
                }
                showBindWechatDialog();
            }
        });
    }

    /**
     * A bind only marks a recheck for the next onStart or unhide, whereas an unbind restores the
     * bind link at once.
     */
    class WxBindReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ("wx_bind_action".equals(intent.getAction())) {
                wxBindPending = true;
            } else if ("wx_unbind_action".equals(intent.getAction())) {
                updateSettingLink(true);
            }
        }
    }

    private WxBindReceiver wxReceiver;

    private void registerWxReceiver() {
        // Registered at most once per fragment; onDestroy unregisters it and resets the field.
        if (wxReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_bind_action");
        filter.addAction("wx_unbind_action");
        wxReceiver = new WxBindReceiver();
        activity.registerReceiver(wxReceiver, filter);
    }

    @Override
    public void onMembersChanged() {
        // Any member change rebinds every row, because the fragment does not know which rows
        // depend on which member.
        adapter.notifyDataSetChanged();
    }

    private class MessageClickListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:// 未滚动
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING: // 正在被外部拖拽
                case RecyclerView.SCROLL_STATE_SETTLING:
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public void onMessageClicked(UMessage message) {
        // The message's creation time decides whether the device counts as stale at that moment.
        showVisitorPopup(getString(R.string.album_load_fail_alert_tips), message.createTime);
    }

    private void showVisitorPopup(String msg, final long createTime) {
        // The popup appears at most once per fragment instance, and only when DeviceStaleChecker
        // reports the device as stale for that time.
        if (!visitorTipShown && DeviceStaleChecker.isDeviceStale(deviceId, createTime)) {
            final UploadingPopup popup = new UploadingPopup(activity);
            popup.setMessage(msg);
            popup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
            visitorTipShown = true;
        }
    }
}

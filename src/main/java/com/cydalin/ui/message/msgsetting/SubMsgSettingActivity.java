/*
 * Screen for choosing which devices, family members and message rules receive subscription pushes,
 * with a footer row for the linked WeChat account. initData wires the title bar, a
 * SubMsgExpandableAdapter and the footer, and setGroupData and updateWxGuide update them. Save
 * reads the three selections from the adapter, passes them to the presenter and logs analytics
 * events. The footer text doubles as the bind state: tapping it opens the unbind screen when it
 * shows the bound string, otherwise the follow page. A receiver registered on the first footer tap
 * handles bind and unbind broadcasts, and onStart reloads linked accounts once after a bind.
 */
package com.cydalin.ui.message.msgsetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;

/**
 * 消息订阅推送设置界面
 */
public class SubMsgSettingActivity extends BaseSpotmauActivity {

    private ExpandableListView groupListView;
    private SubMsgExpandableAdapter adapter;
    private TextView wxGuideText; // 绑定微信引导的提示信息
    /**
     * Holds the last nickname and open id passed to updateWxGuide, forwarded to the unbind screen.
     * Both go back to null whenever the guide is reset to unbound.
     */
    private String wxNickName;
    private String wxOpenId;

    private SubMsgSettingPresenter presenter;

    private boolean pendingRefresh; // 需要在界面显示后刷新微信账号信息
    /**
     * Null until the footer is first tapped; registerBindReceiver creates it once, and onDestroy
     * unregisters it and clears it.
     */
    private BindStatusReceiver bindReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.activity_submsg_setting;
    }

    @Override
    public void initData() {
        // 标题栏
        CustomTitlebar titlebar = findViewById(R.id.tb_titlebar);
        titlebar.showTitleAndRight(ResourceUtil.getString(R.string.submsg_setting_title),
                ResourceUtil.getString(R.string.str_gobal_save));
        // The left image button closes the screen and the right text button saves; other button
        // types are ignored.
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttontype, View v) {
                switch (buttontype) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        saveSettings();
                        break;
                }
            }
        });

        // 列表
        groupListView = findViewById(R.id.lv_submsg_setting_listview);
        adapter = new SubMsgExpandableAdapter(this);
        groupListView.setGroupIndicator(null); // 去掉默认的箭头
        // 设置尾部的微信提示
        View foot = LayoutInflater.from(this).inflate(R.layout.view_weixin_guide, null);
        // The footer is added before setAdapter, which older Android versions require for list
        // footers.
        groupListView.addFooterView(foot);
        // 设置列表适配器
        groupListView.setAdapter(adapter);

        // 微信账号信息
        SettingItemView item = foot.findViewById(R.id.siv_submsg_wx);
        wxGuideText = item.getContentTextView();
        wxGuideText.setCompoundDrawablePadding(ResourceUtil.getDimen(R.dimen.public_drawable_padding));
        // The footer starts in the unbound state until account info arrives; this call also
        // decides whether the red reminder dot shows.
        updateWxGuide(false, null, null);
        // 点击微信账号项
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiver is registered on the first tap, before either page opens, so bind
                // or unbind broadcasts sent while that page is in front are caught.
                registerBindReceiver();
                // The displayed text acts as the bind flag: it equals the bound string only after
                // updateWxGuide(true, ...) has run.
                if (wxGuideText.getText().equals(ResourceUtil.getString(R.string.submsg_wx_guide_bind))) {
                    openWxUnbind();
                } else {
                    // 只提示一次
                    markWxBindHintShown();
                    // Marking first and then redrawing as unbound removes the red dot at once,
                    // because updateWxGuide reads the flag that was just written.
                    updateWxGuide(false, null, null);
                    openWxFollowPage();
                }
            }
        });
    }

    /**
     * 设置分组内容
     *
     * @param groups
     */
    public void setGroupData(ArrayList<SubMsgExpandableAdapter.GroupItem> groups) {
        // The adapter copies the list, so later changes to this list do not reach the screen until
        // this method is called again.
        adapter.setGroups(groups);
    }

    /**
     * 刷新微信账号信息
     */
    public void updateWxGuide(boolean bInd, String strNickName, String strOpenId) {
        // If called before initData has found the footer view, this does nothing and the account
        // info is not stored.
        if (wxGuideText == null) {
            return;
        }
        // 设置文本内容
        wxGuideText.setText(ResourceUtil.getString(bInd
                ? R.string.submsg_wx_guide_bind
                : R.string.submsg_wx_guide_unbind));

        wxNickName = strNickName;
        wxOpenId = strOpenId;

        // 是否有提示过绑定微信号
        boolean bNeedAlert = !isWxBindHintShown();
        // The red dot sits to the right of the text only when the account is unbound and the hint
        // has not yet been shown. Unbound with the flag unset shows it; bound, or already hinted,
        // clears it.
        wxGuideText.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                bNeedAlert && !bInd ? R.drawable.shape_round_red_alert_small : 0,
                0);
    }

    @Override
    public BasePresenter getPresenter() {
        // Created lazily. saveSettings and onStart use the field directly, so they only see a
        // presenter once this method has run.
        if (presenter == null) {
            presenter = new SubMsgSettingPresenter(this);
        }
        return presenter;
    }

    /**
     * 保存设置
     */
    private void saveSettings() {
        // 更新设置
        ArrayList<DeviceBase> devices = adapter.getSelectedDevices();
        // Devices come back as a list even when empty, but members and rules are null when none
        // are selected. The presenter receives them exactly as returned.
        ArrayList<FamilyMemberInfo> members = adapter.getSelectedMembers();
        ArrayList<MsgSettingItem> items = adapter.getSelectedRules();
        presenter.saveSettings(devices, members, items);

        // 按钮点击用户行为统计
        if (items != null) {
            // Rules can be null, hence the guard above. Each selected rule whose title equals one
            // of four fixed titles logs its own event; other titles log nothing.
            for (MsgSettingItem item : items) {
                if ("\u65b0\u589e/\u5220\u9664\u8bbe\u5907".equals(item.title)) {
                    // 点击保存按钮时新增/删除设备的点击
                    UsageLogger.uploadBehaviorEvent("dongtai-shezhi", "dongtai-shezhi-dingyue",
                            "dongtai-shezhi-dingyuesbxz", 1, null);
                } else if ("\u5bb6\u5ead\u5c5e\u6027\u66f4\u65b0".equals(item.title)) {
                    // 点击保存按钮时家庭属性更新的点击
                    UsageLogger.uploadBehaviorEvent("dongtai-shezhi", "dongtai-shezhi-dingyue",
                            "dongtai-shezhi-dingyuejtsxgx", 1, null);
                } else if ("\u624b\u52a8\u6267\u884c\u573a\u666f".equals(item.title)) {
                    // 点击保存按钮时手动执行场景的点击
                    UsageLogger.uploadBehaviorEvent("dongtai-shezhi", "dongtai-shezhi-dingyue",
                            "dongtai-shezhi-dingyuesdzxcj", 1, null);
                } else if ("\u81ea\u52a8\u6267\u884c\u573a\u666f".equals(item.title)) {
                    // 点击保存按钮时自动执行场景的点击
                    UsageLogger.uploadBehaviorEvent("dongtai-shezhi", "dongtai-shezhi-dingyue",
                            "dongtai-shezhi-dingyuezdzxcj", 1, null);
                }
            }
        }

        // Each selected device logs one event chosen by its category; both door lock categories
        // share one event, and unlisted categories log nothing. No null check is needed because
        // getSelectedDevices never returns null.
        for (DeviceBase device : devices) {
            switch (device.category) {
                case CentralBox:
                    // 点击保存按钮时网关的点击
                    UsageLogger.uploadBehaviorEvent("dongtai-shezhi", "dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuewg", 1, null);
                    break;
                case SensorDoorContact:
                    // 点击保存按钮时门磁的点击
                    UsageLogger.uploadBehaviorEvent("dongtai-shezhi", "dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuemc", 1, null);
                    break;
                case SensorInfrared:
                    // 点击保存按钮时人体红外的点击
                    UsageLogger.uploadBehaviorEvent("dongtai-shezhi", "dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuhw", 1, null);
                    break;
                case Outlet:
                    // 点击保存按钮时插座的点击
                    UsageLogger.uploadBehaviorEvent("dongtai-shezhi", "dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuecz", 1, null);
                    break;
                case Switcher:
                    // 点击保存按钮时开关的点击
                    UsageLogger.uploadBehaviorEvent("dongtai-shezhi", "dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuekg", 1, null);
                    break;
                case DoorLock:
                case DoorLockYW:
                    // 点击保存按钮时门锁的点击
                    UsageLogger.uploadBehaviorEvent("dongtai-shezhi", "dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuems", 1, null);
                    break;
                case IPC:
                    // 点击保存按钮时摄像机的点击
                    UsageLogger.uploadBehaviorEvent("dongtai-shezhi", "dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuesxj", 1, null);
                    break;
                case Curtain:
                    // 点击保存按钮时窗帘的点击
                    UsageLogger.uploadBehaviorEvent("dongtai-shezhi", "dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuecl", 1, null);
                    break;
                case MDB:
                    UsageLogger.uploadBehaviorEvent("dongtai-shezhi", "dongtai-shezhi-dingyue", "dongtai-shezhi-dingyuemy", 1, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 记录无需再提示绑定微信（点击微信账号时）
     */
    private void markWxBindHintShown() {
        // The flag must use the same key and arguments as isWxBindHintShown, or the red dot never clears.
        AppSettings.getInstance().putBoolean(1, IAppSettingManager.ModuleType.USER, "wx_bind_hint_3", true);
    }

    /**
     * 是否已经提示过绑定微信
     *
     * @return
     */
    private boolean isWxBindHintShown() {
        // Uses the same key and a false default as markWxBindHintShown, so the dot keeps showing
        // until the footer has been tapped once.
        return AppSettings.getInstance().getBoolean(1, IAppSettingManager.ModuleType.USER,
                "wx_bind_hint_3", false);
    }

    /**
     * 监听微信绑定通知
     */
    private void registerBindReceiver() {
        // Repeated footer taps register only one receiver, which keeps it balanced with the single
        // unregister in onDestroy.
        if (bindReceiver != null) {
            return;
        }

        IntentFilter bindlistener = new IntentFilter();
        bindlistener.addAction("wx_bind_action");
        bindlistener.addAction("wx_unbind_action");
        bindReceiver = new BindStatusReceiver();
        registerReceiver(bindReceiver, bindlistener);
    }

    /**
     * 打开微信关注页面
     */
    private void openWxFollowPage() {
        ActivityLauncher.openPrivacyPolicy(this);
    }

    /**
     * 打开微信解除绑定界面
     */
    private void openWxUnbind() {
        // Passes the nickname and open id last given to updateWxGuide; both are null if no account
        // info has arrived.
        ActivityLauncher.openWeixinUnbind(this, wxNickName, wxOpenId);
    }

    class BindStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if ("wx_bind_action".equals(intent.getAction())) {
                // 标记刷新数据，在重新显示界面时再加载微信账号信息
                pendingRefresh = true;
            } else if ("wx_unbind_action".equals(intent.getAction())) {
                // An unbind broadcast, such as the one WeixinUnbindActivity sends after a
                // successful unbind, resets the footer to the unbound text at once and clears the
                // stored account fields.
                updateWxGuide(false, null, null);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (pendingRefresh) {
            // The flag is cleared before reloading, so the refresh runs once per bind broadcast;
            // if no presenter exists yet, the request is dropped.
            pendingRefresh = false;
            if (presenter != null) {
                presenter.loadLinkedAccounts();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver exists only if the footer was tapped, so it is unregistered only then and
        // the field is nulled.
        if (bindReceiver != null) {
            unregisterReceiver(bindReceiver);
            bindReceiver = null;
        }
    }
}

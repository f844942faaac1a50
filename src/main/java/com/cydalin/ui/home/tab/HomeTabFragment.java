/*
 * Runs the home tab. It shows the family title and menu buttons, hosts a child screen in the
 * monitor slot and a message preview below it, and can slide the top area out of view for a
 * full-screen message view. The monitor slot shows a door-lock home screen when door locks exist
 * and no IPC does; otherwise it shows the IPC monitor. Device list changes and tab visibility
 * changes re-run that choice. First-run guides are shown in a chain by a main-thread Handler:
 * message 1 shows the card guide on the top area, and its dismissal posts message 2 for the
 * message guide.
 */
package com.cydalin.ui.home.tab;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils.GuideKey;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.asr.activity.ASRMainActivity;
import com.cydalin.ui.guide.CommonGuideDialog;
import com.cydalin.ui.device.detail.doorlock.DoorLockHomeFragment;
import com.cydalin.ui.device.view.AddDeviceView;
import com.cydalin.ui.entrance.fragment.SplashBaseFragment;
import com.cydalin.ui.home.helper.FullScreenHelper;
import com.cydalin.ui.home.manager.HomeManagerDialog;
import com.cydalin.ui.ipc.monitor.IpcMonitorFragment;
import com.cydalin.ui.message.preview.MsgPreviewFragment;
import com.cydalin.ui.support.ScreenUtils;
import com.cydalin.ui.view.BaseDialogFragment;

import java.util.List;

public class HomeTabFragment extends SplashBaseFragment implements View.OnClickListener,
        IDeviceSourceOperation.ListChangeListener, FullScreenHelper {

    private Button titleButton;
    private ImageButton cloudMallButton;
    private ImageButton voiceButton;
    private ImageButton addDeviceButton;
    private IpcMonitorFragment ipcFragment;
    private DoorLockHomeFragment doorLockFragment;
    private Context context;
    private View topView;
    private View bottomView;
    /**
     * Tracks whether the top area is shown or being shown. showTopView and hideTopView use it so
     * that repeated calls do not restart their animations.
     */
    private boolean topVisible = true;
    private MsgPreviewFragment msgFragment;
    private AddDeviceView addDeviceView;
    /**
     * Stays null when all three home guides were already shown. Every guide step checks for null,
     * so no guide work runs in that case.
     */
    private Handler guideHandler;
    /**
     * A single dialog instance is reused for both guide steps. Only its anchor and dismiss
     * listener change between them.
     */
    private CommonGuideDialog guideDialog;
    private View msgView;
    private View shadowView;

    /**
     * 通过一个familyId创建实例
     *
     * @param familyId 家庭ID信息id
     * @return HomeTabFragment 家庭的Fragment
     */
    public static HomeTabFragment newInstance(int familyId) {
        // Stores the id in the arguments Bundle, so it is kept when the fragment is recreated.
        HomeTabFragment homeTabFragment = new HomeTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("family_id", familyId);
        homeTabFragment.setArguments(bundle);
        return homeTabFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_tab_fragment_home_ipc, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleButton = (Button) view.findViewById(R.id.btn_home_title);
        cloudMallButton = (ImageButton) view.findViewById(R.id.btn_menu_cloud_mall);
        voiceButton = (ImageButton) view.findViewById(R.id.btn_menu_voice);
        addDeviceButton = (ImageButton) view.findViewById(R.id.btn_menu_add_dev);
        shadowView = view.findViewById(R.id.shadow_home_tab_ipc);
        msgView = view.findViewById(R.id.fragment_msg);
        topView = view.findViewById(R.id.layout_top);
        bottomView = view.findViewById(R.id.layout_bottom);
        addDeviceView = (AddDeviceView) view.findViewById(R.id.ll_add_dev);
        titleButton.setOnClickListener(this);
        cloudMallButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        addDeviceButton.setOnClickListener(this);
        // showGuides must run before refreshDeviceViews, because refreshDeviceViews only registers
        // the guide layout listeners when guideHandler already exists.
        refreshTitle();
        refreshAddButton();
        // 显示引导
        showGuides();
        refreshDeviceViews();
        // The message preview is attached after the monitor child has been chosen. Its slot does
        // not depend on that choice.
        showMsgFragment();
    }

    private void showGuides() {
        // Sets up the handler if any of the three guide keys is still unshown. HOME_BACK is
        // checked here but never shown by this class.
        if (!UserShowGuideUtils.isGuideShown(GuideKey.HOME_BACK)
                || !UserShowGuideUtils.isGuideShown(GuideKey.HOME_CARD)
                || !UserShowGuideUtils.isGuideShown(GuideKey.HOME_MSG)) {
            guideDialog = new CommonGuideDialog();
            guideHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Drops a guide message when the tab is hidden or when a guide is already on
                    // screen, so the same dialog is never added twice.
                    if (isHidden() || guideDialog.isAdded()) {
                        return true;
                    }
                    switch (msg.what) {
                        case 1:
                            // The card guide is only shown while the top area is visible, because
                            // it is anchored to topView.
                            if (!UserShowGuideUtils.isGuideShown(GuideKey.HOME_CARD) && topView.getVisibility() == View.VISIBLE) {
                                guideDialog.showGuide(GuideKey.HOME_CARD, topView);
                                guideDialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
                                    @Override
                                    public void onDismissed(BaseDialogFragment dialog) {
                                        // When the card guide closes, the message guide is queued
                                        // 50 ms later, which chains the two steps.
                                        guideHandler.sendEmptyMessageDelayed(2, 50);
                                    }
                                });
                                guideDialog.show(getFragmentManager(), GuideKey.HOME_CARD.name());
                            }
                            break;
                        case 2:
                            if (!UserShowGuideUtils.isGuideShown(GuideKey.HOME_MSG)) {
                                guideDialog.showGuide(GuideKey.HOME_MSG, msgView);
                                // The listener is cleared so that closing the message guide ends
                                // the chain.
                                guideDialog.setOnDismissListener(null);
                                guideDialog.show(getFragmentManager(), GuideKey.HOME_MSG.name());
                            }
                            break;
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A hidden tab skips the refresh here. onHiddenChanged refreshes it when it becomes
        // visible.
        if (!isHidden()) {
            refreshDeviceViews();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (guideHandler != null) {
            // Removes pending guide messages so no guide dialog opens while the fragment is
            // stopped or hidden.
            guideHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (guideHandler != null) {
                guideHandler.removeCallbacksAndMessages(null);
            }
        } else {
            refreshDeviceViews();
        }
    }

    private void refreshAddDeviceView() {
        // Shows the empty-state add view only when there are no devices at all. Non-heads get
        // INVISIBLE rather than GONE, so the button's space is kept.
        boolean isDevExist = DeviceCenter.getInstance().getDevices().size() > 0;
        if (isDevExist) {
            addDeviceView.setVisibility(View.GONE);
        } else {
            addDeviceView.setVisibility(View.VISIBLE);
            addDeviceView.setAddBtnVisibility(FamilyManager.isFamilyHead() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void refreshDeviceViews() {
        Logs.error("1718", "initTopView");
        List<DeviceBase> devices = DeviceCenter.getInstance().getDevices();
        boolean hasDoor = false;
        boolean hasIpc = false;
        String lockId = null;
        // Stops at the first IPC. lockId is the first door lock seen before that point. For
        // example, [lock A, lock B] gives the door-lock view for A; [lock A, IPC] or an empty list
        // gives the IPC view.
        if (!CollectionUtils.isEmpty(devices)) {
            for (DeviceBase deviceBase : devices) {
                if (deviceBase instanceof BaseIPC) {
                    hasIpc = true;
                    break;
                } else if (deviceBase instanceof DoorLock) {
                    if(TextUtils.isEmpty(lockId)){
                        lockId=deviceBase.id;
                    }
                    hasDoor = true;
                }
            }
        }
        if (hasDoor && !hasIpc) {
            showDoorLockView(lockId);
        } else {
            showIpcView(hasIpc);
        }
        // Guide anchoring only starts once devices exist, and only when guides are still pending.
        if (guideHandler != null && !CollectionUtils.isEmpty(devices)) {
            registerGuideLayoutListener(hasIpc);
        }
    }

    private void showIpcView(boolean isHasIpc) {
        // Returns early if the IPC monitor is already attached, so repeated refreshes keep the
        // same child instead of replacing it.
        if (ipcFragment != null) {
            return;
        }
        Logs.error("1718", "initIpcView");
        // The door-lock child's listener back to this fragment is cleared before the replace, so
        // the old child can no longer call in.
        if (doorLockFragment != null) {
            doorLockFragment.setListener(null);
            doorLockFragment = null;
        }
        shadowView.setVisibility(View.VISIBLE);
        ipcFragment = IpcMonitorFragment.newInstance(-1);
        Bundle args = ipcFragment.getArguments();
        if (args != null) {
            // The padding is passed in pixels, converted from 28.8 dp for the current screen
            // density.
            args.putInt("Padding", ScreenUtils.dp2px(28.8f));
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_monitor, ipcFragment);
            // A synchronous commit attaches the child before the listener is set. It also works
            // after state has been saved, when a normal commit would throw.
            transaction.commitNowAllowingStateLoss();
            ipcFragment.setDeviceSourceListener(this);
        }
    }

    private void showDoorLockView(String id) {
        // Same early return as showIpcView. A door-lock change is only applied when no door-lock
        // child exists.
        if (doorLockFragment != null) {
            return;
        }
        Logs.error("1718", "initDoorLockView");
        if (ipcFragment != null) {
            ipcFragment.setDeviceSourceListener(null);
            ipcFragment = null;
        }
        shadowView.setVisibility(View.GONE);
        doorLockFragment = DoorLockHomeFragment.newInstance(id);
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_monitor, doorLockFragment);
            transaction.commitNowAllowingStateLoss();
            doorLockFragment.setListener(this);
        }

    }

    private void showMsgFragment() {
        msgFragment = new MsgPreviewFragment();
        msgFragment.setFullScreenHelper(this);
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_msg, msgFragment);
            transaction.commitNowAllowingStateLoss();
        }
    }

    /**
     * Slides the top area back in over 400 ms. Both views start shifted up by the top area's
     * height and animate to zero. For example, with a 300 px top area, both go from -300 to 0.
     */
    @Override
    public void showTopView() {
        if (!topVisible) {
            topVisible = true;
            Logs.debug("IPCHomeTabFragment", "show top view");
            topView.setVisibility(View.VISIBLE);
            if (ipcFragment != null) {
                // Resumes the IPC monitor as soon as the top area starts to appear.
                ipcFragment.onUserVisible();
            }
            topView.setTranslationY(-topView.getHeight());
            topView.animate().translationY(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    topView.setTranslationY(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(400).start();

            bottomView.setTranslationY(-topView.getHeight());
            bottomView.animate().translationY(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The message preview's topping button is hidden as soon as the slide down
                    // begins.
                    msgFragment.hideToppingButton();
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(400).start();
        }
    }

    @Override
    public void hideTopView() {
        // Slides both views up by the top area's height. At the end, topView becomes GONE and both
        // translations are reset to 0, so the next showTopView starts from a known offset.
        if (topVisible) {
            topVisible = false;
            Logs.debug("IPCHomeTabFragment", "hide top view");
            if (ipcFragment != null) {
                // Pauses the IPC monitor at the start of the hide, before the animation runs.
                ipcFragment.onUserHidden();
            }
            topView.animate().translationY(-topView.getHeight()).setDuration(400)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            topView.setVisibility(View.GONE);
                            topView.setTranslationY(0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();

            bottomView.animate().translationY(-topView.getHeight()).setDuration(400)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            bottomView.setTranslationY(0);
                            // The topping button reappears only after the bottom view finishes
                            // moving.
                            msgFragment.showToppingButton();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();

        }

    }

    @Override
    public boolean isTopViewShown() {
        return topVisible;
    }

    @Override
    public void onClick(View v) {
        // Each button first starts its screen or dialog and then uploads a usage event for that
        // action.
        switch (v.getId()) {
            case R.id.btn_home_title:
                showHomeManager();
                UsageLogger.uploadBehaviorEvent("sy", "sy-jiating", "sy-jiating-xiala", 1, "");
                break;
            case R.id.btn_menu_voice:
                context.startActivity(new Intent(context, ASRMainActivity.class));
                UsageLogger.uploadBehaviorEvent("sy", "sy-yuyin", "sy-yuyin", 1, "");
                break;
            case R.id.btn_menu_add_dev:
                ActivityLauncher.openManualAddDeviceList(context);
                UsageLogger.uploadBehaviorEvent("sy", "shebei-tianjia-sy", "shebei-tianjia-sy", 1, "");
                break;
            case R.id.btn_menu_cloud_mall:
                ActivityLauncher.openCommonCloudStore(context);
                UsageLogger.uploadBehaviorEvent("sy", "sy-yuncunchu", "sy-yuncunchu", 1, "");
                break;
        }
    }

    private void showHomeManager() {
        HomeManagerDialog homeManagerDialog = new HomeManagerDialog();
        homeManagerDialog.show(getFragmentManager(), "HomeManager");
    }

    /**
     * 注册引导页的布局监听
     *
     * @param isHasIpc 是否有IPC
     */
    private void registerGuideLayoutListener(boolean isHasIpc) {
        if (guideHandler == null) {
            return;
        }
        // The card guide is used only with an IPC and a visible top area. Otherwise the message
        // guide is tried instead, so only one step is queued from here.
        if (isHasIpc && topView.getVisibility() == View.VISIBLE && !UserShowGuideUtils.isGuideShown(GuideKey.HOME_CARD)) {
            Logs.error("1718", "mTopView onGlobalLayout start");
            topView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on the first layout pass, so the guide is queued
                    // once. The 300 ms delay lets the anchor view settle before the dialog
                    // measures it.
                    topView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Logs.error("1718", "mTopView onGlobalLayout over");
                    guideHandler.sendEmptyMessageDelayed(1, 300);
                }
            });
        } else if (!UserShowGuideUtils.isGuideShown(GuideKey.HOME_MSG)) {
            msgView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    msgView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    guideHandler.sendEmptyMessageDelayed(2, 300);
                }
            });
        }
    }

    /**
     * 刷新消息和添加设备视图
     */
    public void refreshOnResume() {
        // 刷新消息
        msgFragment.loadNewest();
        // Needs msgFragment, so it is only valid after onViewCreated has run.
        refreshAddDeviceView();
    }

    /**
     * 刷新添加按钮的显示状态
     */
    public void refreshAddButton() {
        // Both views are null-checked because this public method can run before onViewCreated has
        // bound them.
        if (addDeviceButton != null) {
            addDeviceButton.setVisibility(FamilyManager.isFamilyHead() ? View.VISIBLE : View.GONE);
        }
        if (addDeviceView != null) {
            addDeviceView.setAddBtnVisibility(FamilyManager.isFamilyHead() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 设置标题
     */
    public void refreshTitle() {
        String familyName = FamilyManager.getName();
        // Unlike refreshAddButton, this needs titleButton to be bound already.
        titleButton.setText(familyName);
    }

    public void onShowIpc() {
        Logs.debug("IPCHomeTabFragment", "deal will show ipc fragment:" + topVisible);
        // The IPC monitor is resumed only while the top area is shown, because hideTopView has
        // paused it.
        if (ipcFragment != null && topVisible) {
            ipcFragment.onUserVisible();
        }
    }

    public void onHideIpc() {
        Logs.debug("IPCHomeTabFragment", "deal will hide ipc fragment:" + topVisible);
        if (ipcFragment != null) {
            ipcFragment.onUserHidden();
        }
    }

    @Override
    public void onListChanged(List<DeviceBase> devices, List<DeviceBase> changeDevices, IDeviceSourceOperation.ListChangeType listChangeType) {
        // A null fragment manager means the fragment is not attached, so the child screen is not
        // switched. The add-device view is still refreshed below.
        if (getFragmentManager() != null) {
            switch (listChangeType) {
                case Remove:
                    // Removing a single lock or IPC re-runs the full monitor choice. Any other
                    // removal that empties the list falls back to the IPC view.
                    if (changeDevices != null && changeDevices.size() == 1) {
                        if (changeDevices.get(0) instanceof DoorLock || changeDevices.get(0) instanceof BaseIPC) {
                            refreshDeviceViews();
                            break;
                        }
                    }
                    if (CollectionUtils.isEmpty(devices)) {
                        showIpcView(false);
                    }
                    break;
                case Add:
                    // Adding a single lock or IPC, or adding several devices at once, re-runs the
                    // monitor choice. A single device of another kind only does so when it is the
                    // only device in the list.
                    if (changeDevices != null && changeDevices.size() == 1) {
                        if (changeDevices.get(0) instanceof DoorLock || changeDevices.get(0) instanceof BaseIPC) {
                            refreshDeviceViews();
                            break;
                        }
                    } else if (changeDevices != null && changeDevices.size() > 1) {
                        refreshDeviceViews();
                        break;
                    }
                    if (devices != null && devices.size() == 1) {
                        if (changeDevices != null && changeDevices.size() == 1) {
                            refreshDeviceViews();
                        }
                    }
                    break;
            }
        }
        refreshAddDeviceView();
    }

    public void removeDoorLockView() {
        if (doorLockFragment != null) {
            // The door-lock child is removed first. showIpcView then sees a non-null
            // doorLockFragment, clears it and attaches the IPC monitor.
            getChildFragmentManager().beginTransaction().remove(doorLockFragment).commitNowAllowingStateLoss();
            showIpcView(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAddDeviceView();
    }
}

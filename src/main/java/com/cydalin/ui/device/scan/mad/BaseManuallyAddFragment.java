/*
 * Screen for manually adding one device: it first shows a scanning state with a looping scan line
 * over the device icon, then an added state with the device's name, zone, type and serial number.
 * A host calls showScanning to start the animation after a short delay, and later calls showAdded
 * once a device exists. showAdded stores the device, which refreshDeviceInfo and bindDevice then
 * read. While resumed, the fragment listens to DeviceCenter for added devices and re-reads the
 * stored device. Subclasses supply the category, icons, tips, tip image and event key, and may
 * replace the row binding, skip support and the leave actions.
 */
package com.cydalin.ui.device.scan.mad;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.action.DeviceHelpUrl;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.group.GroupHelper;
import com.cydalin.ui.view.SettingItemView;

/**
 * 手动添加设备的Fragment基类
 */
public abstract class BaseManuallyAddFragment extends BaseFragment implements IDeviceSourceOperation.DeviceAddListener {
    public static final String LOG_TAG = "a";
    protected SettingItemView nameItem;
    protected SettingItemView typeItem;
    protected SettingItemView snItem;
    protected SettingItemView positionItem;
    private ImageView iconLight;
    private View iconLayout;
    private View scanBackground;
    private View scanLine;
    private View addingContainer;
    private View addedContainer;

    private Button helpButton;
    private ImageView icon;
    private Button continueButton;
    /**
     * Category the continue button leads to. onViewCreated reads it from the TARGET_TYPE argument
     * and falls back to getCategory, so it is non-null once the view exists.
     */
    private CategoryType categoryType;

    private ObjectAnimator lineAnimator;
    private ValueAnimator scanAnimator;
    /**
     * True from the moment the delayed runnable starts the animation until stopScanAnimation
     * clears it; it keeps a second start from building or starting another animator.
     */
    private boolean scanning = false;
    /**
     * Sets scanning only after calling startScanAnimation, because that method returns at once
     * when scanning is already true.
     */
    private final Runnable scanStartRunnable = new Runnable() {
        @Override
        public void run() {
            startScanAnimation();
            scanning = true;
        }
    };
    /**
     * Device shown in the added state. It stays null until showAdded, and refreshDeviceInfo does
     * nothing while it is null.
     */
    protected DeviceBase device;

    /**
     * 显示扫描中状态，并开始扫描动画
     */
    public void showScanning(String sn) {
        // Contact-type categories (central box, door contact) get the small vertical padding
        // around the icon and all others get the big one; showAdded always resets it to the big
        // one.
        int iconTop = ResourceUtil.getDimensionPixelSize(R.dimen.dev_add_scan_icon_margin_big);
        int smallMargin = ResourceUtil.getDimensionPixelSize(R.dimen.dev_add_scan_icon_margin_small);
        if (isContactType()) {
            iconLayout.setPadding(0, smallMargin, 0, smallMargin);
        } else {
            iconLayout.setPadding(0, iconTop, 0, iconTop);
        }
        addingContainer.setVisibility(View.VISIBLE);
        addedContainer.setVisibility(View.GONE);
        // Gas, smoke and water sensors hide the help button; every other category shows it.
        if (isSensorType()) {
            helpButton.setVisibility(View.GONE);
        } else {
            helpButton.setVisibility(View.VISIBLE);
        }
        // Shows the dim icon; the lit copy in iconLight is revealed bit by bit by the scan
        // animation.
        icon.setImageResource(getIconResource(false));
        scheduleScanAnimation();
    }

    public void showAdded(DeviceBase device) {
        // A null device leaves the screen unchanged.
        if (device == null) {
            return;
        }
        int iconTop = ResourceUtil.getDimensionPixelSize(R.dimen.dev_add_scan_icon_margin_big);
        iconLayout.setPadding(0, iconTop, 0, iconTop);
        addingContainer.setVisibility(View.GONE);
        addedContainer.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.GONE);
        this.device = device;
        this.icon.setImageResource(getIconResource(true));
        // When the target category equals this screen's own category, the button shows the plain
        // continue-adding text. Otherwise the target's product name is formatted into the label,
        // and handleContinue then opens that category's add flow.
        if (categoryType.equals(getCategory())) {
            continueButton.setText(R.string.add_dev_continue_add);
        } else {
            String name = ProductManager.DeviceFactory.getInstance().getProductName(categoryType.id);
            continueButton.setText(String.format(getString(R.string.add_dev_continue_add_s), name));
        }
        // Order matters: device was assigned above so refreshDeviceInfo can fill the rows,
        // bindDevice then wires the row clicks, and only after that is the scan stopped.
        refreshDeviceInfo();
        bindDevice(device);
        stopScanAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manually_add_device_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // TARGET_TYPE holds a serialized CategoryType. When there are no arguments or the key is
        // absent, the screen targets its own category.
        if (getArguments() != null) {
            categoryType = (CategoryType) getArguments().getSerializable("TARGET_TYPE");
        }
        if(categoryType == null) {
            categoryType = getCategory();
        }

        iconLayout = view.findViewById(R.id.fl_icon_layout);
        addingContainer = view.findViewById(R.id.ll_device_adding_container);
        addedContainer = view.findViewById(R.id.ll_device_added_container);
        icon = (ImageView) view.findViewById(R.id.imv_device_icon);
        icon.setImageResource(getIconResource(false));
        iconLight = (ImageView) view.findViewById(R.id.imv_device_icon_light);
        iconLight.setImageResource(getIconResource(true));
        nameItem = (SettingItemView) view.findViewById(R.id.siv_setting_name);
        snItem = (SettingItemView) view.findViewById(R.id.siv_setting_sn);
        typeItem = (SettingItemView) view.findViewById(R.id.siv_setting_type);
        positionItem = (SettingItemView) view.findViewById(R.id.siv_setting_position);
        scanBackground = view.findViewById(R.id.imv_scan_bg);
        scanLine = view.findViewById(R.id.imv_scan_line);
        helpButton = (Button) view.findViewById(R.id.btn_see_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help page for this screen's own category, not for the target category.
                openDeviceType(getCategory());
            }
        });
        continueButton = (Button) view.findViewById(R.id.btn_continue);
        Button wechatButton = (Button) view.findViewById(R.id.btn_wechat);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleContinue();
            }
        });
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWechat();
            }
        });

        TipsIndexView tipsLayout = (TipsIndexView) view.findViewById(R.id.tiv_mad_tips);
        CharSequence[] tips = getTips();
        // Tips are set only when there is at least one. The second argument is true only for more
        // than one tip; for example, the four central box tips give true.
        if (tips != null && tips.length > 0) {
            tipsLayout.setUpTips(tips, tips.length > 1);
        }
        ImageView tipIcon = (ImageView) view.findViewById(R.id.iv_mad_tips);
        // The tip image is set only when the category is a contact type and supplies a non-null
        // drawable id.
        if (getTipIcon() != null && isContactType()) {
            tipIcon.setImageResource(getTipIcon());
        }
    }

    protected abstract CharSequence[] getTips();

    protected abstract Integer getTipIcon();

    protected abstract CategoryType getCategory();

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes first so that changes made while paused appear again. It then listens for
        // added devices until onPause.
        refreshDeviceInfo();
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceAddListener) this);
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause so that no add callback reaches the fragment after it
        // stops being active.
        DeviceCenter.getInstance().removeSourceListener((IDeviceSourceOperation.DeviceAddListener) this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancels the endless animator and any pending delayed start, so neither outlives the
        // fragment.
        stopScanAnimation();
        super.onDestroy();
    }

    @Override
    public void onDeviceAdded(DeviceBase deviceBase) {
        // The added device passed in is not shown; the call only re-reads the device already
        // stored by showAdded.
        refreshDeviceInfo();
    }

    protected abstract int getIconResource(boolean light);

    private void refreshDeviceInfo(){
            if(device != null){
                nameItem.getContentTextView().setText(device.name);

                DeviceGroup permission = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(device.id);
                positionItem.getContentTextView().setText(GroupHelper.GroupPermissionHelper.getGroupName(permission));

                String typeName = device.getTypeName();
                // An empty type name keeps whatever text the type row already had.
                if(!(TextUtils.isEmpty(typeName))){
                    typeItem.getContentTextView().setText(typeName);
                }

                // The serial number arrives asynchronously. An empty value or the SN_ERR marker
                // leaves the serial row unchanged.
                device.reqDeviceSn(new ResultCallback() {
                    @Override
                    public void onResultCallback(int i, Object o) {
                        String sn = (String)o;
                        if(TextUtils.isEmpty(sn) || "SN_ERR".equals(sn)) {
                            return;
                        }
                        snItem.getContentTextView().setText(sn);
                    }
                });


            }
    }

    /**
     * Central box and door lock return true; every other screen here keeps false.
     */
    public boolean supportsSkip() {
        return false;
    }



    private void scheduleScanAnimation() {
        // Posts the start 100 ms later on scanBackground's queue, and only when no scan is
        // running. stopScanAnimation removes a start that is still pending.
        if (!scanning) {
            scanBackground.postDelayed(scanStartRunnable, 100);
        }
    }

    private void startScanAnimation() {
        if (scanning) {
            return;
        }
        // The animator is built once per scan, using the scanLine and icon heights read when the
        // runnable fires. stopScanAnimation nulls it so the next scan measures again.
        if (scanAnimator == null) {
            final int lineHeight = scanLine.getHeight();
            // The line moves from just above the icon to 10 px past the point where its bottom
            // meets the icon's bottom. For example, a line height of 20 and an icon height of 200
            // give translationY from -20 to 190.
            Keyframe transKf1 = Keyframe.ofFloat(0f, -lineHeight);
            Keyframe transKf2 = Keyframe.ofFloat(1f, icon.getHeight() - lineHeight + 10);
            PropertyValuesHolder translate = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y, transKf1, transKf2);
            // Alpha fades in over the first 10% of each pass, stays full until 90%, and fades out
            // by the end.
            Keyframe alphaKf1 = Keyframe.ofFloat(0f, 0);
            Keyframe alphaKf2 = Keyframe.ofFloat(.1f, 1f);
            Keyframe alphaKf3 = Keyframe.ofFloat(.9f, 1f);
            Keyframe alphaKf4 = Keyframe.ofFloat(1f, 0f);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofKeyframe(View.ALPHA, alphaKf1, alphaKf2,alphaKf3,alphaKf4);
            scanAnimator = ObjectAnimator.ofPropertyValuesHolder(scanLine, alpha, translate);
            // Each pass takes 4000 ms with deceleration and repeats until cancelled.
            scanAnimator.setDuration(4000);
            scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scanAnimator.setInterpolator(new DecelerateInterpolator());
            scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Moves the lit icon's bottom edge with the line: bottom = y + lineHeight +
                    // icon top - 5. With a line height of 20, y = -20 puts it 5 px above the icon
                    // top, and y = 190 puts it 205 px below the top, so the whole 200 px icon is
                    // lit.
                    float y = (float) animation.getAnimatedValue("translationY");
                    iconLight.layout(icon.getLeft(), icon.getTop(),
                            icon.getRight(), (int) y + lineHeight + icon.getTop() - 5);
                }
            });
        }
        iconLight.setVisibility(View.VISIBLE);
        scanLine.setVisibility(View.VISIBLE);
        scanAnimator.start();
    }

    /**
     * Drops a pending delayed start; otherwise does nothing unless a scan is running. Update
     * listeners are removed before cancel so the lit
     * icon is not laid out again. Animators are nulled so the next scan builds fresh ones. Views
     * are null-checked because this also runs from onDestroy.
     */
    public void stopScanAnimation() {
        if (scanBackground != null) {
            scanBackground.removeCallbacks(scanStartRunnable);
        }
        if (scanning) {
            scanning = false;
            if (lineAnimator != null) {
                lineAnimator.cancel();
                lineAnimator = null;
            }
            if (scanAnimator != null) {
                scanAnimator.removeAllUpdateListeners();
                scanAnimator.cancel();
                scanAnimator = null;
            }
            if (scanLine != null) {
                scanLine.setVisibility(View.INVISIBLE);
            }
            if (scanBackground != null) {
                scanBackground.setVisibility(View.INVISIBLE);
            }
            if (iconLight != null) {
                iconLight.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Makes the name row open the rename screen and the position row open the zone setting, both
     * only when the host is a BaseSpotmauActivity, and hides the type row. Central box replaces
     * this method entirely; door lock and gas sensor call it and then show the type row again.
     */
    protected void bindDevice(final DeviceBase device) {
        nameItem.setClickable(true);
        nameItem.setItemArrow(true);
        nameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() != null && getActivity() instanceof BaseSpotmauActivity){
                    ActivityLauncher.openModifyDeviceName((BaseSpotmauActivity) getActivity(),device);
                }
            }
        });
        positionItem.setVisibility(View.VISIBLE);
        positionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null && getActivity() instanceof BaseSpotmauActivity){
                    ActivityLauncher.openDeviceZoneSetting(getActivity(),device.id);
                }
            }
        });
        typeItem.setVisibility(View.GONE);
    }

    private void openDeviceType(CategoryType category){
        // Gets the help URL key for the category and opens it through
        // ActivityLauncher.openCustomWeb.
        String key = DeviceHelpUrl.helpCenter(category);
        ActivityLauncher.openCustomWeb(getActivity(), key);
    }

    protected abstract String getTypeKey();

    protected void uploadAddEvent(long time) {
        // Reports an add-device-fail behavior event with the elapsed time cast to int. Categories
        // whose key is null or empty, such as gas sensor, report nothing.
        String key = getTypeKey();
        if(!TextUtils.isEmpty(key)) {
            Logs.error(LOG_TAG, "uploadEvent: " + key + "   time: " + time);
            UsageLogger.uploadBehaviorEvent("add-device", "add-device-fail", key, (int) time, null);
        }
    }

    public void goToMain() {
        // Starts MainActivity without finishing the current activity; door lock overrides this.
        startActivity(new Intent(getActivity(), MainActivity.class));
    }

    public void handleContinue() {
        // Opens the add flow for the target category only when it differs from this screen's
        // category, then always finishes the host activity.
        if (!categoryType.equals(getCategory())) {
            ActivityLauncher.openAddDevice(getActivity(), categoryType, categoryType);
        }
        getActivity().finish();
    }

    private void openWechat() {
        // Starts the launcher activity of a fixed external package in a new task. If it is not
        // installed, the ActivityNotFoundException is caught and a toast is shown instead.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(getActivity(), R.string.submsg_wx_no_found);
        }
    }

    private boolean isSensorType() {
        // Decides in showScanning whether the help button is hidden.
        return (getCategory() == CategoryType.GasSensor || getCategory() == CategoryType.SmokeSensor || getCategory() == CategoryType.WaterSensor);
    }

    protected boolean isContactType() {
        // Chooses the small icon padding in showScanning and allows the tip image in
        // onViewCreated.
        return getCategory() == CategoryType.CentralBox || getCategory() == CategoryType.SensorDoorContact;
    }
}

/*
 * Runs a timed device discovery through a DeviceMatcher and lists the devices reported back
 * through onDeviceBound. Each new device goes into foundDevices, and also into familyDevices
 * unless it belongs to another family; the adapter shows one of the two lists depending on
 * showingOtherFamily. With the "from_guide" extra, scanStep moves through a central-box-only
 * search, a found-box pause, an unfiltered search and a final step that blocks the back key. A
 * Timer posts a one-second countdown to the main-thread Handler. stopSearch is the shared teardown
 * for the timer, finder and radar, called from pause, Wi-Fi loss, errors, buttons and navigation.
 */
package com.cydalin.ui.device.scan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.device.ap.DeviceMatcher;
import com.cydalin.business.faceids.FaceIdsFetcher;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.coredev.info.ResultInfo;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.bean.SettingBean;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.device.bean.ScanDeviceItem;
import com.cydalin.ui.device.scan.mad.ManuallyAddDeviceDetailActivity;
import com.cydalin.ui.device.scan.mad.ManuallyAddDeviceListActivity;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.util.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets DeviceCenter add events as a DeviceAddListener, but only between onResume, which registers
 * it, and onPause, which removes it.
 */
public class ScanDeviceActivity extends DeviceScanBaseActivity implements IDeviceSourceOperation.DeviceAddListener {
    @Override
    protected int getStatusBarColor() {
        return R.color.public_color_black;
    }

    protected final String logTag = "ScanDeviceActivity";

    CustomTitlebar titlebar;
    private TextView loadingText;

    private ImageView operateButton;

    ImageView radarIcon;

    private RecyclerView deviceListView;

    private ViewGroup scanningTipsLayout;

    private TextView wifiErrorText;

    private TextView addCboxTipsText;

    private TextView introduceText;

    private View showOtherLayout;

    private ImageView showOtherImage;

    /**
     * Created in initView; stopSearch still checks it for null before stopping it.
     */
    private DeviceMatcher deviceFinder;
    /**
     * Built on the first showMoreMenu call and reused afterwards, so it stays anchored to the view
     * passed that first time.
     */
    private ListPopupWindow moreMenuWindow;
    /**
     * Built once in showBindWarningAndGoMain and shown again on later calls, keeping its original
     * callback.
     */
    private CustomDialog doorLockDialog;
    /**
     * Loaded lazily by startCountdown and formatted with a single integer, the remaining seconds.
     */
    private String timingFormat;

    Animation radarAnimation;

    /**
     * Holds every distinct device, by id, reported during the current scan, including devices of
     * another family; containsDevice dedups against this list only.
     */
    List<ScanDeviceItem> foundDevices = new ArrayList<>();
    /**
     * Subset of foundDevices whose item is not in another family. Both lists must be cleared
     * together, as the restart paths do, or positions passed to the adapter drift apart.
     */
    List<ScanDeviceItem> familyDevices = new ArrayList<>();

    private DeviceScanAdapter deviceAdapter;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread; timer ticks and errors go through it before touching views.
     */
    private Handler handler = new Handler();
    private boolean fromGuide;
    /**
     * Non-null only while a countdown runs; cancelCountdown nulls it together with scanTimerTask.
     */
    Timer scanTimer;
    TimerTask scanTimerTask;
    /**
     * The 60 is never shown, since startCountdown overwrites it before the first tick.
     */
    int countdownSeconds = 60;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_dev_n;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {
        // readFromGuideExtra must run before any code reads fromGuide, and deviceFinder must exist
        // before startWifiCheck at the end starts the first scan.
        ScreenMetrics.init(this);
        readFromGuideExtra();
        deviceFinder = new DeviceMatcher(this);
        titlebar = findViewById(R.id.ct_title);
        titlebar.showBackAndTitle("");
        titlebar.setBackgroundColor(Color.TRANSPARENT);
        titlebar.setBackImg(R.drawable.btn_titlebar_back_white);
        titlebar.setTitleTxtColors(ResourceUtil.getColor(R.color.public_color_white));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View titleBtn) {
                switch (type) {
                    case LeftimgBtn:
                        // Stops the timer and finder first so neither keeps running after the
                        // screen closes.
                        stopSearch();
                        finish();
                        break;
                    case RightimgBtn:
                        showMoreMenu(titleBtn);
                        break;
                }
            }
        });

        loadingText = findViewById(R.id.tvScanLoading);
        operateButton = findViewById(R.id.btOperate);
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single button toggles between stop and start, with the running state read
                // from the finder.
                if (deviceFinder.isRunning()) {
                    stopSearch();
                } else {
                    // In guide mode at step 2 a central box is already listed; the old results and
                    // the other-family hint are cleared so the next search starts empty.
                    if (scanStep == 2 && fromGuide) {
                        foundDevices.clear();
                        familyDevices.clear();
                        deviceAdapter.notifyDataSetChanged();
                        hideOtherFamilyHint();
                    }
                    startWifiCheck();
                }
            }
        });
        radarIcon = findViewById(R.id.ivRoate);
        radarAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_radius_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        // A linear interpolator keeps the radar spinning at a constant speed with no easing at
        // each loop.
        radarAnimation.setInterpolator(interpolator);

        deviceListView = findViewById(R.id.lvDeviceFind);
        deviceListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter starts on familyDevices, which matches the initial showingOtherFamily value
        // of false.
        deviceAdapter = new DeviceScanAdapter(this, familyDevices, deviceListView);
        deviceListView.setAdapter(deviceAdapter);
        deviceAdapter.setFooterListener(new DeviceScanAdapter.FooterClickListener() {
            @Override
            public void onNextClick(DeviceScanAdapter scanAdapter, View nextView) {
                // Clears the results, then calls onScanReady directly; in guide step 2 that starts
                // an unfiltered search and moves to step 3.
                foundDevices.clear();
                familyDevices.clear();
                deviceAdapter.notifyDataSetChanged();
                onScanReady();
                hideOtherFamilyHint();
            }

            @Override
            public void onCompleteClick(DeviceScanAdapter scanAdapter, View completeView) {
                // Routing: unbound sensors or locks go to the device list; otherwise the door-lock
                // guide runs when checkSsidThenScan holds, and showNoDeviceAction runs when it
                // does not.
                stopSearch();
                List<DeviceBase> unboundList = collectUnboundDevices();
                if (null != unboundList && unboundList.size() > 0) {
                    ActivityLauncher.showDeviceList(ScanDeviceActivity.this, unboundList);
                } else {
                    if (checkSsidThenScan()) {
                        showDoorLockGuide();
                    } else {
                        showNoDeviceAction();
                    }
                }
            }
        });

        scanningTipsLayout = findViewById(R.id.layout_scanning_tips);
        wifiErrorText = findViewById(R.id.tv_error_wifi);
        addCboxTipsText = findViewById(R.id.tv_add_cbox_tips);
        introduceText = findViewById(R.id.tv_show_dev_introduce);
        // The span covers the whole intro text, so any tap opens the service agreement after the
        // search stops; a transparent highlight hides the press tint, and LinkMovementMethod is
        // what delivers the span clicks.
        SpannableString spannableString = new SpannableString(introduceText.getText());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                stopSearch();
                ActivityLauncher.openServiceAgreement(ScanDeviceActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        spannableString.setSpan(clickableSpan, 0, introduceText.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        introduceText.setHighlightColor(Color.TRANSPARENT);
        introduceText.setText(spannableString, TextView.BufferType.SPANNABLE);
        introduceText.setMovementMethod(LinkMovementMethod.getInstance());

        // Both tip texts are built once here, and their clickable spans call back into this
        // activity.
        setupWifiErrorTip();
        setupCboxTip();

        showOtherLayout = findViewById(R.id.layout_show_other);
        showOtherImage = showOtherLayout.findViewById(R.id.imv_show_other);
        showOtherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShowOtherFamily();
            }
        });
        // Scanning starts as soon as the screen opens, through the base class's Wi-Fi check.
        startWifiCheck();
    }

    private void showMoreMenu(View view) {
        if (moreMenuWindow == null) {
            moreMenuWindow = new ListPopupWindow(this);
            String[] menus = getResources().getStringArray(R.array.add_dev_right_menu);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.popupwin_more_menu, menus);
            moreMenuWindow.setAdapter(adapter);
            // The width is 120 dp converted to pixels by ScreenMetrics, which initView initialised
            // first.
            moreMenuWindow.setWidth(ScreenMetrics.dpToPxScaled(120.0F));
            moreMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            moreMenuWindow.setAnchorView(view);
            moreMenuWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_box_bg_round));
            moreMenuWindow.setListSelector(new ColorDrawable(Color.TRANSPARENT));
            moreMenuWindow.setModal(true);
            moreMenuWindow.setVerticalOffset(5);
            moreMenuWindow.setHorizontalOffset(-8);
            moreMenuWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 1 goes to the camera/QR path; every other position opens the manual
                    // add list.
                    if (position != 1) {
                        goToManualAddList();
                    } else {
                        requestCameraThenScan();
                    }
                    moreMenuWindow.dismiss();
                }
            });
        }

        moreMenuWindow.show();
    }

    /**
     * On API 23 and above a missing camera grant triggers a request with code 1000 and returns;
     * onRequestPermissionsResult then resumes the flow. Older versions go straight on.
     */
    private void requestCameraThenScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1000);
                return;
            }
        }

        checkPermissionThenWifi();
    }

    /**
     * Only launches QrCodeScanActivity; no permission or Wi-Fi check happens in this method.
     */
    private void checkPermissionThenWifi() {
        startActivity(new Intent(this, QrCodeScanActivity.class));
    }

    private void goToManualAddList() {
        startActivity(new Intent(this, ManuallyAddDeviceListActivity.class));
    }

    /**
     * True when at least one family door lock was found and its count equals the number of
     * DoorLock devices held by DeviceCenter. Example: one found and one in DeviceCenter gives
     * true; one found and two in DeviceCenter gives false.
     */
    private boolean checkSsidThenScan() {
        boolean needSetup = false;
        List<DeviceBase> doorLockList = showBindWarning();
        List<DeviceBase> doorLocks = DeviceCenter.getInstance().getDevicesByClass(DoorLock.class);
        if (doorLockList != null && doorLocks != null && doorLockList.size() > 0) {
            if (doorLocks.size() == doorLockList.size()) {
                needSetup = true;
            }
        }

        return needSetup;
    }

    /**
     * Shows nothing. It returns the DoorLock devices from familyDevices whose item is not in
     * another family, as a new list that may be empty.
     */
    private List<DeviceBase> showBindWarning() {
        List<DeviceBase> result = new ArrayList<>();
        if (familyDevices != null && familyDevices.size() > 0) {
            for (ScanDeviceItem scanDeviceItem : familyDevices) {
                if (scanDeviceItem.getDevice() != null
                        && scanDeviceItem.getDevice() instanceof DoorLock && !scanDeviceItem.isInOtherFamily()) {
                    result.add(scanDeviceItem.getDevice());
                }
            }
        }

        return result;
    }

    /**
     * The text is plain first part, a clickable middle part in the main colour, then a plain third
     * part; tapping the middle opens manual add details for CentralBox.
     */
    private void setupCboxTip() {
        String first = getString(R.string.add_dev_scan_cbox_first_01);
        String second = getString(R.string.add_dev_scan_cbox_first_02);
        String third = getString(R.string.add_dev_scan_cbox_first_03);
        SpannableString clickSpan = new SpannableString(second);
        clickSpan.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                int color = getResources().getColor(R.color.public_color_main);
                ds.setColor(color);
            }

            @Override
            public void onClick(View view) {
                startActivity(ManuallyAddDeviceDetailActivity.createIntent(ScanDeviceActivity.this, CategoryType.CentralBox, CategoryType.CentralBox));
            }
        }, 0, clickSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        addCboxTipsText.setText(first);
        addCboxTipsText.append(clickSpan);
        addCboxTipsText.append(third);
        addCboxTipsText.setMovementMethod(LinkMovementMethod.getInstance());
        addCboxTipsText.setHighlightColor(getResources().getColor(R.color.transparent));
    }

    /**
     * Tapping the link stops the search and opens the base class's Wi-Fi config flow. On confirm
     * the scan restarts only if Wi-Fi is connected; cancel leaves the search stopped.
     */
    private void setupWifiErrorTip() {
        String first = getString(R.string.add_dev_error_wifi);
        String second = getString(R.string.add_dev_here);
        SpannableString spannableString = new SpannableString(second);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                int color = getResources().getColor(R.color.public_color_main);
                ds.setColor(color);
            }

            @Override
            public void onClick(View view) {
                stopSearch();
                onResponse(new WifiConfigCallback() {
                    @Override
                    public void onConfirm(String name, String pwd) {
                        if (isWifiConnected()) {
                            onScanReady();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }, 0, second.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        wifiErrorText.setText(first);
        wifiErrorText.append(spannableString);
        wifiErrorText.append("。");
        wifiErrorText.setMovementMethod(LinkMovementMethod.getInstance());
        wifiErrorText.setHighlightColor(getResources().getColor(R.color.transparent));
    }

    private void readFromGuideExtra() {
        // When the extra is absent this defaults to false, giving the plain unfiltered scan path.
        fromGuide = getIntent().getBooleanExtra("from_guide", false);
    }

    /**
     * Asks the user to set a location when hasUnboundDevice finds a candidate; otherwise it opens
     * the main screen.
     */
    private void showNoDeviceAction() {
        if (hasUnboundDevice()) {
            showLocationDialog();
        } else {
            goToMainActivity();
        }
    }

    /**
     * Returns true at the first family item that is not a CentralBox, is not in another family,
     * and either has no group or has a group that passes isZoneMember.
     */
    private boolean hasUnboundDevice() {
        for (int index = 0; index < familyDevices.size(); index++) {
            ScanDeviceItem item = familyDevices.get(index);
            DeviceGroup group = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(item.getDevice().id);
            boolean accessOk = null == group || ComponentLocator.getDeviceSceneManager().isZoneMember(group);
            if (accessOk && !item.isInOtherFamily() && !item.getDevice().category.equals(CategoryType.CentralBox)) {
                return true;
            }
        }

        return false;
    }

    private void showLocationDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(R.string.add_dev_tip_set_location);
        dialog.setButtonTexts(getString(R.string.add_dev_return_add), getString(R.string.global_skip));
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog clickedDialog) {
                switch (buttonType) {
                    // The left button only dismisses, leaving the user on this screen with the
                    // search already stopped.
                    case leftButton:
                        dialog.dismiss();
                        break;
                    case rightButton:
                        goToMainActivity();
                        break;
                }
            }
        });
        dialog.show();
    }


    /**
     * Picks family devices with an empty devSn whose category is DoorLock, WaterSensor, GasSensor
     * or SmokeSensor. Example: a family WaterSensor with an empty devSn is included, but the same
     * sensor with any devSn set is not.
     */
    private List<DeviceBase> collectUnboundDevices() {
        List<DeviceBase> list = new ArrayList<>();
        if (familyDevices != null && familyDevices.size() > 0) {
            for (ScanDeviceItem sdi : familyDevices) {
                if (!sdi.isInOtherFamily() && null != sdi.getDevice() && TextUtils.isEmpty(sdi.getDevice().devSn)
                        && (sdi.getDevice().category.equals(CategoryType.DoorLock) || sdi.getDevice().category.equals(CategoryType.WaterSensor)
                        || sdi.getDevice().category.equals(CategoryType.GasSensor) || sdi.getDevice().category.equals(CategoryType.SmokeSensor))) {

                    list.add(sdi.getDevice());
                }
            }
        }

        return list;
    }

    /**
     * Stops the search but does not finish this activity, unlike goToMainAndFinish.
     */
    private void goToMainActivity() {
        stopSearch();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Synchronized so two reports for the same id cannot both pass the containsDevice check. The
     * adapter row refreshed is the last index of the list currently shown; an other-family device
     * arriving while the family view is shown adds no row.
     */
    private synchronized void processNewDevice(DeviceBase deviceBase, ScanDeviceItem item) {
        Logs.verbose(logTag, "processNewDevice : " + deviceBase.id);
        if (containsDevice(deviceBase)) {
            return;
        }

        showDeviceList();
        foundDevices.add(item);
        if (!item.isInOtherFamily()) {
            familyDevices.add(item);
        }
        if (showingOtherFamily) {
            deviceAdapter.updateItemAt(foundDevices.size() - 1);
        } else {
            if (!item.isInOtherFamily()) {
                deviceAdapter.updateItemAt(familyDevices.size() - 1);
            }
        }
        // Starts the per-device status query that fills in signal and power once the device is
        // listed.
        requestLocationPermission(deviceBase);

        if (!item.isInOtherFamily()) {
            // A family CentralBox found at guide step 1 pauses the flow at step 2; any other
            // family device, in guide mode or not, moves to step 4.
            if (fromGuide && scanStep == 1 && deviceBase.category.equals(CategoryType.CentralBox)) {
                showCboxStep();
            } else {
                showStepFour();
            }
        }
    }

    /**
     * Despite the name, this queries the device's real-time status. On status 200 with non-empty
     * JSON it fills signal ("signal" before "sgn") and power ("battery" before "pwv"). Example:
     * {"sgn":3,"pwv":80} sets signal 3 and power 80.
     */
    private void requestLocationPermission(DeviceBase deviceBase) {
        deviceBase.queryRealTimeStatus(new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object data) {
                onRealtimeStatus(status, (String) data);
            }

            public void onRealtimeStatus(int status, String data) {
                Logs.debug(logTag, "queryRealTimeStatus status=" + status + ",deviceId=" + deviceBase.id + " ,data=" + data);
                if (200 == status && !TextUtils.isEmpty(data)) {
                    try {
                        if (foundDevices != null) {
                            for (ScanDeviceItem sdi : foundDevices) {
                                if (sdi.getDevice().id.equals(deviceBase.id)) {
                                    JSONObject jsonObject = new JSONObject(data);
                                    if (jsonObject.has("signal")
                                            || jsonObject.has("sgn")) {
                                        sdi.setSignal(jsonObject.has("signal") ? jsonObject.getInt("signal") : jsonObject.getInt("sgn"));
                                    }
                                    if (jsonObject.has("battery") || jsonObject.has("pwv")) {
                                        sdi.setPower(jsonObject.has("battery") ? jsonObject.getInt("battery") : jsonObject.getInt("pwv"));
                                    }
                                    // The row index comes from whichever list the adapter holds
                                    // now; -1 means the item is hidden in the family view, so no
                                    // row is updated.
                                    int position = showingOtherFamily ? foundDevices.indexOf(sdi) : familyDevices.indexOf(sdi);
                                    if (position >= 0) {
                                        deviceAdapter.updateItemAt(position);
                                    }
                                    // Ids in foundDevices are unique because of containsDevice, so
                                    // the first match is the only one.
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed status data is only logged; the item keeps its earlier signal
                        // and power.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private boolean containsDevice(DeviceBase deviceBase) {
        for (ScanDeviceItem sdi : foundDevices) {
            // Devices are matched by id with equals, which is the only dedup key on this screen.
            if (sdi.getDevice().id.equals(deviceBase.id)) {
                return true;
            }
        }
        return false;
    }

    private void showDeviceList() {
        scanningTipsLayout.setVisibility(View.GONE);
        deviceListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScanReady() {
        // In guide mode, step 2 starts an unfiltered search and moves to step 3; any other step
        // starts a CentralBox-only search and resets the step to 1. Outside guide mode the search
        // is always unfiltered.
        if (fromGuide) {
            if (scanStep == 2) {
                startFind(null);
                showStepThree();
            } else {
                startFind(CategoryType.CentralBox);
                setStepOne();
            }
        } else {
            startFind(null);
        }
    }

    private void startFind(final CategoryType category) {
        deviceFinder.setFilter(new DeviceMatcher.DeviceFilter() {
            @Override
            public boolean accept(DeviceBase deviceBase) {
                // A null category accepts every device; otherwise the device's category must be
                // the same reference as the one requested.
                return category == null || (deviceBase != null && deviceBase.category == category);
            }
        });
        SettingBean settings = AppSettings.getInstance().getSetting();
        deviceFinder.setWifiConfig(settings);
        // The finder and the countdown both get 150000 ms. Example: the countdown starts at 149,
        // the first tick shows 148, and the search stops when it reaches 0, about 148 seconds in.
        deviceFinder.startFind(150000L, IDeviceFind.FindType.All);
        startCountdown(150000L);
        refreshScanningUi();
    }

    /**
     * Safe to call repeatedly: it resets the text, cancels the countdown if one is running, stops
     * the finder and resets the radar and button icons.
     */
    public void stopSearch() {
        // At guide step 2 the text reports the found central box instead of a plain stop message.
        if (fromGuide && scanStep == 2) {
            loadingText.setText(R.string.is_find_cbox);
        } else {
            loadingText.setText(R.string.device_scan_stop);
        }
        cancelCountdown();
        if (deviceFinder != null) {
            deviceFinder.stop();
        }
        resetScanningUi();
    }

    private void refreshScanningUi() {
        Logs.debug(logTag, "refreshWithStartFind");
        operateButton.setImageResource(R.drawable.deviceadd_batchadd_pause);
        // The scanning tips stay visible only while nothing has been found yet.
        scanningTipsLayout.setVisibility(foundDevices.size() > 0 ? View.GONE : View.VISIBLE);
        radarIcon.startAnimation(radarAnimation);
    }

    private void resetScanningUi() {
        try {
            // A failure here is only logged, so the button icon below is still reset.
            radarIcon.clearAnimation();
        } catch (Exception e) {
            Logs.debug(logTag, "ivRadarRotate clearAnimation exception");
        }
        operateButton.setImageResource(R.drawable.deviceadd_batchadd_play);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition with a slide-down animation.
        overridePendingTransition(0, R.anim.anim_push_down_out);
    }

    /**
     * Does nothing; the visible countdown comes from startCountdown's own timer.
     */
    @Override
    public void onElapsed(long remainingTime) {
    }

    private void startCountdown(long duration) {
        // Any previous timer is cancelled first so only one countdown ever ticks.
        if (scanTimer != null) {
            cancelCountdown();
        }
        scanTimer = new Timer();
        // Starts one below the total in seconds; since the first tick runs at once and subtracts
        // again, 150000 ms shows 148 first.
        countdownSeconds = (int) (duration / 1000) - 1;
        if (TextUtils.isEmpty(timingFormat)) {
            timingFormat = getString(R.string.add_dev_timing_d);
        }
        scanTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts; the decrement and all view changes run on the
                // handler's main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds -= 1;
                        if (countdownSeconds <= 0) {
                            stopSearch();
                        } else {
                            loadingText.setText(String.format(timingFormat, countdownSeconds));
                        }
                    }
                });
            }
        };
        scanTimer.scheduleAtFixedRate(scanTimerTask, 0, 1000);
    }

    /**
     * Does nothing when no countdown is running; otherwise it cancels both the task and the timer
     * and clears the fields.
     */
    private void cancelCountdown() {
        if (scanTimer != null) {
            scanTimerTask.cancel();
            scanTimer.cancel();
            scanTimerTask = null;
            scanTimer = null;
        }
    }

    /**
     * Only devices already listed, matched by id, trigger a full list refresh; other devices are
     * ignored.
     */
    @Override
    public void onDeviceAdded(DeviceBase deviceBase) {
        if (containsDevice(deviceBase)) {
            refreshDeviceList();
        }
    }

    private void refreshDeviceList() {
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Makes the other-family hint appear once until hideOtherFamilyHint resets it.
     */
    private boolean hintShown = false;
    /**
     * Records which list the adapter holds, and picks row positions in processNewDevice and the
     * status updates.
     */
    private boolean showingOtherFamily = false;

    @Override
    public void onDeviceBound(DeviceBase deviceBase, boolean otherFamily, ApiResponse<ResultInfo> response) {
        // Null reports are dropped before any item is built.
        if (null == deviceBase) {
            return;
        }
        ScanDeviceItem item = new ScanDeviceItem();
        item.setDevice(deviceBase);
        item.setInOtherFamily(otherFamily);
        // The phone number is set only when both the response and its result are present.
        if (response != null && response.result != null) {
            item.setUserPhone(response.result.phone);
        }
        int deviceKind = DeviceMenuHelper.getDeviceKind(deviceBase);
        // Kind 1 starts with power 2 and every other kind with -1; a later status query may
        // overwrite the value.
        if (deviceKind != 1) {
            item.setPower(-1);
        } else {
            item.setPower(2);
        }

        processNewDevice(deviceBase, item);
        if (otherFamily) {
            // Runs after processNewDevice so the item is already listed when the hint forces a
            // full refresh.
            showOtherFamilyHint();
        }
    }

    private void showOtherFamilyHint() {
        if (!hintShown) {
            hintShown = true;
            showOtherLayout.setVisibility(View.VISIBLE);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets hintShown so the next other-family device shows the hint again; showingOtherFamily
     * and its checkbox image are left unchanged.
     */
    private void hideOtherFamilyHint() {
        hintShown = false;
        showOtherLayout.setVisibility(View.GONE);
    }

    /**
     * Flips showingOtherFamily and hands the adapter the matching list, so positions from later
     * updates line up with what is on screen.
     */
    private void toggleShowOtherFamily() {
        if (showingOtherFamily) {
            showingOtherFamily = false;
            showOtherImage.setImageResource(R.drawable.share_uncheck_n);
            deviceAdapter.setDevices(familyDevices);
        } else {
            showingOtherFamily = true;
            showOtherImage.setImageResource(R.drawable.share_check_n);
            deviceAdapter.setDevices(foundDevices);
        }
    }

    @Override
    public void onError(Exception error) {
        // Posted so stopSearch's view changes run on the main thread, whatever thread reported the
        // error.
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopSearch();
            }
        });
    }

    // Step of the add flow: 1 central box search, 2 central box found, 3 search for other devices, 4 device added
    private int scanStep = 0;

    /**
     * Marks the central-box-only search started from onScanReady in guide mode.
     */
    private void setStepOne() {
        scanStep = 1;
    }

    /**
     * Stops the search at step 2; the operate button's step 2 branch then clears the lists before
     * rescanning.
     */
    private void showCboxStep() {
        deviceAdapter.setFooterState(true, 1);
        scanStep = 2;
        stopSearch();
    }

    /**
     * Runs when the unfiltered guide search starts; the footer is set to (false, 2).
     */
    private void showStepThree() {
        deviceAdapter.setFooterState(false, 2);
        scanStep = 3;
    }

    /**
     * Applies only once. It hides the title bar's back icon, and onBackPressed then ignores the
     * back key, so only the footer can leave the screen.
     */
    private void showStepFour() {
        if (scanStep != 4) {
            deviceAdapter.setFooterState(true, 2);
            scanStep = 4;
            titlebar.hideBackIcon();
        }
    }

    @Override
    public void onBackPressed() {
        // At step 4 the back key is ignored.
        if (scanStep == 4) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the list and registers for add events; onPause undoes both and stops the
        // search, and returning does not restart it.
        refreshDeviceList();
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceAddListener) this);
    }

    @Override
    protected void onPause() {
        DeviceCenter.getInstance().removeSourceListener((IDeviceSourceOperation.DeviceAddListener) this);
        stopSearch();
        super.onPause();
    }

    @Override
    public void onWifiStateChanged(boolean on) {
        super.onWifiStateChanged(on);
        // Losing Wi-Fi stops the search; turning Wi-Fi on does not restart it here.
        if (!on) {
            stopSearch();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1000 matches the camera request in requestCameraThenScan.
        if (requestCode == 1000) {
            // A denied camera request only shows a toast, with no retry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionThenWifi();
            } else {
                showToast(R.string.permission_req_deny_camera_hint);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showDoorLockGuide() {
        // Shows a loading message, then fetches face ids. A 200 with a non-empty list goes to the
        // support page; any other result goes to the door-lock warning.
        showMessage(getString(R.string.global_loading));
        FaceIdsFetcher.fetchFaceIds(new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object result) {
                onFaceIdsResult(status, (List<Integer>) result);
            }

            private void onFaceIdsResult(int status, List<Integer> result) {
                hideLoading();
                if (200 == status && result != null && !result.isEmpty()) {
                    goToLoginAndFinish();
                } else {
                    showBindWarningAndGoMain();
                }
            }
        });
    }

    /**
     * Without a DoorLock-category device among the family door locks, it goes straight to the main
     * screen. Otherwise "No" opens main and "Yes" opens the support page, and both finish this
     * screen.
     */
    private void showBindWarningAndGoMain() {
        List<DeviceBase> doorLockList = showBindWarning();
        boolean hasDoorLock = false;
        if (doorLockList != null) {
            for (DeviceBase deviceBase : doorLockList) {
                if (deviceBase.category.equals(CategoryType.DoorLock)) {
                    hasDoorLock = true;
                    break;
                }
            }
        }
        if (!hasDoorLock) {
            goToMainAndFinish();
            return;
        }
        if (doorLockDialog == null) {
            doorLockDialog = new CustomDialog(this);
            doorLockDialog.setMessage(getString(R.string.doorlock_setting_guide_comment_sure_tips));
            doorLockDialog.setButtonTextIds(R.string.global_no, R.string.global_yes);
            doorLockDialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    switch (buttonType) {
                        case leftButton:
                            goToMainAndFinish();
                            break;
                        case rightButton:
                            goToLoginAndFinish();
                            break;
                    }
                }
            });
        }
        doorLockDialog.show();
    }

    /**
     * Unlike goToMainActivity, this finishes the scan screen and does not call stopSearch itself.
     */
    private void goToMainAndFinish() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToLoginAndFinish() {
        // Opens the support page through ActivityLauncher, then closes this screen.
        ActivityLauncher.openSupportWebWithSkip(this);
        finish();
    }

}

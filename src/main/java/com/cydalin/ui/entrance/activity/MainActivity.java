/*
 * Runs the app's main four-tab screen for the current family. It resolves which home to show, then
 * loads that home's devices, groups and scenes in a chain. When the chain finishes it opens the
 * home tab and starts follow-up work such as push routing, weather, validation and upgrade checks.
 * It registers with DeviceCenter for device-list and realtime status events, and after each
 * finished load with MessageMaster for message and custom-message events; onDestroy removes all of
 * these. Incoming messages are routed by their go value to family, device and scene actions, some
 * through a weak-referenced Handler. The familyId field, FamilyManager's stored id and the
 * isLoading flag tie loading, home switching and resume handling together.
 */
package com.cydalin.ui.entrance.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.cydalin.base.BasePresenter;
import com.cydalin.business.advert.helper.AdvertHelper;
import com.cydalin.business.center.net.NetworkStateReceiver;
import com.cydalin.business.device.ValidationService;
import com.cydalin.business.device.helper.DeviceBizHelper;
import com.cydalin.business.device.validation.UpgradeValidator;
import com.cydalin.business.family.helper.FamilyDevicesHelper;
import com.cydalin.common.FragmentTabController;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.main.AppBootstrap;
import com.cydalin.main.ComponentLocator;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.smessage.bean.CallInfos;
import com.cydalin.smessage.bean.CallPayload;
import com.cydalin.smessage.bean.CallRequest;
import com.cydalin.smessage.bean.CMessage;
import com.cydalin.smessage.bean.UnreadQueryParams;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.smessage.bean.SMessageQueryParams;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.api.OnCustomMessageReceiveListener;
import com.cydalin.smessage.api.OnMessageChangeCallback;
import com.cydalin.smessage.api.OnMessagesCallback;
import com.cydalin.spotmau.Log.upload.LogUploader;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.UnknownDevice;
import com.cydalin.spotmau.db.bean.PopupAdvertiseMessage;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.AppForegroundListener;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.spotmau.service.ServiceUtils;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.utils.LockGuideUtils;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.test.HelpTools;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.DeviceBoundActivity;
import com.cydalin.ui.device.action.DeviceDialogHelper;
import com.cydalin.ui.device.action.RestrainUpgradeManager;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.device.scan.BluetoothService;
import com.cydalin.ui.dialog.AdvertisementDialog;
import com.cydalin.ui.dialog.MessageImportanceDialog;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.doorlock.notify.QuickNotificationManager;
import com.cydalin.ui.entrance.dialog.EntranceDialogs;
import com.cydalin.ui.entrance.presenter.WeatherPresenter;
import com.cydalin.ui.home.device.DeviceFragment;
import com.cydalin.ui.home.tab.HomeTabFragment;
import com.cydalin.ui.mdb.activity.MdbCallActivity;
import com.cydalin.ui.message.MessageTypeUtils;
import com.cydalin.ui.message.data.MemberCache;
import com.cydalin.ui.message.data.MessageExtras;
import com.cydalin.ui.message.notify.go.PushGoAction;
import com.cydalin.ui.message.push.PushBrandManager;
import com.cydalin.ui.settings.tabcenter.TabCenterFragment;
import com.cydalin.ui.smartctrl.SmartCtrlTabFragment;
import com.cydalin.ui.smartctrl.adapter.RecommendSceneManager;
import com.cydalin.ui.usr.utils.FingerprintHelper;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.GpbDisconnectHint;
import com.cydalin.util.AppPrefs;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MainActivity extends BaseSpotmauActivity implements ResultCallback<Object>,
        OnCustomMessageReceiveListener, OnMessageChangeCallback,
        IDeviceSourceOperation.DeviceUpdateListener,
        IDeviceSourceOperation.DeviceAddListener,
        IDeviceSourceOperation.ListChangeListener,
        DeviceEvents.StatusListener, AppForegroundListener {
    private static final String TAG = "MainActivity";
    /**
     * The four tab fragments are kept in fields so lifecycle methods, message routing and
     * MessageHandler can reach them. initFragments either recovers them from the fragment manager
     * by tab tag after a restore, or creates any that are missing.
     */
    private TabCenterFragment settingsFragment;// 设置个人中心
    private SmartCtrlTabFragment sceneFragment;// 场景
    private DeviceFragment deviceFragment;// 设备
    private HomeTabFragment homeFragment; // 家庭
    /**
     * Built in initFragments with the fragments in the order home, device, scene, settings, so tab
     * index 0 to 3 follows that order. selectTab delegates to it, so it must exist before any
     * selectTab call.
     */
    private FragmentTabController tabController;
    /**
     * Assigned as a side effect of getPresenter; the load callback calls loadWeather on it once
     * home data is loaded.
     */
    private WeatherPresenter presenter;
    /**
     * Created lazily by getUnreadManager; it holds the popup advert messages that
     * checkPendingDialogs and showExpireDialogs read and record.
     */
    private AdvertHelper unreadManager;
    /**
     * Filled in the same order as the fragments, so onFragmentSwitched can index it directly with
     * the old and new tab indexes.
     */
    private ArrayList<ImageView> tabIcons;
    /**
     * Stays -1 until the first tab selection, so that first selection sets the clock but uploads
     * no page-use event; later selections measure from the previous switch.
     */
    private long lastTabSwitchTime = -1;
    /**
     * Replaced on every initHomeIdFromIntent call from the intent's "key_msg_bundle" extra; after
     * a successful load it is handed to PushGoAction when no quick-notification click is pending.
     */
    private Bundle msgBundle;
    /**
     * Created on first use by getMessageHandler; its queued messages are cleared in onDestroy.
     */
    private MessageHandler messageHandler;
    /**
     * Set true when DeviceCenter reports devices or a list change adds some, and cleared on an
     * empty list or a home switch.
     */
    private boolean hasDevices;
    /**
     * Message go values that make onMessageType refetch the user's homes and refresh the home
     * title; matching uses String.equals, so case and spelling must be exact.
     */
    String[] joinAlertTypes = {
            "JOIN_APPLY_APPROVED",
            "ACCEPT_INVITE_JOIN_HOME",
            "REMOVE_FROM_HOME",
            "USER_HAS_BEEN_DELETED",
            "HOME_NAME_UPDATE",
    };
    /**
     * Holds -1 until refreshCurrentHome finds a stored FamilyInfo. It is compared against
     * FamilyManager's id in onNewIntent and against a message's home id in handleMessagePush.
     */
    private int familyId = -1;
    /**
     * The retry dialog, created once by showLoadFailedDialog and reused on later failures;
     * onDestroy dismisses it.
     */
    private CustomDialog dialog;

    private GpbDisconnectHint disconnectHintView;
    private LinearLayout bottomLayout;
    private FragmentManager fragmentManager = null;

    private RadioGroup bottomTabGroup;
    private TextView newMsgView;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and shows the exit
     * hint.
     */
    private long lastBackPressTime = 0L;
    /**
     * True from the start of loadHomeData until its callback finishes the tab reset. While it is
     * true, onResume skips the device refresh, tab reselect and important-message check.
     */
    private boolean isLoading = false;

    /**
     * Set only by switchHome, so that the completion of that load shows the switch toast and
     * re-initializes messaging for the new home; the callback clears it.
     */
    private boolean fromNewIntent = false;

    /**
     * Set first in onDestroy so a load callback arriving later returns without touching the
     * torn-down screen.
     */
    private boolean isDestroyed = false;
    /**
     * Captured once in onCreate and cleared by showFingerprintDialog, so the fingerprint prompt is
     * built at most once per activity instance.
     */
    private boolean fingerprintPending;
    /**
     * Kept so onDestroy can unregister it; it stays null below Android 7.0 or when no
     * ConnectivityManager is available.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Shared by showImportantMsgIfNeeded, which sets its time zone to GMT+08:00 each time before
     * formatting.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //activity透明度修改
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        fragmentManager = getSupportFragmentManager();

        // The device center is reset before the home is resolved; refreshDevices and
        // promptUnboundDevices read DeviceCenter only after the load chain finishes.
        DeviceCenter.getInstance().reset();

        // Order matters here. initHomeIdFromIntent may store a message's home id in FamilyManager;
        // refreshCurrentHome then reads the stored FamilyInfo into familyId; loadHomeData loads
        // that familyId.
        initHomeIdFromIntent(getIntent());
        refreshCurrentHome();
        loadHomeData();

        // The casts choose which of the three listener roles each call registers.
        // unregisterDeviceListeners uses the same casts, so each registration has a matching
        // removal.
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceUpdateListener) this);
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceAddListener) this);
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.ListChangeListener) this);
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);

        ActivityTracker.getInstance().addListener(this);
        isDestroyed = false;

        // Runs after refreshCurrentHome because a newly created HomeTabFragment receives familyId.
        initFragments(savedInstanceState);
        // 加入家庭过，需要清除标记
        clearJoinFamilyFlag();

        fingerprintPending = FingerprintHelper.shouldShowHint();

        // The stored user id, together with familyId, initializes MessageMaster and is set as the
        // crash reporter's user id.
        int uid = TokenUtils.getUserId();
        MessageMaster.Companion.getInstance().init(this,familyId,uid);
        PushBrandManager.getInstance().setupHuaweiCallbacks();
        CrashReport.setUserId(String.valueOf(uid));

        // Registered last in onCreate; onDestroy unregisters it.
        registerNetworkCallback();

    }

    @Override
    protected void onStart() {
        Logs.debug(TAG,"onStart...");
        super.onStart();
    }

    private void loadHomeData() {
        showMessage(ResourceUtil.getString(R.string.tab_home_family_loading));
        isLoading = true;

        // The callback runs once the device, group and scene chain ends, with the first non-200
        // result or 200 on success.
        loadHomeDataThen(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(final int result, final Boolean obj) {
                // The chain is asynchronous, so the activity may already be finishing or
                // destroyed; returning here keeps the rest of the callback off a dead screen.
                if (isFinishing() || isDestroyed) {
                    return;
                }
                // 启动蓝牙监控服务
                ServiceUtils.startServiceCompat(MainActivity.this, new Intent(MainActivity.this, BluetoothService.class));
                // Runs before the tab reset; it records hasDevices and disconnects every
                // non-unknown device currently in DeviceCenter.
                refreshDevices();

                // The home tab is selected before isLoading is cleared, so an onResume arriving in
                // between still skips its own tab reselect.
                selectTab(0);
                isLoading = false;
                showLoadingDialog();

                // Only loads started by switchHome set this flag, so the switch toast is not shown
                // on the first load in onCreate or on a retry.
                if (fromNewIntent) {
                    fromNewIntent = false;
                    showFamilySwitched(result);
                }

                MemberCache.getInstance().refresh();

                // 200 is the success path. 404 leads to the family-deleted dialog, 403 to the
                // member-deleted dialog, and any other code to the retry dialog; -1 is passed
                // because no home id is known here.
                if (result == 200) {
                    // consumePendingClick returning true means a quick-notification click was
                    // handled, and in that case the push bundle is not handled as well.
                    if (!QuickNotificationManager.getInstance().consumePendingClick(MainActivity.this)) {
                        PushGoAction.handlePushMessage(MainActivity.this, msgBundle);
                    }
                    // The validation service starts only when DeviceCenter holds at least one
                    // CBox; onDeviceUpdated also starts it for a CBox that arrives later.
                    if (countCBoxes() > 0) {
                        startValidationService();
                    }
                    promptUnboundDevices();
                    handleSettingsRedirect();
                    homeFragment.refreshOnResume();
                } else if (result == 404) {
                    onNotFound(-1);
                } else if (result == 403) {
                    onForbidden(-1);
                } else {
                    showLoadFailedDialog();
                }

                // Everything from here on runs for every result, failures included, so weather,
                // upgrade checks and message listeners are set up even when the retry dialog is
                // showing.
                QuickNotificationManager.getInstance().init(getApplicationContext());
                presenter.loadWeather();
                RestrainUpgradeManager.getInstance().checkDevices(DeviceCenter.getInstance().getDevices());
                showLoading();
                LogUploader logUploader = ComponentLocator.getLogger();
                if (logUploader != null) {
                    logUploader.notifyStatus(1);
                }


                // checkRecentMessages can open the call screen for a ring message from the last
                // minute; showImportantMsgIfNeeded shows at most one importance dialog per user
                // per day.
                checkRecentMessages();

                showImportantMsgIfNeeded();

                // These registrations run after every completed load, including retries and home
                // switches. unregisterDeviceListeners removes them in onDestroy.
                MessageMaster.Companion.getInstance().addOnMessageChangeListener((OnMessageChangeCallback) MainActivity.this);
                MessageMaster.Companion.getInstance().addOnCustomMessageReceiveListener((OnCustomMessageReceiveListener) MainActivity.this);  //自定义消息监听

            }
        });

    }
    /**
     * Requests a network using a default NetworkRequest and forwards each onAvailable event to
     * NetworkStateReceiver. Only Android 7.0 and later take this path; the callback is stored for
     * unregistering in onDestroy.
     */
    private void registerNetworkCallback(){
        // android 7.0 + 申请 网络监听
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // 监听网络的变化
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager != null) {
                NetworkRequest.Builder builder=new NetworkRequest.Builder();
                NetworkRequest networkRequest = builder.build();
                connectivityManager.requestNetwork(networkRequest, networkCallback = new ConnectivityManager.NetworkCallback(){
                    // 网络连接成功
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        NetworkStateReceiver.handleNetworkChange(activity);
                    }
                });
            }
        }

    }


    /**
     * Looks for device messages from the last minute and opens the call screen for a ringing-bell
     * message that has not been handled yet.
     */
    private void checkRecentMessages() {
        SMessageQueryParams params = new SMessageQueryParams();
        params.msgType = "device";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // Begin time is now minus 60,000 ms, the last minute. The "+08:00" offset is literal text
        // in the pattern, so the fields are written in the GMT+08:00 time zone.
        params.beginMsgTime = format.format(new Date(System.currentTimeMillis() - 60000L));
        // The step of 50 is passed to queryMessage as is.
        params.step = 50;

        MessageMaster.Companion.getInstance().queryMessage(FamilyManager.getId(), UserManager.getInstance().getStoredUid(), params, new OnMessagesCallback() {
            @Override
            public void onCallback(ArrayList<SMessage> list) {
                if (list == null || list.isEmpty()) {
                    return;
                }
                // The scan walks from the last index toward 0 and stops at the first ringing-bell
                // go value it meets, so at most one message is checked per query.
                for (int i = list.size() - 1; i >= 0; --i) {
                    SMessage msg = list.get(i);
                    String dst = MessageExtras.getCustomGo(msg.getEx());
                    if (MessageTypeUtils.isRingingBell(dst)) {
                        checkRingCallMessage(msg);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Handles each ring message id at most once, because the last handled id is kept in the
     * "RING_CALL_MSG" config. For example, if the stored id is "42", a message with id 42 returns
     * at once; a message with id 43 is evaluated and then "43" is stored. The id is stored even
     * when no call screen opens, so later pushes or recent-message checks do not re-evaluate it.
     */
    private void checkRingCallMessage(SMessage msg) {
        JsonConfig config = JsonConfig.getInstance("RING_CALL_MSG");
        String msgId = config.getString("RING_CALL_MSG_ID");

        Logs.debug(TAG, "check go call activity:+" + msgId + "-" + msg.getId());

        if (!TextUtils.isEmpty(msgId) && msgId.equals(String.valueOf(msg.getId()))) {
            return;
        }

        // The payload extra is turned into JSON and read back as CallPayload, so fields the JSON
        // cannot map come back as null and are skipped by the null checks below.
        String jsonString = JsonUtils.toJson(msg.getExMsgPayloadEx());

        Logs.debug(TAG, "check go call activity payload:+" + jsonString);

        CallPayload callPayload = JsonUtils.<CallPayload>fromJson(jsonString, CallPayload.class);
        if (callPayload != null) {
            CallInfos infos = callPayload.getInfos();
            // A ring_call value of 1 in infos opens the call screen. req.rc is consulted only when
            // infos is missing or its ring_call is not 1.
            if (infos != null && infos.getRing_call() == 1) {
                startCallActivity(msg);
            } else {
                CallRequest req = callPayload.getReq();
                if (req != null && req.getRc() == 1) {
                    startCallActivity(msg);
                }
            }
        }
        config.putString("RING_CALL_MSG_ID", String.valueOf(msg.getId()));
        config.save();
    }

    /**
     * The call screen receives the message's device id and the image URL chosen by
     * getCallImageUrl.
     */
    private void startCallActivity(SMessage msg) {
        Intent intent = new Intent(this, MdbCallActivity.class);
        intent.putExtra("deviceId", msg.getBody().getBasicInfo().getDevId());
        intent.putExtra("imgCloudUrl", getCallImageUrl(msg));
        startActivity(intent);
    }

    /**
     * Picks the call image by message type: type 2 uses the image URL extra, and every other type
     * uses the capture info extra.
     */
    private String getCallImageUrl(SMessage msg) {
        HashMap<String, Object> ex = msg.getEx();
        if (MessageExtras.getTypeFromExtra(ex) != 2) {
            return MessageExtras.getCapInfo(msg.getEx());
        }
        return MessageExtras.getImgUrl(ex);
    }

    /**
     * 加载家庭数据，包括设备、组、场景
     */
    private void loadHomeDataThen(final ResultCallback<Boolean> callback) {
        // 获取设备数据
        FamilyDevicesHelper.loadFamilyDevices(familyId, new ResultCallback<List<DeviceBase>>() {
            // Step one of the chain loads the family's devices. On 200, groups load next; on 200
            // again, scenes load. The first non-200 result goes straight to the callback with
            // false, and the later steps are not started.
            @Override
            public void onResultCallback(int result, List<DeviceBase> obj) {
                if (200 == result) {
                    loadGroupDataThen(new ResultCallback<Boolean>() {
                        @Override
                        public void onResultCallback(int result, Boolean obj) {
                            if (200 == result) {
                                loadSceneDataThen(callback);
                            } else {
                                callback.onResultCallback(result, false);
                            }
                        }
                    });
                } else {
                    callback.onResultCallback(result, false);
                }
            }
        });
    }

    /**
     * Clears the scene list, loads scenes, then fetches the scene bean map. The callback receives
     * 200 and true whatever the two scene calls return, so scene problems never send loadHomeData
     * to its error dialogs.
     */
    private void loadSceneDataThen(final ResultCallback<Boolean> callback) {
        SceneManager.getInstance().resetSceneList();
        SceneManager.getInstance().loadScene("requetsScene", new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int result, Boolean obj) {
                SceneManager.getInstance().fetchSceneBeanMap(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int result, Boolean obj) {
                        callback.onResultCallback(200, true);
                        // Video caching starts only after the home-data callback has already run.
                        RecommendSceneManager.getInstance().cacheVideos(AppBootstrap.getInstance().getApplication());
                    }
                });
            }
        });
    }

    /**
     * Zones are cleared before reloading, so a failed reload leaves the scene manager without
     * zones. The result is passed on with true only for 200.
     */
    private void loadGroupDataThen(final ResultCallback<Boolean> callback) {
        showMessage(ResourceUtil.getString(R.string.tab_home_family_loading));
        isLoading = true;
        ComponentLocator.getDeviceSceneManager().clear();
        ComponentLocator.getDeviceSceneManager().loadZones("reqAllGroups", new ResultCallback<List<DeviceGroup>>() {
            @Override
            public void onResultCallback(int result, List<DeviceGroup> obj) {
                callback.onResultCallback(result, 200 == result);
            }
        });
    }

    /**
     * initHomeIdFromIntent may already have stored the message's home id in FamilyManager while
     * familyId still holds the old one, so the comparison below detects a switch. For example,
     * showing home 5 and receiving a bundle with family_id 7 gives 5 versus 7, and the switch path
     * runs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        clearJoinFamilyFlag();

        ActivityTracker.getInstance().addListener(this);
        initHomeIdFromIntent(intent);
        //首先判断是否是当前家庭
        if (familyId == FamilyManager.getId()) {
            //不需要重新加载家庭信息...
            int tab = intent.getIntExtra("key_main_tab_index", 0);
            Logs.debug(TAG, "onNewIntent:is the cur home,break. tab=" + tab);
            selectTab(tab);
        } else {
            // A switch caused by a message asks first; any other intent switches right away.
            if (intent.getBooleanExtra("is_from_msg", false)) {
                showSwitchHomeDialog();
            } else {
                switchHome();
            }
        }
    }

    /**
     * Tears down the old home's state before loading the new one: it clears zones, cancels queued
     * commands, disconnects IPC streams and resets scenes. Then refreshCurrentHome reads the newly
     * stored family into familyId, and loadHomeData runs with fromNewIntent set so its callback
     * shows the switch toast.
     */
    private void switchHome() {
        ComponentLocator.getDeviceSceneManager().clear();

        CommandQueue.getInstance().cancelAll();

        IpcManager.getInstance().disconnectAll();
        SceneManager.getInstance().resetSceneList();

        resetHasDevices();

        selectTab(0);
        if (null != homeFragment) {
            homeFragment.removeDoorLockView();
        }
        refreshCurrentHome();
        //再加载设备活动
        Logs.debug(TAG, "onNewIntent:go to homeid:" + familyId);
        fromNewIntent = true;
        loadHomeData();
        if (homeFragment != null)
            homeFragment.refreshAddButton();
    }

    /**
     * A non-cancelable dialog that asks whether to switch to the home named in a message.
     */
    private void showSwitchHomeDialog() {
        /* 跳转家庭弹窗 */
        final CustomDialog switchDialog = new CustomDialog(this);
        switchDialog.setCancelable(false);
        switchDialog.setButtonTexts(R.string.msg_dialog_switch_home_btn_left, R.string.msg_dialog_switch_home_btn_right);
        switchDialog.setMessage(R.string.msg_dialog_switch_home_msg);
        switchDialog.setCanceledOnTouchOutside(false);
        switchDialog.setTitleColor(R.color.public_color_main);
        switchDialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog1) {
                // Right switches homes. Left or any other button writes the current familyId back
                // into FamilyManager, undoing the id that initHomeIdFromIntent stored from the
                // message.
                switch (buttonType) {
                    case rightButton:
                        switchHome();                 
                        switchDialog.dismiss();
                        break;
                    case leftButton:
                    default:
                        FamilyManager.setId(familyId);
                        switchDialog.dismiss();
                        break;
                }
            }
        });
        // The window type is set to TYPE_TOAST before show.
        switchDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        switchDialog.show();
    }

    private void resetHasDevices() {
        hasDevices = false;
    }

    /**
     * Only writes FamilyManager when the bundle carries a family_id other than -1. msgBundle is
     * overwritten every time, and becomes null when the intent has no bundle.
     */
    public void initHomeIdFromIntent(Intent intent) {
        if (intent != null) {
            msgBundle = intent.getBundleExtra("key_msg_bundle");
            if (msgBundle != null) {
                int messageHomeId = msgBundle.getInt("family_id", -1);
                if (messageHomeId != -1) {
                    Logs.debug(TAG, "initHomeIdFromIntent:home id=" + familyId);
                    FamilyManager.setId(messageHomeId);
                }
            }
        }
    }

    /**
     * 刷新家庭标题，并加载家庭的详细信息
     */
    private void refreshCurrentHome() {
        // A null FamilyInfo leaves familyId and the title unchanged, and no home info request is
        // sent.
        FamilyInfo familyInfo = FamilyManager.loadFamilyInfo();
        if (familyInfo != null) {
            familyId = familyInfo.id;
            if (homeFragment != null && homeFragment.isAdded()) {
                homeFragment.refreshTitle();
            }
            // The title is refreshed again from the server copy once loadHomeInfo succeeds.
            loadHomeInfo(familyId);
        }
    }

    private void handleSettingsRedirect() {
        // Reads a pending redirect in the form key=value, where the value is an id. For example,
        // "SP_APP_LOCK_WIFI=abc" splits into two parts and opens the door lock settings for "abc".
        // A bare "SP_APP_CLOUD_STORAGE" splits into one part and opens the cloud store. A value
        // with a second "=" gives more than two parts and only its first part is compared.
        String settings = AppSettings.getInstance().getPendingRedirect();
        if (!TextUtils.isEmpty(settings)) {
            // xxx=xxx(id)
            String[] pairs = settings.split("=");
            if (pairs.length == 2) {
                if ("SP_APP_MDB_ALARM".equals(pairs[0]) || "SP_APP_MDB_RING".equals(pairs[0])) {
                    Intent intent = DeviceDetailActivity.createRingCallIntent(this, pairs[1]);
                    startActivity(intent);
                } else if ("SP_APP_LOCK_WIFI".equals(pairs[0])) {
                    ActivityLauncher.openDoorlockSettingGrid(this, pairs[1]);
                }
            } else {
                if ("SP_APP_CLOUD_STORAGE".equals(pairs[0])) {
                    ActivityLauncher.openCommonCloudStore(this);
                }
            }
        }
    }

    /**
     * Collects devices without a serial number in the door lock, water, gas and smoke categories,
     * and opens a device list screen when at least one is found.
     */
    private void promptUnboundDevices() {
        List<DeviceBase> devList = DeviceCenter.getInstance().getDevices();
        if (null != devList && devList.size() > 0) {
            List<DeviceBase> unbounds = new ArrayList<DeviceBase>();
            for (DeviceBase device : devList) {
                if(!device.isHasDeviceSn() &&
                        (device.category.equals(CategoryType.DoorLock)
                                || device.category.equals(CategoryType.WaterSensor)
                                || device.category.equals(CategoryType.GasSensor)
                                || device.category.equals(CategoryType.SmokeSensor))) {
                    unbounds.add(device);
                }
            }
            if(unbounds.size() > 0) {
                ActivityLauncher.showDeviceList(this, unbounds);
            }
        }
    }

    /**
     * Runs after a home switch load. It refreshes the device list, toasts the new home name,
     * enables family notifications only on a 200 result, and re-initializes MessageMaster with the
     * new familyId and the session's user id.
     */
    private void showFamilySwitched(int result) {
        if (null != this.deviceFragment && this.deviceFragment.isAdded()) {
            this.deviceFragment.refreshList();
        }
        ToastUtils.showShort(this, ResourceUtil.getFormattedString(R.string.tab_hoome_family_switch_hint, FamilyManager.getName()));
        setFamilyFlag(result == 200);
        UserSession session = ComponentHub.getComponent(UserSession.class);
        MessageMaster.Companion.getInstance().init(MainActivity.this, familyId, session.getUserId());
    }

    private void setFamilyFlag(boolean success) {
        FamilyServiceHolder.getService().setNotifyEnabled(success);
    }

    /**
     * The dialog is built once, but its callback is replaced on every call. Right cancels and
     * restarts loadHomeData; left only cancels.
     */
    private void showLoadFailedDialog() {
        if (dialog == null)
            /*加载列表失败*/
            dialog = DeviceDialogHelper.createRetryDialog(this, R.string.tab_home_load_dev_list_failed);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog1) {
                switch (buttonType) {
                    case leftButton:
                        dialog1.cancel();
                        break;

                    case rightButton:
                        /*重试*/
                        dialog1.cancel();
                        loadHomeData();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * When no load is running, refreshes devices, reselects the controller's current tab and
     * checks important messages. The fingerprint prompt, pending advert dialogs and badge update
     * run on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 判断如果正在加载中，不需要刷新
        if (!isLoading) {
            Logs.debug(TAG, "onResume:checkHasDevices");
            refreshDevices();
            //进了第一次加载数据还是回到最后的Fragment
            selectTab(tabController.getCurrentIndex());
            showImportantMsgIfNeeded();
        }
        showFingerprintDialog();
        checkPendingDialogs();

        updateNewMsgBadge();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Disconnects every device except the one DeviceBoundActivity has recorded, then clears that
     * static id so the next stop disconnects all of them.
     */
    @Override
    public void onStop() {
        super.onStop();
        pauseDevicesExcept(DeviceBoundActivity.deviceId);
        DeviceBoundActivity.deviceId = null;
    }

    /**
     * 暂停指定除的所有设备
     */
    private void pauseDevicesExcept(String excludedDevice) {
        // A null or empty excludedDevice excludes nothing, so every non-unknown, non-null device
        // is disconnected.
        Logs.debug(TAG, "pause devlist,excludedDevice="+excludedDevice);
        List<DeviceBase> devices = DeviceCenter.getInstance().getDevices();
        if(devices == null) {
            return;
        }

        for (DeviceBase device : devices) {
            if (device == null) {
                continue;
            }
            if (TextUtils.isEmpty(excludedDevice) || !excludedDevice.equals(device.id)) {
                if (!(device instanceof UnknownDevice)) {
                    DeviceCenter.getInstance().disconnectDevice(device.id);
                }
            }
        }
    }



    /**
     * After a restore, fragments are found by the controller's tab tags 0 to 3 and sorted into
     * fields by type. Any still missing are created, then all four are handed to
     * FragmentTabController in the fixed index order.
     */
    private void initFragments(Bundle savedInstanceState) {
        // 1.add fragments to fragment controller
        List<Fragment> fragments = new ArrayList<>(4);
        if (null != savedInstanceState) {
            for (int i = 0; i < 4; i++) {
                Fragment fragment = fragmentManager.findFragmentByTag(FragmentTabController.getTabTag(i));
                if (fragment instanceof HomeTabFragment) {
                    homeFragment = (HomeTabFragment) fragment;
                } else if (fragment instanceof DeviceFragment) {
                    deviceFragment = (DeviceFragment) fragment;
                } else if (fragment instanceof SmartCtrlTabFragment) {
                    sceneFragment = (SmartCtrlTabFragment) fragment;
                } else if (fragment instanceof TabCenterFragment) {
                    settingsFragment = (TabCenterFragment) fragment;
                } else {
                    Logs.error(TAG, "not matched");
                }
            }
        }
        if (tabIcons == null) {
            tabIcons = new ArrayList<>(4);
        }
        tabIcons.clear();
        tabIcons.add((ImageView) findViewById(R.id.iv_main_tab_home));
        tabIcons.add((ImageView) findViewById(R.id.iv_main_tab_dev));
        tabIcons.add((ImageView) findViewById(R.id.iv_main_tab_scene));
        tabIcons.add((ImageView) findViewById(R.id.iv_main_tab_user));

        if (homeFragment == null) {//家庭
            homeFragment = HomeTabFragment.newInstance(familyId);
        }
        if (deviceFragment == null) {//设备
            deviceFragment = new DeviceFragment();
        }
        if (sceneFragment == null) {//场景
            sceneFragment = new SmartCtrlTabFragment();
        }
        if (settingsFragment == null) {//设置
            settingsFragment = new TabCenterFragment();
        }

        fragments.add(homeFragment);
        fragments.add(deviceFragment);
        fragments.add(sceneFragment);
        fragments.add(settingsFragment);

        // bottomTabGroup comes from initData.
        tabController = new FragmentTabController(fragmentManager, fragments, R.id.main_content, bottomTabGroup);
        tabController.setOnTabChangeListener(new FragmentTabController.OnTabChangeListener() {
            @Override
            public void onTabItemSelected(RadioGroup group, int oldIndex, int newIndex) {
                // sec becomes the whole seconds since the previous switch. For example, 65,400 ms
                // gives 65. It is logged with the label of the tab being entered, and the first
                // selection logs nothing because sec stays -1.
                int sec = -1;
                if (lastTabSwitchTime <= 0) {
                    lastTabSwitchTime = System.currentTimeMillis();
                } else {
                    sec = (int) (System.currentTimeMillis() - lastTabSwitchTime) / 1000;
                    lastTabSwitchTime = System.currentTimeMillis();
                }
                String label = "home";
                switch (newIndex) {
                    case 0:
                        label = "home";
                        break;
                    case 1:
                        label = "device";
                        break;
                    case 2:
                        label = "scene";
                        break;
                    case 3:
                        label = "message";
                        break;

                }
                notifyHomeTab(newIndex);
                if (sec >= 0) {
                    UsageLogger.uploadBehaviorEvent("pageuse", "label-page", label, sec, null);
                }
            }

            @Override
            public void onFragmentSwitched(int oldIndex, int newIndex) {
                // Icons are toggled by index. Tabs 0 to 2 are told whether they were entered from
                // tab 3, and tab 3 always receives true.
                tabIcons.get(oldIndex).setSelected(false);
                tabIcons.get(newIndex).setSelected(true);
                switch (newIndex) {
                    case 0:
                        homeFragment.onTabShown(oldIndex == 3);
                        break;

                    case 1:
                        deviceFragment.onTabShown(oldIndex == 3);
                        break;

                    case 2:
                        sceneFragment.onTabShown(oldIndex == 3);
                        break;

                    case 3:
                        settingsFragment.onTabShown(true);
                        break;
                }
            }
        });
    }

    /**
     * The home fragment's IPC view is shown only while tab 0 is selected and hidden for any other
     * tab.
     */
    private void notifyHomeTab(int newIndex) {
        switch (newIndex) {
            case 0:
                if (homeFragment != null && homeFragment.isAdded()) {
                    homeFragment.onShowIpc();
                }
                break;
            default:

                if (homeFragment != null && homeFragment.isAdded()) {
                    homeFragment.onHideIpc();
                }
                break;
        }
    }

    /**
     * 刷新设备列表，并分离所有设备
     */
    private void refreshDevices() {
        // An empty or null list sets hasDevices to false; otherwise every listed device goes
        // through detachDevices.
        List<DeviceBase> devices = DeviceCenter.getInstance().getDevices();
        if (devices != null && devices.size() > 0) {
            hasDevices = true;
            detachDevices(devices);
        } else {
            hasDevices = false;
        }
        Logs.debug(TAG, "hasDevices=" + hasDevices);
    }

    /**
     * 分离所有设备
     */
    private void detachDevices(List<DeviceBase> devices) {
        // UnknownDevice entries are skipped; every other device is disconnected through
        // DeviceCenter.
        if (devices == null) {
            return;
        }
        for (DeviceBase device : devices) {
            if (device instanceof UnknownDevice) {
                continue;
            }
            DeviceCenter.getInstance().disconnectDevice(device.id);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
        // These views are used by initFragments, onBackPressed, onConfigurationChanged and
        // updateNewMsgBadge.
        bottomTabGroup = (RadioGroup) findViewById(R.id.bottom_tab_layout);
        disconnectHintView = (GpbDisconnectHint) findViewById(R.id.net_disconnect_hint_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        newMsgView = (TextView) findViewById(R.id.tv_new_msg);
    }

    @Override
    public BasePresenter getPresenter() {
        // The presenter is stored in the field here so the load callback can call loadWeather on
        // it.
        presenter = new WeatherPresenter(this);
        return presenter;
    }

    private void refreshFamilyHead() {
        // Marks the current user as family head, but only when session user info and a stored
        // family both exist; the home tab then refreshes its add button.
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        if (userSession.getUserInfo() == null) {
            return;
        }

        if (FamilyManager.loadFamilyInfo() == null) {
            return;
        }

        FamilyManager.setRole("family_head");

        if (homeFragment != null && homeFragment.isAdded()) {
            homeFragment.refreshAddButton();
        }
    }

    private void loadHomeInfo(final int homeId) {
        // Requests the id, name, role, desc, image and scenesuggest_used fields. A non-200 result
        // or a null body leaves the stored info unchanged.
        List<String> params = new ArrayList<>();
        params.add("id");
        params.add("name");
        params.add("role");
        params.add("desc");
        params.add("image");
        params.add("scenesuggest_used");
        FamilyServiceHolder.getService().createHomeWithDevices("getHomeInfo", homeId, params, new ResultCallback<FamilyInfo>() {
            @Override
            public void onResultCallback(int result, FamilyInfo homeInfo) {
                if (200 != result || homeInfo == null) {
                    return;
                }

                // The requested homeId is written onto the result before saving, so the stored
                // info keeps the id that was asked for.
                homeInfo.id = homeId;
                FamilyManager.saveFamilyInfo(homeInfo);

                if (homeFragment != null && homeFragment.isAdded()) {
                    homeFragment.refreshTitle();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Set first so a load callback arriving during teardown returns early; queued handler
        // messages are dropped next.
        isDestroyed = true;
        cancelHandlerMessages();
        if (dialog != null) {
            dialog.dismiss();
        }
        showLoading();
        unregisterDeviceListeners();
        // The help service is stopped only in debug configuration.
        if (AppContext.getInstance().getAppConfig().isDebug()) {
            stopHelpService();
        }
        stopValidationService();
        disconnectHintView.release();
        releaseDoorLocks();
        stopService(new Intent(this, BluetoothService.class));
        // Only registered on Android 7.0 and later, hence the null check.
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }
        super.onDestroy();
    }

    private void unregisterDeviceListeners() {
        DeviceCenter.getInstance().removeSourceListener((IDeviceSourceOperation.DeviceUpdateListener) this);
        DeviceCenter.getInstance().removeSourceListener((IDeviceSourceOperation.DeviceAddListener) this);
        DeviceCenter.getInstance().removeSourceListener((IDeviceSourceOperation.ListChangeListener) this);
        MessageMaster.Companion.getInstance().removeOnMessageChangeListener((OnMessageChangeCallback) this);
        MessageMaster.Companion.getInstance().removeOnCustomMessageReceiveListener((OnCustomMessageReceiveListener)this);
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
    }

    private void stopHelpService() {
        stopService(new Intent(this, HelpTools.class));
    }

    @Override
    public void onBackPressed() {
        // A hidden bottom bar means landscape (see onConfigurationChanged), so back returns to
        // portrait instead of counting toward exit. Otherwise a second press within 2000 ms goes
        // to the launcher. For example, a press at 10,000 ms shows the hint, and a press at 11,500
        // ms (1,500 apart) exits.
        if (bottomLayout.getVisibility() == View.GONE) {
            //横屏改成竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime > 2000) {
                ToastUtils.showShort(this, getString(R.string.app_devlist_exit_hint));
                lastBackPressTime = currentTime;
            } else {
                goToLauncher();
                UsageLogger.logSystemKeyValue("logout", "0");
            }
        }
    }

    private void goToLauncher() {
        // Starts the home screen in a new task instead of finishing, so this activity stays alive
        // behind it; the home tab is selected for the next return.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
        selectTab(0);

    }

    @Override
    public void onDeviceUpdated(DeviceBase device) {
        Logs.debug(TAG, "device added: " + device);
        if (device instanceof UnknownDevice) {
            return;
        }
        // A CBox update starts the validation service; UnknownDevice updates are ignored.
        if (device != null && (device instanceof CBox)) {
            startValidationService();
        }

    }

    private int countCBoxes() {
        // Returns 0 when DeviceCenter returns null.
        List<DeviceBase> cboxes = DeviceCenter.getInstance().getDevicesByClass(CBox.class);
        return cboxes == null ? 0 : cboxes.size();
    }

    @Override
    public void onDeviceAdded(DeviceBase device) {
        Logs.debug(TAG, "onDeviceChanged：" + device);
    }

    @Override
    public void onResultCallback(int result, Object data) {
        // The result is treated as a tab index.
        selectTab(result);
    }

    @Override
    public void onListChanged(List<DeviceBase> addedDevices, List<DeviceBase> removedDevices, IDeviceSourceOperation.ListChangeType type) {
        // hasDevices reflects only whether this change added devices; a change with removals only
        // sets it to false.
        if (addedDevices != null && !addedDevices.isEmpty()) {
            hasDevices = true;
        } else {
            hasDevices = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 2 is Configuration.ORIENTATION_LANDSCAPE. The bottom bar hides in landscape, and
        // onBackPressed relies on that GONE state.
        if (2 == newConfig.orientation) {
            //屏幕旋转为横屏后，隐藏掉底部Tab
            bottomLayout.setVisibility(View.GONE);
        } else {//竖屏
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void startValidationService() {
        ServiceUtils.startServiceCompat(this, new Intent(this, ValidationService.class));
    }

    private void stopValidationService() {
        stopService(new Intent(this, ValidationService.class));
    }

    private void onForbidden(long currHomeId) {
        // The value is -1 from the load path; through MessageHandler it is the message creation
        // time in milliseconds.
        EntranceDialogs.showMemberDeleteDialog(currHomeId);
    }

    private void onNotFound(long currHomeId) {
        EntranceDialogs.showFamilyDeleteDialog(currHomeId);
    }


    private void showLoadingDialog() {
        // Device status loading is started with a callback that does nothing.
        DeviceDialogHelper.loadDeviceStatus(this, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int result, Boolean obj) {
            }
        });
    }




    private void updateNewMsgBadge() {
        // Badge visibility also depends on whether the cloud store was ever visited and whether
        // the app counts as new.
        boolean isHidden = !AppSettings.getInstance().hasVisitedCloudStore();
        boolean isAppNew = AppPrefs.isAppNew();

        UserSession session = ComponentHub.getComponent(UserSession.class);
        // The badge shows when the count is above 0, the cloud store is not yet visited, or the app is new.
        int newMsgCount = (int)MessageMaster.Companion.getInstance().queryUnreadCount(FamilyManager.getId(),session.getUserId(),new UnreadQueryParams());
        newMsgView.setVisibility(newMsgCount > 0 || isHidden || isAppNew?View.VISIBLE:View.GONE );

        StringBuilder builder = new StringBuilder();
        Logs.debug(TAG,builder.append("updateNewMsg familyId == ")
                .append(FamilyManager.getId())
                .append(", userId == ")
                .append(session.getUserId())
                .toString());
        
        
        // Broadcasts the unread count with the package and launcher class, so a launcher listening
        // for this action can badge the icon.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE"); 
        intent.putExtra("badge_count",newMsgCount); 
        intent.putExtra("badge_count_package_name", getPackageName()); 
        intent.putExtra("badge_count_class_name", getLauncherActivityName(this)); 
        sendBroadcast(intent);
    }

    private String getLauncherActivityName(Context context) {
        // Resolves this package's launcher activity, first with MATCH_DEFAULT_ONLY and then with
        // no flags if that finds nothing.
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(context.getPackageName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(info ==null){
            info = pm.resolveActivity(intent, 0);
        }
        return info.activityInfo.name;
    }

    @Override
    public void onUnreadChange() {
        // Besides the badge, MessageHandler message 3 makes the settings tab refresh its badges.
        updateNewMsgBadge();
        Message.obtain(getMessageHandler(), 3).sendToTarget();
    }

    @Override
    public void onMessageChange(final ArrayList<SMessage> messages) {
        dispatchMessages(messages);
    }

    @Override
    public void onMessageContactChange(ArrayList<SMessageContact> arrayList) {
    }

    private void dispatchMessages(final ArrayList<SMessage> messages) {
        // Each message is handled in a Runnable posted through AppContext, not inside the
        // MessageMaster callback; empty or null lists are skipped.
        AppContext.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (CollectionUtils.isNotEmpty(messages)) {
                    for (SMessage msg : messages) {
                        handleMessagePush(msg);
                    }
                }
            }
        });
    }

    /**
     * Routes one pushed message by its go value. An app-upgrade notice is handled first and
     * returns. The home-list refetch and the ring-call check run for messages of any home. Only
     * messages for the current familyId reach the chain of actions below.
     */
    private void handleMessagePush(SMessage message) {
        String dst = MessageTypeUtils.getMessageCustomGo(message);
        //判断收到的消息是否为更新标识
        if ("SYS_APP_UPGRADE".equals(dst)) {
            checkAppVersion();
            return;
        }
        int msgHomeId = MessageTypeUtils.getHomeId(message);
        String msgDevId = message.getBody().getBasicInfo().getDevId();
        // Stays 0 when the creation time cannot be parsed; it becomes the Long sent with handler
        // messages.
        long removeFamilyTime = 0;
        Date removeFamilyDate = DateUtils.parseDate(message.getCreateTime());
        if (removeFamilyDate != null) {
            removeFamilyTime = removeFamilyDate.getTime();
        }
        // Runs before the home filter, so a join or name message for another home still refreshes
        // the home list.
        onMessageType(dst);
        Logs.debug(TAG, "onMessagePush:go=" + dst + " mFamilyId=" + familyId + " msg_home_id=" + msgHomeId);
        if (MessageTypeUtils.isRingingBell(dst)) {
            long msgTime = MessageExtras.getPayloadTime(message.getEx());

            // A payload time of -1 falls back to the creation time. Example: a time 30,000 ms ago
            // gives cost 30,000 and is checked, one 90,000 ms ago is skipped, and an unparsable
            // creation time leaves -1 and is skipped.
            if (msgTime == -1) {
                Date msgDate = DateUtils.parseDate(message.getCreateTime());
                if (msgDate != null) {
                    msgTime = msgDate.getTime();
                }
            }

            long cost = System.currentTimeMillis() - msgTime;

            Logs.debug(TAG, "before check go call activity time::+" + cost);
            if (msgTime != -1 && cost < 60 * 1000) {
                checkRingCallMessage(message);
            }
        }

        if (msgHomeId != familyId) {
            Logs.debug(TAG, "onHomeMessage:not cur home,return!!");
            return;
        }

        //判断收到的消息是否为添加家庭消息
        if (MessageTypeUtils.isGrantHomePerm(dst)) {
            refreshFamilyHead();
        }
        //判断收到的消息是否为更新家庭名称
        else if (MessageTypeUtils.isHomeNameUpdate(dst)) {
            loadHomeInfo(familyId);
        }
        //判断收到的消息是否为设备被解绑
        else if (MessageTypeUtils.isUnbindDeviceFromHome(dst)) {
            DeviceBase device = DeviceCenter.getInstance().getDevice(msgDevId);
            if (device != null) {
                DeviceBizHelper.removeDevice(device);
            }
        }
        //判断收到的消息是否为用户离开家庭
        else if (MessageTypeUtils.isRemoveFromHome(dst)) {
            // Message 1 shows the family-deleted dialog and message 2 the member-deleted dialog,
            // each carrying the creation time.
            Message.obtain(getMessageHandler(), 1, removeFamilyTime).sendToTarget();
        }
        //判断收到的消息是否为该用户被删除
        else if (MessageTypeUtils.isUserDeleted(dst)) {
            Message.obtain(getMessageHandler(), 2, removeFamilyTime).sendToTarget();
        }
        //如果收到的场景标识为场景更正消息，则重新加载场景
        else if (MessageTypeUtils.isSceneUpdatedByManager(dst)) {
            SceneManager.getInstance().loadScene("MainActivity", null);
        }
        //判断收到的消息是否为网关离开家庭
        else if (MessageTypeUtils.isUnbindCenterFromHome(dst)) {
            DeviceBase device = DeviceCenter.getInstance().getDevice(msgDevId);
            // The device is looked up and passed on even when DeviceCenter does not hold it.
            UpgradeValidator.handleCboxRemoved(device);
        }
        // 判断收到的消息是否为新设备绑定至家庭消息
        else if (MessageTypeUtils.isNewDeviceBind(dst)) {
            Logs.debug(TAG, "onNewDevAddMsg:mDevId=" + msgDevId);
            syncDeviceList(msgDevId);
        }
        //判断收到的消息是否为申请家庭
        else if (MessageTypeUtils.isNewUserJoinApply(dst)) {
            // Message 3 only refreshes settings badges; the time object is not read.
            Message.obtain(getMessageHandler(), 3, removeFamilyTime).sendToTarget();
        }
    }

    @Override
    public void onCustomMessagesReceive(ArrayList<CMessage> arrayList) {
        // Only emptiness is checked; the received messages themselves are not read, and pending
        // adverts come from AdvertHelper instead.
        if (CollectionUtils.isEmpty(arrayList)) {
            return;
        }
        checkPendingDialogs();
    }

    // 检查未读消息中包含的弹窗
    private void checkPendingDialogs() {
        // Advert popups are checked only while the advert helper reports a subscription.
        if (getUnreadManager().isSubscribed()) {
            showExpireDialogs();
        }
    }

    /**
     * 检测是否过了过期时间，没有过期就显示,展示
     */
    private void showExpireDialogs() {
        // Each stored popup whose expire time is not yet past is shown on the activity that is
        // currently resumed, if there is one and it is not finishing. Every popup is passed to
        // addDevice, expired or not.
        List<PopupAdvertiseMessage> devices = getUnreadManager().getUserDevices();
        if (CollectionUtils.isEmpty(devices)) {
            return;
        }
        for (PopupAdvertiseMessage er : devices) {
            if (!DateUtils.isBeforeNow(er.getExpireTime())) {
                Activity activity = ActivityTracker.getInstance().getResumedActivity();
                if (null != activity && !activity.isFinishing()) {
                    new AdvertisementDialog(activity, er).show();
                }
            }
            getUnreadManager().addDevice(er);
        }
    }

    private AdvertHelper getUnreadManager() {
        // Lazy creation, so the helper exists only once adverts are first checked.
        if (unreadManager == null) {
            unreadManager = new AdvertHelper();
        }
        return unreadManager;
    }

    /**
     * 收到家庭成员或家庭名称相关的消息时，重新获取家庭列表
     */
    private void onMessageType(String msgtype) {
        // The break limits each message to one refetch, even though the loop scans the whole
        // array; a null type does nothing.
        if (msgtype != null) {
            for (String type : joinAlertTypes) {
                if (type.equals(msgtype)) {
                    FamilyServiceHolder.getService().getHomesByUser("getHomeByUser", new ResultCallback<List<FamilyInfo>>() {
                        @Override
                        public void onResultCallback(int result, List<FamilyInfo> obj) {
                            if (null != homeFragment && homeFragment.isAdded()) {
                                homeFragment.refreshTitle();            // 刷新导航上的标题
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    // 同步设备列表
    private void syncDeviceList(String devId) {
        // A device already in DeviceCenter needs no sync; otherwise the whole family device list
        // is reloaded and the result is only logged.
        if (DeviceCenter.getInstance().indexOfDevice(devId) >= 0) {
            return;
        }

        FamilyDevicesHelper.loadFamilyDevices(familyId, new ResultCallback<List<DeviceBase>>() {
            @Override
            public void onResultCallback(int result, List<DeviceBase> obj) {
                if (result == 200) {
                    Logs.debug(TAG, "onNewDevAddMsg : Update devlist suc!");
                } else {
                    Logs.debug(TAG, "onNewDevAddMsg : Update devlist failed!");
                }
            }
        });
    }

    public void selectTab(int tab) {
        // tabController must already be built by initFragments.
        tabController.setCurrentTab(tab);
    }

    /**
     * 退出应用释放门锁，将底层锁编码清空
     */
    private void releaseDoorLocks() {
        // Clears the lock code on each DoorLock in DeviceCenter when the screen is destroyed.
        List<DeviceBase> deviceList = DeviceCenter.getInstance().getDevices();
        for (DeviceBase device : deviceList) {
            if (device instanceof DoorLock) {
                ((DoorLock) device).setLockCode((String) null);
            }
        }
    }

    /**
     * 清除加入家庭标识
     */
    private void clearJoinFamilyFlag() {
        // Marks the "joinfamily" guide as shown if it is still pending; this runs in both onCreate
        // and onNewIntent.
        if (LockGuideUtils.isGuideNeeded("joinfamily")) {
            LockGuideUtils.markGuideShown("joinfamily");
        }
    }

    private void showFingerprintDialog() {
        // One-shot: the flag is cleared before the dialog is built, so later resumes skip it.
        if (!fingerprintPending) {
            return;
        }

        fingerprintPending = false;

        CustomDialog dialog = FingerprintHelper.createLoginDialog(this);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                // On the right button, login is enabled directly if fingerprint listening is
                // active; otherwise the user is offered system settings. The dialog is cancelled
                // for any button.
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    if (FingerprintHelper.isFingerprintListening()) {
                        ToastUtils.showShort(MainActivity.this, R.string.fp_auth_login_succ);
                        FingerprintHelper.setFingerprintLoginEnabled(true);
                    } else {
                        showAuthDialog();
                    }
                }
                dialog.cancel();
            }
        });
    }

    private void showAuthDialog() {
        CustomDialog dialog = FingerprintHelper.createLoginSettingsDialog(this);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    // Request code 1000 is the one onActivityResult checks.
                    ActivityLauncher.openSystemSettingsForResult(MainActivity.this, 1000);
                }
                dialog.cancel();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from system settings, fingerprint login is enabled only if listening has
        // become active meanwhile.
        if (requestCode == 1000 && FingerprintHelper.isFingerprintListening()) {
            FingerprintHelper.setFingerprintLoginEnabled(true);
            ToastUtils.showShort(this, R.string.fp_auth_login_succ);
        }
    }

    @Override
    public void onStatusChanged(DeviceMonitor monitor, String payload, List<String> changed) {
        // Shows a wifi-module dialog only when some activity is resumed and a DoorLockV4 reports a
        // change in "wm". The decoded status must have wm equal to 1 and a non-empty wid, and the
        // lock must be a wifi lock whose stored time has expired.
        Activity ra = ActivityTracker.getInstance().getResumedActivity();
        if (null == ra) {
            return;
        }
        if (null != monitor && monitor.device instanceof DoorLockV4 && changed != null && changed.contains("wm")) {
            LockStatusResPayload state = (LockStatusResPayload) monitor.device.transformRealTimeStatus(payload);
            if (null != state && state.wm == 1) {
                if (StringUtils.isNotEmpty(state.wid)) {
                    DoorLockV4 v4 = (DoorLockV4) monitor.device;
                    if (v4.isWifiLock() && DoorLockHelper.isWifiTimeExpired(monitor.device.id)) {
                        // The time is stored before the dialog shows, so the next "wm" change does
                        // not show it again until isWifiTimeExpired is true again.
                        DoorLockHelper.setWifiTime(System.currentTimeMillis(), monitor.device.id);
                        DoorLockHelper.showWifiModuleDialog(ra, monitor.device.id);
                    }
                }
            }
        }
    }

    private MessageHandler getMessageHandler() {
        // Created on first use with Handler's no-argument constructor, which binds it to the
        // looper of the thread making this first call.
        if (messageHandler == null) {
            messageHandler = new MessageHandler(this);
        }
        return messageHandler;
    }

    private void cancelHandlerMessages() {
        if (messageHandler != null) {
            // A null token removes every pending message and callback of this handler.
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    //显示重要信息
    private void showImportantMsgIfNeeded() {
        //每天第一次显示重要信息
        JsonConfig jsonConfig = JsonConfig.getInstance("IMPORTANCE_MSG_SHOW_DATE");
        // The last show date is kept per stored user id. A second call on the same day returns
        // early, and today's date is saved before the query, so a query that returns nothing still
        // uses up the day.
        String key = "" + UserManager.getInstance().getStoredUid();
        String showDate = jsonConfig.getString(key);
        String today = DateUtils.getCurrentDate();
        if (showDate != null && DateUtils.isSameDay(showDate, today)) {
            Logs.debug(TAG, "no need show importance msg last:" + showDate + ",now:" + today);
            return;
        }

        jsonConfig.putString(key, today);
        jsonConfig.save();

        SMessageQueryParams params = new SMessageQueryParams();
        ArrayList<String> extra = new ArrayList<>();
        extra.add("EVENT_RINGING_PICK_ALERT");//门铃分离
        extra.add("EVENT_RINGING_LOW_POWER");//电池电量不足
        extra.add("EVENT_RINGING_POWER_CONS");//门铃没电
        extra.add("EVENT_RINGING_LEAVE_MESSAGE");//门铃自动留言
        extra.add("EVENT_MDB_ALARM");//MDB抓帧
        params.customGoValue = extra;
        params.isReaded = false;
        // 86,400,000 ms is 24 hours, so the query covers unread messages of the five types from
        // the last day.
        long startTime = new Date().getTime() - 86400000L;//重要信息显示一天内的
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String beginDate = dateFormat.format(new Date(startTime));
        params.beginMsgTime = beginDate;
        MessageMaster.Companion.getInstance().queryMessage(FamilyManager.getId(), UserManager.getInstance().getStoredUid(), params, new OnMessagesCallback() {
            @Override
            public void onCallback(ArrayList<SMessage> list) {
                if (list != null && list.size() > 0) {
                    //门铃分离数量
                    int pickCount = 0;
                    //电池电池不足
                    int lowPower = 0;
                    //门铃没电
                    int noPower = 0;
                    //门铃留言
                    int leaveMsg = 0;
                    //MDB抓帧数量
                    int mdbCount = 0;
                    //用于显示的消息，显示最新的
                    SMessage showMsg = null;
                    // Five passes count each type from the last index toward 0. showMsg is the
                    // first match in the first type that has any, scanned from the end. For
                    // example, with no pick alerts and two low-power messages at indexes 1 and 4,
                    // showMsg is the one at index 4.
                    for (int i = list.size() - 1; i >= 0; --i) {
                        SMessage msg = list.get(i);
                        if ("EVENT_RINGING_PICK_ALERT".equals(MessageExtras.getCustomGo(msg.getEx()))) {
                            pickCount++;
                            if (showMsg == null) {
                                showMsg = msg;
                            }
                        }
                    }
                    for (int i = list.size() - 1; i >= 0; --i) {
                        SMessage msg = list.get(i);
                        if ("EVENT_RINGING_LOW_POWER".equals(MessageExtras.getCustomGo(msg.getEx()))) {
                            lowPower++;
                            if (showMsg == null) {
                                showMsg = msg;
                            }
                        }
                    }
                    for (int i = list.size() - 1; i >= 0; --i) {
                        SMessage msg = list.get(i);
                        if ("EVENT_RINGING_POWER_CONS".equals(MessageExtras.getCustomGo(msg.getEx()))) {
                            noPower++;
                            if (showMsg == null) {
                                showMsg = msg;
                            }
                        }
                    }
                    for (int i = list.size() - 1; i >= 0; --i) {
                        SMessage msg = list.get(i);
                        if ("EVENT_RINGING_LEAVE_MESSAGE".equals(MessageExtras.getCustomGo(msg.getEx()))) {
                            leaveMsg++;
                            if (showMsg == null) {
                                showMsg = msg;
                            }
                        }
                    }
                    for (int i = list.size() - 1; i >= 0; --i) {
                        SMessage msg = list.get(i);
                        if ("EVENT_MDB_ALARM".equals(MessageExtras.getCustomGo(msg.getEx()))) {
                            mdbCount++;
                            if (showMsg == null) {
                                showMsg = msg;
                            }
                        }
                    }


                    // Counts are passed in the order pick alert, low power, no power, leave
                    // message, MDB alarm.
                    List<Integer> canShowMsgList = new ArrayList<>();
                    canShowMsgList.add(pickCount);
                    canShowMsgList.add(lowPower);
                    canShowMsgList.add(noPower);
                    canShowMsgList.add(leaveMsg);
                    canShowMsgList.add(mdbCount);

                    // If the list holds none of the five types, all counts are 0 and showMsg is
                    // null when passed to the dialog.
                    showImportantDialog(showMsg, canShowMsgList);
                }
            }
        });
    }

    private void showImportantDialog(SMessage msg, List<Integer> showMsgList) {
        MessageImportanceDialog dialog = new MessageImportanceDialog(this, msg, showMsgList);
        dialog.show();
    }

    /**
     * Routes message codes 1, 2 and 3 to the family-deleted dialog, the member-deleted dialog and
     * settings badge refresh. The weak reference lets the activity be collected, and messages are
     * ignored once it is gone or finishing.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<MainActivity> activityRef;

        private MessageHandler(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = this.activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {

                case 1:
                    // msg.obj must be a Long here; handleMessagePush sends its parsed creation
                    // time.
                    activity.onNotFound((Long) msg.obj);
                    break;

                case 2:
                    activity.onForbidden((Long) msg.obj);
                    break;

                case 3:
                    if (activity.settingsFragment != null && activity.settingsFragment.isAdded()) {
                        activity.settingsFragment.updateBadges();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * These four callbacks come from AppForegroundListener and take no action here.
     */
    @Override
    public void onAppBecomingActive(Activity activity) {
    }

    @Override
    public void onAppBecomingInactive(Activity activity) {
    }

    @Override
    public void onAppBecomingBackground(Activity activity) {
    }

    @Override
    public void onAppBecomingForeground(Activity activity) {
    }
}

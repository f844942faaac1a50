/*
 * Keeps one ongoing notification with up to four quick-control slots, filled from the devices and
 * scenes stored in the widget preferences, and routes taps on it back into the app. init creates
 * the notification channel and registers this singleton with the family, device, home-zone and
 * scene sources, whose callbacks call reloadDevices or refresh to rebuild the whole notification
 * in showNotification. Door lock and gate slots open LockGoActivity, while other slots send a
 * broadcast that NotifyClickReceiver turns into a NotifyItem action. A tap made while the app is
 * not in use is cached and later replayed through consumePendingClick.
 */
package com.cydalin.ui.doorlock.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.cydalin.business.homezone.HomeZoneManager;
import com.cydalin.business.homezone.HomeZoneUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.entrance.activity.SplashActivity;
import com.cydalin.ui.settings.utils.WidgetPrefs;
import com.cydalin.ui.smartDoor.unlock.DoorUnlockHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class QuickNotificationManager implements HomeZoneManager.ChangeListener, IDeviceSourceOperation.DeviceUpdateListener, IDeviceSourceOperation.DeviceAddListener, IDeviceSourceOperation.DeviceRemoveListener,
        DeviceEvents.StateListener, DeviceEvents.StatusListener, FamilyService.BoolCallback,
        SceneManager.SceneListener {
    /**
     * The instance is created eagerly, but appContext and notifier stay null until init runs, so
     * init must come before any notification work.
     */
    private static QuickNotificationManager instance = new QuickNotificationManager();

    private NotifyClickReceiver clickReceiver;
    /**
     * The token is random for each manager instance and goes into every broadcast intent. The
     * receiver drops intents that carry a different token, so broadcasts built by an earlier
     * process are ignored.
     */
    private final String clickToken = UUID.randomUUID().toString();

    /**
     * These fields hold a click cached by onNotifyClick while the app was not in use, and a
     * clickAction of -1 means nothing is pending. resetPending clears deviceId and clickAction but
     * leaves clickIndex unchanged.
     */
    private String deviceId = "";
    private int clickAction = -1; // pending click
    private int clickIndex = -1;

    /**
     * The counter grows on every build and feeds the intent actions and PendingIntent request
     * codes, so each rebuild produces distinct PendingIntents.
     */
    private int notifyCount = 0;
    private Context appContext;
    private NotificationManager notifier;
    /**
     * The list mixes DoorLock, SmartDoorDevice, DeviceBase and ControlScene objects from the
     * widget preferences, and showNotification dispatches on their runtime type.
     */
    private List<Object> devices;
    /**
     * The items are index-aligned with the first four entries of devices, and click intents carry
     * that index to find the item here.
     */
    private List<NotifyItem> notifyItems = new ArrayList<NotifyItem>();
    private boolean showWidget = false;
    private boolean useWhiteText = false;  // 是否需要白色字体
    /**
     * The device and state listeners match a device id against this raw id string with a substring
     * test.
     */
    private String savedDeviceIds;
    /**
     * While this is false, the device add and remove callbacks and the scene callbacks skip
     * reloading. handleClickIntent sets it, and so does consumePendingClick when nothing was
     * cached; cancelNotification and the cold-start path of onNotifyClick clear it.
     */
    private boolean pendingClick;

    private boolean initialized = false;

    private DialogFragment dialog;


    public static QuickNotificationManager getInstance() {
        return instance;
    }

    private QuickNotificationManager() {
    }

    public void init(Context context) {
        // Registration happens only once, and every later call just clears the pending click and
        // reloads the devices.
        if (!initialized) {
            // register to listen for other events
            initialized = true;
            showWidget = WidgetPrefs.isWidgetShown();

            appContext = context.getApplicationContext();
            notifier = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id is the package name plus "new", and showNotification must use the
            // same id. The channel named by the bare package name is deleted, and sound is set to
            // null for the new one.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = new NotificationChannel(
                        context.getPackageName() + "new",
                        AppContext.getInstance().getAppConfig().getAppName(),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(null, null);
                notifier.deleteNotificationChannel(context.getPackageName());
                notifier.createNotificationChannel(channel);

            }


            // The receiver is registered through appContext, so this call has to follow the
            // assignment of appContext above.
            registerReceiver();
            // 用户设备状态变化监听
            FamilyServiceHolder.getService().registerBoolCallback(this);

            // 设备状态变化监听
            DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceUpdateListener) this);
            DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceRemoveListener) this);
            DeviceCenter.getInstance().addOnRealtimeStateListener(this);
            //连接状态监听
            DeviceCenter.getInstance().addOnConnectionChangeListener(this);
            //设备添加state
            DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceAddListener) this);
            HomeZoneManager.getInstance().addChangeListener(this);
            SceneManager.getInstance().addListener(this);

        }
        resetPending();
        reloadDevices();
    }

    /**
     * The boolean result from the family service is ignored.
     */
    @Override
    public void onResult(boolean b) {

    }

    public void registerReceiver() {
        clickReceiver = new NotifyClickReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cydalin.spotmau.notify.receiver.action");
        appContext.registerReceiver(clickReceiver, filter);
    }

    /**
     * 显示通知栏
     */
    private void showNotification() {

        if (devices == null || devices.isEmpty() || !showWidget) {
            cancelNotification();
            return;
        }
        // The item list is rebuilt from scratch so that its indexes match the slots assigned
        // below.
        notifyItems.clear();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
        RemoteViews views;
        // Screens with a density below 3.0 get the small layout.
        if (appContext.getResources().getDisplayMetrics().density < 3.0f) {
            views = new RemoteViews(appContext.getPackageName(), R.layout.view_quick_notification_small);
        } else {
            views = new RemoteViews(appContext.getPackageName(), R.layout.view_quick_notification);
        }
        // All four slots are hidden first, so slots without a device stay invisible.
        hideItemViews(views);
        // notifyCount is increased before the break, so with 6 devices it grows by 5 per build:
        // four filled slots plus the pass that reaches index 4.
        for (int index = 0; index < devices.size(); index++) {
            notifyCount++;
            if (index > 3) break;

            views.setViewVisibility(NotifyItemView.getItemView(index + 1).layoutId, View.VISIBLE);
            NotifyItem item;
            // DoorLock and SmartDoorDevice are tested before the generic DeviceBase branch, so
            // matching objects get the activity-based flow instead of a broadcast.
            if (devices.get(index) instanceof DoorLock) {
                Intent intent = new Intent();
                // The action string and the request code (notifyCount plus a per-branch offset)
                // differ per build and per branch, so these PendingIntents do not match earlier
                // ones. FLAG_UPDATE_CURRENT refreshes the extras of any that do match.
                intent.setAction("" + notifyCount);
                intent.setClass(appContext, LockGoActivity.class);
                intent.putExtra("action_index", index);
                // Click code 7 makes handleClickIntent show the door lock unlock dialog.
                intent.putExtra("action_click", 7);
                intent.putExtra("from_widget", true);
                intent.putExtra("deviceId", ((DoorLock) devices.get(index)).id);
                PendingIntent pendingIntent = PendingIntent.getActivity(appContext, notifyCount + 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(NotifyItemView.getItemView(index + 1).layoutId, pendingIntent);
                item = new DoorLockNotifyItem(appContext, NotifyItemView.getItemView(index + 1), views, (DoorLock) devices.get(index));
                notifyItems.add(item);
            } else if (devices.get(index) instanceof SmartDoorDevice) {
                Intent intent = new Intent();
                intent.setAction("" + notifyCount);
                intent.setClass(appContext, LockGoActivity.class);
                intent.putExtra("action_index", index);
                // Click code 16 makes handleClickIntent show the password input dialog.
                intent.putExtra("action_click", 16);
                intent.putExtra("from_widget", true);
                intent.putExtra("deviceId", ((SmartDoorDevice) devices.get(index)).id);
                PendingIntent pendingIntent = PendingIntent.getActivity(appContext, notifyCount + 40000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(NotifyItemView.getItemView(index + 1).layoutId, pendingIntent);
                item = new GateNotifyItem(appContext, NotifyItemView.getItemView(index + 1), views, (SmartDoorDevice) devices.get(index));
                notifyItems.add(item);
            } else if (devices.get(index) instanceof DeviceBase) {
                Intent intent = new Intent();
                // This intent is a broadcast to NotifyClickReceiver, and click code 8 falls to the
                // default branch of handleClickIntent.
                intent.setAction("com.cydalin.spotmau.notify.receiver.action");
                intent.putExtra("action_index", index);
                intent.putExtra("action_click", 8);
                intent.putExtra("deviceId", ((DeviceBase) devices.get(index)).id);
                // NotifyClickReceiver checks this token before any action runs.
                intent.putExtra("notify_token", clickToken);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, notifyCount + 20000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(NotifyItemView.getItemView(index + 1).layoutId, pendingIntent);
                item = NotifyItemFactory.create(appContext, NotifyItemView.getItemView(index + 1), views, (DeviceBase) devices.get(index));
                notifyItems.add(item);
            } else if (devices.get(index) instanceof ControlScene) {
                Intent intent = new Intent();
                intent.setAction("com.cydalin.spotmau.notify.receiver.action");
                intent.putExtra("action_index", index);
                intent.putExtra("action_click", 9);
                // The scene id is passed as a string in the deviceId extra.
                intent.putExtra("deviceId", "" + ((ControlScene) devices.get(index)).sceneId);
                intent.putExtra("notify_token", clickToken);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, notifyCount + 30000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(NotifyItemView.getItemView(index + 1).layoutId, pendingIntent);
                item = new SceneNotifyItem(appContext, NotifyItemView.getItemView(index + 1), views, (ControlScene) devices.get(index));
                notifyItems.add(item);
            }
        }


        // When this flag is set, the text of all four slots turns white, hidden slots included.
        if (useWhiteText) {
            int white = appContext.getResources().getColor(com.cydalin.spotmau.R.color.public_color_white);
            views.setTextColor(NotifyItemView.Item1.textId, white);
            views.setTextColor(NotifyItemView.Item2.textId, white);
            views.setTextColor(NotifyItemView.Item3.textId, white);
            views.setTextColor(NotifyItemView.Item4.textId, white);
        }

        builder.setCustomContentView(views).setOngoing(true).setSmallIcon(appContext.getApplicationInfo().icon);
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(appContext.getPackageName() + "new");
        }
        Notification notification = builder.build();
        // This assignment replaces every flag set by the builder with the ongoing flag alone.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // A fixed id means each build replaces the previous notification and cancelNotification
        // can remove it.
        notifier.notify(100010012, notification);

    }

    private void hideItemViews(RemoteViews views) {
        //item1
        views.setViewVisibility(NotifyItemView.Item1.layoutId, View.INVISIBLE);
        views.setViewVisibility(NotifyItemView.Item1.status1, View.GONE);
        views.setViewVisibility(NotifyItemView.Item1.status2, View.GONE);
        views.setViewVisibility(NotifyItemView.Item1.status3, View.GONE);

        //item2
        views.setViewVisibility(NotifyItemView.Item2.layoutId, View.INVISIBLE);
        views.setViewVisibility(NotifyItemView.Item2.status1, View.GONE);
        views.setViewVisibility(NotifyItemView.Item2.status2, View.GONE);
        views.setViewVisibility(NotifyItemView.Item2.status3, View.GONE);

        //item3
        views.setViewVisibility(NotifyItemView.Item3.layoutId, View.INVISIBLE);
        views.setViewVisibility(NotifyItemView.Item3.status1, View.GONE);
        views.setViewVisibility(NotifyItemView.Item3.status2, View.GONE);
        views.setViewVisibility(NotifyItemView.Item3.status3, View.GONE);

        //item 4
        views.setViewVisibility(NotifyItemView.Item4.layoutId, View.INVISIBLE);
        views.setViewVisibility(NotifyItemView.Item4.status1, View.GONE);
        views.setViewVisibility(NotifyItemView.Item4.status2, View.GONE);
        views.setViewVisibility(NotifyItemView.Item4.status3, View.GONE);
    }

    /**
     * The guard is needed because notifier and appContext are null before init.
     */
    private void refresh() {
        if (!initialized) {
            return;
        }
        showNotification();
    }

    public void reloadDevices() {


        // On first use, the stored id string is cleared before the items are loaded.
        if (WidgetPrefs.isWidgetNotInitialized()) {
            WidgetPrefs.setWidgetCommonId(null);
        }
        // devices and savedDeviceIds come from the same preference value, so the listeners match
        // against the same list that is drawn.
        devices = WidgetPrefs.updateWidgetItems(WidgetPrefs.getWidgetCommonId());
        savedDeviceIds = WidgetPrefs.getWidgetCommonId();//当前设备id串
        showWidget = WidgetPrefs.isWidgetShown();//获取状态栏状态

        refresh();
    }

    public void resetPending() {
        deviceId = "";
        clickAction = -1;
    }

    public void cancelNotification() {
        // This does nothing before init, because notifier is still null then.
        if (!initialized) {
            return;
        }
        pendingClick = false;
        notifier.cancel(100010012);
        resetPending();
    }

    /**
     * An activity count of 1 or less counts as the app not being in use. In that case the click is
     * cached and the app is started at SplashActivity with the same intent; otherwise the click is
     * handled at once.
     */
    public void onNotifyClick(Context context, Intent intent) {
        // 如果当前App未在运行，缓存点击，启动App
        if (ActivityTracker.getInstance().getActivityCount() <= 1) {
            resetPending();
            deviceId = intent.getStringExtra("deviceId");
            clickAction = intent.getIntExtra("action_click", -1);
            clickIndex = intent.getIntExtra("action_index", -1);

            // 重启APP
            intent.setClass(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            pendingClick = false;
        } else {
            // APP在运行
            handleClickIntent(context, intent);
        }
    }

    //有未完成的点击消息时返回true
    public boolean consumePendingClick(Context context) {
        // A cached click is replayed as a new intent marked from_widget, and the method returns
        // true. With nothing cached, it only sets pendingClick and returns false.
        if (clickAction != -1) {
            Intent intent = new Intent();
            intent.putExtra("action_click", clickAction);
            intent.putExtra("action_index", clickIndex);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("from_widget", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            handleClickIntent(context, intent);
            resetPending();
            return true;
        } else {
            pendingClick = true;
            resetPending();
            return false;
        }

    }

    public void handleClickIntent(Context context, Intent intent) {
        // Setting this flag lets the device and scene listeners reload after the click.
        pendingClick = true;
        int actionClick = intent.getIntExtra("action_click", 0);
        switch (actionClick) {
            case 7:
                String devId = intent.getStringExtra("deviceId");
                // A dialog that is already visible blocks a second one, and the new dialog is
                // attached to the top activity.
                if (dialog != null && dialog.isVisible()) {
                    return;
                }
                dialog = DoorLockHelper.showUnlockDialog(ActivityTracker.getInstance().getTopActivity(), devId);
                break;
            case 16:
                String devId_ = intent.getStringExtra("deviceId");
                if (dialog != null && dialog.isVisible()) {
                    return;
                }
                dialog = DoorUnlockHelper.showPwdInputDialog(ActivityTracker.getInstance().getTopActivity(), devId_);
                break;
            // Any other click code, including the default 0, runs the item at action_index.
            // Indexes out of range are ignored, for example 4 when only 3 items exist.
            default:
                int actionIndex = intent.getIntExtra("action_index", 0);
                if (actionIndex < 0 || actionIndex >= notifyItems.size()) {
                    return;
                }
                notifyItems.get(actionIndex).performAction();
                break;
        }

    }

    /**
     * 关闭通知栏
     *
     * @param context
     */
    private void collapseStatusBar(Context context) {
        // StatusBarManager is reached by reflection on the "statusbar" service. The method is
        // named collapse on API 16 and lower and collapsePanels on later levels; any exception is
        // printed and otherwise ignored.
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method collapse;
            if (android.os.Build.VERSION.SDK_INT <= 16) {
                collapse = statusbarManager.getMethod("collapse");
            } else {
                collapse = statusbarManager.getMethod("collapsePanels");
            }
            collapse.setAccessible(true);
            collapse.invoke(statusBarService);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    // view layout and id
    enum NotifyItemView {
        Item1(R.id.layout_home, R.id.home_btn, R.id.home_text, R.id.home_status_1, R.id.home_status_2, R.id.home_status_3),
        Item2(R.id.layout_door_lock, R.id.door_lock_btn, R.id.door_lock_text, R.id.lock_status_1, R.id.lock_status_2, R.id.lock_status_3),
        Item3(R.id.layout_door_user, R.id.door_user_btn, R.id.door_user_text, R.id.user_status_1, R.id.user_status_2, R.id.user_status_3),
        Item4(R.id.layout_door_set, R.id.door_set_btn, R.id.door_set_text, R.id.set_status_1, R.id.set_status_2, R.id.set_status_3);
        public final int layoutId;
        public final int iconId;
        public final int textId;
        public final int status1;
        public final int status2;
        public final int status3;

        NotifyItemView(int layout, int icon, int text, int status_1, int status_2, int status_3) {
            this.layoutId = layout;
            this.iconId = icon;
            this.textId = text;
            this.status1 = status_1;
            this.status2 = status_2;
            this.status3 = status_3;

        }

        /**
         * The index is 1-based, and anything outside 1 to 4, such as 0 or 5, returns Item1.
         */
        public static NotifyItemView getItemView(int index) {
            switch (index) {
                case 1:
                    return Item1;
                case 2:
                    return Item2;
                case 3:
                    return Item3;
                case 4:
                    return Item4;
            }
            return Item1;
        }

    }

    public class NotifyClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the notification action is handled, and intents with a different token or an
            // index outside notifyItems stop here.
            if (intent.getAction().equals("com.cydalin.spotmau.notify.receiver.action")) {
                if (!clickToken.equals(intent.getStringExtra("notify_token"))) {
                    return;
                }
                int actionIndex = intent.getIntExtra("action_index", 0);
                if (actionIndex < 0 || actionIndex >= notifyItems.size()) {
                    return;
                }
                // With no activity open and a persistent item, the intent is forwarded to
                // LockGoActivity. Otherwise the panel is collapsed and the item acts directly.
                if (ActivityTracker.getInstance().getActivityCount() < 1
                        && notifyItems.get(actionIndex).isPersistent()) {
                    intent.setClass(appContext, LockGoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                } else {
                    collapseStatusBar(appContext);
                    notifyItems.get(actionIndex).performAction();
                }
            }
        }
    }

    @Override
    public void onChanged() {
        // A home-zone change reloads the device list from preferences and redraws the
        // notification.
        reloadDevices();
    }


    /**
     * 设备更新
     *
     * @param deviceBase
     */
    @Override
    public void onDeviceUpdated(DeviceBase deviceBase) {

    }

    /**
     * 设备删除回调
     *
     * @param deviceBase
     */
    @Override
    public void onDeviceRemoved(DeviceBase deviceBase) {
        // The list reloads only after a click has been handled and only for ids found in the
        // stored string. If the removed device is the saved door lock, that entry is cleared
        // first.
        if (!pendingClick) return;
        if (savedDeviceIds != null && savedDeviceIds.contains(deviceBase.id)) {
            if (HomeZoneUtils.getDoorLock() != null && deviceBase.id.equals(HomeZoneUtils.getDoorLock().id)) {
                HomeZoneUtils.saveDoorLock((DeviceBase) null);
            }
            reloadDevices();
        }
    }

    /**
     * 设备添加回调
     *
     * @param deviceBase
     */
    @Override
    public void onDeviceAdded(DeviceBase deviceBase) {
        if (!pendingClick) return;
        if (savedDeviceIds != null && savedDeviceIds.contains(deviceBase.id)) {
            reloadDevices();
        }
    }

    /**
     * 设备连接状态监听
     *
     * @param monitor
     * @param deviceConnectState
     * @param s
     * @param queryResultType
     */
    @Override
    public void onStateChanged(DeviceMonitor monitor, DeviceConnectState deviceConnectState, String s, Querying.QueryResultType queryResultType) {
        // Connection and status changes only redraw from the current list without reloading
        // preferences, and pendingClick does not gate them.
        if (monitor == null || monitor.device == null) return;
        if (savedDeviceIds != null && savedDeviceIds.contains(monitor.device.id)) {
            refresh();
        }
    }

    /**
     * 设备状态变化监听
     *
     * @param deviceMonitor
     * @param s
     * @param list
     */
    @Override
    public void onStatusChanged(DeviceMonitor deviceMonitor, String s, List<String> list) {
        if (deviceMonitor == null || deviceMonitor.device == null) return;
        if (savedDeviceIds != null && savedDeviceIds.contains(deviceMonitor.device.id)) {
            refresh();
        }
    }


    /**
     *  增加一个情景
     * @param controlScene
     */
    @Override
    public void onSceneAdded(ControlScene controlScene) {
        // Scene changes reload the list only after a click has been handled. onSceneUpdated also
        // needs both scenes to be non-null, and onSceneListChanged needs a true result.
        if (!pendingClick) return;
        if (initialized) {
            reloadDevices();
        }
    }

    /**
     *  删除一个情景
     * @param controlScene
     */
    @Override
    public void onSceneRemoved(ControlScene controlScene) {
        if (!pendingClick) return;
        if (initialized) {
            reloadDevices();
        }
    }

    /**
     *  更新一个情景
     * @param controlScene
     */
    @Override
    public void onSceneUpdated(ControlScene oldScene, ControlScene controlScene) {
        if (!pendingClick || oldScene == null || controlScene == null) return;
        reloadDevices();
    }

    /**
     *  情景列表发生变化
     *
     * @param controlScenes
     */
    @Override
    public void onSceneListChanged(boolean result, List<ControlScene> controlScenes, List<ControlScene> controlScenes2) {
        if (!pendingClick || !result) return;
        reloadDevices();
    }
}

/*
 * Collects static helpers that build an Intent for a screen and start it from the given Context,
 * Activity or Fragment, so callers never assemble these Intents themselves. Most helpers copy
 * their arguments into extras under fixed string keys that the target screens read back, so a key
 * changed here must also change in the target. A few pick the target at run time: device settings
 * and add-device flows by device category, message details by message type, banners by their "go"
 * field, and web addresses by whether they contain the configured environment URL. The class keeps
 * no state of its own; it reads the app config, device center and member cache singletons at the
 * moment of each call. The short methods near the end forward unchanged to other helpers, so both
 * names open the same screen with the same extras.
 */
package com.cydalin.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.CameraDevice;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.core.url.UrlBuilder;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.business.advert.bean.Banner;
import com.cydalin.ui.albumplayer.activity.CloudImageDisplayActivity;
import com.cydalin.ui.allday.AllDayPlaybackActivity;
import com.cydalin.ui.cloudstore.activity.CloudStoreBuyActivity;
import com.cydalin.ui.cloudstore.activity.CloudStorePayActivity;
import com.cydalin.ui.cloudstore.activity.CloudStorePayResultActivity;
import com.cydalin.ui.cloudstore.common.CommonCloudStoreActivity;
import com.cydalin.ui.cloudstore.dev.CloudStoreDeviceActivity;
import com.cydalin.ui.device.activity.CheckDeviceInfoListActivity;
import com.cydalin.ui.device.activity.CurtainSetTtypeActivity;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.device.activity.DeviceInfoSettingActivity;
import com.cydalin.ui.device.activity.DeviceTemperHumidDispActivity;
import com.cydalin.ui.device.activity.DeviceUpgradeLogActivity;
import com.cydalin.ui.device.activity.ModifyDevNameActivity;
import com.cydalin.ui.device.detail.switcher.SwitcherModifyNameActivity;
import com.cydalin.ui.device.led.LedLightActivity;
import com.cydalin.ui.device.scan.doorlock.AddBlueLockActivity;
import com.cydalin.ui.device.scan.doorlock.AddLockSelectActivity;
import com.cydalin.ui.device.scan.guide.MadAddDevGuideActivity;
import com.cydalin.ui.device.scan.mad.ManuallyAddDeviceDetailActivity;
import com.cydalin.ui.device.scan.mad.ManuallyAddDeviceListActivity;
import com.cydalin.ui.device.scan.mdb.AddMdbNoTouchQrCodeActivity;
import com.cydalin.ui.device.scan.mdb.AddMdbNoTouchSettingActivity;
import com.cydalin.ui.device.scan.mdb.AddMdbSelectActivity;
import com.cydalin.ui.doorlock.activity.DoorlockSettingGridActivity;
import com.cydalin.ui.doorlock.history.DoorLockHistoryActivity;
import com.cydalin.ui.doorlock.privilege.bind.v1.DoorlockUserBindActivity;
import com.cydalin.ui.doorlock.privilege.bind.v4.DoorlockPrivilegeBindActivity;
import com.cydalin.ui.doorlock.privilege.edit.v1.DoorlockUserEditActivity;
import com.cydalin.ui.doorlock.privilege.header.DoorlockHeaderActivity;
import com.cydalin.ui.doorlock.privilege.method.pwd.DoorlockSetPwdActivity;
import com.cydalin.ui.doorlock.privilege.name.DoorlockSetNicknameActivity;
import com.cydalin.ui.doorlock.setting.DlockSetWiFiActivity;
import com.cydalin.ui.doorlock.setting.DoorlockInfoActivity;
import com.cydalin.ui.doorlock.setting.checkpwd.DoorlockUserValidateActivity;
import com.cydalin.ui.doorlock.setting.threatpwd.DoorLockThreatPwdActivity;
import com.cydalin.ui.doorlock.setting.voice.DoorlockSetVoiceActivity;
import com.cydalin.ui.dialog.ModifyDevNameDialog;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.facerecog.activity.FaceManagerActivity;
import com.cydalin.ui.facerecog.activity.FaceRecordActivity;
import com.cydalin.ui.facerecog.activity.FaceRecordStartActivity;
import com.cydalin.ui.group.GroupPermissionHelper;
import com.cydalin.ui.group.activity.GroupBindDeviceActivity;
import com.cydalin.ui.group.activity.GroupDetailActivity;
import com.cydalin.ui.group.activity.GroupListManageActivity;
import com.cydalin.ui.group.activity.GroupMemberManageActivity;
import com.cydalin.ui.ipc.album.IPCAlbumListActivity;
import com.cydalin.ui.ipc.monitor.IPCSingleActivity;
import com.cydalin.ui.ipc.setting.DetectionSensitivitySelectActivity;
import com.cydalin.ui.ipc.setting.IPCSettingActivity;
import com.cydalin.ui.ipc.setting.IpcSettingGridActivity;
import com.cydalin.ui.ipc.setting.upgrade.CommonUpgradeInfoActivity;
import com.cydalin.ui.ipc.visitor.VisitorCloudActivity;
import com.cydalin.ui.mdb.activity.MdbAddVoiceActivity;
import com.cydalin.ui.mdb.activity.MdbFaceLibraryActivity;
import com.cydalin.ui.mdb.activity.MdbFaceRecogActivity;
import com.cydalin.ui.mdb.activity.MdbFaceRecogMsgActivity;
import com.cydalin.ui.mdb.activity.MdbLocalTonesSettingActivity;
import com.cydalin.ui.mdb.activity.MdbSettingGridActivity;
import com.cydalin.ui.mdb.activity.MdbVoiceManagerActivity;
import com.cydalin.ui.mdb.activity.MdbVoiceSelectActivity;
import com.cydalin.ui.mdb.addguide.MdbAddSucGuideActivity;
import com.cydalin.ui.message.activity.MessageActivity;
import com.cydalin.ui.message.data.MemberCache;
import com.cydalin.ui.message.data.Type;
import com.cydalin.ui.message.detail2.MessageDetailActivity;
import com.cydalin.ui.message.feedback.FeedbackActivity;
import com.cydalin.ui.message.msgsetting.SubMsgDisturbActivity;
import com.cydalin.ui.message.msgsetting.SubMsgSettingActivity;
import com.cydalin.ui.message.msgsetting.WeixinUnbindActivity;
import com.cydalin.ui.message.video.IPCMsgPlaybackActivity;
import com.cydalin.ui.onekey.add.OneKeyIconSelectActivity;
import com.cydalin.ui.onekey.add.OneKeyInfoActivity;
import com.cydalin.ui.onekey.add.OnekeyEditActivity;
import com.cydalin.ui.onekey.execute.OnekeyCheckDLockPwdActivity;
import com.cydalin.ui.onekey.execute.device.SceneSelectCustomVoiceActivity;
import com.cydalin.ui.settings.activity.ApplyJoinFamilyActivity;
import com.cydalin.ui.settings.activity.CustomWebActivity;
import com.cydalin.ui.settings.activity.FamilyCurActivity;
import com.cydalin.ui.settings.activity.FamilyShareActivity;
import com.cydalin.ui.settings.activity.FingerprintCheckActivity;
import com.cydalin.ui.settings.activity.FingerprintSettingActivity;
import com.cydalin.ui.settings.activity.SettingActivity;
import com.cydalin.ui.settings.activity.SuppotsWebActivity;
import com.cydalin.ui.settings.activity.WidgetActivity;
import com.cydalin.ui.settings.activity.WidgetSelectActivity;
import com.cydalin.ui.smartDoor.activity.SmDoorInfoActivity;
import com.cydalin.ui.smartDoor.activity.SmartDoorGridActivity;
import com.cydalin.ui.usr.activity.AboutActivity;
import com.cydalin.ui.usr.activity.FamilySelectActivity;
import com.cydalin.ui.usr.activity.FamilySwitchActivity;
import com.cydalin.ui.view.DeviceListDialog;
import com.cydalin.ui.zone.activiy.DeviceZoneSettingActivity;
import com.cydalin.ui.zone.edit.FrequentlyUsedActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p/>
 * 界面跳转帮助类
 * <p/>
 */
public class ActivityLauncher {

    /**
     * 打开OneKeyInfoActivity。
     *
     * @param activity 当前activity实例。
     */
    public static void openOneKeyInfo(Activity activity, int sceneType) {
        // A null activity makes the call a no-op instead of a NullPointerException from the Intent
        // constructor.
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, OneKeyInfoActivity.class);
        // The scene type goes through unchanged; OneKeyInfoActivity has to read it back under
        // "scene_type".
        intent.putExtra("scene_type",sceneType);
        activity.startActivity(intent);
    }

    /**
     * 打开场景图标选择界面
     * @param activity 当前activity实例
     */
    public static void openOneKeyIconSelect(Activity activity)
    {
        if(activity == null) {
            return;
        }
        Intent intent = new Intent(activity, OneKeyIconSelectActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 打开单窗口画面。
     *
     * @param context 上下文。
     * @param device  IPC 设备。
     */
    public static void openIpcSingle(Context context, DeviceBase device) {
        if (context == null || device == null) {
            return;
        }
        // Only the device id is handed over, and IPCSingleActivity.createIntent decides which
        // extras it uses, so the screen looks the device up again from the id.
        context.startActivity(IPCSingleActivity.createIntent(context, device.id));
    }

    /**
     * 打开 IPC 相册。
     *
     * @param context  上下文。
     * @param deviceId 设备编号。
     */
    public static void openIpcAlbum(Context context, String deviceId) {
        // Only null is rejected here; an empty deviceId string still opens the album.
        if (context == null || deviceId == null) {
            return;
        }

        Intent intent = new Intent(context, IPCAlbumListActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    /**
     * 展示云端访客记录查看界面。
     *
     * @param context 上下文。
     * @param device  IPC 设备。
     */
    public static void openVisitorCloudForDevice(Context context, DeviceBase device) {
        if (context == null || device == null) {
            return;
        }

        Intent intent = new Intent(context, VisitorCloudActivity.class);
        intent.putExtra("deviceId", device.id);
        // Same target as openVisitorCloud, but with view_mode 1, the value
        // openVisitorCloudFiltered also sends; openVisitorCloud sends 0, and the screen tells the
        // modes apart only by this int.
        intent.putExtra("view_mode", 1);
        context.startActivity(intent);
    }

    public static void openVisitorCloud(Context context, String deviceId) {
        // TextUtils.isEmpty treats null and "" alike, so both skip the launch; the context is not
        // checked, so callers must pass a non-null one.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }

        Intent intent = new Intent(context, VisitorCloudActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("view_mode", 0);
        context.startActivity(intent);
    }

    public static void openVisitorCloudFiltered(Context context, String deviceId, int alterCategory) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }

        Intent intent = new Intent(context, VisitorCloudActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("view_mode", 1);
        // The alert category passes through as is under "filter_type"; it is added on top of the
        // view_mode 1 extras.
        intent.putExtra("filter_type", alterCategory);
        context.startActivity(intent);
    }

    /**
     * 打开监控事件回放列表
     */
    public static void openIpcMsgPlayback(Context context, String deviceId, ArrayList<String> datelist) {
        // deviceId and datelist are not checked here; IPCMsgPlaybackActivity.createIntent receives
        // them exactly as given.
        if (context == null) {
            return;
        }
        context.startActivity(IPCMsgPlaybackActivity.createIntent(context, deviceId, datelist));
    }

    /**
     * 打开反馈界面。
     *
     * @param context 上下文。
     */
    public static void openFeedback(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    /**
     * 打开申请加入家庭页面。
     *
     * @param context    上下文。
     * @param familyInfo 需要申请加入的家庭信息。
     */
    public static void openApplyJoinFamily(Context context, FamilyInfo familyInfo, boolean endFamilyList, boolean isRegGuide) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, ApplyJoinFamilyActivity.class);
        // putExtra only compiles for FamilyInfo if it is Parcelable or Serializable, so the family
        // object is marshalled into the Intent instead of being shared by reference.
        intent.putExtra("family", familyInfo);
        // The endFamilyList flag is stored under "is_family_binded", and isRegGuide under
        // "from_guide"; the target reads these keys, not the parameter names.
        intent.putExtra("is_family_binded", endFamilyList);
        intent.putExtra("from_guide", isRegGuide);

        context.startActivity(intent);
    }

    /**
     * 打开设备的设置页面。
     *
     * @param context 上下文。
     * @param device  设备。
     */
    public static void openDeviceSettings(Context context, DeviceBase device) {
        if (context == null || device == null) {
            return;
        }

        // The Intent comes from buildDeviceSettingIntent, whose null result cannot occur here
        // because both nulls were already rejected above.
        context.startActivity(buildDeviceSettingIntent(context, device));
    }

    /**
     * Picks the settings screen by device.category and returns null when either argument is null,
     * so other callers of this public builder must check for null before starting it.
     */
    public static Intent buildDeviceSettingIntent(Context context, DeviceBase device) {
        if (context == null || device == null) {
            return null;
        }

        Intent intent;
        switch (device.category) {
            case IPC:
                // Inside the IPC category, a CameraDevice instance gets the grid screen; any other
                // IPC device gets IPCSettingActivity with subpage_type 1.
                if (device instanceof CameraDevice) {
                    intent = new Intent(context, IpcSettingGridActivity.class);
                } else {
                    intent = new Intent(context, IPCSettingActivity.class);
                    intent.putExtra("subpage_type", 1);
                }
                intent.putExtra("device_id", device.id);
                break;

            // The three doorbell categories fall through to one shared MDB settings grid.
            case MDB:
            case Doorbell:
            case DoorbellYW:
                intent = new Intent(context, MdbSettingGridActivity.class);
                intent.putExtra("device_id", device.id);
                break;

            case DoorLock:
            case DoorLockYW:
                // The door lock grid receives the id under both "deviceId" and "device_id", so it
                // finds it whichever of the two keys it reads.
                intent = new Intent(context, DoorlockSettingGridActivity.class);
                intent.putExtra("deviceId", device.id);
                intent.putExtra("device_id", device.id);
                break;

            case SmartDoor:
                // The smart door grid gets the same double set of id keys as the door lock grid.
                intent = new Intent(context, SmartDoorGridActivity.class);
                intent.putExtra("deviceId", device.id);
                intent.putExtra("device_id", device.id);
                break;

            default:
                // Every category not listed above, such as sensors or switches, lands on the
                // generic info settings screen, which gets its id only from the line after the
                // switch.
                intent = new Intent(context, DeviceInfoSettingActivity.class);
                break;
        }

        // Written after the switch so every branch ends up with "device_id"; for branches that
        // already set it, putExtra just overwrites the same value. Example: a DoorLock device
        // leaves with "deviceId" and "device_id" both equal to device.id.
        intent.putExtra("device_id", device.id);
        return intent;
    }

    public static void openCheckDeviceInfoList(Context context, ArrayList<String> checkListOn, ArrayList<String> checkListOff) {
        // Neither list is checked; null lists are stored as null extras, and the context must be
        // non-null.
        Intent intent = new Intent(context, CheckDeviceInfoListActivity.class);
        intent.putExtra("check_ondev_info", checkListOn);
        intent.putExtra("check_offdev_info", checkListOff);
        context.startActivity(intent);
    }

    public static void openTemperHumidity(Context context, String deviceId) {
        Intent intent = new Intent(context, DeviceTemperHumidDispActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    /**
     * 用户选择家庭
     *
     * @param context
     * @param type
     */
    public static void openFamilySelect(Context context, int type, boolean is_no_family) {
        Intent intent = new Intent(context, FamilySelectActivity.class);
        // The int type goes under "from_type" and the no-family flag under the upper-case
        // "NO_FAMILY" key.
        intent.putExtra("from_type", type);
        intent.putExtra("NO_FAMILY", is_no_family);
        context.startActivity(intent);
    }

    /**
     * 打开主界面
     *
     * @param context 上下文。
     */
    public static void openMain(Context context) {
        // Plain launch with no flags, so MainActivity stacks on the current task like any other
        // screen.
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * 切换家庭
     *
     * @param context
     */
    public static void openFamilySwitch(Context context) {
        Intent intent = new Intent(context, FamilySwitchActivity.class);
        context.startActivity(intent);
    }

    /**
     * 添加区域
     *
     * @param context
     */
    public static void openDeviceZoneSetting(Context context, String deviceId) {
        Intent intent = new Intent(context, DeviceZoneSettingActivity.class);

        // An empty or null id leaves the extra out entirely, so the zone screen sees an absent key
        // rather than an empty string.
        if (!TextUtils.isEmpty(deviceId)) {
            intent.putExtra("device_id", deviceId);
        }

        context.startActivity(intent);
    }

    /**
     * 打开led 灯光设置界面
     *
     * @param context
     * @param deviceId
     */
    public static void openLedLight(Context context, String deviceId) {
        // The device id is stored under "deviceId"; LedLightActivity has to read that spelling,
        // not "device_id".
        Intent intent = new Intent(context, LedLightActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    /**
     * 手动添加设备界面
     *
     * @param context
     */
    public static void openManualAddDeviceList(Context context) {
        Intent intent = new Intent(context, ManuallyAddDeviceListActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开浏览器 打开指定url的网页
     * @param context 上下文
     * @param url     跳转网页的地址
     */
    public static void openUrlInBrowser(Context context, String url) {

        // The browser check runs first: with no browser a toast appears even for an empty url;
        // with a browser but a rejected url nothing happens at all.
        boolean hasBrowserApp = hasBrowserApp(context);
        if (hasBrowserApp) {
            // Only strings starting with "http" are opened; any other scheme or a bare host name
            // is dropped without feedback.
            if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // CATEGORY_BROWSABLE limits resolution to activities that declare they can be
                // opened from a link, matching the probe that hasBrowserApp uses.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                context.startActivity(intent);
            }
        } else {
            ToastUtils.showShort(context, R.string.browser_cannot_find_wran);
        }
    }

    private static boolean hasBrowserApp(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://"));
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A null result list counts as zero matches, so the method answers false instead of
        // throwing.
        int size = 0;
        if (resolveInfoList != null) {
            size = resolveInfoList.size();
        }
        return size > 0;
    }

    /*
     * 门锁用户编辑界面。
     *
     * @param activity 当前activity实例。
     * @param deviceId 设备id。
     * @param fromType 来源
     */
    public static void openDoorlockUserEdit(Activity activity, String deviceId,
                                            int requestCode,boolean fromType) {
        Intent intent = new Intent(activity, DoorlockUserEditActivity.class);
        intent.putExtra("deviceId", deviceId);
        // from_type carries a boolean here; other helpers use the same key with an int or a
        // String, so each target reads the type its own caller puts in.
        intent.putExtra("from_type",fromType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 门锁选择门把手界面。
     *
     * @param activity    当前activity实例。
     * @param deviceId    设备id。
     * @param requestCode requestCode
     */
    public static void openDoorlockHeader(Activity activity, String deviceId,
                                          int requestCode) {
        Intent intent = new Intent(activity, DoorlockHeaderActivity.class);
        intent.putExtra("deviceId", deviceId);


        // The result comes back to this activity's onActivityResult with the same requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 门锁设置密码界面
     *
     * @param activity 上下文。
     * @param deviceId 设备编号。
     */
    public static void openDoorlockSetPassword(Activity activity, String deviceId) {
        // Passing -1 makes startActivityForResult behave like a plain startActivity, because the
        // platform returns a result only for request codes of 0 or more.
        openDoorlockSetPasswordForResult(activity, deviceId, -1);
    }

    /**
     * 门锁设置密码界面
     *
     * @param activity    activity
     * @param deviceId    设备id
     * @param requestcode requestCode
     */
    public static void openDoorlockSetPasswordForResult(Activity activity, String deviceId, int requestcode) {
        Intent intent = new Intent(activity, DoorlockSetPwdActivity.class);
        intent.putExtra("deviceId", deviceId);
        // The request code goes through unchanged, so the -1 from openDoorlockSetPassword means no
        // result comes back.
        activity.startActivityForResult(intent, requestcode);
    }

    /**
     * 用户绑定界面
     *
     * @param activity
     * @param deviceId
     */
    public static void openDoorlockUserBind(Activity activity, String deviceId, int requestcode) {
        Intent intent = new Intent(activity, DoorlockUserBindActivity.class);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, requestcode);
    }

    /**
     * 门禁绑定界面
     *
     * @param activity
     * @param deviceId
     * @param requestCode
     */
    public static void openDoorlockPrivilegeBind(Activity activity, String deviceId, int doorLockUserId,
                                                 int privilegeId, int requestCode) {
        Intent intent = new Intent(activity, DoorlockPrivilegeBindActivity.class);
        intent.putExtra("deviceId", deviceId);
        // The lock user and the privilege are both identified by plain ints, under
        // "doorlock_cur_user_id" and "dlock_cur_privil_id".
        intent.putExtra("doorlock_cur_user_id", doorLockUserId);
        intent.putExtra("dlock_cur_privil_id", privilegeId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 修改设备备注
     *
     * @param device
     */
    public static void openDeviceRename(BaseSpotmauActivity activity, DeviceBase device) {
        // Only the device is checked; the activity must be non-null.
        if (device == null) {
            return;
        }
        // Switcher devices with a channel count above 1 get the dedicated rename screen; a
        // single-channel switcher or any other device gets the inline dialog. Example: a
        // three-channel switcher opens SwitcherModifyNameActivity, while a one-channel one shows
        // ModifyDevNameDialog.
        if (device instanceof SwitcherDevice && ((SwitcherDevice) device).getChannelNumber() > 1) {
            Intent intent = new Intent(activity, SwitcherModifyNameActivity.class);
            intent.putExtra("deviceId", device.id);
            activity.startActivity(intent);
        } else {
            // When the argument's compile-time type is BaseSpotmauActivity this overload runs and
            // shows a dialog; an argument typed as plain Activity reaches the overload below,
            // which opens ModifyDevNameActivity instead.
            ModifyDevNameDialog dialog = new ModifyDevNameDialog(activity,device);
            dialog.show();
        }
    }

    /**
     * 升级历史
     *
     * @param context
     * @param deviceId
     */
    public static void openGroupDetailForHistory(Context context, String deviceId) {
        if (context == null) {
            return;
        }

        // Opens the device upgrade log screen for deviceId; openUpgradeLog forwards here.
        Intent intent = new Intent(context, DeviceUpgradeLogActivity.class);
        intent.putExtra("device_id", deviceId);
        context.startActivity(intent);
    }

    /**
     * 门锁设置中，胁迫密码界面
     *
     * @param activity
     * @param deviceId
     * @param requestCode
     */
    public static void openDoorlockThreatPwd(Activity activity, String deviceId, int requestCode) {
        // The threat password screen reports back through onActivityResult using the given
        // requestCode.
        Intent intent = new Intent(activity, DoorLockThreatPwdActivity.class);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 门锁nickname界面
     *
     * @param activity
     * @param deviceId
     */
    public static void openDoorlockSetNickname(Activity activity, String deviceId, int doorlock_cur_user_id,
                                               String name, int requestCode) {
        Intent intent = new Intent(activity, DoorlockSetNicknameActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("doorlock_cur_user_id", doorlock_cur_user_id);
        // The current nickname is sent as it is, so the screen can show it for editing; the user
        // is identified by the int under "doorlock_cur_user_id".
        intent.putExtra("dlock_cur_nickname", name);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openDoorlockUserValidate(Activity activity, String deviceId, int request_code) {
        // No null checks; the activity must be non-null, and startSettingForResult and
        // openDoorlockUserVeridfy both forward here.
        Intent intent = new Intent(activity, DoorlockUserValidateActivity.class);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, request_code);
    }

    public static void openDoorlockSetVoice(Activity activity, String deviceId) {
        Intent intent = new Intent(activity, DoorlockSetVoiceActivity.class);
        intent.putExtra("deviceId", deviceId);
        activity.startActivity(intent);
    }

    public static void openMdbSettings(Context context, String deviceId) {
        // Uses "device_id" like the MDB branch of buildDeviceSettingIntent, but skips that
        // method's category switch.
        Intent intent = new Intent(context, MdbSettingGridActivity.class);
        intent.putExtra("device_id", deviceId);
        context.startActivity(intent);
    }

    public static void openFingerprintSettings(Activity activity) {
        activity.startActivity(new Intent(activity, FingerprintSettingActivity.class));
    }

    public static void openFingerprintCheck(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, FingerprintCheckActivity.class), requestCode);
    }

    public static void openSystemSettings(Context context) {
        // The intent names no component, so the platform resolves it to whatever system settings
        // screen is installed.
        context.startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    public static void openSystemSettingsForResult(Activity activity, int requestCode) {
        // Same system settings intent, started for a result so the caller gets onActivityResult
        // when the user returns.
        activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), requestCode);
    }

    /**
     * 打开网页，不支持页面缩放
     * @param context 上下文。
     * @param url 网络地址。
     */
    public static void openCustomWeb(Context context, String url) {
        // Zoom is fixed to false; openWebPage is the variant that lets a caller choose.
        openWebPage(context, url, false);
    }

    /**
     * 打开网络地址
     * @param context 上下文。
     * @param url 网络地址。
     * @param zoom 是否支持页面放大缩小功能。
     */
    public static void openWebPage(Context context, String url, boolean zoom) {
        // No fragment and no extra parameters are passed, so the web screen is started from the
        // context.
        startWebActivity(context, null, url, null, zoom);
    }

    /**
     * 通过应用Activity启动WEB界面。
     *
     * @param context
     * @param fragment
     * @param url
     * @param params
     * @param zoom
     */
    private static void startWebActivity(Context context, Fragment fragment, String url, HashMap<String, String> params, boolean zoom) {
        // An empty or null url returns before anything is built; the context itself is not
        // checked.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context, CustomWebActivity.class);
        intent.putExtra("key_web_url", url);
        intent.putExtra("support_zoom", zoom);
        if (params != null) {
            // HashMap is Serializable, so this stores the whole map, and the web screen must read
            // it back with the HashMap type.
            intent.putExtra("key_web_params", params);
        }

        // Every caller in this class passes null for fragment, so the context branch is the one
        // that runs from here.
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    public static void openDeviceWebPage(Context context, String deviceId) {
        HashMap<String, String> params = new HashMap<>();
        // The device web page gets screen_model "1" and the device id as parameters, and its base
        // address is read from the app config at each call.
        params.put("screen_model", "1");
        params.put("device_id", deviceId);

        startWebActivity(context, null, AppContext.getInstance().getAppConfig().getDeviceWebUrl(), params, false);
    }

    public static void openUrlSmart(Context context, String url) {
        String envURL = AppContext.getInstance().getAppConfig().getEnvUrl();
        // A url that contains the environment URL but does not start with it skips the rebuild
        // below and opens exactly as given.
        if (url.contains(envURL)) {
            if (url.startsWith(envURL)) {
                // Strips the environment prefix, leaving the path part that
                // UrlBuilder.buildAltHttpUrl(true, ...) turns back into a full address before it
                // is opened.
                url = url.replace(envURL, "");
                url = UrlBuilder.buildAltHttpUrl(true, url);
            }
            openWebPage(context, url, false);
        } else if (!url.startsWith("https://") && !url.startsWith("http://") && !url.startsWith("ftp://")
                && !url.startsWith("rtsp://") && !url.startsWith("mms://")) {
            // 没有协议头时，含有"."的地址按 https 打开
            if (url.contains(".")) {
                // Text with no dot at all, such as a single word, matches none of these branches
                // and is dropped without any feedback.
                openWebPage(context, "https://" + url, true);
            }
        } else {
            // ftp, rtsp and mms urls also reach the in-app web screen here, not an external app.
            openWebPage(context, url, true);
        }
    }

    /**
     * 打开自定义url
     * @param context 上下文。
     * @param url 网络地址URL。
     */
    public static void openUrlIfNotEmpty(Context context, String url) {
        // StringUtils.isEmpty guards here, and startWebActivity checks the url again with
        // TextUtils.isEmpty before building anything.
        if (StringUtils.isEmpty(url))
            return;
        openCustomWeb(context, url);
    }

    public static void openPrivacyPolicy(Activity context) {
        // The policy url is read from the app config at call time; if it is empty,
        // startWebActivity silently opens nothing.
        openCustomWeb(context, AppContext.getInstance().getAppConfig().getHiddenPolicyUrl());
    }

    public static void openServiceAgreement(Activity context) {
        openCustomWeb(context, AppContext.getInstance().getAppConfig().getUserAgreementUrl());
    }

    /**
     * 打开支持网页
     *
     * @param context 上下文。
     */
    public static void openSupportWeb(Context context) {
        if (context == null) {
            return;
        }
        // Builds the support page Intent directly instead of through startWebActivity, so no
        // "support_zoom" extra is set.
        Intent intent = new Intent(context, SuppotsWebActivity.class);
        intent.putExtra("key_web_url", AppContext.getInstance().getAppConfig().getSupportUrl());
        context.startActivity(intent);
    }

    /**
     * 打开支持网页，隐藏跳过按钮
     *
     * @param conext
     */
    public static void openSupportWebWithSkip(Activity conext) {
        if (conext == null) {
            return;
        }
        Intent intent = new Intent(conext, SuppotsWebActivity.class);
        // Identical to openSupportWeb except for "key_hide_skip" set to true.
        intent.putExtra("key_hide_skip", true);
        intent.putExtra("key_web_url", AppContext.getInstance().getAppConfig().getSupportUrl());
        conext.startActivity(intent);
    }

    /**
     * 打开消息推送微信解绑界面。
     *
     * @param activity 当前activity实例。
     */
    public static void openWeixinUnbind(Activity activity, String userName, String userPhone) {
        Intent intent = new Intent(activity, WeixinUnbindActivity.class);
        // The user name and phone are passed as given, with no null check on the activity.
        intent.putExtra("user_name", userName);
        intent.putExtra("user_phone", userPhone);
        activity.startActivity(intent);
    }


    /**
     * 打开OnekeyEditActivity。
     *
     * @param context         上下文。
     * @param ssceneid        编辑的情景id。
     * @param recommend_scene 自定义添加的情景id。
     */

    public static void openOnekeyEdit(Context context, int ssceneid, int recommend_scene) {
        // The Intent is built by buildOnekeyEditIntent, so both launch paths carry the same two
        // extras.
        context.startActivity(buildOnekeyEditIntent(context, ssceneid, recommend_scene));
    }

    /**
     * Returns the Intent without starting it, so a caller can add flags or start it another way;
     * openOnekeyEdit simply starts it.
     */
    public static Intent buildOnekeyEditIntent(Context context, int ssceneid, int recommend_scene) {
        Intent intent = new Intent(context, OnekeyEditActivity.class);
        intent.putExtra("sscene_id", ssceneid);
        intent.putExtra("scene_recommend_id", recommend_scene);
        return intent;
    }

    public static void openOnekeyAdvancedEdit(Context context, boolean islocal) {
        Intent intent = new Intent(context, OnekeyEditActivity.class);
        // Only "scene_is_advanced" is set; "sscene_id" and "scene_recommend_id" are absent, so the
        // edit screen falls back to whatever defaults it reads for missing keys.
        intent.putExtra("scene_is_advanced", islocal);
        context.startActivity(intent);
    }

    /**
     * 打开分组详情
     *
     * @param context      上下文。
     * @param localZoneId  本地分组id。
     */
    public static void openGroupDetail(Context context, int localZoneId) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        // The local zone id is an int under "zone_id", the same key used by the member-manage and
        // bind-device screens.
        intent.putExtra("zone_id", localZoneId);
        context.startActivity(intent);
    }

    public static void openAddDeviceGuide(final Context context, final CategoryType categoryType) {
        // Only a BaseSpotmauActivity can ask for the camera permission, so any other Context type
        // makes the whole call do nothing, with no toast and no screen.
        if(context instanceof BaseSpotmauActivity) {
            ((BaseSpotmauActivity)context).requestPermission(1000, new String[]{Manifest.permission.CAMERA}, new BaseSpotmauActivity.PermissionCallback() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    // Runs only after the camera permission is granted; the callback uses the
                    // final context and categoryType captured from the outer call.
                    Intent intent = MadAddDevGuideActivity.createIntent(context, categoryType);
                    context.startActivity(intent);
                }

                @Override
                public void onPermissionDenied(int requestCode) {
                    // A denial shows a toast and leaves the user on the current screen.
                    ToastUtils.showShort(context, R.string.permission_req_deny_camera_hint);
                }
            });
        }
    }

    /**
     * 添加设备
     *
     * @param context      上下文。
     * @param category     当前选择的设备的类型。
     * @param parentcategory     设备的分组类型。
     *
     */
    public static void openAddDevice(Context context, CategoryType category,CategoryType parentcategory) {
        // Switching on a null category throws a NullPointerException, so callers must always pass
        // a category.
        switch (category) {
            case MDB:
                context.startActivity(new Intent(context, AddMdbSelectActivity.class));
                break;

            case Doorbell:
            case DoorbellYW:
                // The cast means doorbell categories require an Activity context; the setup screen
                // gets a null device id, the category's numeric id and the add-guide flag true.
                openAddMdbNoTouchSetting((Activity) context, null, category.id, true);
                break;

            case DoorLock:
            case DoorLockYW:
                context.startActivity(new Intent(context, AddLockSelectActivity.class));
                break;

            case SmartDoor:
            // These four categories go through openAddDeviceGuide and so need both a
            // BaseSpotmauActivity context and the camera permission.
            case GasSensor:
            case WaterSensor:
            case SmokeSensor:
                openAddDeviceGuide(context, category);
                break;

            default:
                // parentcategory is used only in this default branch; the other cases ignore it.
                context.startActivity(ManuallyAddDeviceDetailActivity.createIntent(context, category,parentcategory));
                break;
        }
    }

    public static void openFrequentlyUsed(Context context) {
        context.startActivity(new Intent(context, FrequentlyUsedActivity.class));
    }

    public static void showDeviceList(Context context, List<DeviceBase> devices) {
        // A null or empty list shows no dialog, so the dialog is never created without devices.
        if (devices == null || devices.size() == 0) {
            return;
        }

        DeviceListDialog dialog = new DeviceListDialog(context, devices);
        dialog.show();
    }

    /**
     * 设置窗帘类型
     *
     * @param context  上下文。
     * @param deviceId 设备编号。
     */
    public static void openCurtainSetType(Context context, String deviceId) {
        if (context == null) {
            return;
        }

        // deviceId is not checked, so a null id reaches the curtain screen as a null extra.
        Intent intent = new Intent(context, CurtainSetTtypeActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    /**
     * 修改设备备注
     */
    public static void openDeviceRename(Activity activity, DeviceBase device) {
        if (device == null) {
            return;
        }

        // Same channel test as the BaseSpotmauActivity overload: more than one channel opens the
        // switcher rename screen.
        if (device instanceof SwitcherDevice && ((SwitcherDevice) device).getChannelNumber() > 1) {
            Intent intent = new Intent(activity, SwitcherModifyNameActivity.class);
            intent.putExtra("deviceId", device.id);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ModifyDevNameActivity.class);
            // Unlike the dialog overload, the current name travels in the Intent under
            // "deviceName", so the rename screen can prefill it.
            intent.putExtra("deviceName", device.name);
            intent.putExtra("deviceId", device.id);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开widget功能界面
     */
    public static void openWidget(Activity activity) {
        activity.startActivity(new Intent(activity, WidgetActivity.class));
    }

    /**
     * 选择widget功能界面
     *
     * @param activity
     * @param requestCode
     */
    public static void openWidgetSelect(Activity activity, int requestCode) {
        // The selected widget comes back through onActivityResult under requestCode.
        activity.startActivityForResult(new Intent(activity, WidgetSelectActivity.class), requestCode);
    }

    /**
     * 消息设置主界面
     */
    public static void openSubMsgSetting(Activity activity) {
        activity.startActivity(new Intent(activity, SubMsgSettingActivity.class));
    }

    /**
     * 防打扰
     */
    public static void openSubMsgDisturb(Activity activity) {
        activity.startActivity(new Intent(activity, SubMsgDisturbActivity.class));
    }

    /*
     * 检测灵敏度选择界面
     *
     * @param activity
     * @param devId
     */
    public static void openDetectionSensitivity(Activity activity, String devId) {
        if (activity == null) {
            return;
        }

        // The screen is only opened for a non-null activity, and devId goes under "device_id".
        Intent intent = new Intent(activity, DetectionSensitivitySelectActivity.class);
        intent.putExtra("device_id", devId);
        activity.startActivity(intent);
    }

    /**
     * 添加蓝牙锁
     *
     * @param context
     */
    public static void openAddBlueLock(Context context, String type) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AddBlueLockActivity.class);
        // The lock type string goes through unchanged under "bluetooth_lock_type".
        intent.putExtra("bluetooth_lock_type", type);
        context.startActivity(intent);
    }

    /**
     *门锁修改WiFi界面
     *
     * @param context 上下文。
     * @param deviceId  设备ID。
     */
    public static void openDlockWifiSetting(Context context, String deviceId){
        Intent intent = new Intent(context, DlockSetWiFiActivity.class);
        intent.putExtra("deviceId",deviceId);
        // from_type is the int 2 here, where other helpers put a boolean or a String under the
        // same key.
        intent.putExtra("from_type",2);
        context.startActivity(intent);
    }

    /**
     * 云存界面
     *
     * @param context
     * @param deviceId
     */
    public static void openCloudStoreDevice(Context context, String deviceId) {
        Intent intent = new Intent(context, CloudStoreDeviceActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    /**
     * 购买界面
     *
     * @param context
     * @param deviceId
     */
    public static void openCloudStoreBuy(Context context, String deviceId) {
        Intent intent = new Intent(context, CloudStoreBuyActivity.class);

        // Same pattern as openDeviceZoneSetting: an empty id leaves the extra absent, so the buy
        // screen can open without a device.
        if (!TextUtils.isEmpty(deviceId)) {
            intent.putExtra("deviceId", deviceId);
        }

        context.startActivity(intent);
    }

    /**
     * 购买界面支付
     *
     * @param context
     */
    public static void openCloudStorePay(Context context) {
        Intent intent = new Intent(context, CloudStorePayActivity.class);
        context.startActivity(intent);
    }

    public static void openCloudStorePayResult(Activity activity, boolean result, int requesCode) {
        Intent intent = new Intent(activity, CloudStorePayResultActivity.class);
        // The boolean outcome goes to the result screen, which reports back under the given
        // request code.
        intent.putExtra("result", result);
        activity.startActivityForResult(intent, requesCode);
    }

    /**
     * 人脸识别界面
     *
     * @param context
     * @param deviceId
     */
    public static void openMdbFaceRecog(Context context, String deviceId) {
        Intent intent = new Intent(context, MdbFaceRecogActivity.class);
        intent.putExtra("deviceId",deviceId);
        context.startActivity(intent);
    }

    /**
     * 人脸识别消息
     *
     * @param context
     * @param deviceId
     */
    public static void openMdbFaceRecogMsg(Context context, String deviceId, String selectedDate) {
        Intent intent = new Intent(context, MdbFaceRecogMsgActivity.class);
        intent.putExtra("deviceId", deviceId);
        // The selected date string travels under the "from_type" key, which is where
        // MdbFaceRecogMsgActivity has to look for it.
        intent.putExtra("from_type", selectedDate);
        context.startActivity(intent);
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    public static void openFaceRecordStart(Context context) {
        Intent intent = new Intent(context, FaceRecordStartActivity.class);
        context.startActivity(intent);
    }

    public static void openFaceManager(Context context) {
        Intent intent = new Intent(context, FaceManagerActivity.class);
        context.startActivity(intent);
    }

    public static void openFaceRecord(Context context) {
        Intent intent = new Intent(context, FaceRecordActivity.class);
        context.startActivity(intent);
    }

    public static void openOnekeyCheckDLockPwd(Activity activity, int type, String deviceId, int requestCode) {
        Intent intent = new Intent(activity, OnekeyCheckDLockPwdActivity.class);
        intent.putExtra("deviceId", deviceId);
        // The int type is stored under "userId", so the check screen reads it by that key.
        intent.putExtra("userId", type);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openMdbVoiceManager(Context context, String deviceId) {
        // The device is looked up at call time, and the permission check decides between opening
        // the screen and showing a toast.
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        if(GroupPermissionHelper.hasPermission(device)){
            Intent intent = new Intent(context, MdbVoiceManagerActivity.class);
            intent.putExtra("deviceId", deviceId);
            context.startActivity(intent);
        } else {
            // Without permission only a toast appears; nothing is started.
            ToastUtils.showShort(context, R.string.device_no_permission);
        }
    }

    public static void openMdbLocalTones(Context context, String deviceId, int type) {
        Intent intent = new Intent(context, MdbLocalTonesSettingActivity.class);
        // The tone type and device id go in as given, with no checks.
        intent.putExtra("type", type);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    public static void openSceneCustomVoice(Activity activity, String deviceId, long id, int requestCode) {
        Intent intent = new Intent(activity, SceneSelectCustomVoiceActivity.class);
        intent.putExtra("deviceId", deviceId);
        // The currently selected voice is a long under "select_id", and the choice comes back
        // through onActivityResult.
        intent.putExtra("select_id", id);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openMdbAddVoice(Context context, String deviceId) {
        Intent intent = new Intent(context, MdbAddVoiceActivity.class);
        // This screen reads "device_id", while MdbVoiceManagerActivity above gets the id under
        // "deviceId".
        intent.putExtra("device_id",deviceId);
        context.startActivity(intent);
    }

    public static void openMdbVoiceSelect(Context context, String deviceId) {
        Intent intent = new Intent(context, MdbVoiceSelectActivity.class);
        intent.putExtra("device_id",deviceId);
        context.startActivity(intent);
    }

    public static void openMdbFaceLibrary(Context context) {
        Intent intent = new Intent(context, MdbFaceLibraryActivity.class);
        context.startActivity(intent);
    }

    public static void openDoorlockInfo(Activity activity, String deviceId, int type, String detailpwd) {
        // Passes -1, which fails the requestCode > 0 test below, so this opens the info screen
        // without waiting for a result; the fourth argument lands in the "title" extra.
        openDoorlockInfoForResult(activity, deviceId, type, detailpwd, -1);
    }

    /**
     * 门锁信息界面，requestCode 大于 0 时等待返回结果
     *
     * @param activity
     * @param deviceId
     * @param type
     * @param requestCode
     */
    public static void openDoorlockInfoForResult(Activity activity, String deviceId, int type, String title, int requestCode) {
        Intent intent = new Intent(activity, DoorlockInfoActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        // Only positive codes wait for a result; 0 and negatives use a plain startActivity.
        // Example: requestCode 0 starts normally, while 5 calls startActivityForResult with 5.
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openSmartDoorInfo(Activity activity, String deviceId, int type, String detailpwd) {
        // Same -1 convention as openDoorlockInfo, so this wrapper never waits for a result.
        openSmartDoorInfoForResult(activity, deviceId, type, detailpwd, -1);
    }

    /**
     * 智能门信息界面，requestCode 大于 0 时等待返回结果
     *
     * @param activity
     * @param deviceId
     * @param type
     * @param requestCode
     */
    public static void openSmartDoorInfoForResult(Activity activity, String deviceId, int type, String title, int requestCode) {
        Intent intent = new Intent(activity, SmDoorInfoActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        // Same positive-only rule as openDoorlockInfoForResult: a code of 0 starts the screen
        // without a result.
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openDoorlockSettingGrid(Context context, String deviceId) {
        Intent intent = new Intent(context, DoorlockSettingGridActivity.class);
        // Sends the id under both key spellings, matching the door lock branch of
        // buildDeviceSettingIntent.
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("device_id", deviceId);
        context.startActivity(intent);
    }

    /**
     * 打开分组成员管理界面。
     *
     * @param context      上下文。
     * @param localZoneId  本地分组id。
     */
    public static void openGroupMemberManage(Context context, int localZoneId) {
        Intent intent = new Intent(context, GroupMemberManageActivity.class);
        intent.putExtra("zone_id", localZoneId);
        context.startActivity(intent);
    }

    /**
     * 打开分组绑定设备界面
     *
     * @param context
     * @param localZoneId
     */
    public static void openGroupBindDevice(Context context, int localZoneId) {
        Intent intent = new Intent(context, GroupBindDeviceActivity.class);
        // Same zone_id int key as the group detail and member manage screens.
        intent.putExtra("zone_id", localZoneId);
        context.startActivity(intent);
    }

    /**
     * 分组list管理界面,打开添加和编辑分组页面。
     *
     * @param context
     *
     */
    public static void openGroupListManage(Context context) {
        if (context == null) {
            return;
        }
        // Guarded by a null check, unlike most neighbouring helpers.
        Intent intent = new Intent(context, GroupListManageActivity.class);
        context.startActivity(intent);
    }

    /**
     * targetName must be a fully qualified class name inside this app's own package, because
     * ComponentName pairs it with context.getPackageName().
     */
    public static void openActivityByName(Context context, String targetName) {
        if (context == null || TextUtils.isEmpty(targetName)) {
            return;
        }
        Intent intent = new Intent();
        String pkg = context.getPackageName();
        ComponentName componentName = new ComponentName(pkg, targetName);
        intent.setComponent(componentName);
        // Resolving first means an unknown name is logged instead of throwing
        // ActivityNotFoundException from startActivity.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            Logs.error("ActivitySwitching","Can not start activity by a wrong activity name: " + targetName);
        } else {
            context.startActivity(intent);
        }
    }

    public static void openCommonCloudStore(Context context) {
        Intent intent = new Intent(context, CommonCloudStoreActivity.class);
        context.startActivity(intent);
    }

    /**
     * 处理 banner 的跳转
     *
     * @param context
     * @param banner
     */
    public static void handleBannerAction(Context context, final Banner banner) {
        // banner must be non-null; an empty "go" value ends the call before anything is logged or
        // opened.
        final String go = banner.getGo();
        if(TextUtils.isEmpty(go)) {
            return;
        }
        // The usage event is recorded once per call before dispatch, whether or not the target
        // later opens.
        UsageLogger.uploadBehaviorEvent("gr", "gr-banner", "gr-banner",
                1, null);
        // "activity" opens an in-app class by name, "url" opens the in-app web screen, and any
        // other non-empty value goes to the external browser.
        if("activity".equals(go)) {
            openActivityByName(context, banner.getActivityAndroid());
        } else if("url".equals(go)) {
            openUrlIfNotEmpty(context, banner.getUrl());
        } else {
            openUrlInBrowser(context, banner.getUrl());
        }
    }

    /**
     * 打开 MDB 配网设置界面。
     *
     * @param activity 当前activity实例。
     * @param deviceId
     * @param typ      设备类型id
     * @param isFromAddGuide
     */
    public static void openAddMdbNoTouchSetting(Activity activity, String deviceId, int typ, boolean isFromAddGuide) {
        Intent intent = new Intent(activity, AddMdbNoTouchSettingActivity.class);
        // The add-guide flag is a boolean under "from_type" and the category number an int under
        // "category_id"; deviceId may be null, as openAddDevice passes.
        intent.putExtra("from_type", isFromAddGuide);
        intent.putExtra("category_id", typ);
        intent.putExtra("deviceId", deviceId);
        activity.startActivity(intent);
    }

    public static void openAddMdbNoTouchQrCode(Activity activity, int id, boolean isSendSucceed, int request_code) {
        Intent intent = new Intent(activity, AddMdbNoTouchQrCodeActivity.class);
        intent.putExtra("category_id", id);
        intent.putExtra("from_type", isSendSucceed);

        // Same positive-only rule as the door lock info helpers: request_code 0 or below starts
        // the screen without a result.
        if (request_code > 0) {
            activity.startActivityForResult(intent, request_code);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openDeviceDetail(Context context, String deviceId, int groupId) {
        Intent intent = buildDeviceDetailIntent(context, deviceId, groupId);
        context.startActivity(intent);
    }

    /**
     * Public builder without null checks; openDeviceDetail starts what it returns, and other
     * callers can wrap or start it themselves.
     */
    public static Intent buildDeviceDetailIntent(Context context, String deviceId, int groupId) {
        Intent intent = new Intent(context, DeviceDetailActivity.class);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("group_id", groupId);

        return intent;
    }

    public static void openMessageList(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        context.startActivity(intent);
    }

    public static void openMessageDetail(Context context, SMessage msg) {
        Intent intent = buildMessageDetailIntent(context, msg);
        context.startActivity(intent);
    }

    /**
     * msg, its body and the body's basic info must all be non-null, since the chain below
     * dereferences each of them.
     */
    public static Intent buildMessageDetailIntent(Context context, SMessage msg) {
        Intent intent = new Intent(context, MessageDetailActivity.class);

        intent.putExtra("MsgId", msg.getId());
        String type = msg.getExMsgType();
        // msgt must be non-null, because both msgt.name and the switch dereference it.
        Type msgt = Type.getType(type);
        intent.putExtra("TYPE", type);
        String devId = msg.getBody().getBasicInfo().getDevId();
        intent.putExtra("DEVICE", devId);
        int userId = msg.getBody().getBasicInfo().getOperatorId();
        intent.putExtra("USER", userId);

        // The title defaults to the type's name; only MEMBER and DEVICE messages replace it with a
        // person's or a device's name.
        String title = msgt.name;
        switch (msgt) {
            case MEMBER:
                // A member that is not in the cache gives an empty title instead of a display
                // name. Example: operator 7 absent from MemberCache results in "TITLE" being "".
                title = MemberCache.getInstance().getMember(userId) != null
                        ? MemberCache.getInstance().getDisplayName(userId) : "";
                break;

            case DEVICE:
                DeviceBase dev = DeviceCenter.getInstance().getDevice(devId);
                // A device id unknown to DeviceCenter gives an empty title rather than null.
                title = dev != null ? dev.name : "";
                break;
            default:break;
        }

        intent.putExtra("TITLE", title);
        return intent;
    }

    public static void openFamilyShare(Context context) {
        if (context == null) {
            return;
        }

        // Plain launch after the null check, with no extras.
        Intent intent = new Intent(context, FamilyShareActivity.class);
        context.startActivity(intent);
    }
    public static void openFamilyCurrent(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, FamilyCurActivity.class);
        context.startActivity(intent);
    }

    public static void openAbout(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    /**
     * 门铃添加成功
     *
     * @param context 上下文。
     * @param deviceId  设备ID。
     */
    public static void openMdbAddSuccessGuide(Context context, String deviceId){
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, MdbAddSucGuideActivity.class);
        // The new doorbell's id goes under "device_id".
        intent.putExtra("device_id",deviceId);
        context.startActivity(intent);
    }

    /**
     * 设备升级
     *
     * @param context 上下文。
     * @param dev_id  设备ID号。
     */
    public static void openUpgradeInfo(Context context, String dev_id) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, CommonUpgradeInfoActivity.class);
        // The id goes under "device_id", the key CommonUpgradeInfoActivity reads.
        intent.putExtra("device_id", dev_id);
        context.startActivity(intent);
    }

    /**
     * 显示服务器的一张图片
     * @param context 上下文。
     * @param imgUrl 图片网络地址。
     */
    public static void openCloudImageDisplay(Context context, String imgUrl) {
        Intent intent = new Intent(context, CloudImageDisplayActivity.class);
        // The image address reuses "key_web_url", the same key the web screens read for their page
        // address.
        intent.putExtra("key_web_url", imgUrl);
        context.startActivity(intent);
    }

    /**
     * 打开外部安装的第三方App。
     * @param context 上下文。
     * @param url     第三方App的跳转地址schema。
     */
    public static void openExternalUrl(Context context, String url){
        // Uri.parse does no validation, so a malformed or unhandled scheme only fails at
        // startActivity.
        Uri uri = Uri.parse(url);
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.setData(uri);
        try {
            context.startActivity(action);
        } catch (Exception ex) {
            ToastUtils.showShort(context, ResourceUtil.getString(R.string.open_ex_url_error));
        }
    }

    /**
     * 给指定电话号码拨号
     *
     * @param phoneNum 电话号码
     */
    public static void dialPhone(Context context, String phoneNum){

        // Devices without telephony get a toast and no dialer intent.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            ToastUtils.showShort(context, ResourceUtil.getString(R.string.feedback_no_support_phone));
            return;
        }

        // Keeps only digits, so spaces, dashes, brackets and a leading plus sign are removed.
        // Example: "(12) 34-56" becomes "tel:123456".
        phoneNum = phoneNum.replaceAll("\\D","");
        StringBuilder builder = new StringBuilder();
        builder.append("tel:");
        builder.append(phoneNum);
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call, so no
        // call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(builder.toString()));
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the dialer; setFlags replaces
        // any flags already on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openAllDayPlayback(Context context,String devId,long startTime){
        Intent intent = new Intent(context, AllDayPlaybackActivity.class);
        intent.putExtra("deviceId", devId);
        // The start time is a long under "start_time"; no unit conversion happens here.
        intent.putExtra("start_time", startTime);
        context.startActivity(intent);
    }

    public static void doNothing(Context context, String url) {}

    /**
     * 开门记录
     * @param activity
     */
    public static void openDoorlockHistory(Activity activity,String deviceId)
    {
         // No null checks; the device id goes under "deviceId".
         Intent intent = new Intent(activity, DoorLockHistoryActivity.class);
         intent.putExtra("deviceId",deviceId);
        activity.startActivity(intent);
    }

    /**
     * 从相册中选择图片
     *
     * @param activity    An activity which can deliver result to.
     * @param requestCode Request code of result.
     */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // The read grant flag travels with the pick request, and the chosen image comes back
        // through onActivityResult under requestCode.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 裁剪图片
     *
     * @param activity
     * @param source
     * @param outputX
     * @param outputY
     * @param output
     * @param requsetCode
     */
    public static void cropImage(Activity activity, Uri source, int outputX, int outputY, Uri output, int requsetCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", true);
        // Devices whose Build.MANUFACTURER matches this string, ignoring case, get a different
        // aspect pair; every other device gets 1 by 1, a square crop.
        if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            //huawei
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);

        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // With return-data false the cropper is not asked to put a bitmap in the result; the image
        // is expected at the output Uri set below.
        intent.putExtra("return-data", false);
        // A null source leaves the intent with no data, and a null output leaves EXTRA_OUTPUT
        // unset.
        if (source != null) {
            intent.setDataAndType(source, "image/*");
        }
        if (output != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        }
        intent.putExtra("noFaceDetection", true);
        // Bitmap.CompressFormat.JPEG.toString() gives the enum name "JPEG", which is the string
        // placed in the extra.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requsetCode);
    }

    /**
     * MDB 配网设置界面
     */
    public static void openAddDeviceSetup(Activity activity, String deviceId, int typ, boolean isFromAddGuide) {
        // Forwards unchanged to openAddMdbNoTouchSetting, so both names open the same setup screen
        // with the same extras.
        openAddMdbNoTouchSetting(activity, deviceId, typ, isFromAddGuide);
    }

    /**
     * 设备所在区域设置界面
     */
    public static void openDeviceHelp(Activity activity, String deviceId) {
        // Despite its name, this forwards to openDeviceZoneSetting, so an empty id again leaves
        // out the device extra.
        openDeviceZoneSetting(activity, deviceId);
    }

    public static void openDoorlockUserVeridfy(Activity activity, String deviceId, int requestCode) {
        // Forwards to openDoorlockUserValidate; startSettingForResult does the same.
        openDoorlockUserValidate(activity, deviceId, requestCode);
    }

    /**
     * 帮助页面
     */
    public static void openHelpPage(Context context, String url) {
        // Help pages open through openCustomWeb, so zoom is off and an empty url opens nothing.
        openCustomWeb(context, url);
    }

    public static void openMessageSettings(Activity activity) {
        openSubMsgSetting(activity);
    }

    public static void openModifyDeviceName(BaseSpotmauActivity activity, DeviceBase device) {
        // The BaseSpotmauActivity parameter type makes this call pick the dialog overload of
        // openDeviceRename.
        openDeviceRename(activity, device);
    }

    public static void openModifyDeviceName(Activity activity, DeviceBase device) {
        // An Activity-typed argument picks the overload that opens ModifyDevNameActivity for
        // non-switcher devices.
        openDeviceRename(activity, device);
    }

    /**
     * 订单支付界面
     */
    public static void openOrderPage(Context context) {
        openCloudStorePay(context);
    }

    public static void openUpgradeLog(Context context, String deviceId) {
        // Forwards to openGroupDetailForHistory, which opens the device upgrade log screen.
        openGroupDetailForHistory(context, deviceId);
    }

    /**
     * 微信绑定引导页面
     */
    public static void openWechatBind(Context context) {
        // The guide address comes from the app config and opens in the in-app web screen without
        // zoom.
        openCustomWeb(context, AppContext.getInstance().getAppConfig().getWechatGuideUrl());
    }

    public static void startDoorLockSettings(Context context, String deviceId) {
        // Forwards to openDoorlockSettingGrid, so the id travels under both "deviceId" and
        // "device_id".
        openDoorlockSettingGrid(context, deviceId);
    }

    /**
     * 录入人脸
     */
    public static void startFaceRecord(Context context) {
        openFaceRecordStart(context);
    }

    /**
     * 智能门用户验证界面
     */
    public static void startSettingForResult(Activity activity, String deviceId, int requestCode) {
        // Despite the smart door wording, this opens the same door lock user validation screen as
        // openDoorlockUserValidate, returning its result under requestCode.
        openDoorlockUserValidate(activity, deviceId, requestCode);
    }
}

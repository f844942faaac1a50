/*
 * Static checks and formatters for a device screen. Each check* method tests one condition and,
 * when it fails, shows a short toast through the application context and returns false. The
 * combined checks chain these with &&, so evaluation stops at the first failure and at most one
 * toast appears. Access means zone membership of the device's group or family mode, while
 * operability instead requires manage permission from the group helper. The remaining methods
 * format dates, durations and progress as text, test file extensions, and look up a name in a JSON
 * list of voice data kept in app settings.
 */
package com.cydalin.ui.mdb.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.main.AppBootstrap;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.ui.group.GroupHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MdbHelper {


    /**
     * A null device counts as not connected, so callers can pass a device that was never found.
     */
    public static boolean isConnected(MdbDevice dev) {
        return dev != null && dev.isRemoteConnected();
    }

    // 设备 省电模式
    public static boolean isPowerSaving(MdbDevice dev) {
        // Returns the device's playback-support flag as the power-saving state; dev must be
        // non-null because nothing checks it here.
        return dev.isPlaybackSupported();
    }

    public static boolean isFamilyMode() {
        // Family mode is on whenever family info can be loaded, whatever that info contains.
        return (FamilyManager.loadFamilyInfo() != null);
    }

    // 判断用户的设备权限 是否有访问的权限
    public static boolean isDeviceAccessible(DeviceBase device) {
        if (device != null) {
            // Finds the group that holds this device id and grants access only if the scene
            // manager reports the user as a member of that group's zone.
            DeviceGroup group = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(device.id);
            return ComponentLocator.getDeviceSceneManager().isZoneMember(group);
        }
        return false;
    }

    public static boolean canAccessDevice(DeviceBase device) {
        // Family mode grants access even when zone membership is false.
        return isDeviceAccessible(device) || isFamilyMode();
    }

    public static boolean checkOnline(MdbDevice dev) {
        if (!isConnected(dev)) {
            Toast.makeText(AppBootstrap.getInstance().getAppContext(), R.string.device_offline, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static boolean checkAccess(DeviceBase device) {
        if (canAccessDevice(device)) {
            return true;
        }
        Toast.makeText(AppBootstrap.getInstance().getAppContext(), R.string.device_no_permission, Toast.LENGTH_SHORT).show();
        return false;
    }
    public static boolean checkPowerSaving(MdbDevice dev) {
        if(isPowerSaving(dev)){
            Toast.makeText(AppBootstrap.getInstance().getAppContext(), R.string.device_power_saving, Toast.LENGTH_SHORT).show();
            return false;
        }else{
            return true;
        }

    }

    public static boolean checkDeviceState(MdbDevice dev) {
        // Power saving is checked first, so dev must be non-null even though checkOnline accepts
        // null; && stops at the first failure, so only one toast shows.
        return checkPowerSaving(dev) && checkOnline(dev);
    }

    /**
     * 是否可以访问
     * 在线 并且有当前设备的权限
     */
    public static boolean checkFullAccess(MdbDevice dev) {
        // Adds the zone or family check after the state checks; e.g. an online device that is not
        // power saving, outside the user's zone and with no family info, shows the no-permission
        // toast and returns false.
        return checkPowerSaving(dev) && checkOnline(dev) && checkAccess(dev);
    }


    /**
     *  可以操作
     * 在线 并且有当前设备的管理员的管理权限
     */
    public static boolean checkOperable(MdbDevice dev) {
        // Unlike checkFullAccess, this ends with the manage-permission check rather than zone or
        // family access; both failures show the same no-permission toast.
        return checkPowerSaving(dev) && checkOnline(dev) && checkGroupPermission(dev);
    }

    /**
     * 是否可以访问
     * 有当前设备的权限
     */
    public static boolean checkGroupPermission(DeviceBase dev) {
        if (GroupHelper.GroupPermissionHelper.hasManagePermission(dev)) {
            return true;
        }else{
            Toast.makeText(AppBootstrap.getInstance().getAppContext(), R.string.device_no_permission, Toast.LENGTH_SHORT).show();
        }
        return false;
    }


    public static String formatDate(Date date) {
        String formatted = "";

        try {
            // A new formatter is built on each call; any exception while formatting is swallowed
            // and the empty string is returned.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            formatted = dateFormat.format(date);
        } catch (Exception ignored) {
        }

        return formatted;
    }

    public static String formatDuration(Long duration) {
        /**
         * 获取视频分钟
         */
        String sMinute;
        // duration / 60 is whole-number division on the long before it becomes a float, so minutes
        // never carry a fraction; duration must not be null because it is unboxed. E.g. 125 gives
        // 2 and 5, formatted as 02:05.
        float minute = (duration / 60);
        if (minute < 10) {
            sMinute = "0" + (int) minute;
        } else {
            sMinute = "" + (int) minute;
        }
        /**
         * 获取视频秒
         */
        String sSecond;
        float second = (duration % 60);
        if (second < 10) {
            sSecond = "0" + (int) second;
        } else {
            sSecond = "" + (int) second;
        }
        /**
         * 进度条末尾为便于查看，最后一秒不显示
         */
        if ("59".equals(sSecond)) {
            sSecond = "00";
            minute = minute + 1;
            sMinute = minute < 10 ? "0" + (int) minute : "" + (int) minute;
        }
        return sMinute + ":" + sSecond;
    }

    public static String formatProgress(int progress, long duration) {
        // progress is a percent of duration, truncated to a whole number; e.g. 50 percent of 10
        // gives 5, shown as 00:05, and 30 percent of 100 gives 30, shown as 00:30. The number
        // follows "00:" as it is, with no split into minutes.
        String oldProgress = String.valueOf((int) (progress / 100f * duration));
        if (Integer.parseInt(oldProgress) <= 9) {
            return "00:0" + oldProgress;
        } else {
            return "00:" + oldProgress;
        }
    }

    public static String getFileExtension(String filePath) {
        // With no dot, lastIndexOf gives -1 and the whole path is returned; e.g. "a/b.mp3" gives
        // "mp3".
        int mark = filePath.lastIndexOf(".");
        return filePath.substring(mark + 1);
    }

    public static boolean isAudioExtension(String ext) {
        boolean result = false;
        // The match is exact and case-sensitive, so "MP3" does not count as audio.
        if ("mp3".equals(ext) || "ogg".equals(ext) || "wav".equals(ext)) {
            result = true;
        }
        return result;
    }

    public static boolean hasVoiceName(String fileTitle) {
        boolean result = false;
        // The stored value is read as a JSON array of VoiceData; if it is empty or missing, the
        // method returns false without parsing.
        String voiceDataJson = getVoiceDataJson();
        if (!TextUtils.isEmpty(voiceDataJson)) {
            Gson gson = new Gson();
            List<VoiceData> voiceDatas = gson.fromJson(voiceDataJson, new TypeToken<List<VoiceData>>() {
            }.getType());
            for (VoiceData voiceData : voiceDatas) {
                // fileTitle must not be null whenever the list has entries; the first equal name
                // ends the search.
                if (fileTitle.equals(voiceData.getName())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static String getVoiceDataJson() {
        return AppSettings.getInstance().getString(0, IAppSettingManager.ModuleType.APP, "voice_data");
    }

}

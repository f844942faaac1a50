/*
 * Builds file paths for avatar and QR code images, and keeps the MD5 of the stored avatar in the
 * user settings so callers can decide whether a newly reported avatar must be downloaded. Avatars
 * sit in the app's private "avatar" directory, and QR codes sit in the external pictures
 * directory. needAvatarUpdate ties these together by checking the file on disk and the MD5 saved
 * by setAvatarMD5 against the values from the server.
 */
package com.cydalin.spotmau.user.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

import java.io.File;

/**
 * 头像工具类
 */
public class AvatarUtils {
    public static String sharedPrefsName = "ez_shared";

    public static String getAvatarRootDir() {
        // getDir returns the private directory with this name and creates it if it is missing, so
        // the path can be used at once.
        String path = AppContext.getInstance().getApplication().getDir("avatar", Context.MODE_PRIVATE).getPath();
        Logs.debug("AvatarUtils", "getAvatarRootDir=" + path);
        return path;
    }

    public static String getExternalPicturesDir() {
        File publicFileDir = AppContext.getInstance().getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is not available, and that null is
        // passed on unchanged.
        return (publicFileDir != null) ? publicFileDir.getPath() : null;
    }

    public static String getAvatarPath(int userId) {
        // Example: user 42 maps to "<avatar dir>/42_avatar.jpg".
        return getAvatarRootDir() + "/" + userId + "_avatar.jpg";
    }

    public static String getQrCodePath(int userId) {
        return getExternalPicturesDir() + "/" + userId + "_2code.png";
    }

    public static String getDefaultAvatarPath() {
        return getAvatarRootDir() + "/default_avatar.jpg";
    }

    public static boolean needAvatarUpdate(String newAvatarUrl, int curLoginUserId, String newAvatarMD5) {
        // A URL that is empty or contains "noavatar" never triggers an update.
        if (!TextUtils.isEmpty(newAvatarUrl) && !newAvatarUrl.contains("noavatar")) { // not default avatar
            String avatarPath = AvatarUtils.getAvatarPath(curLoginUserId);
            File avatarFile = new File(avatarPath);
            String curMD5 = AvatarUtils.getAvatarMD5();
            Logs.debug("AvatarUtils", "checkIfNeedUpdateAvatar:newAvatarMD5=" + newAvatarMD5 + " curMD5=" + curMD5);

            // An update is needed when the local file is missing, no MD5 was ever saved, or the
            // saved MD5 differs from the new one. The method returns false only once the file
            // exists and setAvatarMD5 has stored a matching value.
            if (!avatarFile.exists() || TextUtils.isEmpty(curMD5) || !curMD5.equals(newAvatarMD5)) {
                Logs.debug("AvatarUtils", "checkIfNeedUpdateAvatar:to update avatar");
                return true;
            } else {
                Logs.debug("AvatarUtils", "checkIfNeedUpdateAvatar:no need to update avatar");
                return false;
            }
        } else {
            return false;
        }
    }

    public static void setAvatarMD5(String avatarMD5) {
        Logs.debug("avatar", "setAvatarMD5:" + avatarMD5);
        AppSettings.getInstance().putString(1, IAppSettingManager.ModuleType.USER, "avatar_md5", avatarMD5);
    }

    public static String getAvatarMD5() {
        String avatarMd5 = AppSettings.getInstance().getString(1, IAppSettingManager.ModuleType.USER, "avatar_md5");
        // A missing entry becomes "", which the emptiness check in needAvatarUpdate treats as "no
        // MD5 known".
        if (avatarMd5 == null) {
            avatarMd5 = "";
        }
        Logs.debug("avatar", "getAvatarMD5:" + avatarMd5);
        return avatarMd5;
    }
}

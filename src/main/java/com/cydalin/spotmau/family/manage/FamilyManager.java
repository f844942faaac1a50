/*
 * Keeps the current family's details in app settings and reads them back. saveFamilyInfo turns a
 * FamilyInfo into a FamilyInfoCache and stores it under family_info, and loadFamilyInfo turns the
 * stored cache into a new FamilyInfo. Each setter loads the stored info, or starts a blank one
 * when none exists, changes one field and saves the whole record, so fields set earlier are kept.
 * Getters return -1 or null when nothing is stored. The user token is kept separately, in the user
 * module of the same settings.
 */
package com.cydalin.spotmau.family.manage;

import android.text.TextUtils;

import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

public class FamilyManager {

    /**
     * 判断是否是家庭主
     */
    public static boolean isFamilyHead() {
        FamilyInfo info = loadFamilyInfo();
        if (info != null) {
            return "family_head".equals(info.role);
        }
        return false;
    }

    public static void setRole(String role) {
        FamilyInfo info = loadFamilyInfo();
        if (info == null) {
            info = new FamilyInfo();
        }
        info.role = role;
        saveFamilyInfo(info);
    }

    public static void setId(int id) {
        FamilyInfo info = loadFamilyInfo();
        if (info == null) {
            info = new FamilyInfo();
        }
        info.id = id;
        saveFamilyInfo(info);
    }

    public static int getId() {
        int result = -1;
        FamilyInfo info = loadFamilyInfo();
        if (info != null) {
            result = info.id;
        }
        return result;
    }

    public static String getName() {
        String result = null;
        FamilyInfo info = loadFamilyInfo();
        if (info != null) {
            result = info.name;
        }
        return result;
    }

    public static void setName(String value) {
        FamilyInfo info = loadFamilyInfo();
        if (info == null) {
            info = new FamilyInfo();
        }
        info.name = value;
        saveFamilyInfo(info);
    }

    public static void setDesc(String value) {
        FamilyInfo info = loadFamilyInfo();
        if (info == null) {
            info = new FamilyInfo();
        }
        info.desc = value;
        saveFamilyInfo(info);
    }

    /**
     * 保存家庭信息
     *
     * @param info 家庭信息
     */
    public static void saveFamilyInfo(FamilyInfo info) {
        if (!TextUtils.isEmpty(info.image)) {
            String hostUrl = "https://" + AppContext.getInstance().getAppConfig().getStaticHost();
            if (!info.image.startsWith(hostUrl)) {
                info.image = hostUrl + info.image;
            }
        }
        FamilyInfoCache cache = new FamilyInfoCache(info.id, info.name, info.image, info.role, info.desc);
        AppSettings.getInstance().putObject(1, IAppSettingManager.ModuleType.FAMILY, "family_info", cache);
        // The id is also written on its own under cur_family_info, next to the full record.
        AppSettings.getInstance().putInt(1, IAppSettingManager.ModuleType.FAMILY, "cur_family_info", cache.id);
    }

    /**
     * 获取家庭信息
     */
    public static FamilyInfo loadFamilyInfo() {
        // Each call builds a fresh FamilyInfo, so edits to the returned object stay unsaved until
        // saveFamilyInfo is called.
        FamilyInfoCache cache = (FamilyInfoCache) AppSettings.getInstance().getObject(1, IAppSettingManager.ModuleType.FAMILY, "family_info");
        if (cache != null) {

            FamilyInfo info = new FamilyInfo();
            info.id = cache.id;
            info.name = cache.name;
            info.image = cache.image;
            info.role = cache.role;
            info.desc = cache.desc;
            return info;
        }
        return null;
    }

    public static String getUserToken() {
        return AppSettings.getInstance().getString(0, IAppSettingManager.ModuleType.USER, "user_token");
    }
}

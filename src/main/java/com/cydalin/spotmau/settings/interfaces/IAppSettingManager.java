/*
 * Contract for the app's settings store, seen through its method signatures. Most calls are plain
 * get/set pairs for single values such as sound, vibrate, user id, sync and upload dates, counts
 * and flags. A second set of typed put and get methods takes a server int, a ModuleType and a key,
 * so callers choose both the scope and the key. ModuleType constants name the areas those typed
 * methods can be scoped to.
 */
package com.cydalin.spotmau.settings.interfaces;

import com.cydalin.spotmau.settings.bean.SettingBean;

import java.util.Date;

public interface IAppSettingManager {

    /**
     * ModuleType is the second scope argument of the typed put and get methods; each constant's
     * name string is spelled the same as the constant itself, so getName returns, for example,
     * "DLOCK" for DLOCK.
     */
    public enum ModuleType {
        APP("APP"), //APP的基本配置
        USER("USER"), // 用户
        FAMILY("FAMILY"), // 家庭
        DEVICE("DEVICE"), // 单个设备
        SCENE("SCENE"), // 场景

        DLOCK("DLOCK"), // 智能门锁

        IPC("IPC"),

        // 消息接收配置
        MDB("MDB"),

        //消息
        MESSAGE("MESSAGE");
        private final String name;

        ModuleType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Takes no argument, unlike most setters here; isCloudStoreEntrance is the matching reader.
     */
    void setCloudStoreEntrance();

    void setVideoNet(int netType);


    boolean isSoundEnabled();

    int getVideoNet();

    String getCurrentUserId();

    String getSmsLinkSkip();

    boolean isLoggedIn();

    /**
     * Writers are scoped by a server int plus a ModuleType and key; setTopIpc takes only the server
     * and one raw string.
     */
    void putString(int server, ModuleType module, String key, String value);

    void putInt(int server, ModuleType module, String key, int value);

    void putLong(int server, ModuleType module, String key, long value);

    void putBoolean(int server, ModuleType moduleType, String key, boolean value);

    void putObject(int server, ModuleType moduleType, String key, Object value);

    void setTopIpc(int server, String raw);

    String getString(int server, ModuleType module, String key);

    /**
     * The int, long and boolean readers take a default from the caller, while getString and
     * getObject take none.
     */
    int getInt(int server, ModuleType module, String key, int defaultVal);

    long getLong(int server, ModuleType module, String key, long defaultVal);

    boolean getBoolean(int server, ModuleType moduleType, String key, boolean defaultVal);

    Object getObject(int server, ModuleType moduleType, String key);

    int getUsageCount();

    void setSmsLinkSkip(String value);
    boolean isVibrateEnabled();
    void setSoundOn(boolean on);
    void setLastSyncDate(Date date);

    Date getLastSyncDate();

    void applySettings(SettingBean value);

    SettingBean getAppSettings();

    /**
     * Scoped by the server int alone, the same scope setTopIpc uses.
     */
    String getTopIpc(int server);

    void setVibrate(boolean on);

    void setVersionCode(int versionCode);

    void setDebug(boolean useDebug);

    void setUsageCount(int usedCount);

    boolean isCloudStoreEntrance();

    void setCurrentUserId(String userId);

    boolean hasFlag(String key);

    void setFlag(String key, boolean bValue);

    boolean isVibrateOn();

    boolean isSoundOn();

    String getUserId();

    void setUserId(String userId);

    int getRecordCount();

    void setRecordCount(int count);

    Date getLastUploadDate();

    void setLastUploadDate(Date date);

    void setLastVersionCode(int versionCode);

    boolean isTestMode();

    void setNetType(int netType);

    /**
     * The stored IPC id is keyed by an int user id, while getCurrentUserId and getUserId work with
     * String ids.
     */
    String getStoredIpcId(int userId);

    void setStoredIpcId(int userId, String ipcId);

    boolean hasVisitedCloudStore();

    SettingBean getSetting();

    void saveSetting(SettingBean value);

    void setPendingAction(String action);

    String getPendingRedirect();
}

/*
 * Wraps one SharedPreferences file with typed getters and setters for sound, vibration, video
 * network, recent module, usage and test-mode values. The no-argument constructor opens the shared
 * ezu_settings_preference file. The token constructor opens a file with the token as prefix, so
 * equal keys in different files stay separate. Setters write straight through, with commit except
 * setCloudStoreEntrance and setFlag, which use apply. Getters fall back to a fixed default when
 * the key is absent or the preferences object is null.
 */
package com.cydalin.spotmau.settings.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.bean.NetType;

/**
 * @Description 智能设备设置类
 */
public class SettingPrefs {
	private final static  String TAG = "b";
    private static final String SETTINGS_PREFS = "ezu_settings_preference";
    private static final String VIBRATE = "vibrate";
    private static final String RINGTONE = "ringing";
    private static final String VIDEONET = "videonet";//允许播放视频的网络类型
    /**
     * Prefix only; the caller's int key is appended, so key 3 gives top_ipc_by3.
     */
    private static final String TOP = "top_ipc_by";//最近控制的检测模块
    private static final String UPDATING_TIME = "upgrde_istest_time";
    private static final String UPDATING_SWICH = "upgrde_istest";
    
    private static final String USAGE_COUNT = "usage_cnt";
    private static final String USAGE_TIME = "usage_time";
    private static final String VERSION_CODE = "version_code";
    private static final String SMS_LINK_SKIP = "sms_link_skip"; 
    private static final String CLOUD_STORE_ENTRANCE_POINT = "cloud_store_entrance_point";
    
    /**
     * Null-checked by every method, which then returns its default or skips the write.
     */
    private SharedPreferences prefs;

    public SettingPrefs(){
    	prefs = AppContext.getInstance().getApplication().
	                    getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE);
    }
    public SettingPrefs(String token) {
        // Example: token "42" opens the file "42_ezu_settings_preference".
        String fileName = token + "_" + SETTINGS_PREFS;//获取用户登录的文件名称
        prefs = AppContext.getInstance().getApplication().
                getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * 保存声音设置
     * @param isSound 是否声音打开
     */
    public void setSoundOn(boolean isSound){
    	Logs.debug(TAG, "saveSoundSetting:isSound="+isSound);	
    	if(prefs != null){
	    	SharedPreferences.Editor edit = prefs.edit();
	    	// Stored under the ringing key, which isSoundOn reads back.
	    	edit.putBoolean(RINGTONE, isSound);
	    	edit.commit();
    	}
    }

    /**
     * 保存视频播放网络方式设置
     * @param net 播放方式
     */
    public void setVideoNet(int net){
        Logs.debug(TAG, "saveVideoNetSetting:net="+net);
        if(prefs != null){
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(VIDEONET, net);
            edit.commit();
        }
    }
    
    /**
     * 保存震动设置
     * @param isVibrate 是否打开震动
     */
    public void setVibrate(boolean isVibrate){
        Logs.debug(TAG, "saveVibrateSetting:isVibrate="+isVibrate);
        if(prefs != null){
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(VIBRATE, isVibrate);
            edit.commit();
        }
    }
    
    public void setTopIpc(int key, String value){
        if(prefs != null){
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(TOP + key, value);
            edit.commit();
        }   
    }
    
    /**
     * Null when that module's slot was never written.
     */
    public String getTopIpc(int key){
        if(prefs != null){
            return prefs.getString(TOP + key, null);
        }  
        
        return null;
    }

    /**
     * *获取声音设置状态
     * @return boolean
     */
    public boolean isSoundOn(){
    	
    	// Sound defaults to on when unset or when preferences are missing; vibration below follows
    	// the same rule.
    	boolean sound = true;
    	
    	if(prefs != null)
	    	sound = prefs.getBoolean(RINGTONE, true);
    	
    	Logs.debug(TAG, "getSoundSetting:sound_on="+sound);
    	
        return sound;
    }

    public int getVideoNet() {
        // Defaults to NetType.All's code when nothing has been saved.
        int net = NetType.All.getCode();

        if (prefs != null) {
            net = prefs.getInt(VIDEONET, NetType.All.getCode());
        }

        Logs.debug(TAG, "getVideoNetSetting:VIDEONET=" + net);

        return net;
    }

    /**
     * 获取震动设置状态
     * @return boolean
     */
    public boolean isVibrateOn(){
        boolean vibrate = true;
        
        if(prefs != null)
        	vibrate = prefs.getBoolean(VIBRATE, true);
        
        Logs.debug(TAG, "getVibrateSetting:vibrate_on="+vibrate);
        
        return vibrate;
    }

    public void setUpgradeTest(boolean gise) {
        // Disabling leaves the old timestamp in place and only clears the flag.
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();

            if (gise) {//true,then write the time,to know expired time
                edit.putLong(UPDATING_TIME, System.currentTimeMillis());
            }

            //Regardless of the success, update flag, if not, this time lost.
            edit.putBoolean(UPDATING_SWICH, gise).commit();
        }
    }

    public boolean isUpgradeTest() {
        if (prefs != null) {
        	//receive the time
        	// it's necessary 3 days,to make sure whether this version is test.
        	long time = prefs.getLong(UPDATING_TIME, 0);
        	// Example: a flag enabled 80 hours ago reads false, since 80 hours is past the 72-hour
        	// window of 259200000 ms; a never-set time of 0 also falls outside it.
        	if (System.currentTimeMillis() - time > 259200000L) {
        		return false;
        	}
            // Inside the window the stored flag decides, so a flag written as false stays false.
            return prefs.getBoolean(UPDATING_SWICH, false);
        } else {
            return false;
        }
    }
    
    public int getUsageCount() {
        if (prefs != null) {
            // 0 when nothing is stored.
            return prefs.getInt(USAGE_COUNT, 0);
        } else {
            return 0;
        }
    }
    
    public void setUsageCount(int usedCount){
    	if(prefs!=null){
    		prefs.edit().putInt(USAGE_COUNT, usedCount).commit();
    	}
    }

    public void setVersionCode(int versionCode){
    	if(prefs!=null){
    		prefs.edit().putInt(VERSION_CODE, versionCode).commit();
    	}
    }
    
    public String getUsageTime(){
        if (prefs != null) {
            return prefs.getString(USAGE_TIME, null);
        } else {
            return null;
        }
    }
    
    public void setUsageTime(String usageTime){
    	if(prefs!=null){
    		prefs.edit().putString(USAGE_TIME, usageTime).commit();
    	}
    }

    /**
     * 短信口令跳过样例
     */
    public String getSmsLinkSkip() {
        if (prefs != null) {
            return prefs.getString(SMS_LINK_SKIP, null);
        } else {
            return null;
        }
    }

    /**
     * 覆盖短信口令跳过标记缓存
     * @param usageTime
     *          用户缓存的标记
     */
    public void setSmsLinkSkip(String usageTime) {
        if (prefs != null) {
            prefs.edit().putString(SMS_LINK_SKIP, usageTime).commit();
        }
    }

    /**
     * 置云存储入口点标识
     */
    public void setCloudStoreEntrance() {
        if (prefs != null) {
            // Only ever sets true; apply writes in the background, unlike the commit calls
            // elsewhere.
            prefs.edit().putBoolean(CLOUD_STORE_ENTRANCE_POINT, true).apply();
        }
    }

    /**
     * 云存储入口是否已設置過
     * @return true 存在标识
     */
    public boolean isCloudStoreEntrance() {
        // False when preferences are missing or the marker was never set.
        return prefs != null
                && prefs.getBoolean(CLOUD_STORE_ENTRANCE_POINT, false);
    }

    /**
     * 设置一个flag
     */
    public void setFlag(String key, boolean value) {
        if (prefs != null) {
            // key is used as given, with no prefix, so it must differ from the constant keys above
            // or it overwrites their value.
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * 拿到flag
     */
    public boolean getFlag(String key) {
        // Unset keys read false.
        return prefs != null && prefs.getBoolean(key, false);
    }
}

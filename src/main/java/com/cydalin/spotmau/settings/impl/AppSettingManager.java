/*
 * Stores app settings in Android SharedPreferences across four kinds of file. The typed get/put
 * methods join the module name and key, and choose the shared "setting_app" file or a per-user
 * file by type. The named setters and getters go through SettingPrefs: the shared instance in
 * prefsStore, a fresh shared-file instance, or a fresh instance for the user id saved under
 * "cur_user_id" in "setting_app". Because the user file is looked up on each call,
 * setCurrentUserId must run before user-scoped reads and writes. A SettingBean is held only in
 * memory on this object.
 */
package com.cydalin.spotmau.settings.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.bean.SettingBean;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description apk设置存储类实现
 */
public class AppSettingManager implements IAppSettingManager {
	/**
	 * Every key here is the module name directly followed by the key, with no separator. Type 0
	 * uses the shared "setting_app" file; any other type uses the file of the current user id.
	 */
	private SettingBean settingBean;
	/**
	 * Made once over the shared ezu_settings_preference file; user-scoped values build a new
	 * SettingPrefs on each call instead.
	 */
	private SettingPrefs prefsStore;// 设置存储器

	public AppSettingManager() {
		prefsStore = new SettingPrefs();
	}

	@Override
	public String getString(int type, ModuleType componentName, String key) {
		// The file is looked up by name on every call, so a change of current user takes effect on
		// the next call.
		SharedPreferences sp =  AppContext.getInstance().getApplication().getSharedPreferences(settingsFileName(type), Context.MODE_PRIVATE);
		if (sp != null)
			return sp.getString(componentName.getName() + key, null);
		return null;
	}

	@Override
	public void putString(int type, final ModuleType componentName, final String key, String val) {
		SharedPreferences sp =  AppContext.getInstance().getApplication().getSharedPreferences(settingsFileName(type), Context.MODE_PRIVATE);
		// commit writes synchronously and its success result is ignored; a null val removes the
		// key.
		if (sp != null)
			sp.edit().putString(componentName.getName() + key, val).commit();
	}

	@Override
	public int getInt(int type, ModuleType componentName, String key, int dftval) {
		SharedPreferences sp =  AppContext.getInstance().getApplication().getSharedPreferences(settingsFileName(type), Context.MODE_PRIVATE);
		if (sp != null)
			return sp.getInt(componentName.getName() + key, dftval);
		return dftval;
	}

	@Override
	public void putInt(int type, ModuleType componentName, String key, int val) {
		SharedPreferences sp =  AppContext.getInstance().getApplication().getSharedPreferences(settingsFileName(type), Context.MODE_PRIVATE);
		if (sp != null)
			sp.edit().putInt(componentName.getName() + key, val).commit();
	}

	@Override
	public boolean getBoolean(int type, ModuleType componentName, String key, boolean val) {
		SharedPreferences sp =  AppContext.getInstance().getApplication().getSharedPreferences(settingsFileName(type), Context.MODE_PRIVATE);
		if (sp != null)
			return sp.getBoolean(componentName.getName() + key, val);

		return val;
	}

	@Override
	public void putBoolean(int type, ModuleType componentName, String key, boolean val) {
		SharedPreferences sp =  AppContext.getInstance().getApplication().getSharedPreferences(settingsFileName(type), Context.MODE_PRIVATE);
		if (sp != null)
			sp.edit().putBoolean(componentName.getName() + key, val).commit();
	}

	@Override
	public long getLong(int type, ModuleType componentName, String key, long val) {
		SharedPreferences sp =  AppContext.getInstance().getApplication().getSharedPreferences(settingsFileName(type), Context.MODE_PRIVATE);
		if (sp != null)
			return sp.getLong(componentName.getName() + key, val);
		return val;
	}

	@Override
	public void putLong(int type, ModuleType componentName, String key, long val) {
		SharedPreferences sp =  AppContext.getInstance().getApplication().getSharedPreferences(settingsFileName(type), Context.MODE_PRIVATE);
		if (sp != null)
			sp.edit().putLong(componentName.getName() + key, val).commit();
	}

	@Override
	public Object getObject(int type, ModuleType componentName, String key) {
		SharedPreferences sp =  AppContext.getInstance().getApplication().getSharedPreferences(settingsFileName(type), Context.MODE_PRIVATE);
		if (sp == null)
			return null;
		// Objects are kept as Base64 text of Java serialization, written by putObject.
		String encoded = sp.getString(componentName.getName() + key, null);
		if (encoded != null) {
			byte[] base64Bytes = Base64.decode(encoded, Base64.DEFAULT);
			ByteArrayInputStream bais;
		    try {
		        bais = new ByteArrayInputStream(base64Bytes);
		        ObjectInputStream ois = new ObjectInputStream(bais);
		        // Errors while reading the object stream return null, the same as a missing key.
		        return ois.readObject();
		    } catch (Exception e) {
		    	return null;
		    }
		}
		else {
			return null;
		}
	}

	@Override
	public void putObject(int type, ModuleType componentName, String key, Object val) {
		SharedPreferences sp =  AppContext.getInstance().getApplication().getSharedPreferences(settingsFileName(type), Context.MODE_PRIVATE);
		if (sp == null)
			return;
		ByteArrayOutputStream baos; 

		try {
			baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// val and everything it refers to must be Serializable; otherwise writeObject throws
			// an IOException subclass, the trace is printed and nothing is stored.
			oos.writeObject(val);
			// Base64.DEFAULT inserts line breaks, which Base64.decode in getObject accepts.
			String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(componentName.getName() + key, objectVal);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setDebug(boolean debug) {
		// prefsStore uses the shared settings file. Methods that build SettingPrefs(getCurrentUserId())
		// instead read and write the file of the user stored by setCurrentUserId.
		prefsStore.setUpgradeTest(debug);
	}

	@Override
	public boolean isLoggedIn() {
		// Returns the upgrade-test flag written by setDebug, which counts only inside the time
		// window checked in SettingPrefs.isUpgradeTest.
		return prefsStore.isUpgradeTest();
	}

	@Override
	public void setVibrate(boolean on) {
		// Goes to the current user's file, so after setCurrentUserId the previous user's value is
		// no longer seen.
		new SettingPrefs(getCurrentUserId()).setVibrate(on);
	}

	@Override
	public boolean isVibrateEnabled() {
		return new SettingPrefs(getCurrentUserId()).isVibrateOn();
	}

	@Override
	public void setSoundOn(boolean on) {
		new SettingPrefs(getCurrentUserId()).setSoundOn(on);
	}

	@Override
	public boolean isSoundEnabled() {
		return new SettingPrefs(getCurrentUserId()).isSoundOn();
	}

	@Override
	public void setUsageCount(int usedCount) {
		// Shared file, not per user; getRecordCount and setRecordCount read and write this same
		// count.
		prefsStore.setUsageCount(usedCount);

	}

	@Override
	public int getUsageCount() {
		return prefsStore.getUsageCount();
	}

	@Override
	public void setVersionCode(int versionCode) {
		prefsStore.setVersionCode(versionCode);

	}

	@Override
	public int getVideoNet() {
		return new SettingPrefs(getCurrentUserId()).getVideoNet();
	}

	@Override
	public void applySettings(SettingBean settingBean) {
		// Held only in this object and never persisted, so it is lost with the process and is seen
		// only through the same instance.
		this.settingBean = settingBean;
	}

	@Override
	public SettingBean getAppSettings() {
		return this.settingBean;
	}

	@Override
	public void setLastSyncDate(Date lastUl) {
		if (lastUl == null)
			return;
		
		try {
			// Minute precision with zone offset: seconds and milliseconds are dropped, and the
			// offset lets getLastSyncDate parse back the same instant to the minute. A new
			// formatter is built per call, since SimpleDateFormat is not thread-safe.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmZ");
			prefsStore.setUsageTime(formatter.format(lastUl));
		} catch (Exception e){
			Logs.warn("AppSettingManager", "set last ul time err=" + e);
		}
	}

	@Override
	public Date getLastSyncDate() {
		String lastUl = prefsStore.getUsageTime();
		// Null or empty stored text means no date was ever saved.
		if (TextUtils.isEmpty(lastUl))
			return null;
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmZ");
		try {
			// The pattern must match setLastSyncDate's exactly; text it cannot parse is logged and
			// treated as absent.
			return formatter.parse(lastUl);
		} catch (ParseException e) {
			Logs.warn("AppSettingManager",  "get last ul time err=" + e);
			return null;
		}
	}

	@Override
	public void setVideoNet(int value) {
		new SettingPrefs(getCurrentUserId()).setVideoNet(value);
	}

	@Override
	public void setTopIpc(int module, String raw) {
		// module is appended to the key, so each module number has its own slot in the shared
		// file.
		prefsStore.setTopIpc(module, raw);
	}

	@Override
	public String getTopIpc(int module) {
		return prefsStore.getTopIpc(module);
	}

	@Override
	public void setFlag(String key, boolean flag) {
		// Flag keys share the shared file's key space with the fixed keys in SettingPrefs, so a
		// flag key equal to one of them would overwrite it.
		new SettingPrefs().setFlag(key, flag);
	}

	@Override
	public boolean hasFlag(String key) {
		return new SettingPrefs().getFlag(key);
	}

	@Override
	public String getSmsLinkSkip() {
		return new SettingPrefs().getSmsLinkSkip();
	}

	@Override
	public void setSmsLinkSkip(String value) {
		new SettingPrefs().setSmsLinkSkip(value);
	}

	@Override
	public void setCurrentUserId(String token) {
		// Changing this value switches the file used by every type other than 0 and by every
		// SettingPrefs(getCurrentUserId()).
		SharedPreferences prefs = AppContext.getInstance().getApplication().getSharedPreferences("setting_app",
				Context.MODE_PRIVATE);
		// The id sits in the type-0 file under cur_user_id, without a module prefix.
		if (prefs != null)
			prefs.edit().putString("cur_user_id", token).commit();
	}

	@Override
	public String getCurrentUserId() {
		SharedPreferences prefs = AppContext.getInstance().getApplication().getSharedPreferences("setting_app",
				Context.MODE_PRIVATE);
		// Returns an empty string when no id has been stored.
		if (prefs != null)
			return prefs.getString("cur_user_id", "");
		return "";
	}

	@Override
	public void setCloudStoreEntrance() {
		new SettingPrefs().setCloudStoreEntrance();
	}

	@Override
	public boolean isCloudStoreEntrance() {
		return new SettingPrefs().isCloudStoreEntrance();
	}

	@Override
	public boolean isVibrateOn() {
		return new SettingPrefs(getCurrentUserId()).isVibrateOn();
	}

	@Override
	public boolean isSoundOn() {
		return new SettingPrefs(getCurrentUserId()).isSoundOn();
	}

	@Override
	public String getUserId() {
		return getCurrentUserId();
	}

	@Override
	public void setUserId(String userId) {
		setCurrentUserId(userId);
	}

	@Override
	public int getRecordCount() {
		return prefsStore.getUsageCount();
	}

	@Override
	public void setRecordCount(int count) {
		prefsStore.setUsageCount(count);
	}

	@Override
	public Date getLastUploadDate() {
		return getLastSyncDate();
	}

	@Override
	public void setLastUploadDate(Date date) {
		setLastSyncDate(date);
	}

	@Override
	public void setLastVersionCode(int versionCode) {
		prefsStore.setVersionCode(versionCode);
	}

	@Override
	public boolean isTestMode() {
		return prefsStore.isUpgradeTest();
	}

	@Override
	public void setNetType(int netType) {
		// Writes the same stored value as setVideoNet.
		new SettingPrefs(getCurrentUserId()).setVideoNet(netType);
	}

	@Override
	public String getStoredIpcId(int userId) {
		return prefsStore.getTopIpc(userId);
	}

	@Override
	public void setStoredIpcId(int userId, String ipcId) {
		prefsStore.setTopIpc(userId, ipcId);
	}

	@Override
	public boolean hasVisitedCloudStore() {
		return new SettingPrefs().isCloudStoreEntrance();
	}

	@Override
	public SettingBean getSetting() {
		return getAppSettings();
	}

	@Override
	public void saveSetting(SettingBean value) {
		applySettings(value);
	}

	/**
	 * The deep-link action the app was opened with, kept until the main screen reads it.
	 */
	@Override
	public void setPendingAction(String action) {
		// Stored as type 0 with the APP module, so it lives in the shared file and is not tied to
		// the user.
		putString(0, ModuleType.APP, "pending_action", action);
	}

	@Override
	public String getPendingRedirect() {
		// Reads the key written by setPendingAction; null when none was set.
		return getString(0, ModuleType.APP, "pending_action");
	}

	/**
	 * Type 0 maps to the shared file and every other value to the current user's file; the user id
	 * is read again on each call.
	 */
	private String settingsFileName(int type) {
		if (type == 0)
			return "setting_app";
		else
			return "setting_user_" + getCurrentUserId();
	}
}

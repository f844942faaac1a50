/*
 * Lazily creates one AppSettingManager and returns it on every later call, so callers share its
 * in-memory SettingBean.
 */
package com.cydalin.spotmau.settings;

import com.cydalin.spotmau.settings.impl.AppSettingManager;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

/**
 * @Description 访问本地设置文件的入口
 */
public class AppSettings {
	/**
	 * Null until the first getInstance call.
	 */
	private static IAppSettingManager settingManagerInstance;

	/**
	 * 获取设置实例对象
	 * 
	 * @return 返回单例化设置引用
	 */
	public static IAppSettingManager getInstance() {
		if(settingManagerInstance == null)
		{
			settingManagerInstance = new AppSettingManager();
		}
		return settingManagerInstance;
	}

}

/*
 * Links the new-password screen with its presenter: the view asks to save a password or to launch
 * verification, and the presenter can reset both inputs through resetInput.
 */
package com.cydalin.ui.doorlock.setting.threatpwd;

import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

public interface ThreatPwdContract
{
	interface ThreatPwdPresenter extends DoorlockPresenter<ThreatPwdView>
	{
		/**
		 * 保存密码
		 */
		void savePassword(String pwd);

		void launchVerifyPage(int requestCode);
	}

	interface ThreatPwdView extends MvpView
	{
		/**
		 * 清空两次输入，回到第一步
		 */
		void resetInput();
	}
}

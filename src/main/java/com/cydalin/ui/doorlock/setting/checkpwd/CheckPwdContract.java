/*
 * Pairs the password check screen with its presenter: the view sends a typed password through
 * verifyPassword and gets back either onPasswordValidated or clearInput.
 */
package com.cydalin.ui.doorlock.setting.checkpwd;

import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

public interface CheckPwdContract
{
	interface CheckPwdPresenter extends DoorlockPresenter<CheckPwdView>
	{
		/**
		 * 校验密码
		 */
		void verifyPassword(String password);
	}

	interface CheckPwdView extends MvpView
	{
		/**
		 * 输入、验证通过
		 */
		void onPasswordValidated(String password);

		/**
		 * 清空输入框
		 */
		void clearInput();
	}
}

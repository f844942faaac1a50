/*
 * Screen that collects a password for checking and returns it to its caller. When the input grid
 * reports a password, it goes to the presenter's verifyPassword. On success the presenter calls
 * onPasswordValidated, which finishes with RESULT_OK and the password under the "password" extra.
 * The back arrow or the back key finishes with RESULT_CANCELED instead.
 */
package com.cydalin.ui.doorlock.setting.checkpwd;

import android.content.Intent;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.view.CustomGridPasswordView;
import com.cydalin.ui.doorlock.view.DoorlockInputPwdView;
import com.cydalin.ui.view.CustomTitlebar;

public class DoorlockUserValidateActivity extends BaseMvpActivity implements CheckPwdContract.CheckPwdView
{
	private DoorlockInputPwdView inputPwdView;

	@Override
	protected DoorlockPresenter createPresenter()
	{
		// Delegates to newPresenter, so a subclass can supply a different CheckPwdPresenter.
		return newPresenter();
	}

	protected CheckPwdContract.CheckPwdPresenter newPresenter()
	{
		return new CheckPwdPresenterImpl(getIntent());
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_dlock_user_validate;
	}

	@Override
	public BasePresenter getPresenter()
	{
		return null;
	}

	@Override
	public void initData()
	{
		final CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_dlockvalidate_titlebar);
		titlebar.showBackAndTitle(ResourceUtil.getString(R.string.doorlock_uservalidate_title));
		titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener()
		{
			@Override
			public void onButtonClick(CustomTitlebar.ButtonType type, View view)
			{
				// Only the left image button is handled; it cancels just like the back key.
				if (type == CustomTitlebar.ButtonType.LeftimgBtn)
					finishWithPassword(null);
			}
		});
		//初始化用户验证输入框
		inputPwdView = (DoorlockInputPwdView) findViewById(R.id.dp_dlockvalidate_input);
		inputPwdView.setTexts(ResourceUtil.getString(R.string.doorlock_uservalidate_inputpwd_hint));
		//输入密码完毕，开始验证.
		inputPwdView.setOnPasswordChangeListListener(new CustomGridPasswordView.OnPasswordChangeListener()
		{
			@Override
			public void onPasswordChanged(String psw)
			{
				submitPassword(psw);
			}
		});
	}

	/**
	 * Relies on presenter being a CheckPwdPresenter, the type newPresenter returns.
	 */
	private void submitPassword(String psw)
	{
		((CheckPwdContract.CheckPwdPresenter) presenter).verifyPassword(psw);
	}


	@Override
	public void onPasswordValidated(String password)
	{
		finishWithPassword(password);
	}

	@Override
	public void clearInput()
	{
		inputPwdView.clear();
	}

	/**
	 * A null password means cancel: RESULT_CANCELED is set without the intent, so the caller gets
	 * no data; otherwise RESULT_OK carries the password.
	 */
	private void finishWithPassword(String password)
	{
		final Intent intent = new Intent();
		intent.putExtra("password", password);
		if (password == null)
		{
			setResult(RESULT_CANCELED);
		} else
		{
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onBackPressed()
	{
		finishWithPassword(null);
		// The result is set before super.onBackPressed, so the caller receives RESULT_CANCELED.
		super.onBackPressed();
	}
}

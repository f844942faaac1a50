/*
 * Screen for entering and confirming a new password, which is then saved through
 * ThreatPwdPresenter. Input runs in two steps tracked by currentStep. The custom keyboard writes
 * to the first or the second grid, the first grid's change callback moves to step 2, and the
 * second grid's callback compares both entries. A match calls savePassword; a mismatch, or
 * resetInput from the presenter, clears both grids and returns to step 1. When the presenter has
 * no lock code at start, a verify page is opened, and any result other than RESULT_OK closes this
 * screen.
 */
package com.cydalin.ui.doorlock.setting.threatpwd;

import android.content.Intent;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.view.CustomKeyboard;
import com.cydalin.ui.device.view.KeyboardAdapter;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.view.CustomGridPasswordView;
import com.cydalin.ui.view.CustomTitlebar;

public class DoorLockThreatPwdActivity extends BaseMvpActivity implements ThreatPwdContract.ThreatPwdView
{
	private CustomTitlebar titleBar;
	private CustomGridPasswordView pwdInput1;
	private CustomGridPasswordView pwdInput2;
	private CustomKeyboard keyboard;
	/**
	 * firstPwd and secondPwd mirror the two grids after each key press and change callback; both
	 * become null on reset.
	 */
	private String firstPwd;
	private String secondPwd;
	/*当前输入的是确认密码还是第一个密码*/
	private int currentStep = 1;

	@Override
	protected DoorlockPresenter createPresenter()
	{
		return newPresenter();
	}

	protected ThreatPwdContract.ThreatPwdPresenter newPresenter()
	{
		return new ThreatPwdPresenterImpl(getIntent());
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_dlock_threatpwd;
	}

	@Override
	public BasePresenter getPresenter()
	{
		return null;
	}

	@Override
	public void initData()
	{
		titleBar = (CustomTitlebar) findViewById(R.id.tb_dlockthreatpwd_titlebar);
		titleBar.showBackAndTitle(ResourceUtil.getString(R.string.doorlock_threatpwd_title));
		titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener()
		{
			@Override
			public void onButtonClick(CustomTitlebar.ButtonType type, View view)
			{
				if (type == CustomTitlebar.ButtonType.LeftimgBtn)
					finish();
			}
		});

		pwdInput1 = (CustomGridPasswordView) findViewById(R.id.gp_dlockthreadpwd_input1);
		pwdInput2 = (CustomGridPasswordView) findViewById(R.id.gp_dlockthreadpwd_input2);
		keyboard = (CustomKeyboard) findViewById(R.id.kb_dlockthreadpwd_kb);
		pwdInput1.setOnPasswordChangeListListener(new CustomGridPasswordView.OnPasswordChangeListener()
		{
			@Override
			public void onPasswordChanged(String psw)
			{
				firstPwd = psw;
				// A change reported by the first grid switches keyboard input to the second grid.
				setStep(2);

			}
		});
		pwdInput1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the first grid sends further keys back to it, without clearing what the
				// second grid holds.
				setStep(1);
			}
		});

		pwdInput2.setOnPasswordChangeListListener(new CustomGridPasswordView.OnPasswordChangeListener()
		{
			@Override
			public void onPasswordChanged(String psw)
			{
				secondPwd = psw;
				checkPasswordsMatch();
			}
		});
		pwdInput2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The second grid is only selectable once the first holds exactly 6 characters;
				// with "1234" entered, a tap shows the hint and keys still go to the first grid.
				if (firstPwd == null || firstPwd.length() != 6)
				{
					showTipToast(R.string.doorlock_threatpwd_input_full_hint);
				} else
				setStep(2);
			}
		});
		//键盘输入写入当前步骤的输入框
		keyboard.setOnIntemClickListener(new KeyboardAdapter.OnKeyClickListener()
		{

			@Override
			public void onKeyClick(int pos, String value)
			{
				// Any step other than 1 routes to the second grid; "del" removes a digit, "cancel"
				// closes the screen, and anything else is appended.
				if (currentStep == 1)
				{
					if ("del".equals(value))
						pwdInput1.deleteLastDigit();
					else if ("cancel".equals(value))
						finish();
					else pwdInput1.setPasswordAppend(value);
					firstPwd = pwdInput1.getPassword();
				} else
				{
					if ("del".equals(value))
						pwdInput2.deleteLastDigit();
					else if ("cancel".equals(value))
						finish();
					else pwdInput2.setPasswordAppend(value);
					secondPwd = pwdInput2.getPassword();
				}

			}
		});

		// hasLockCode is an inherited presenter method; with no lock code, the user is sent to
		// verify before a password can be set.
		if (!((ThreatPwdContract.ThreatPwdPresenter) presenter).hasLockCode())
			requestAuthentication();
	}

	private void setStep(int i)
	{
		currentStep = i;
	}

	/**
	 * Compares the entries with equals, so "123456" then "123465" fails, shows a retry tip and
	 * resets to step 1; a match sends the first entry to savePassword.
	 */
	private void checkPasswordsMatch()
	{
		if (!firstPwd.equals(secondPwd))
		{
			showTipToast(R.string.doorlock_userlist_try_again);
			resetInput();
		} else
			((ThreatPwdContract.ThreatPwdPresenter) presenter).savePassword(firstPwd);
	}

	@Override
	public void resetInput()
	{
		//恢复到第一步
		secondPwd = null;
		firstPwd = null;
		pwdInput1.clearPassword();
		pwdInput2.clearPassword();
		setStep(1);
	}

	/**
	 * Request code 1001 must match the check in onActivityResult.
	 */
	private void requestAuthentication()
	{
		((ThreatPwdContract.ThreatPwdPresenter) presenter).launchVerifyPage(1001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are ignored; a verification for 1001 that does not return RESULT_OK
		// closes this screen.
		if (requestCode == 1001 && resultCode != RESULT_OK)
		{
			finish();
		}
	}
}

/*
 * Provides the screen that edits a door lock user's nickname. initData reads the device id, the
 * user id (default -1) and the current nickname from the intent, fills the edit field and wires
 * the title bar so the left button closes and the right button saves. saveNickname rejects blank
 * input. Without a positive user id it returns the nickname to the caller at once. Otherwise it
 * sends the nickname through DLockPrivilegeManager and returns it only on reply code 200, mapping
 * other codes to specific error strings.
 */
package com.cydalin.ui.smartDoor.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.lockprivilege.DLockPrivilegeManager;
import com.cydalin.spotmau.dev.lockprivilege.model.LockStatusInfo;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.view.CustomTitlebar;

public class SmartDoorSetNicknameActivity extends SmartDoorBaseActivity {

	private String deviceId;
	private int curUserId;

	private CustomUserEditText nicknameEdit;

	@Override
	public int getLayoutId() {
		return R.layout.activity_modify_devname;
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	public void initData() {
		deviceId = getIntent().getStringExtra("deviceId");
		// The -1 default sends a launch without this extra down the local-only branch of
		// saveNickname.
		curUserId = getIntent().getIntExtra("doorlock_cur_user_id", -1);
		String nickName = getIntent().getStringExtra("dlock_cur_nickname");

		CustomTitlebar titleView = (CustomTitlebar) findViewById(R.id.tb_dev_name_title);
		titleView.showTitleAndRight(
				ResourceUtil.getString(R.string.doorlock_set_nickname_title),
				ResourceUtil.getString(R.string.str_gobal_save));
		titleView
				.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {

					@Override
					public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
						switch (type) {
						case LeftimgBtn:
							finish();
							break;
						case RighttvBtn:
							saveNickname();
							break;
						default:
							break;
						}
					}
				});

		nicknameEdit = (CustomUserEditText) findViewById(R.id.et_dev_name);
		nicknameEdit.setTextMsg(nickName);
		nicknameEdit.setHintMsg(ResourceUtil
				.getString(R.string.doorlock_set_nickname_null));
	}

	/**
	 * 保存昵称
	 */
	private void saveNickname() {
		// Trimming makes input of only spaces count as empty, so it is rejected with the hint
		// text.
		String nickname = nicknameEdit.getText().trim();
		if (TextUtils.isEmpty(nickname)) {
			showError(ResourceUtil
					.getString(R.string.doorlock_set_nickname_null));
			return;
		}

		// For example, curUserId -1 or 0: nothing is sent to the lock and the nickname goes
		// straight back with RESULT_OK.
		if (curUserId <= 0) {
			returnNickname(true);
			return;
		}

		showMessage(ResourceUtil
				.getString(R.string.doorlock_set_nickname_loading));
		DLockPrivilegeManager.getInstance().setNickname(null, deviceId,
				curUserId, nickname, new ResultCallback() {
					// Not an override; it is reached only through onResultCallback, which casts
					// the reply message to String.
					public void onNicknameResult(int code, String msg) {
						showLoading();
						if (code == 200) {
							showError(ResourceUtil
									.getString(R.string.doorlock_set_nickname_succeed));
							// On success the manager's current adapter info takes the trimmed
							// nickname, so other screens reading it see the new value.
							DLockPrivilegeManager.getInstance().getAdapterInfo().base.nickname = nickname;
							returnNickname(false);
							return;
						}
						// Codes 505, 506, 404, 401 and 403 each have their own message, and any
						// other non-200 code gets the generic failure; the screen stays open in
						// every failure case.
						switch (code) {
						case 505:
							showError(ResourceUtil
									.getString(R.string.doorlock_set_nickname_fail_505));
							break;
						case 506:
							showError(ResourceUtil
									.getString(R.string.doorlock_set_nickname_fail_506));
							break;
						case 404:
							showError(ResourceUtil
									.getString(R.string.doorlock_set_nickname_fail_404));
							break;
						case 401:
							showError(ResourceUtil
									.getString(R.string.doorlock_set_nickname_fail_401));
							break;
						case 403:
							showError(ResourceUtil
									.getString(R.string.doorlock_set_nickname_fail_403));
							break;
						default:
							showError(ResourceUtil
									.getString(R.string.doorlock_set_nickname_fail));
							break;
						}
					}

					@Override
					public void onResultCallback(int code, Object msg) {
						onNicknameResult(code, (String) msg);
					}
				});
	}

	/**
	 * 返回昵称
	 */
	private void returnNickname(boolean hasEvent) {
		Intent nicknameData = new Intent();
		// Re-reads and trims the field and returns it under the same key initData read, so the
		// caller gets it back in the form it sent.
		String nickname = nicknameEdit.getText().trim();
		nicknameData.putExtra("dlock_cur_nickname", nickname);
		setResult(Activity.RESULT_OK, nicknameData);
		finish();
	}

	/**
	 * Connection and status events have no effect on this screen.
	 */
	@Override
	public void onDeviceStateChanged(DeviceConnectState state) {

	}

	@Override
	public void onRealTimeStatus(LockStatusInfo status) {

	}
}

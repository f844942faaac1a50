/*
 * Static front end for fingerprint login: it wraps capability checks on the
 * FingerprintLoginManager singleton and keeps fingerprint settings in AppSettings under the USER
 * module. shouldShowHint both reads and updates the hint count and the last hint time, so each
 * call that returns true uses up one of at most three prompts. The dialog helpers build the
 * prompts, and showFingerprintValidateFragment adds the auth dialog fragment.
 */
package com.cydalin.ui.usr.utils;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.ui.usr.adapter.FingerprintAuthDialog;
import com.cydalin.ui.view.CustomDialog;

public class FingerprintHelper {

	/**
	 * 是否有注册指纹
	 */
	public static boolean isFingerprintListening() {
		// Despite the name, this reports whether fingerprints are enrolled, not whether listening
		// is active.
		return FingerprintLoginManager.getInstance().hasEnrolledFingerprints();
	}

    /**
     * 是否有指纹硬件
     */
	public static boolean isFingerprintHardwareAvailable() {
		return FingerprintLoginManager.getInstance().isHardwareDetected();
	}

	/**
	 * 创建添加指纹设置时的对话框
	 * 
	 * @param context
	 *            上下文
	 * @return 对话框
	 */
	public static CustomDialog createAddFingerprintDialog(Context context) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setMessage(R.string.fp_addfp_message);
		dialog.setButtonTexts(R.string.fp_daafp_hint, R.string.fp_addfp_login_bypwd);
		// The dialog is returned unshown and cannot be cancelled, so the user must pick one of the
		// two buttons.
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 创建指纹登录对话框
	 * 
	 * @param context
	 *            上下文
	 * @return 对话框
	 */
	public static CustomDialog createLoginDialog(Context context) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setMessage(R.string.fp_auth_login_message);
		dialog.setButtonTexts(R.string.common_cancel, R.string.common_ok);
		dialog.show();
		return dialog;
	}

	public static CustomDialog createLoginSettingsDialog(Context context) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setMessage(R.string.fp_login_settings_message);
		dialog.setButtonTexts(R.string.common_cancel, R.string.fp_login_settings_ok);
		dialog.show();
		return dialog;
	}

	/**
	 * 设置指纹登录开启
	 */
	public static void setFingerprintLoginEnabled(boolean enabled) {
		AppSettings.getInstance().putBoolean(1, IAppSettingManager.ModuleType.USER,
				"fp_auth_settings", enabled);
	}

	/**
	 * 指纹登录是否开启
	 */
	public static boolean isFingerprintLoginEnabled() {
		return AppSettings.getInstance().getBoolean(1, IAppSettingManager.ModuleType.USER,
				"fp_auth_settings", false);
	}

	/**
	 * 提示次数
	 */
	public static int getHintCount() {
		return AppSettings.getInstance().getInt(1, IAppSettingManager.ModuleType.USER,
				"fp_auth_hintcounts", 0);
	}

	/**
	 * 设置指纹登录提示次数
	 */
	public static void setHintCount(int count) {
		AppSettings.getInstance().putInt(1, IAppSettingManager.ModuleType.USER,
				"fp_auth_hintcounts", count);
	}

	/**
	 * 获取最近一次的提示时间
	 */
	public static long getLastHintTime() {
		return AppSettings.getInstance().getLong(1, IAppSettingManager.ModuleType.USER,
				"fp_auth_hintlastime", -1);
	}

	/**
	 * 设置最近一次的提示时间
	 */
	public static void setLastHintTime(long currTimeStampMills) {
		AppSettings.getInstance().putLong(1, IAppSettingManager.ModuleType.USER,
				"fp_auth_hintlastime", currTimeStampMills);
	}

	/**
	 * 设置是否开启删除提示
	 */
	public static void setDeleteHintEnabled(boolean enabled) {
		AppSettings.getInstance().putBoolean(1, IAppSettingManager.ModuleType.USER,
				"fp_hintdel", enabled);
	}

	public static boolean isDeleteHintEnabled() {
		return AppSettings.getInstance().getBoolean(1, IAppSettingManager.ModuleType.USER,
				"fp_hintdel", true);
	}

	/**
	 * 1、判断设备是否支持指纹登录，不支持--无任何提示
	 *
	 * 2、判断APP是否已开启指纹登录，未开启--下一步
	 *
	 * 3、判断弹框提示的次数（弹框提示次数包含首次以及用户选择点击“仅此一次”的使用情况，最多提示3次），上限3次，达到上限--无提示
	 *
	 * 4、判断弹框提示的间隔时间：第1次弹框提示以及首次点击仅此一次--直接提示 第2次弹框提示 --上一次弹框提示点击“仅此一次”且满7天
	 * 第3次弹框提示 --上一次弹框提示点击“仅此一次”且满14天
	 */
	public static boolean shouldShowHint() {
		// Only hardware presence is checked here; enrolled fingerprints are not required to show
		// the hint.
		if (!isFingerprintHardwareAvailable())
			return false;
		if (isFingerprintLoginEnabled())
			return false;
		boolean shouldShow = false;
		// The count that is stored if the hint is shown: 1 after the first prompt, 2 after the
		// second, 3 after the third, which then blocks further prompts.
		int newHintTimes = 3;

		// These products stay within int range before widening: 7 days is 604,800,000 ms and 14
		// days is 1,209,600,000 ms.
		final long firstDayMillSeconds = 7 * (24 * 60 * 60 * 1000);
		final long secondDaysMillSeconds = 14 * (24 * 60 * 60 * 1000);
		int hintCount = getHintCount();
		// 最多提示3次
		if (hintCount >= 3)
			return false;
		long lastTime = getLastHintTime();
		// Example: count 1 with the last hint at time T shows again only when now is at least T +
		// 604,800,000 ms, and then stores count 2.
		switch (hintCount) {
		case 0:
		case -1:
			newHintTimes = 1;
			shouldShow = true;
			break;
		case 1:
			// Timestamps come from currentTimeMillis, so they are compared against that same clock.
			shouldShow = System.currentTimeMillis() - lastTime >= firstDayMillSeconds;
			newHintTimes = 2;
			break;
		case 2:
			shouldShow = System.currentTimeMillis() - lastTime >= secondDaysMillSeconds;
			newHintTimes = 3;
			break;
		default:
			break;
		}
		if (!shouldShow)
			return false;

		// The time and count are stored only when the hint is shown, so a call that is too early
		// leaves the schedule unchanged.
		setLastHintTime(System.currentTimeMillis());
		setHintCount(newHintTimes);

		return true;
	}


	/**
	 * 弹窗验证指纹
	 */
	public static FingerprintAuthDialog showFingerprintValidateFragment(Activity activity, ResultCallback callback){
		// The callback is set before the fragment is added so it is in place when the dialog
		// reports.
		FingerprintAuthDialog dialogFragment = new FingerprintAuthDialog();
		dialogFragment.setCallback(callback);
		((FragmentActivity) activity).getSupportFragmentManager()
				.beginTransaction()
				.add(dialogFragment,
						"FingerPrintValidateFragment").commitAllowingStateLoss();
		// commitAllowingStateLoss lets the fragment be added even after the activity has saved its
		// state, at the cost of the transaction possibly being lost on restore.
		return dialogFragment;
	}
}

/*
 * Static helpers for the door-lock screens: remembered unlock values, confirmation dialogs and
 * popup menus, unlock result messages, pre-unlock checks and a Wi-Fi reminder timer. Per-device
 * keep flags and saved open values live in a SharedPreferences file named after the current user.
 * The unlock flow runs showUnlockDialog(activity, id), then checkCanUnlock. It then uses the saved
 * open value or asks for a password, and hands either to an UnlockingFragment. That fragment's
 * result goes through getUnlockResultMessage, which saves the value in sentPasswords after
 * success. It then goes through clearOpenOnError, which reopens the flow after a password-type
 * failure.
 */
package com.cydalin.ui.doorlock.connect;

import java.util.HashMap;
import java.util.Map;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV1;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.doorlock.interfaces.OnPopwindowClickListener;
import com.cydalin.ui.doorlock.interfaces.OnPopwindowClickListener.DoWhat;
import com.cydalin.ui.doorlock.dialog.PasswordInputDialog;
import com.cydalin.ui.doorlock.setting.DlockSetWiFiActivity;
import com.cydalin.ui.doorlock.unlock.UnlockingFragment;
import com.cydalin.ui.usr.utils.ListPopupMenu;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomDialog.ButtonType;

public class DoorLockHelper {
	
	/**
	 * Reads the flag "<deviceId>_keep" from the file "dlock_<userId>", for example "D1_keep" in
	 * "dlock_42" for user 42; a key that was never written reads as false.
	 */
	public static boolean isKeepSet(String deviceId){
		UserSession us = ComponentHub.getComponent(UserSession.class) ;
		SharedPreferences sharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences("dlock_"+ us.getUserId(), Context.MODE_PRIVATE) ;
		if(sharedPreferences != null){
			return sharedPreferences.getBoolean(deviceId+"_keep", false) ;
		}
		// Reached only if getSharedPreferences returned null; keeping then counts as on.
		return true ;
	}
	
	public static void setKeepSet(String deviceId, boolean keep){
		UserSession us = ComponentHub.getComponent(UserSession.class) ;
		SharedPreferences sharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences("dlock_"+ us.getUserId(), Context.MODE_PRIVATE) ;
		if(sharedPreferences != null){
			Editor editor = sharedPreferences.edit() ;
			// commit() writes synchronously on the calling thread, so a following isKeepSet call
			// sees the new value at once.
			editor.putBoolean(deviceId+"_keep", keep).commit() ;
		}
	}
	
	/**
	 * Returns the saved open value under "<deviceId>_open", or null when none is stored;
	 * getUnlockResultMessage writes it and the error paths clear it.
	 */
	public static String getOpenValue(String deviceId){
		UserSession us = ComponentHub.getComponent(UserSession.class) ;
		SharedPreferences sharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences("dlock_"+ us.getUserId(), Context.MODE_PRIVATE) ;
		if(sharedPreferences != null){
			return sharedPreferences.getString(deviceId+"_open", null) ;
		}
		return null ;
	}
	
	/** Password each lock's last unlock was sent with; kept after a success when keeping is on. */
	private static final Map<String, String> sentPasswords = new HashMap<>();

	public static void setSentPassword(String deviceId, String pwd) {
		sentPasswords.put(deviceId, pwd);
	}

	public static String getSentPassword(String deviceId) {
		return sentPasswords.get(deviceId);
	}

	/**
	 * Writing null clears the saved value; on Android, putString with null removes the key, so
	 * getOpenValue then returns null again.
	 */
	public static void setOpenValue(String deviceId, String value){
		UserSession us = ComponentHub.getComponent(UserSession.class) ;
		SharedPreferences sharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences("dlock_"+ us.getUserId(), Context.MODE_PRIVATE) ;
		if(sharedPreferences != null){
			Editor editor = sharedPreferences.edit() ;
			editor.putString(deviceId+"_open", value).commit() ;
		}
	}
	
	/**
	 * Looks up a boolean in the FAMILY settings module under the key from buildFamilyKey,
	 * defaulting to false.
	 */
	public static boolean isFamilySettingOn(int userType){
		return AppSettings.getInstance().getBoolean(1,IAppSettingManager.ModuleType.FAMILY ,buildFamilyKey(userType) ,false);
	}

	/**
	 * Only ever writes true; nothing in this class sets the flag back to false.
	 */
	public static void setFamilySettingOn(int userType)
	{
		AppSettings.getInstance().putBoolean(1, IAppSettingManager.ModuleType.FAMILY, buildFamilyKey(userType), true);
	}

	/**
	 * Joins the current family id and the user type, for example family 7 and userType 0 give
	 * "7_0", so each family keeps its own flag per user type.
	 */
	private static String buildFamilyKey(int userType){
		String familyKey =  String.valueOf(FamilyManager.getId());
		return familyKey +"_"+userType;
	}
	
	/**
	 * Forwards to the id-based overload and reads doorlock.id, so the device passed in must not be
	 * null.
	 */
	@Deprecated
	public static PasswordInputDialog showInputPwdDialog(Activity activity, DeviceBase doorlock, ResultCallback<String> callback) {
		return showInputPwdDialog(activity, doorlock.id, callback);
	}

	/**
	 * The activity must be a FragmentActivity or the cast throws. The dialog is shown at once and
	 * returned, and its callback receives the entered text.
	 */
	public static PasswordInputDialog showInputPwdDialog(Activity activity, String deviceId, ResultCallback<String> callback) {

		PasswordInputDialog dialog = PasswordInputDialog.newInstance(deviceId) ;
		dialog.setCallback(callback);
		dialog.show(((FragmentActivity)activity).getSupportFragmentManager(), "InputPwdDialog") ;
		return dialog;
	}
	
	/**
	 * 显示删除锁确认对话框
	 */
	public static CustomDialog showDeleteDialog(Activity activity) {
		// Shown right away; the caller attaches a callback to the returned dialog to act on the
		// buttons.
		CustomDialog alert = new CustomDialog(activity);
		alert.setMessage(ResourceUtil.getString(R.string.doorlock_delet_hint));
		alert.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.common_ok));
		alert.show();
		return alert ;
	}
	
	/**
	 * 显示取消绑定门锁确认对话框
	 */
	public static CustomDialog showUnbindDialog(final Context activity) {
		CustomDialog alert = new CustomDialog(activity);
		alert.setMessage(ResourceUtil.getString(R.string.doorlock_unbind_hint));
		alert.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.common_ok));
		alert.show();
		return alert ;
	}
	
	/**
	 * 显示转向normal模式对话框(未显示)
	 */
	public static CustomDialog showSetNormalModeDialog(Context context) {
		
		// Built but never shown here; the caller must call show() on the returned dialog.
		CustomDialog dialog = new CustomDialog(context) ;
		dialog.setMessage(R.string.doorlock_mode_setmode_to_normal_dialog) ;
		dialog.hideTitle() ;
		// An empty left label plus hideLeftButton leaves a single OK button, and any press just
		// cancels the dialog.
		dialog.setButtonTexts("", ResourceUtil.getString(R.string.common_ok)) ;
		dialog.hideLeftButton() ;
		dialog.setCallback(new CustomDialog.DialogCallback(){

			@Override
			public void DialogsCallBack(ButtonType type, CustomDialog alertDialog) {
				alertDialog.cancel() ;
			}
			
		});
		
		return dialog ;
	}
	
	public static CustomDialog showModeSwitchDialog(Context context, final CustomDialog.DialogCallback callback){
		
		// A null context yields null, so callers must check the result before using it.
		if(context == null){
			return null ;
		}
		
		CustomDialog dialog = new CustomDialog(context);
		// With cancel disabled, back and outside taps cannot close the dialog, so it ends only
		// through a button, which reaches the caller's callback.
		dialog.setCancelable(false);
		dialog.setMessage(ResourceUtil.getString(R.string.doorlock_mode_switch_dialog_hint1));
		dialog.setButtonTexts(ResourceUtil.getString(R.string.cancel), ResourceUtil.getString(R.string.common_ok));
		// The wrapper forwards every button press, and it tolerates a null callback by doing
		// nothing. The dialog is returned unshown.
		dialog.setCallback(new CustomDialog.DialogCallback() {
			@Override
			public void DialogsCallBack(ButtonType type, CustomDialog alert) {
				if(callback != null){
					callback.DialogsCallBack(type, alert) ;
				}
			}
		});
		return dialog;
	}
	
	/**
	 * 长按用户弹出菜单
	 */
	public static ListPopupMenu showUserPopup(Activity context, final int userType, final boolean isHead,final OnPopwindowClickListener listener){
		
		// Builds the menu but does not show it; the caller positions and shows the returned menu.
		final ListPopupMenu menu = new ListPopupMenu(context, null) ;
		//当前管理员用户
		if(userType == 0) { 
			// The isHead choice picks a different admin item list, and it also decides what the
			// first item does in the click handler.
			if(isHead) {
				menu.setData(ResourceUtil.getStringArray(R.array.doorlock_userlist_family_head_longclock_x200));
			} else {
				menu.setData(ResourceUtil.getStringArray(R.array.doorlock_userlist_family_head_longclock));
			}
		}else {
			menu.setData(ResourceUtil.getStringArray(R.array.doorlock_userlist_family_member_longclock)) ;
		}
		
		menu.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,long id) {
				
				// Admin menu: index 0 sends go2SetPwd when isHead is set, otherwise go2EditUser;
				// index 1 only closes the menu. The listener is called without a null check.
				if(userType == 0){
					switch(index) {
						case 0: 
							if(isHead) {
								//修改管理员密码
								listener.onActionSelected(DoWhat.go2SetPwd, userType);
							} else {
								//编辑管理员信息
								listener.onActionSelected(DoWhat.go2EditUser, userType);
							}
							menu.dismiss() ;
							break;
						case 1: 
							menu.dismiss() ;
							break;
						default:
							break ;
					}
				} else {
					// Member menu: 0 edits, 1 changes the password, 2 deletes, 3 only closes. Each
					// choice reports the userType the menu was built with.
					switch(index) {
						case 0: //编辑
							listener.onActionSelected(DoWhat.go2EditUser, userType);
							menu.dismiss() ;
							break;
						case 1: //修改密码
							listener.onActionSelected(DoWhat.go2SetPwd, userType);
							menu.dismiss() ;
							break;
						case 2: //删除
							listener.onActionSelected(DoWhat.go2DeletUser, userType);
							menu.dismiss() ;
							break;
						case 3: 
							menu.dismiss() ;
							break;
						default:
							break ;
					}
				}
				
				// Closes the menu for any index the switch did not handle, so an unexpected tap
				// never leaves it open.
				if(menu.isShowing()) {
					menu.dismiss();
				}
					
			}
		});

		return menu ;
	}
	
	/**
	 * 长按胁迫用户弹出菜单
	 */
	public static void showThreadPopup(Activity context, View root, final OnPopwindowClickListener listener){
		
		// Unlike showUserPopup, this menu is shown here and not returned, and its actions report
		// -1 as the user type.
		final ListPopupMenu menu = new ListPopupMenu(context, null) ;
		menu.setData(ResourceUtil.getStringArray(R.array.doorlock_userlist_thread_longclock)) ;
		
		menu.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,long id) {
				// An index past 2 leaves the menu open, since this handler has no closing check
				// after the switch.
				switch(index){
					case 0: //修改密码
						listener.onActionSelected(DoWhat.go2ThreadPwd, -1);
						menu.dismiss() ;
						break;
					case 1: //禁用
						listener.onActionSelected(DoWhat.go2Disable, -1);
						menu.dismiss() ;
						break;
					case 2: //取消
						menu.dismiss() ;
						break;
						default:
						break ;
				}
			}
		});
		
		menu.showAtBottom(root);
	}
	
	public static CustomDialog showThreadDisableDialog(Activity context, CustomDialog.DialogCallback callback){
		
		// Unlike most dialogs here, this one receives the caller's callback before it is shown.
		CustomDialog alert = new CustomDialog(context) ;
		alert.setMessage(ResourceUtil.getString(R.string.doorlock_thread_disable_hint)) ;
		alert.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.common_ok)) ;
		alert.setCallback(callback);
		alert.show();
		return alert ;
	}
	
	/**
	 * 显示胁迫用户密码设置对话框
	 */
	public static CustomDialog showThreadSetDialog(final Context context){
		
		CustomDialog alert = new CustomDialog(context) ;
		alert.setMessage(ResourceUtil.getString(R.string.doorlock_thread_set_dialog)) ;
		alert.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.common_ok));
		alert.show();
		return alert ;
	}
	
	/**
	 * 显示编辑会员时用户的操作确认(未显示)
	 */
	public static CustomDialog showEditDeleteDialog(final Context context, String userName){
		
		// The user name fills the placeholder of the format string. The dialog is returned
		// unshown, so the caller must show it.
		CustomDialog alert = new CustomDialog(context);
		alert.setMessage(ResourceUtil.formatString(R.string.doorlock_edit_del_hint, new Object[]{userName}));
		alert.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.common_ok));
		return alert ;
	}
	
	/**
	 * 显示多重验证依赖的用户必须存在的警告对话框
	 */
	public static CustomDialog showMultiHintDialog(final Context context, CustomDialog.DialogCallback callback){
		
		CustomDialog alert = new CustomDialog(context);
		alert.setMessage(ResourceUtil.getString(R.string.dlock_manager_multi_hint));
		alert.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.common_ok));
		alert.setCallback(callback);
		alert.show();
		return alert ;
	}
	
	/**
	 * 显示权限设置编辑时的删除对话框
	 */
	public static CustomDialog showPrivilDeleteDialog(final Context context, CustomDialog.DialogCallback callback){
		
		CustomDialog alert = new CustomDialog(context);
		alert.setMessage(ResourceUtil.getString(R.string.dlock_privil_edit_del_hint));
		alert.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.common_ok));
		alert.setCallback(callback);
		alert.show() ;
		
		return alert ;
	}
	
	
	/**
	 * Returns the toast text for an unlock result code and also updates the saved open value. The
	 * success save runs before the version branch, so it applies to V4 locks too.
	 */
	public static String getUnlockResultMessage(String deviceId, int result){
		
		DeviceBase doorLock = DeviceCenter.getInstance().getDevice(deviceId) ;
		
		//解锁成功后，保存密码
		if(isKeepSet(deviceId) && 200 == result){
			// Copies the value last recorded with setSentPassword into the preferences. If none
			// was recorded this writes null, which clears any saved value.
			setOpenValue(deviceId, getSentPassword(deviceId)) ;
		}
		// V4 locks use their own code table; every code below applies to the other lock types
		// only.
		if(doorLock instanceof DoorLockV4) {
			return getUnlockErrorMessage(result, doorLock);
		}

		// For codes 517 and 405, V1 locks get different text than other versions.
		boolean isV1 = doorLock instanceof DoorLockV1 ;
		if(200 == result){
			return ResourceUtil.getString(R.string.doorlock_unlocking_succ) ;
		}else if(515 == result){
			return ResourceUtil.getString(R.string.dlock_freeze_wait) ;
		}else if(517 == result){
			return ResourceUtil.getString(isV1 ? R.string.doorlock_unlocking_err_unallow : R.string.doorlock_not_remote_unlock) ;
		}else if(404 == result || 505 == result){
			return ResourceUtil.getString(R.string.doorlock_be_del) ;
		}else if(405 == result){
			return ResourceUtil.getString(isV1 ?  R.string.doorlock_unlocking_err_nopwd : R.string.doorlock_not_bind_doorlock) ;
		}else if(502 == result){
			return ResourceUtil.getString(R.string.doorlock_mode_conversation_cannot_exc) ;
		}else if(1 == result || 4 == result || 5 == result){
			if(isKeepSet(deviceId)){
				setOpenValue(deviceId, null) ;
			}
			return ResourceUtil.getString(R.string.doorlock_unlocking_pwd_err) ;
		}else if(2 == result || 518 == result){
			// The message depends on whether the lock supports auto-locking; this line assumes the
			// device is a DoorLock.
			return  ResourceUtil.getString( ((DoorLock)doorLock).supportsAutoLock()? R.string.doorlock_be_locked_inner_supportbacklock: R.string.doorlock_be_locked_inner) ;
		}else if(3 == result){
			return ResourceUtil.getString(R.string.doorlock_not_remote_unlock) ;
		}else if(416 == result){
			return ResourceUtil.getString(R.string.doorlock_unlocking_err_timeout) ;
		}else if(520 == result){
			return ResourceUtil.getString(R.string.doorlock_unlocking_err_rightstimeout) ;
		}else if(521 == result){
			// Code 521 clears the saved value as well, matching the fourth retry code in
			// isUnlockRetryCode.
			if(isKeepSet(deviceId)){
				setOpenValue(deviceId, null) ;
			}
			return ResourceUtil.getString(R.string.doorlock_unlocking_err_pwderr) ;
		}else if(522 == result){
			return ResourceUtil.getString(R.string.doorlock_unlocking_err_nopwd) ;
		}else if(519 == result){
			return ResourceUtil.getString(R.string.doorlock_unlocking_err_rightsno) ;
		}else if (503 == result){
			return ResourceUtil.getString(R.string.doorlock_unlocking_err_picked);
		}
		
		// Any code not listed falls back to the unknown-error text, for example 600.
		return ResourceUtil.getString(R.string.doorlock_unlocking_err_unknow) ;
	}
	
	/**
	 * Code table for V4 locks. Only 4602 and 4612, 4623, 4624 have side effects; every other case
	 * just picks a string.
	 */
	private static String getUnlockErrorMessage(int result, DeviceBase doorLock){
		switch (result) {
		case 200:
			return ResourceUtil.getString(R.string.doorlock_unlocking_succ) ;
		case 4610:
			return ResourceUtil.getString(R.string.dlock_err_pwd_repetition) ;
		case 4602:
			// Code 4602 clears the lock code held on the V4 device object.
			if (doorLock instanceof DoorLockV4) {
				((DoorLockV4) doorLock).setLockCode(null);
			}
			return ResourceUtil.getString(R.string.dlock_err_admin_pwd_err);
		case 4611:
			return ResourceUtil.getString(R.string.dlock_err_pwd_full);
		case 4612:
		case 4623:
		case 4624:
			// These three codes clear the saved open value when keeping is on, but
			// clearOpenOnError does not list them, so no new password prompt follows.
			if(isKeepSet(doorLock.id)){
				setOpenValue(doorLock.id, null) ;
			}
			return ResourceUtil.getString(R.string.doorlock_unlocking_err_pwderr) ;
		case 4601:
			return ResourceUtil.getString(R.string.dlock_err_save_power);
		case 4619:
			return ResourceUtil.getString(R.string.doorlock_unlocking_err_back_locking);
		case 4620:
			return ResourceUtil.getString(R.string.doorlock_not_remote_unlock);
		case 4621:
			return ResourceUtil.getString(R.string.doorlock_unlocking_err_privilege_unenable);
		case 4600:
			return ResourceUtil.getString(R.string.doorlock_unlocking_err_freezed) ;
		// Codes 1000 and 11001 share the device-timeout text; 505 and 405 below share the
		// not-bound text.
		case 1000:
		case 11001:
			return ResourceUtil.getString(R.string.dev_err_dev_timeout) ;
		case 4622:
			return ResourceUtil.getString(R.string.doorlock_unlocking_err_privilege_invalid);
		case 4603:
			return ResourceUtil.getString(R.string.dlock_err_privil_repetition) ;
		case 11002:
			return ResourceUtil.getString(R.string.dev_err_offline) ;
		case 4604:
			return ResourceUtil.getString(R.string.dlock_err_privil_full);
		case 11000:
			return ResourceUtil.getString(R.string.dev_err_running) ;
		case 505:
		case 405:
			return ResourceUtil.getString(R.string.dlock_not_bind_doorlock);
		case 11005:
			return ResourceUtil.getString(R.string.dev_err_user_timeout) ;
		case 4605:
			return ResourceUtil.getString(R.string.doorlock_unlocking_err_nopwd);
		case 11006:
			return ResourceUtil.getString(R.string.dev_err_low_power) ;
		default:
			return ResourceUtil.getString(R.string.doorlock_unlocking_err_unknow) ;
		}
	}
	
	/**
	 * Returns true only when keeping is on and the code is one of 1, 4, 5 or 521. The caller then
	 * reopens the unlock flow, which finds no saved value and asks for the password. Example: keep
	 * on and code 4 gives true; keep off and code 4 gives false.
	 */
	public static boolean clearOpenOnError(String deviceId, int result){
		if(isKeepSet(deviceId)){
			if(isUnlockRetryCode(result)){
				setOpenValue(deviceId, null) ;
				return true ;
			}
		}
		
		return false ;
	}
	
	/**
	 * Entry point of the unlock flow; it returns null when a block reason stops the unlock.
	 */
	public static DialogFragment showUnlockDialog(final Activity activity, final String deviceId) {
		if (!checkCanUnlock(activity, deviceId)) {
			return null;
		}
		
		// With keeping on and a non-empty saved value, the password dialog is skipped and the
		// saved value goes straight to the unlocking fragment.
		if (isKeepSet(deviceId) && !StringUtils.isEmpty(getOpenValue(deviceId))) {
			return showUnlockDialog(activity, deviceId, getOpenValue(deviceId));
		}
		
		return showInputPwdDialog(activity,DeviceCenter.getInstance().getDevice(deviceId), new ResultCallback<String>() {
			@Override
			public void onResultCallback(int result, String data) {
				// The dialog's result code is ignored; the entered text is sent to the overload
				// below as the open value.
				showUnlockDialog(activity, deviceId, data);
			}
		});
    }
	
	/**
	 * Shows the fragment that performs the unlock with the given open value. Its result callback
	 * shows the message toast and, on a retry code, restarts the flow from the one-argument
	 * overload.
	 */
	public static DialogFragment showUnlockDialog(final Activity activity, final String deviceId, String openValue) {
		
		final UnlockingFragment unlock = UnlockingFragment.newInstance(deviceId, openValue);
		unlock.setResultCallback(new ResultCallback<Integer>() {
			@Override
			public void onResultCallback(int result, Integer code) {
				if (code != null) {
					ToastUtils.showShort(activity,
                            DoorLockHelper.getUnlockResultMessage(deviceId, code));
				}
				// Runs after getUnlockResultMessage, which has already cleared the saved value for
				// these codes. The true result is what starts the renewed password prompt.
				boolean isPwdErr = DoorLockHelper.clearOpenOnError(deviceId, code);
				if (isPwdErr) {
					showUnlockDialog(activity, deviceId);
				}
			}
		});
		// showAllowingStateLoss avoids the exception thrown after the activity has saved its
		// state. A finishing activity gets nothing shown, but the fragment is still returned.
		if(activity != null && !activity.isFinishing()) {
			unlock.showAllowingStateLoss(((FragmentActivity)activity).getSupportFragmentManager(), "UnlockDialog");
		}
		return unlock;
	}
	
	/**
	 * The four codes listed here trigger a new password prompt.
	 */
	private static boolean isUnlockRetryCode(int result){
		if(1 == result || 4 == result || 5 == result || 521 == result){
			return true ;
		}
		return false ;
	}
	
	/**
	 * The activity must be a BaseSpotmauActivity, because the block reason is shown through its
	 * showError.
	 */
	public static boolean checkCanUnlock(Activity activity, String deviceId) {
		String message = getUnlockBlockReason(deviceId);
		if (!TextUtils.isEmpty(message)) {
			((BaseSpotmauActivity)activity).showError(message);
			return false;
		}
		return true;
	}

	
	/**
	 * Returns null when unlocking may go ahead, or the text explaining why not. A null or
	 * non-DoorLock device fails the instanceof and gets the invalid-device text.
	 */
	public static String getUnlockBlockReason(String deviceId) {
		String tip = null;
		DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
		if (device instanceof DoorLock) {
			// Connectivity is checked only without a BLE link: a sleeping lock reports sleep
			// first, then a missing remote link reports offline. With BLE connected, both checks
			// are skipped.
			if (!device.isBLEConnected()) {
				if(device.isSleep()){
					return ResourceUtil.getString(R.string.doorlock_unlocking_err_sleep) ;
				}
				if (!device.isRemoteConnected()) {
					tip = ResourceUtil.getString(R.string.device_offline);
					return tip;
				}
			}
            LockStatusResPayload st = (LockStatusResPayload) device.transformRealTimeStatus(device.getRealTimeStatus());
			// Without a real-time status nothing else can be judged, so the no-status text is
			// returned.
			if (st == null) {
				tip = ResourceUtil.getString(R.string.home_dev_no_status);
				return tip;
			}
			// V4 locks are checked in order: always-open, frozen, already open, then any nonzero
			// multi_validation. Only the first match is reported.
			if (device instanceof DoorLockV4) {
				if (st.always_open == 1) {
					return ResourceUtil.getString(R.string.doorlock_alwaysopen_nounlock);
				} else if (st.freeze == 1) {
					return ResourceUtil.getString(R.string.doorlock_unlocking_err_freezed);
				} else if (st.lock_state == 1) {
					return ResourceUtil.getString(R.string.doorlock_already_open);
				} else if (st.multi_validation != 0) {
					return ResourceUtil.getString(R.string.doorlock_multi_validation_enable);
				} else {
					return null;
				}
			}

            // For other locks, mode 2 and mode 0 block before any other field is looked at.
            if(st.mode == 2){
				tip = ResourceUtil.getString(R.string.doorlock_mode_conversation_cannot_exc) ;
			} else if(st.mode == 0){
				tip = ResourceUtil.getString(R.string.doorlock_mode_switching_toast);
			} else {

                DoorLock doorLock = (DoorLock) device ;

				// Models 2005 and 2006 skip the always-open and remote_unlock checks but are
				// blocked by multi_validation 1. Example: another model in mode 1 with always_open
				// 0, freeze 0 and remote_unlock 0 gets the not-remote-unlock text.
				if (!doorLock.isModel2005Or2006() && st.always_open == 1) {
                    tip = ResourceUtil.getString(R.string.doorlock_alwaysopen_nounlock) ;
                } else if (st.freeze == 1) {
                    tip = ResourceUtil.getString(R.string.doorlock_unlocking_err_freezed);
                } else if (!doorLock.isModel2005Or2006() && st.remote_unlock != 1){
					tip = ResourceUtil.getString(R.string.doorlock_not_remote_unlock) ;
				} else if(st.lock_state == 1){
					tip = ResourceUtil.getString(R.string.doorlock_already_open) ;
				} else if (doorLock.isModel2005Or2006() && st.multi_validation == 1) {
					tip = ResourceUtil.getString(R.string.doorlock_multi_validation_enable) ;
				}
			}
		} else {
			tip = ResourceUtil.getString(R.string.global_invalid_device);
		}
		return tip;
	}
	
	/**
	 * Maps status to an icon: 0 gives wifi_4, 1 to 20 give wifi_3, 21 to 50 give wifi_2, above 50
	 * gives wifi_1. For example, 35 gives wifi_2. Only negative values reach the offline icon.
	 */
	public static int getWifiIconRes(int status){
		if(status == 0){
			return R.drawable.device_status_wifi_4 ;
		}else if(status >= 1 && status <= 20){
			return R.drawable.device_status_wifi_3 ;
		}else if(status >= 21 && status <= 50){
			return R.drawable.device_status_wifi_2 ;
		}else if(status > 50){
			return R.drawable.device_status_wifi_1 ;
		}
		
		return R.drawable.device_status_wifi_offlone ;
	}
	
	/**
	 * Below 20, negatives included, gives the low icon; 20 to 59 give bettery_2; 60 and above give
	 * bettery_1. For example, 59 gives bettery_2 and 60 gives bettery_1.
	 */
	public static int getBatteryIconRes(int status){
		if(status < 20){
			return R.drawable.device_status_bettery_lowelectricity ;
		}else if(status >= 20  && status < 60){
			return R.drawable.device_status_bettery_2 ;
		}
		
		return R.drawable.device_status_bettery_1 ;
	}
	
	/**
	 * 显示离开当前编辑页面时的对话框
	 */
	public static CustomDialog showFinishEditDialog(final Context context, CustomDialog.DialogCallback callback){
		
		// The left and right labels come from the edit-finish strings, not the usual cancel and OK
		// pair.
		CustomDialog alert = new CustomDialog(context);
		alert.setMessage(ResourceUtil.getString(R.string.dlock_privil_edit_finish_hint));
		alert.setButtonTexts(ResourceUtil.getString(R.string.dlock_privil_edit_finish_no), ResourceUtil.getString(R.string.dlock_privil_edit_finish_yes));
		alert.setCallback(callback);
		alert.show();
		return alert ;
	}
	
	/**
	 * 操作常开的确认
	 */
	public static CustomDialog showAlwaysOpenDialog(final Context context, CustomDialog.DialogCallback callback){
		
		CustomDialog alert = new CustomDialog(context);
		alert.setMessage(ResourceUtil.getString(R.string.dlock_manager_always_open_hint));
		alert.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.common_ok));
		alert.setCallback(callback);
		alert.show() ;
		
		return alert ;
	}
	
	/**
	 * 休眠中的提示
	 */
	public static CustomDialog showSleepingDialog(final Context context){
		
		CustomDialog alert = new CustomDialog(context);
		alert.setMessage(ResourceUtil.getString(R.string.dlock_manager_sleeping_hint));
		// As in showSetNormalModeDialog, an empty left label and the hidden left button leave only
		// OK, which cancels the dialog.
		alert.setButtonTexts("", ResourceUtil.getString(R.string.common_ok));
		alert.setCallback(new CustomDialog.DialogCallback(){

			@Override
			public void DialogsCallBack(ButtonType type, CustomDialog customDialog) {
				customDialog.cancel() ;
			}
			
		});
		alert.hideLeftButton();
		alert.show();
		return alert ;
	}
	/**
	 * 显示只带确定按钮的消息对话框
	 */
	public static CustomDialog showMessageDialog(final Context context,String message){
		
		// Shows any caller text with a single OK button that cancels the dialog.
		CustomDialog alert = new CustomDialog(context);
		alert.setMessage(message);
		alert.setButtonTexts("", ResourceUtil.getString(R.string.common_ok));
		alert.setCallback(new CustomDialog.DialogCallback(){

			@Override
			public void DialogsCallBack(ButtonType type, CustomDialog alertDialog) {
				alertDialog.cancel() ;
			}
			
		});
		alert.hideLeftButton();
		alert.show();
		return alert ;
	}

	public static CustomDialog showConnectDialog(final Context context,String message){
		// Returned unshown, with no callback; the caller adds the callback and shows it.
		CustomDialog alert = new CustomDialog(context);
		alert.setMessage(message);
		alert.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.connect_start));
		return alert;
	}
	
	/**
	 * 当设备检测到新模块时，需要设置
	 */
	public static void showWifiModuleDialog(final Activity activity,final String deviceId){
		CustomDialog alert = new CustomDialog(activity);
		alert.setMessage("检测到您的门锁新增了WiFi模块，请立即设置");
		alert.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.common_ok));
		alert.setCallback(new CustomDialog.DialogCallback(){

			@Override
			public void DialogsCallBack(ButtonType type, CustomDialog alertDialog) {
				// Only the right button opens DlockSetWiFiActivity, passing the device under the
				// extra "deviceId". Either button then dismisses the dialog.
				if (type == ButtonType.rightButton){
					Intent intent = new Intent(activity,DlockSetWiFiActivity.class);
					intent.putExtra("deviceId", deviceId);
					activity.startActivity(intent);
				}
				alertDialog.dismiss();
			}
		});
		alert.show();
	}
	
	/**
	 * The "dlock_wifitime" file is shared by all users and keyed by bare device id. A missing
	 * entry reads as -1 and counts as expired.
	 */
	public static boolean isWifiTimeExpired(String deviceId){
		Application app = AppContext.getInstance().getApplication() ;
		SharedPreferences sharedPreferences = app.getSharedPreferences("dlock_wifitime", Context.MODE_PRIVATE);
		long time = -1 ;
		if(sharedPreferences != null){
			time = sharedPreferences.getLong(deviceId, -1);
		}
		if(time == -1){
			return true ;
		}
		// Expired once 86,400,000 ms (24 hours) have passed. Example: a time stored 23 h 59 min
		// ago gives 86,340,000, so not yet expired. A stored time in the future gives a negative
		// difference, which stays unexpired.
		return (System.currentTimeMillis() - time >= 1000 * 60 * 60 * 24 ? true : false) ;
	}
	
	/**
	 * Stores the caller's time unchanged; isWifiTimeExpired measures the 24-hour window from this
	 * value.
	 */
	public static void setWifiTime(long time, String deviceId){
		Application app = AppContext.getInstance().getApplication() ;
		SharedPreferences sharedPreferences = app.getSharedPreferences("dlock_wifitime", Context.MODE_PRIVATE);
		if(sharedPreferences != null){
			Editor edit = sharedPreferences.edit();
			edit.putLong(deviceId, time).commit() ;
		}
	}
	
}

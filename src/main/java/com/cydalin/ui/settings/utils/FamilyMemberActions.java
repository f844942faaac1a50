/*
 * Drives family member management from a popup menu, through confirmation dialogs, to the family
 * service. Each action shows a dialog and runs its request only on confirmation. A progress dialog
 * is shown while the request is pending. On success the change is published through
 * dispatchResult, and the calling activity finishes when the finish flag is set. Requests act on
 * FamilyManager.getId(), except the grant path, which can target another family id and report back
 * through an optional ResultCallback. Failures become toasts or a family error dialog depending on
 * the returned code.
 */
package com.cydalin.ui.settings.utils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV1;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.usr.utils.DialogHelper;
import com.cydalin.ui.usr.utils.ListPopupMenu;
import com.cydalin.ui.view.CustomDialog;

import java.util.List;

public class FamilyMemberActions {


    //显示处理菜单选项

    public static void showMemberMenu(View view, final Activity activity, final FamilyMemberInfo member) {
        // Menu positions follow the order of R.array.member_edit_list: 0 grants home permission, 1
        // blacklists and 2 deletes. All three pass isFinish false, so the current screen stays
        // open. The menu is dismissed after any tap.
        final ListPopupMenu popupMenu = new ListPopupMenu(activity, ResourceUtil.getStringArray(R.array.member_edit_list));
        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        grantHomePermission(activity, member, false);
                        break;
                    case 1:
                        confirmAddBlack(activity, member, false);
                        break;
                    case 2:
                        confirmDeleteMember(activity, member, false);
                        break;
                }
                popupMenu.dismiss();
            }
        });
        popupMenu.showAtBottom(view);
    }

    //授予家庭权限
    public static void grantHomePermission(final Activity activity, final FamilyMemberInfo member, final boolean isFinish) {
        // Targets the current family and passes no verify callback, so only toasts report the
        // outcome.
        confirmGrantHomePermission(activity, member, isFinish, FamilyManager.getId(), null);
    }

    //授予家庭权限,带确认
    public static void confirmGrantHomePermission(final Activity activity, final FamilyMemberInfo member, final boolean isFinish, final int familyId, final ResultCallback<Boolean> verifyCallback) {
        // Only the right button starts the grant, and every button press closes the dialog. If
        // DialogHelper returns null, nothing is shown and no request is made.
        CustomDialog dialog = DialogHelper.showGrantDialog(activity, member, new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog customDialog) {
                switch (type) {
                    case rightButton:
                        doGrantHomePermission(activity, member, isFinish, familyId, verifyCallback);
                        break;
                    default:
                        break;
                }
                customDialog.cancel();
            }
        });
        if (dialog != null) {
            dialog.show();
        }
    }


    public static void confirmAddBlack(final Activity activity, final FamilyMemberInfo member, final boolean isFinish) {
        // Blacklisting runs only when the dialog reports a true result; any other answer leaves
        // the member unchanged.
        CustomDialog dialog = DialogHelper.showAddBlackDialog(true, activity, DialogHelper.getMemberDisplayName(member), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int errorCode, Boolean result) {
                handleResult(errorCode, result);
            }

            public void handleResult(int errorCode, Boolean isOk) {
                if (isOk) {
                    addBlack(activity, member, isFinish);
                }
            }
        });
        if (dialog != null) {
            dialog.show();
        }
    }

    private static void addBlack(final Activity activity, final FamilyMemberInfo member, final boolean isFinish) {
        // Without an activity or member there is nothing to show progress on or to blacklist, so
        // it returns silently.
        if (activity == null || member == null) {
            return;
        }
        final ProgressDialogHelper progress = new ProgressDialogHelper(activity);
        progress.show(ResourceUtil.getString(R.string.familymag_addblack_ing));
        final int userId = member.user_id;
        FamilyServiceHolder.getService().addBlackUser("addBlackUser", FamilyManager.getId(), userId, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int errorCode, String json) {
                handleAddBlackResult(errorCode, json);
            }

            public void handleAddBlackResult(int errorCode, String resultObj) {
                // The progress dialog is closed first on every outcome, so it never stays over the
                // error dialog or toast that follows.
                progress.cancel();
                // On code 200, listeners get dispatchResult(3, member). Code 501 opens the family
                // error dialog with 2, and any other code shows the generic blacklist failure
                // toast.
                if (200 == errorCode) {
                    FamilyServiceHolder.getService().dispatchResult(3, member);
                    if (isFinish) {
                        activity.finish();
                    }
                } else {
                    if (errorCode == 501) {
                        DialogHelper.showFamilyErrorDialog(activity, 2);
                    } else {
                        progress.showToastText(ResourceUtil.getString(R.string.familymag_addblack_fail));
                    }
                }
            }
        });
    }

    //确认删除成员
    public static void confirmDeleteMember(final Activity activity, final FamilyMemberInfo member, final boolean isFinish) {
        // Same confirm pattern as the grant dialog: the right button deletes, and every button
        // closes the dialog.
        CustomDialog dialog = DialogHelper.showDeleteMemberDialog(activity, member, new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                switch (buttonType) {
                    case rightButton:
                        deleteMember(activity, member, isFinish);
                        break;
                    default:
                        break;
                }
                customDialog.cancel();
            }
        });
        if (dialog != null) {
            dialog.show();
        }
    }


    /**
     * isOpration plays the role of isFinish here: when true, the activity finishes after a
     * successful grant.
     */
    private static void doGrantHomePermission(final Activity activity, final FamilyMemberInfo member, final boolean isOpration, final int familyId, final ResultCallback<Boolean> verifyCallback) {
        if (activity == null || member == null) {
            return;
        }
        final ProgressDialogHelper progress = new ProgressDialogHelper(activity);
        // A member without header_perm is rejected locally with the no-phone toast, before any
        // progress dialog or request. The verify callback is not called in this case, nor on the
        // null-argument return above.
        if (!member.header_perm) {
            progress.showToastText(ResourceUtil.getString(R.string.familymag_grant_nophone));
            return;
        }
        progress.show(ResourceUtil.getString(R.string.familymem_opreate_ing));
        // The fourth argument is 30 when a DoorLockV1 or DoorLockV4 exists and -1 otherwise, so
        // the request depends on the device list at call time.
        FamilyServiceHolder.getService().inviteMember("grantHomePerm", familyId, member.user_id, hasDoorLockDevice() ? 30 : -1, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int errorCode, String resultJson) {
                handleGrantResult(errorCode, resultJson);
            }

            public void handleGrantResult(int errorCode, String resultJson) {
                progress.cancel();
                if (200 == errorCode) {
                    // The local role is changed only when the grant was for the currently selected
                    // family and the user session has user info. Granting into another family
                    // leaves the local role untouched.
                    if (familyId == FamilyManager.getId()) {
                        if (ComponentHub.getComponent(UserSession.class).getUserInfo() != null) {
                            FamilyManager.setRole("family_member");
                        }
                    }
                    FamilyServiceHolder.getService().dispatchResult(2, null);
                    if (isOpration) {
                        activity.finish();
                    }
                } else {
                    // Several codes share messages: 4606 shows the 523 text, 4607 the 525 text,
                    // 4608 the 407 text, and 406 the same no-phone text as the local header_perm
                    // check. Any unlisted code gets the generic grant failure.
                    switch (errorCode) {
                        case 523:
                            progress.showToastText(ResourceUtil.getString(R.string.familymem_grant_fail_523));
                            break;
                        case 524:
                            progress.showToastText(ResourceUtil.getString(R.string.familymem_grant_fail_524));
                            break;
                        case 525:
                            progress.showToastText(ResourceUtil.getString(R.string.familymem_grant_fail_525));
                            break;
                        case 526:
                            progress.showToastText(ResourceUtil.getString(R.string.familymem_grant_fail_526));
                            break;
                        case 407:
                            progress.showToastText(ResourceUtil.getString(R.string.familymem_grant_fail_407));
                            break;
                        case 406:
                            progress.showToastText(ResourceUtil.getString(R.string.familymag_grant_nophone));
                            break;
                        case 505:
                            progress.showToastText(ResourceUtil.getString(R.string.familymem_grant_fail_505));
                            break;
                        case 4606:
                            progress.showToastText(ResourceUtil.getString(R.string.familymem_grant_fail_523));
                            break;
                        case 4607:
                            progress.showToastText(ResourceUtil.getString(R.string.familymem_grant_fail_525));
                            break;
                        case 4608:
                            progress.showToastText(ResourceUtil.getString(R.string.familymem_grant_fail_407));
                            break;
                        default:
                            progress.showToastText(ResourceUtil.getString(R.string.familymem_grant_fail));
                            break;
                    }
                }
                // Runs after the toast or finish on both outcomes, passing the raw code and
                // whether it was 200. For example, code 4607 first shows the 525 text and then
                // calls onResultCallback(4607, false).
                if (verifyCallback != null) {
                    verifyCallback.onResultCallback(errorCode, (200 == errorCode) ? true : false);
                }
            }
        });
    }

    //删除成员
    private static void deleteMember(final Activity activity, final FamilyMemberInfo member, final boolean isFinish) {
        if (activity == null || member == null) {
            return;
        }
        final ProgressDialogHelper progress = new ProgressDialogHelper(activity);
        progress.show(ResourceUtil.getString(R.string.familymem_opreate_ing));
        // Removal goes through the service's deleteBlackUser call, tagged "delUser", for the
        // current family.
        FamilyServiceHolder.getService().deleteBlackUser("delUser", FamilyManager.getId(), member.user_id, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int errorCode, String resultJson) {
                handleDeleteResult(errorCode, resultJson);
            }

            public void handleDeleteResult(int errorCode, String resultJson) {
                progress.cancel();
                // Success shows a toast, publishes dispatchResult(1, member) and finishes when
                // isFinish is set. Code 501 opens the family error dialog with 1, and any other
                // code shows the generic delete failure toast.
                if (200 == errorCode) {
                    progress.showToastText(ResourceUtil.getString(R.string.familymem_del_succes));
                    FamilyServiceHolder.getService().dispatchResult(1, member);
                    if (isFinish) {
                        activity.finish();
                    }
                } else {
                    if (errorCode == 501) {
                        DialogHelper.showFamilyErrorDialog(activity, 1);
                    } else {
                        progress.showToastText(ResourceUtil.getString(R.string.familymem_del_fail));
                    }
                }
            }
        });
    }

    //是否存在门锁设备
    public static boolean hasDoorLockDevice() {
        // Only DoorLockV1 and DoorLockV4 instances count. Other DoorLock types, a null list or an
        // empty list give false.
        List<DeviceBase> doorLocks = DeviceCenter.getInstance().getDevicesByClass(DoorLock.class);
        if ((doorLocks == null) || doorLocks.isEmpty()) {
            return false;
        }
        for (DeviceBase device : doorLocks) {
            if ((device instanceof DoorLockV1) || (device instanceof DoorLockV4)) {
                return true;
            }
        }
        return false;
    }

}

/*
 * Drives a screen for choosing which family member a door-lock privilege is bound to. A refresh
 * first loads the lock's privileges to learn which members already hold another privilege. It then
 * loads the family members, marks the currently chosen one and hands the list to the view. Tapping
 * a member either selects them at once or, if they already hold a different privilege, asks the
 * view to confirm a replacement first. Confirming sends the new binding through UserBindModel; on
 * success the view calls back into selectUser, which copies the member into the current lock info
 * and closes the activity with RESULT_OK.
 */
package com.cydalin.ui.doorlock.privilege.bind.v4;

import android.app.Activity;
import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.BluetoothDlockPriInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;
import com.cydalin.ui.doorlock.base.BaseMvpPresenter;
import com.cydalin.ui.doorlock.privilege.bind.UserBindModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DoorlockBindPresenter extends BaseMvpPresenter<BaseDoorLockPresenter, DoorlockBindContract.BindView> implements DoorlockBindContract.BindPresenter {

    private static final String TAG = "b";
    /**
     * Cached view, re-read from getView() at the start of each entry point that checks for null;
     * replaceUser and the result callbacks use this field without a null check.
     */
    private DoorlockBindContract.BindView view;

    /**
     * Stays fixed after construction; privileges bound to this user are left out of privilegeIds,
     * so selecting this user again never asks for a replacement.
     */
    private int ownUserId;        // 初始绑定的用户id
    /**
     * Starts equal to ownUserId and changes only in replaceUser; bindUser sends a request only
     * when the two differ.
     */
    private int selectedUserId;   // 所选择的需要被操作的用户id
    private int privilegeId;      // 门锁权限id

    /**
     * Members shown in the list, with the family header left out; list positions and the adapter's
     * selected index are both used as indices into it, so it must match what was last passed to
     * showMembers.
     */
    private ArrayList<FamilyMemberInfo> members = new ArrayList<>();
    /**
     * Maps a member's user id, as a decimal string, to the privilege id already bound to them,
     * e.g. "12" -> 4; null until the first successful privilege load.
     */
    private HashMap<String, Integer> privilegeIds;

    public DoorlockBindPresenter(Intent intent) {
        super(intent);
        // Missing extras default to 0.
        ownUserId = selectedUserId = intent.getIntExtra("doorlock_cur_user_id", 0);
        privilegeId = intent.getIntExtra("dlock_cur_privil_id", 0);
    }

    @Override
    protected BaseDoorLockPresenter createModel(Intent intent) {
        // Delegates to createBindModel so subclasses swap the model there; the casts to
        // UserBindModel below rely on the model being of that type.
        return createBindModel(intent);
    }

    protected UserBindModel createBindModel(Intent intent) {
        return new UserBindModel(intent);
    }

    @Override
    public void start() {
        super.start();

        view = getView();
        if (view == null)
            return;

        // Only turns on the refresh indicator; the data load itself starts from refresh().
        view.setRefreshing(true);
    }

    @Override
    public void refresh() {
        view = getView();
        if (view == null)
            return;

        // Starts the chained load, in which members are fetched only after privileges succeed.
        loadPrivileges();
    }

    @Override
    public void selectMember(Integer userId, int position) {
        view = getView();
        if (view == null)
            return;

        // 如果选择的是当前选中成员,返回
        if (members.get(position).user_id == selectedUserId)
            return;

        // 其他成员如果被绑定过,弹出替换
        Integer lockId = privilegeIds.get("" + members.get(position).user_id);
        // Example: with privilegeId 3, a member mapped to 5 gets the dialog, while one mapped to
        // 3, to 0, or not mapped at all is selected directly.
        if (lockId != null && lockId > 0 && lockId != privilegeId)
            view.showReplaceDialog(lockId, privilegeId, position);
        else
            replaceUser(userId, position);
    }

    @Override
    public void bindUser(Integer userId) {
        view = getView();
        if (view == null)
            return;

        if (userId == null)
            return;

        // 未更换用户,直接返回绑定结果
        if (selectedUserId == ownUserId) {
            // No request is needed when the selection is unchanged, so success is reported and the
            // activity closes at once without setting a result.
            view.showTipToast(R.string.doorlock_bind_success);
            ((Activity) view.getContext()).finish();
        } else {
            view.showMessage(ResourceUtil.getString(R.string.doorlock_bind_loading));
            ((UserBindModel) model).addPrivilege(privilegeId, selectedUserId, new ResultCallback() {
                                             @Override
                                             public void onResultCallback(int code, Object o) {
                                                 handleBindResult(code, (String) o);
                                             }

                                             /**
                                              * 处理bindUser方法的返回结果
                                              */
                                             public void handleBindResult(int code, String data) {
                                                 view.hideLoading();
                                                 if (code == 200) {
                                                     view.showTipToast(R.string.doorlock_bind_success);
                                                     // Lets the view report the adapter's selected index
                                                     // back to selectUser, which records the member and
                                                     // finishes.
                                                     view.onBindConfirmed();
                                                 } else
                                                     view.showTipToast(R.string.doorlock_bind_fail);
                                             }
                                         }
            );
        }
    }

    /**
     * Clears the mark on the entry at index userId, marks the entry at position, remembers its
     * user id and redraws; both arguments are indices into members, and a null userId skips the
     * clearing.
     */
    @Override
    public void replaceUser(Integer userId, int position) {
        // 取消上次的选择
        if (userId != null)
            members.get(userId).isMsgSelect = false;

        // 选中成员
        members.get(position).isMsgSelect = true;
        selectedUserId = members.get(position).user_id;
        view.showMembers(members);
    }

    @Override
    public void selectUser(Integer userId) {
        view = getView();
        if (view == null || userId == null)
            return;

        // userId is used here as an index into members, not as a user id.
        FamilyMemberInfo member = members.get(userId);
        DLockAdapterInfo lockInfo = DoorLockManager.getInstance().getCurrentLockInfo();
        // Temporary contact data is cleared so the lock info carries only the bound member filled
        // in below.
        lockInfo.temp.clean();
        lockInfo.bind.bind_name = member.name;
        lockInfo.bind.bind_phone = member.phone;
        lockInfo.bind.bind_email = member.email;
        lockInfo.bind.bind_avatar = member.avatar;
        lockInfo.bind.bind_id = member.user_id;

        ((Activity) view.getContext()).setResult(Activity.RESULT_OK);
        ((Activity) view.getContext()).finish();
    }

    private void loadPrivileges() {
        ((UserBindModel) model).loadLockUsers(new ResultCallback() {
                                                  @Override
                                                  public void onResultCallback(int code, Object data) {
                                                      handlePrivilegesResult(code, (ArrayList) data);
                                                  }

                                                  /**
                                                   * 处理loadPrivileges方法的返回结果
                                                   */
                                                  public void handlePrivilegesResult(int code, ArrayList<BluetoothDlockPriInfo> data) {
                                                      // An empty list counts as failure and shows the
                                                      // timeout toast, the same as a non-200 code.
                                                      if (code == 200 && data != null && data.size() > 0) {
                                                          // Created lazily and cleared on each load so entries
                                                          // from an earlier load do not linger.
                                                          if (privilegeIds == null)
                                                              privilegeIds = new HashMap<>();
                                                          privilegeIds.clear();
                                                          for (BluetoothDlockPriInfo info : data) {
                                                              if (info.binding_user_info != null) {
                                                                  // Only positive ids other than the original user are
                                                                  // recorded; a later entry for the same id overwrites
                                                                  // an earlier one.
                                                                  if (info.binding_user_info.id != null && info.binding_user_info.id > 0 && info.binding_user_info.id != ownUserId)
                                                                      privilegeIds.put("" + info.binding_user_info.id, info.lock_privil_info.privil_id);
                                                              }
                                                          }

                                                          // Members are requested only from here, so the
                                                          // member list is never shown before privilegeIds has
                                                          // been built.
                                                          loadMembers();
                                                      } else {
                                                          view.showTipToast(R.string.doorlock_timeout);
                                                          view.setRefreshing(false);
                                                      }

                                                  }
                                              }
        );
    }

    private void loadMembers() {
        ((UserBindModel) model).loadFamilyMembers(new ResultCallback() {
                                                      @Override
                                                      public void onResultCallback(int code, Object data) {
                                                          handleMembersResult(code, (List) data);
                                                      }

                                                      /**
                                                       * 处理loadMembers方法的返回结果
                                                       */
                                                      public void handleMembersResult(int code, List<FamilyMemberInfo> data) {
                                                          if (code == 200 && data != null && data.size() > 0) {
                                                              // Replaced only on success, so a failed refresh
                                                              // keeps the previous list.
                                                              members.clear();
                                                              for (FamilyMemberInfo mem : data) {
                                                                  if (!mem.isFamilyHeader())
                                                                      members.add(mem);
                                                                  // Restores the selection mark after a refresh, using
                                                                  // selectedUserId rather than the original user.
                                                                  if (mem.user_id == selectedUserId)
                                                                      mem.isMsgSelect = true;
                                                              }

                                                              // showMembers also ends the refresh indicator in the
                                                              // view.
                                                              view.showMembers(members);
                                                          } else {
                                                              view.showTipToast(R.string.doorlock_timeout);
                                                              view.setRefreshing(false);
                                                          }
                                                      }
                                                  }
        );
    }

}

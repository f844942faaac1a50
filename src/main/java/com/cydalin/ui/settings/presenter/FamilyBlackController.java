/*
 * Presenter for FamilyBlackActivity that loads the blacklisted members of one family and removes
 * members from that list. attach stores the activity, and onCreate relies on it to build the
 * progress helper, fetch the family service and family id, and start the first load. A deletion
 * passes through a confirmation dialog and a service call, and on success triggers a fresh load
 * instead of a local edit. Each service callback returns early once onDestroy has cleared the
 * activity or the activity is finishing.
 */
package com.cydalin.ui.settings.presenter;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.settings.activity.FamilyBlackActivity;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.usr.utils.DialogHelper;
import com.cydalin.ui.view.CustomDialog;

import java.util.List;

/**
 * 家庭成员黑名单相关的控制器
 */
public class FamilyBlackController extends BasePresenter {
    private FamilyBlackActivity activity;
    private ProgressDialogHelper progressDialog;
    /**
     * Cleared in onDestroy together with the activity.
     */
    private FamilyService familyManager;
    private int familyId;
    //黑名单是否改变
    private boolean blackListChanged = false;

    public FamilyBlackController(BaseSpotmauActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        progressDialog = new ProgressDialogHelper(activity);
        familyManager = FamilyServiceHolder.getService();
        familyId = activity.getFamilyId();
        loadBlackList();
    }

    /**
     * 返回绑定的Activity
     */
    public BaseActivity getActivity() {
        return activity;
    }

    @Override
    public void attach(BaseActivity activity) {
        // The cast means this presenter can only be attached to a FamilyBlackActivity; any other
        // activity throws ClassCastException.
        this.activity = (FamilyBlackActivity) activity;
    }

    @Override
    public void onStart() {

    }

    /**
     * 查询黑名单成员列表
     */
    public void loadBlackList() {
        progressDialog.show(ResourceUtil.getString(R.string.familyblack_getblack_ing));
        // A failure status and a null list are both reported with the same failure toast.
        familyManager.getMembers("getBlackList", familyId, new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int requestCode, List<FamilyMemberInfo> familyMemberInfos) {
                // Stops a callback that arrives after onDestroy has nulled the activity, or while
                // the page is closing, from touching the dialog and views.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                progressDialog.cancel();

                // Only status 200 with a non-null list updates the page.
                if (200 == requestCode && familyMemberInfos != null) {
                    activity.updateMembers(familyMemberInfos);
                } else {
                    progressDialog.showToastText(ResourceUtil.getString(R.string.familyblack_getblack_fail));
                }
            }
        });
    }

    /**
     * 确认删除指定的用户
     */
    public void confirmDelete(String name, final int userId) {
        // The user id is captured for the callback; if no dialog is returned, nothing is shown and
        // nothing is deleted.
        CustomDialog dialog = DialogHelper.showDeleteBlackDialog(activity, name, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int requestCode, Boolean isSure) {
                if (isSure) {
                    deleteBlackUser(userId);
                }
            }
        });

        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * 删除黑名单中的指定的用户
     */
    private void deleteBlackUser(final int userId) {
        progressDialog.show(ResourceUtil.getString(R.string.familyblack_del_ing));
        // Removal goes through exitHome with the blacklisted user's id.
        familyManager.exitHome("delBlackUser", familyId, userId, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int requestCode, String familyInfo) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                progressDialog.cancel();

                if (200 == requestCode) {
                    blackListChanged = true;
                    progressDialog.showToastText(ResourceUtil.getString(R.string.familyblack_del_succ));
                    // Reloads after success rather than editing the shown list locally.
                    loadBlackList();
                } else {
                    progressDialog.showToastText(ResourceUtil.getString(R.string.familyblack_del_fail));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        Logs.debug("FamilyBlackController", "onDestory");
        // Dismissed so the dialog does not outlive the activity; clearing the activity below makes
        // pending callbacks return early.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        familyManager = null;
        activity = null;
    }
}

/*
 * Base family screen that drives a FamilyContract presenter: every resume asks it to load the
 * families and registers its listener, and every pause unregisters that listener. The presenter's
 * view callbacks become loading dialogs and success or failure toasts. The presenter built by
 * createPresenter is stored by the base activity and cast back to FamilyContract.Presenter
 * wherever it is used.
 */
package com.cydalin.ui.usr.activity;

import android.widget.Toast;

import com.cydalin.base.BasePresenter;
import com.cydalin.base.MvpContract;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.ui.BasePresenterActivity;
import com.cydalin.ui.usr.family.FamilyContract;
import com.cydalin.ui.usr.family.FamilyPresenter;
import com.cydalin.ui.usr.family.FamilyRepository;

/**
 * 抽象的家庭处理页面
 *
 *
 */
public abstract class BaseFamilyActivity extends BasePresenterActivity implements FamilyContract.View {

    /**
     * While true, setLoading returns at once, so the general loading dialog is neither shown nor
     * hidden over whatever the apply or invite handlers are showing; nothing in this class sets
     * it.
     */
    protected boolean busy = false;

    @Override
    protected MvpContract.Presenter initPresenter() {
        return createPresenter();
    }

    /**
     * Subclasses may override this to supply another presenter; the casts in onResume, onPause and
     * loadData require it to be a FamilyContract.Presenter.
     */
    protected FamilyContract.Presenter createPresenter() {
        return new FamilyPresenter(this, new FamilyRepository());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Families are reloaded on every resume, not only on first creation, and the listener
        // registered next is removed again in onPause, so the two calls stay paired.
        loadData();
        ((FamilyContract.Presenter) presenter).registerListener();
    }

    @Override
    protected void onPause() {
        ((FamilyContract.Presenter) presenter).unregisterListener();
        super.onPause();
    }

    @Override
    public void updateApplyState(boolean success, FamilyApply apply) {
        if (success) {
            showToast(R.string.family_apply_cancel_success, Toast.LENGTH_SHORT);
        } else {
            showToast(R.string.family_apply_cancel_failed, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void updateInviteState(boolean success, FamilyUserInvite invite) {
        if (success) {
            showToast(R.string.family_invite_handle_suc, Toast.LENGTH_SHORT);
        } else {
            showToast(R.string.family_invite_handle_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void setLoading(boolean isLoad) {
        if (busy)
            return;
        if (isLoad) {
            showLoading(getString(R.string.global_loading), true);
        } else {
            hideLoading();
        }
    }

    @Override
    public void setApplyLoading(boolean isLoad) {
        if (isLoad) {
            showLoading(ResourceUtil.getString(R.string.family_invite_handling), true);
        } else {
            hideLoading();
        }
    }

    @Override
    public void setInviteLoading(boolean isLoad) {
        if (isLoad) {
            showLoading(ResourceUtil.getString(R.string.family_apply_cancel_loading), true);
        } else {
            hideLoading();
        }
    }

    protected void showToast(int msgId, int duration) {
        ToastUtils.showResText(this, msgId, duration);
    }

    protected void loadData() {
        ((FamilyContract.Presenter) presenter).loadFamilies();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}

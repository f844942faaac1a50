/*
 * Shows the user-edit page for the current door lock. It checks whether the user is validated,
 * sets the title by mode, hosts DoorlockOpenMethodFragment for the unlock methods, and shows the
 * bound account's name, contact and avatar when an account is bound. initData runs
 * checkIntentAndValidate and then initViews, which builds the title bar and fragment and ends in
 * bindInfo. Every query goes through the header presenter, cast from the inherited presenter
 * field. A change reported by the fragment sets hasChanged, which survives state saving and
 * decides whether back navigation returns RESULT_OK.
 */
package com.cydalin.ui.doorlock.privilege.header;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.interfaces.ResultCallback;
import com.cydalin.ui.doorlock.privilege.method.DoorlockOpenMethodFragment;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingIconView;
import com.cydalin.ui.view.SettingItemView;

/**
 * 用户编辑页面.
 */
public class DoorlockHeaderActivity extends BaseMvpActivity implements DoorlockHeaderContract.DoorlockHeaderPresenter {

    private DoorlockOpenMethodFragment methodFragment;

    /**
     * Set by the fragment's result callback and kept across recreation through
     * onSaveInstanceState; finishWithResult reads it.
     */
    private boolean hasChanged;


    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_edit_header;
    }

    /**
     * This page supplies its presenter through createPresenter; this hook returns none.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected DoorlockPresenter createPresenter() {
        return createHeaderPresenter();
    }

    /**
     * Despite its return type's name, this returns the presenter-side object that the activity
     * later casts to DoorlockHeaderView.
     */
    protected DoorlockHeaderContract.DoorlockHeaderView createHeaderPresenter() {
        return new DoorlockHeaderPresenterImpl(getIntent());
    }

    /**
     * checkIntentAndValidate returns false only when there is no intent, and the page then closes before any
     * view is set up.
     */
    @Override
    public void initData() {
        if (!checkIntentAndValidate()) {
            finish();
        } else {
            initViews();
        }
    }

    private boolean checkIntentAndValidate() {
        if (getIntent() == null) {
            return false;
        }

        // 未通过验证时先打开用户验证页面
        if (!((DoorlockHeaderContract.DoorlockHeaderView) presenter).hasValidDevice()) {
            ((DoorlockHeaderContract.DoorlockHeaderView) presenter).startEditActivity(1001);
        }

        // Returns true even when validation was just started, so initViews still builds the page
        // under the validation screen; a cancelled validation is caught in onActivityResult.
        return true;
    }

    private void initViews() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_headeredit_title);
        // Edit mode and plain privilege editing get different titles; isEditMode is the negation
        // of the presenter's firmware check.
        if (((DoorlockHeaderContract.DoorlockHeaderView) presenter).isEditMode()) {
            titlebar.showBackAndTitle(ResourceUtil.getString(R.string.doorlock_edit_user));
        } else {
            titlebar.showBackAndTitle(ResourceUtil.getString(R.string.dlock_privil_edit_title));
        }
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                // Only the left image button is handled; routing it to onBackPressed sends both
                // back paths through finishWithResult.
                switch (type) {
                    case LeftimgBtn:
                        onBackPressed();
                        break;
                }
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the earlier fragment into the container,
        // so a new one is added only when none is found; adding it every time would stack two
        // copies.
        methodFragment = (DoorlockOpenMethodFragment)fm.findFragmentById(R.id.fl_headeredit_content);
        if (methodFragment == null) {
            methodFragment = DoorlockOpenMethodFragment.newInstance(((DoorlockHeaderContract.DoorlockHeaderView) presenter).getDeviceInfo());
            fm.beginTransaction().add(R.id.fl_headeredit_content, methodFragment).commit();
        }
        // The callback is attached to both a new and a restored fragment, so either one sets
        // hasChanged through this instance.
        methodFragment.setCallback(new ResultCallback<DLockAdapterInfo>() {
            @Override
            public void onResult(int code, DLockAdapterInfo obj) {
                hasChanged = true;
            }
        });

        // The back-locking title and item are always hidden on this page.
        findViewById(R.id.tv_headeredit_backlocking_title).setVisibility(View.GONE);
        findViewById(R.id.siv_headeredit_backlocking).setVisibility(View.GONE);
        bindInfo();
    }

    private void bindInfo() {
        // The id row shows in edit mode or when an account is bound; the info block below depends
        // on the bound account alone.
        findViewById(R.id.ll_headeredit_id).setVisibility(((DoorlockHeaderContract.DoorlockHeaderView) presenter).isEditMode() || ((DoorlockHeaderContract.DoorlockHeaderView) presenter).isInfoVisible() ? View.VISIBLE : View.GONE);
        if (((DoorlockHeaderContract.DoorlockHeaderView) presenter).isInfoVisible()) {
            findViewById(R.id.ll_headeredit_info).setVisibility(View.VISIBLE);
            SettingItemView siv_name = (SettingItemView)findViewById(R.id.siv_headeredit_name);
            SettingItemView siv_bind = (SettingItemView)findViewById(R.id.siv_headeredit_bind);
            SettingIconView siv_avatar = (SettingIconView)findViewById(R.id.siv_headeredit_icon);

            // 昵称
            siv_name.getContentTextView().setText(((DoorlockHeaderContract.DoorlockHeaderView) presenter).getBindName());
            siv_bind.getContentTextView().setText(((DoorlockHeaderContract.DoorlockHeaderView) presenter).getBindDisplay());
            // Placeholder, fallback and error all use the same default head image, and with both
            // memory and disk cache off the avatar is fetched again on every bind.
            ImageOptions options = new ImageOptions.Builder()
                    .placeholder(R.drawable.chcd_headimage_logged)
                    .fallback(R.drawable.chcd_headimage_logged)
                    .error(R.drawable.chcd_headimage_logged)
                    .radius(ResourceUtil.getDimension(R.dimen.public_radius_full))
                    .skipMemoryCache(true)
                    .cacheOnDisk(false)
                    .build();

            ImageLoader.showWithOptions(this, ((DoorlockHeaderContract.DoorlockHeaderView) presenter).getBindAvatar(), siv_avatar.getIvIcon(), options);
        } else {
            findViewById(R.id.ll_headeredit_info).setVisibility(View.GONE);
        }

    }

    /**
     * Without a change no result is set, so the caller receives Android's default RESULT_CANCELED.
     */
    private void finishWithResult() {
        if (hasChanged) {
            setResult(Activity.RESULT_OK);
        }

        finish();
    }

    /**
     * Only a cancelled 1001 request, the validation started in checkIntentAndValidate, closes this page; other
     * results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 如果返回不成功,直接关闭
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 1001) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key read back in onRestoreInstanceState.
        outState.putBoolean("hasChanged", hasChanged);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // OR-ing means a saved false never clears a true already set on this instance, while a
        // saved true always restores it.
        hasChanged = hasChanged || savedInstanceState.getBoolean("hasChanged", false);
    }
}

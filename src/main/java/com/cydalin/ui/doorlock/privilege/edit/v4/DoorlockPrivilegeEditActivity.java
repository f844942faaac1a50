/*
 * Runs a door-lock privilege edit screen as the view side of PrivilegeEditContract. It binds the
 * setting rows and three buttons, sends every click and toggle to the presenter, and lets the
 * presenter switch the screen among several title and button layouts through the contract
 * callbacks. initData runs its steps in a fixed order: look up views, attach the open-method and
 * time-bucket fragments, call the presenter, then build the avatar picker. Later callbacks rely on
 * the views found in that first step. One cached avatar bitmap is shared by the image-loader
 * callback, the picker result, the preview and the result of request 1003, which clears it so the
 * next load fetches the image again.
 */
package com.cydalin.ui.doorlock.privilege.edit.v4;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.doorlock.interfaces.ResultCallback;
import com.cydalin.ui.doorlock.privilege.method.DoorLockOpenMethodContract;
import com.cydalin.ui.doorlock.privilege.method.DoorlockOpenMethodFragment;
import com.cydalin.ui.doorlock.privilege.time.DoorlockPrivilegeTimeEditFragment;
import com.cydalin.ui.usr.utils.DialogHelper;
import com.cydalin.ui.view.AvatarPickerDialog;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingIconView;
import com.cydalin.ui.view.SettingItemView;

public class DoorlockPrivilegeEditActivity extends BaseMvpActivity implements View.OnClickListener,PrivilegeEditContract.View, AvatarPickerDialog.OnResultListener {
    /**
     * Held so the anonymous dialog callbacks below can pass the activity as a context, since
     * inside those classes "this" means the callback object.
     */
    private DoorlockPrivilegeEditActivity activityContext = this;
    /**
     * File name and pixel size that are handed to AvatarPickerDialog.newInstance when the picker
     * is built in initData.
     */
    private  String avatarFileName =  "avatar_dlock.jpg";
    private int avatarSize = 480;
    private CustomTitlebar titlebar;

    private SettingItemView idItem;
    private SettingItemView nameItem;
    private SettingIconView iconView;
    private SettingItemView remoteItem;
    private SettingItemView backLockingItem;
    private SettingItemView bindItem;
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;

    private Bitmap avatarBitmap;
    private AvatarPickerDialog avatarPickerDialog;
    private DoorlockPrivilegeTimeEditFragment timeBucketFragment;
    private DoorlockOpenMethodFragment methodFragment;
    /**
     * The same drawable is used as placeholder, fallback and error image, so a failed or empty
     * load still shows the default head image. Memory and disk caching are both turned off, so
     * every load fetches the image again. Corners are rounded with the full public radius.
     */
    private ImageOptions imageOptions= new ImageOptions.Builder().
            placeholder(R.drawable.chcd_headimage_logged).
            fallback(R.drawable.chcd_headimage_logged).
            error(R.drawable.chcd_headimage_logged).
            skipMemoryCache(true).
            cacheOnDisk(false).
            radius(ResourceUtil.getDimen(R.dimen.public_radius_full)).
            build();


    @Override
    protected DoorlockPresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * Subclasses can override this to supply another presenter; the default one is built from the
     * intent that launched the activity.
     */
    protected PrivilegeEditContract.Presenter buildPresenter() {
        return new DoorLockPrivilegeEditPresenter(getIntent());
    }

    @Override
    public void initData() {
        // ensureDataLoaded returns true in every case, so initData always goes on to bind views,
        // set up fragments and build the picker.
        if (ensureDataLoaded()) {
            bindViews();
            setupFragments();
            loadPrivilegeData();
            avatarPickerDialog = AvatarPickerDialog.newInstance(avatarFileName,avatarSize);
            avatarPickerDialog.setOnResultListener(this);
        } else {
          finish();
        }
    }

    /**
     * When the presenter reports its data is not ready, this first hands request code 1001 to the
     * presenter. If that request comes back to onActivityResult without RESULT_OK, the page
     * finishes.
     */
    private boolean ensureDataLoaded() {
        if(! ((PrivilegeEditContract.Presenter) presenter).isDataReady()) {
            requestEditResult();
        }
        return true;
    }

    private void bindViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_priviledit_title);
        // The left title button goes through onBackPressed, so it follows the same presenter path
        // as the hardware back key. The right text button goes to onInviteClick.
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType id, View v) {
                switch(id){
                    case LeftimgBtn:
                        onBackPressed();
                        break;
                    case RighttvBtn:
                        ((PrivilegeEditContract.Presenter) presenter).onInviteClick();
                        break;
                    default:
                        break;
                }

            }
        });

        idItem = (SettingItemView) findViewById(R.id.siv_priviledit_id);
        nameItem = (SettingItemView) findViewById(R.id.siv_priviledit_name);
        iconView = (SettingIconView) findViewById(R.id.siv_priviledit_icon);
        remoteItem = (SettingItemView) findViewById(R.id.siv_priviledit_remote);
        backLockingItem = (SettingItemView) findViewById(R.id.siv_priviledit_back_locking);
        bindItem = (SettingItemView) findViewById(R.id.siv_priviledit_bind);
        firstButton = (Button) findViewById(R.id.btn_priviledit_btn1);
        secondButton = (Button) findViewById(R.id.btn_priviledit_btn2);
        thirdButton = (Button) findViewById(R.id.btn_priviledit_btn3);

        // Each support flag is read from the presenter, so the presenter must be able to answer
        // these before the views are bound.
        remoteItem.setVisibility(isRemoteSupported() ? View.GONE : View.VISIBLE);
        backLockingItem.setVisibility(isBackLockingSupported() ? View.VISIBLE : View.GONE);
        // The remote section title is hidden only when remote is supported and back-locking is
        // not. In every other case it stays visible.
        if(isRemoteSupported()&& !isBackLockingSupported()){
            View viewGroup = findViewById(R.id.tv_priviledit_remote_title);
            viewGroup.setVisibility(View.GONE);
        }
        // The divider line under the back-locking row is drawn only when isRemoteSupported() is
        // false.
        backLockingItem.setItemLine(isRemoteSupported() ? false : true);
        nameItem.setOnClickListener(this);
        iconView.setOnClickListener(this);
        bindItem.setOnClickListener(this);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        // Only the switch inside each row gets a listener, not the whole row. The switch's checked
        // state is then set from the presenter through setInviteEnabled and setLoadingState.
        remoteItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ((PrivilegeEditContract.Presenter) presenter).loadInviteList();
            }
        });
        backLockingItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PrivilegeEditContract.Presenter) presenter).refreshPrivilegeList();
            }
        });
    }



    private void setupFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager hands back the existing fragments
        // instead of adding duplicates. The result callback is attached to both a restored and a
        // newly created fragment.
        methodFragment = (DoorlockOpenMethodFragment) fragmentManager.findFragmentById(R.id.fl_priviledit_method);
        if (methodFragment == null) {
            methodFragment = DoorlockOpenMethodFragment.newInstance(((PrivilegeEditContract.Presenter) presenter).getMemberInfo());
            fragmentManager.beginTransaction().add(R.id.fl_priviledit_method, methodFragment).commit();
        }
        // This callback reads the timeBucketFragment field when it fires, not when it is created,
        // so it uses the fragment that is assigned a few lines below.
        methodFragment.setCallback(new ResultCallback<DLockAdapterInfo>() {
            @Override
            public void onResult(int ret, DLockAdapterInfo data) {
                ((PrivilegeEditContract.Presenter) presenter).showMemberDetail();
                timeBucketFragment.refreshView();

            }
        });

        timeBucketFragment = (DoorlockPrivilegeTimeEditFragment) fragmentManager.findFragmentById(R.id.fl_priviledit_timebucket);
        if (timeBucketFragment == null) {
            timeBucketFragment = DoorlockPrivilegeTimeEditFragment.newInstance(((PrivilegeEditContract.Presenter) presenter).getCurrentInfo());
            fragmentManager.beginTransaction().add(R.id.fl_priviledit_timebucket, timeBucketFragment).commit();
        }
    }



    /**
     * At this point the presenter's onBackPressed hook is called once to start loading the
     * screen's data.
     */
    private void loadPrivilegeData() {
        ((PrivilegeEditContract.Presenter) presenter).onBackPressed();
    }

    @Override
    public void setRefreshing(boolean show) {
        // While refreshing, the right title text gets the offline colour. Otherwise it goes back
        // to the normal button colour.
        if(show){
            titlebar.setRightTxtColorList(R.color.public_color_text_offline);
        }else{
            titlebar.setRightTxtColorList(R.color.public_color_text_btn);
        }
    }

    @Override
    public void showName(String name) {
        // The presenter's name value is shown in the id row.
        idItem.getContentTextView().setText(name);
    }

    @Override
    public void showToastMessage(String url) {
        // The incoming string is shown as the content text of the name row.
        nameItem.getContentTextView().setText(url);
    }

    @Override
    public void showErrorMessage(String identity) {
        // Load the avatar only once; afterwards reuse the cached bitmap
        if(avatarBitmap == null){
            ImageLoader.showWithListener(getApplicationContext(), identity, iconView.getIvIcon(), imageOptions,new ImageLoadCallback<Drawable>(){
                @Override
                public void onResult(Object tag, Drawable result) {
                    // Only a BitmapDrawable result is cached. When the result is of another type
                    // or the load fails, avatarBitmap stays null, so the next call loads the image
                    // again.
                    if(result != null && result instanceof BitmapDrawable) {
                        avatarBitmap = ((BitmapDrawable) result).getBitmap();

                    }
                }

                @Override
                public void onError(Object tag, Throwable exception, String localPath) {

                }
            });
        }else{
            // The cached bitmap is rounded with the same radius as the image options. When
            // rounding returns null, the icon keeps whatever it showed before.
            Bitmap avatar = ImageUtils.toRoundedCorners(avatarBitmap, ResourceUtil.getDimen(R.dimen.public_radius_full));
            if (avatar != null) {
                iconView.getIvIcon().setImageBitmap(avatar);
            }
        }

    }

    @Override
    public void showAvatar(String nickname) {
        // TextUtils.isEmpty treats both null and "" as empty, so either value hides the bind row.
        if(TextUtils.isEmpty(nickname)){
            bindItem.setVisibility(View.GONE);
        }else{
            bindItem.setVisibility(View.VISIBLE);
            bindItem.getContentTextView().setText(nickname);
        }
    }

    @Override
    public void setSaveEnabled(boolean enable) {
        // This mode hides the name and icon rows and leaves only the third button visible. The
        // other modes undo this through resetTitleAndButtons, which does not touch the third
        // button.
        titlebar.setTitle(ResourceUtil.getString(R.string.dlock_privil_edit_title));
        nameItem.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        firstButton.setVisibility(View.VISIBLE);
        secondButton.setVisibility(View.GONE);
        firstButton.setVisibility(View.GONE);
        thirdButton.setVisibility(View.VISIBLE);

        if(enable){
            thirdButton.setEnabled(false);
        }else{
            thirdButton.setEnabled(true);
        }
    }

    @Override
    public void updateTabs(boolean canEdit, boolean invalid) {
        // Each mode method starts from the same reset, which shows the name and icon rows and the
        // first two buttons, and then changes only what differs in that mode.
        resetTitleAndButtons();

        bindItem.setVisibility(View.VISIBLE);
        // In this mode the name and icon rows lose their arrows and stop taking clicks, so onClick
        // never sees their ids.
        nameItem.setItemArrow(false);
        nameItem.setClickable(false);
        iconView.setIconArrow(false);
        iconView.setClickable(false);

        // Example: invalid true shows the invalid label and invalid false shows the valid label.
        // The same flag is passed as the second argument to both switch rows.
        firstButton.setText(ResourceUtil.getString(invalid ? R.string.dlock_privil_edit_invalid : R.string.dlock_privil_edit_valid));
        secondButton.setText(ResourceUtil.getString(R.string.dlock_privil_edit_del));

        // When canEdit is false, only the two buttons are disabled. The remote and back-locking
        // rows keep the enabled state they had before.
        if(canEdit){
            firstButton.setEnabled(true);
            secondButton.setEnabled(true);
            remoteItem.setItemEnabled(true,invalid);
            backLockingItem.setItemEnabled(true,invalid);
        }else{
            firstButton.setEnabled(false);
            secondButton.setEnabled(false);
        }
    }

    @Override
    public void setDeleteEnabled(boolean enable) {
        resetTitleAndButtons();

        bindItem.setVisibility(View.VISIBLE);
        nameItem.setItemArrow(true);
        nameItem.setClickable(true);
        iconView.setIconArrow(true);
        iconView.setClickable(true);

        // Here the name and icon rows stay clickable, and both buttons plus both switch rows are
        // always enabled. Only the label and the row flag depend on enable.
        firstButton.setText(ResourceUtil.getString(enable? R.string.dlock_privil_edit_invalid : R.string.dlock_privil_edit_valid) );
        secondButton.setText(ResourceUtil.getString(R.string.dlock_privil_edit_del));
        firstButton.setEnabled(true);
        secondButton.setEnabled(true);
        remoteItem.setItemEnabled(true,enable);
        backLockingItem.setItemEnabled(true,enable);
    }

    @Override
    public void setFinishResult(boolean flag, boolean finish) {
        resetTitleAndButtons();

        bindItem.setVisibility(View.GONE);
        nameItem.setItemArrow(true);
        nameItem.setClickable(true);
        iconView.setIconArrow(true);
        iconView.setClickable(true);

        firstButton.setEnabled(true);
        secondButton.setEnabled(true);

        // The second label is picked from two flags. flag false gives cancel. flag true with
        // finish true gives delete. flag true with finish false gives cancel-and-delete.
        firstButton.setText(ResourceUtil.getString(R.string.dlock_privil_edit_again));
        if(!flag){
            secondButton.setText(ResourceUtil.getString(R.string.dlock_privil_edit_cancle));
        }else{
            if(finish){
                secondButton.setText(ResourceUtil.getString(R.string.dlock_privil_edit_del));
            }else{
                secondButton.setText(ResourceUtil.getString(R.string.dlock_privil_edit_cancle_and_del));
            }
        }
    }


    @Override
    public void setEnabledState(boolean flag, boolean finish) {
        resetTitleAndButtons();

        bindItem.setVisibility(View.GONE);
        nameItem.setItemArrow(true);
        nameItem.setClickable(true);
        iconView.setIconArrow(true);
        iconView.setClickable(true);

        firstButton.setEnabled(true);
        secondButton.setEnabled(true);

        // Same layout and second-button rule as setFinishResult, but the first button shows the
        // invite label instead of the again label.
        firstButton.setText(ResourceUtil.getString(R.string.dlock_privil_edit_invite));
        if(!flag){
            secondButton.setText(ResourceUtil.getString(R.string.dlock_privil_edit_cancle));
        }else{
            if(finish){
                secondButton.setText(ResourceUtil.getString(R.string.dlock_privil_edit_del));
            }else{
                secondButton.setText(ResourceUtil.getString(R.string.dlock_privil_edit_cancle_and_del));
            }
        }
    }

    private void resetTitleAndButtons() {
        // Puts back the title and the right-hand finish text that setSaveEnabled replaces with a
        // plain title.
        titlebar.setTitleWithRightText(ResourceUtil.getString(R.string.dlock_privil_edit_title),ResourceUtil.getString(R.string.doorlock_edit_finish));

        nameItem.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        firstButton.setVisibility(View.VISIBLE);;
        secondButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setInviteEnabled(boolean enable) {
        // Only the switch's checked state is set here. The click listener attached in bindViews is
        // what reports user toggles to the presenter.
        remoteItem.getSwitchToggleButton().setChecked(enable);
    }

    @Override
    public void setLoadingState(Boolean flag) {
        // A null Boolean is shown as unchecked. Passing it straight to setChecked(boolean) would
        // unbox null and throw.
        if(flag == null){
            backLockingItem.getSwitchToggleButton().setChecked(false);
        }else{
            backLockingItem.getSwitchToggleButton().setChecked(flag);
        }

    }

    @Override
    public void finishPage() {
        DoorLockHelper.showPrivilDeleteDialog(activityContext, new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType btn, CustomDialog dialog) {
                // Only the right button deletes. The dialog is cancelled before the presenter is
                // called, so it is already closed when the delete runs.
                switch (btn) {
                    case leftButton:
                        dialog.cancel();
                        break;
                    case rightButton:
                        dialog.cancel();
                        ((PrivilegeEditContract.Presenter) presenter).onDeleteClick();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void hideDialog() {
        DoorLockHelper.showFinishEditDialog(activityContext, new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType btn, CustomDialog dialog) {
                switch (btn) {
                    // There is no break here, so after deletePrivilegeAt(0) control falls into the
                    // left-button case and the dialog is cancelled there as well.
                    case rightButton:
                        deletePrivilegeAt(0);
                    case leftButton:
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void showEmptyState() {
        DoorLockHelper.showSleepingDialog(activityContext);
    }

    @Override
    public void showMemberInfo(DLockAdapterInfo info) {
        // Each fragment is refreshed only when it exists and is attached, since before its add
        // transaction runs or after it is detached it has no view to update.
        if (timeBucketFragment != null) {
            if(timeBucketFragment.isAdded()){
                timeBucketFragment.refreshView();
            }
        }

        if (methodFragment != null) {
            if(methodFragment.isAdded()){
                // The object returned by getDoorlockPresenter is cast to the open-method view
                // contract and told onDeleteSuccess, so it must implement that interface.
                if(methodFragment.getDoorlockPresenter() != null){
                    ((DoorLockOpenMethodContract.DoorLockOpenMethodView) methodFragment.getDoorlockPresenter()).onDeleteSuccess();
                }
            }

        }

    }

    private void previewAvatar() {
        // Preview needs a cached bitmap, which comes from either a finished avatar load or a
        // picker result. Without one, a toast is shown instead.
        if (avatarBitmap == null) {
            showToast(R.string.modify_avatar_setfirst);
            return;
        }
        DialogHelper.showBigAvatar(this, avatarBitmap);
    }


    private boolean isBackLockingSupported() {
        return ((PrivilegeEditContract.Presenter) presenter).isBackLockingSupported();
    }

    private boolean isRemoteSupported() {
        return ((PrivilegeEditContract.Presenter) presenter).isRemoteSupported();
    }


    /**
     * The position is passed straight to the presenter. The finish-edit dialog always passes 0.
     */
    public void deletePrivilegeAt(int position) {
        ((PrivilegeEditContract.Presenter) presenter).deleteInvite(position);
    }

    public void requestEditResult() {
        ((PrivilegeEditContract.Presenter) presenter).deleteMember(1001);
    }

    /**
     * Request code 1002 is matched again in onActivityResult, where the returned nickname is shown
     * and saved.
     */
    private void startNicknameEdit() {
        ((PrivilegeEditContract.Presenter) presenter).changePrivilegeType(1002);
    }

    /**
     * Request code 1003 is matched again in onActivityResult, where the cached avatar is cleared
     * and the presenter's onEditClick is called.
     */
    private void startBindRequest() {
        ((PrivilegeEditContract.Presenter) presenter).removeInvite(1003);
    }


    @Override
    public void onClick(View v) {
        // Click targets are told apart by view id. The icon row opens the picker dialog, tagged
        // with this class's simple name. The three buttons go to toggleEnable, showAddMember and
        // onSaveClick in that order.
        int id = v.getId();
        switch (id){
            case R.id.siv_priviledit_name:
                startNicknameEdit();
                break;
            case R.id.siv_priviledit_icon:
                avatarPickerDialog.show(getSupportFragmentManager(), DoorlockPrivilegeEditActivity.class.getSimpleName());
                break;
            case R.id.siv_priviledit_bind:
                startBindRequest();
                break;
            case R.id.btn_priviledit_btn1:
                ((PrivilegeEditContract.Presenter) presenter).toggleEnable();
                break;
            case R.id.btn_priviledit_btn2:
                ((PrivilegeEditContract.Presenter) presenter).showAddMember();
                break;
            case R.id.btn_priviledit_btn3:
                ((PrivilegeEditContract.Presenter) presenter).onSaveClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(int index, Bitmap data, String newAvatarPath) {
        Logs.debug(DoorlockPrivilegeEditActivity.class.getSimpleName(), "setOnSelectListener index == " + index);
        // Indices 0 and 1 both deliver a picked bitmap and its file path, index 2 asks for a
        // preview, and any other index is ignored.
        switch (index) {
            case 0:
            case 1:
                // A null bitmap leaves both the cached avatar and the presenter untouched and only
                // shows a toast.
                if (data == null) {
                    showToast(R.string.modify_avatar_empty);
                    return;
                }
                // The bitmap is cached before the path is saved, so a later preview shows the new
                // picture even before the image is loaded again.
                avatarBitmap = data;
                ((PrivilegeEditContract.Presenter) presenter).saveAvatar(newAvatarPath);
                break;
            case 2:
                previewAvatar();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.debug(DoorlockPrivilegeEditActivity.class.getSimpleName(), "onActivityResult : requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Results with RESULT_OK are handled by request code. For any other result, only request
        // 1001 matters, and it closes the page.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1002: {
                    if (data != null) {
                        // A missing extra gives a null name, which is still shown and passed on to
                        // saveMemberName.
                        String name = data.getStringExtra("dlock_cur_nickname");
                        nameItem.getContentTextView().setText(name);
                        ((PrivilegeEditContract.Presenter) presenter).saveMemberName(name);
                    }
                    break;
                }
                case 1003: {
                    // Clearing the cache makes the next showErrorMessage call load the avatar
                    // through ImageLoader again instead of reusing the old bitmap.
                    avatarBitmap = null;
                    ((PrivilegeEditContract.Presenter) presenter).onEditClick();
                    break;
                }
                default:
                    break;
            }
        } else if (requestCode == 1001) {
            finish();
        }
    }

    /**
     * super is never called, so back presses and the left title button never finish the activity
     * directly. The presenter's onCancelClick decides what happens.
     */
    @Override
    public void onBackPressed() {
       ((PrivilegeEditContract.Presenter) presenter).onCancelClick();
    }

    @Override
    protected void onDestroy() {
        // Only the reference is dropped; the bitmap itself is not recycled here.
        if (avatarBitmap != null) {
            avatarBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
       return R.layout.activity_dlock_priviledit;
    }

    /**
     * Returns null; every presenter call in this class goes through the presenter field cast to
     * PrivilegeEditContract.Presenter.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}

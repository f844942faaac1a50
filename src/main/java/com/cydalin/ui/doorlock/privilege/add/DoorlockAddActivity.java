/*
 * Screen for adding a temporary door-lock user: it collects a nickname, an optional phone number
 * and an avatar, and sends every submit to DoorlockAddPresenterImpl, which moves through a
 * multi-step state machine. The presenter is built from the launching Intent. initData checks the
 * intent and, when the presenter has no lock code, first opens the validation screen with request
 * 1002. The presenter calls back into the view methods to show confirmation dialogs; a dialog's
 * right button submits again and its left button resets the presenter state. Returning from the
 * privilege editor under request 1007 leaves through onBackPressed, which reports RESULT_OK only
 * once the presenter holds a lock privilege ID.
 */
package com.cydalin.ui.doorlock.privilege.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.usr.utils.DialogHelper;
import com.cydalin.ui.view.AvatarPickerDialog;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 添加门锁临时权限用户界面
 */
public class DoorlockAddActivity extends BaseMvpActivity implements DoorlockAddContract.DoorlockAddView, AvatarPickerDialog.OnResultListener {

    /**
     * Reference to this activity, assigned in checkIntent and used as the context for the invite
     * dialog in showInviteConfirm.
     */
    private DoorlockAddActivity activity4;

    private ImageView avatarView;// 头像
    private CustomUserEditText phoneEdit;// 手机号输入框
    private CustomUserEditText nickNameEdit;// 昵称输入框
    /**
     * Enabled only while at least one of the phone or nickname fields has text; it starts disabled
     * at the end of bindViews.
     */
    private Button okButton;

    /** 头像的bitmap */
    private Bitmap avatarBitmap;
    /** 头像保存的本地文件地址 */
    private String avatarPath;
    /** 头像选择工具 */
    private AvatarPickerDialog avatarPicker;
    /** 默认头像名称 */
    private String avatarFileName = "avatar_dlock.jpg";
    /**  规定好的头像尺寸*/
    private int avatarSize = 480;

    /**
     * Delegates to newPresenter; the rest of this class casts presenter to
     * DoorlockAddPresenterImpl, so any replacement returned here must be of that type.
     */
    @Override
    protected DoorlockPresenter createPresenter() {
        return newPresenter();
    }

    protected DoorlockAddPresenterImpl newPresenter() {
        // The presenter's constructor reads the temp_map and lock_id_map extras from this intent.
        return new DoorlockAddPresenterImpl(getIntent());
    }

    /**
     * If checkIntent fails, the activity finishes before any views are bound; otherwise the views
     * are bound and the avatar picker is created with the fixed file name and 480-pixel size,
     * reporting back through onResult.
     */
    @Override
    public void initData() {
        if(!checkIntent()) {
            finish();
            return;
        }
        bindViews();
        avatarPicker = AvatarPickerDialog.newInstance(avatarFileName, avatarSize);
        avatarPicker.setOnResultListener(this);
    }

    /**
     * 检查传递参数
     */
    private boolean checkIntent() {
        Intent intent = getIntent();
        if( intent == null ) return false;
        activity4 = this;

        // Without a lock code the user must pass validation first; the result comes back to
        // onActivityResult under request 1002.
        if(!((DoorlockAddPresenterImpl) presenter).hasLockCode()) {
            ((DoorlockAddPresenterImpl) presenter).openPrivilegeList(1002);
        }
        return true;
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        findViewById(R.id.ll_dlock_add_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(v.getId() == R.id.ll_dlock_add_content ){
                    Logs.debug("DoorlockAddActivity","点击了输入区域以外");
                    // The raw touch position is tested against the visible rectangles of both
                    // input fields; only a touch outside both hides the keyboard.
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    Rect rect = new Rect(); //Rect 类主要用来保存(原)控件的位置,表示一个矩形区域
                    Rect rect1 = new Rect();
                    nickNameEdit.getGlobalVisibleRect(rect); //获得view (原控件)的位置
                    phoneEdit.getGlobalVisibleRect(rect1); //获得view (原控件)的位置

                    if (!rect.contains(x, y) && !rect1.contains(x,y)) {//点击位置不在输入框内，则收起键盘
                        // A focused view is required because its window token is what
                        // hideSoftInputFromWindow needs.
                        if (getCurrentFocus() != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so normal touch handling still
                // runs.
                return false;
            }
        });

        CustomTitlebar bar = (CustomTitlebar) findViewById(R.id.tb_dlock_add_titlebar);
        bar.showBackAndTitle(ResourceUtil.getString(R.string.dlock_add_title));
        bar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type,View v) {
                // Only the left image button is handled, and it goes through onBackPressed so a
                // result can still be returned.
                switch (type) {
                    case LeftimgBtn://返回
                        onBackPressed();
                        break;
                }
            }
        });

        avatarView = (ImageView) findViewById(R.id.iv_dlock_add_icon);
        phoneEdit = (CustomUserEditText) findViewById(R.id.et_dlock_add_phone);
        nickNameEdit = (CustomUserEditText) findViewById(R.id.et_dlock_add_nname);
        // Each field's listener enables OK when its own text is non-empty and otherwise falls back
        // to whether the other field has text, so OK stays enabled while either has content; for
        // example, clearing the phone while the nickname reads "Tom" keeps OK enabled.
        phoneEdit.setOnTextChangeListener(new CustomUserEditText.TextChangeListener() {

            @Override
            public void onTextChange(Editable s) {
                if (s != null && s.length() > 0) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(!TextUtils.isEmpty(nickNameEdit.getText()));
                }
            }
        });
        nickNameEdit.setOnTextChangeListener(new CustomUserEditText.TextChangeListener() {

            @Override
            public void onTextChange(Editable s) {
                if (s != null && s.length() > 0) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(!TextUtils.isEmpty(phoneEdit.getText()));
                }
            }
        });


        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker reports the picked or requested action back through onResult.
                avatarPicker.show(getSupportFragmentManager(),"DoorlockAddActivity");
            }
        });

        okButton = (Button) findViewById(R.id.btn_ok);
        // The trimmed texts go to onSubmit, and the presenter's current state decides which step
        // runs.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DoorlockAddPresenterImpl) presenter).onSubmit(nickNameEdit.getText().trim(), phoneEdit.getText().trim());
            }
        });
        // Starts disabled because both fields begin empty; the text listeners turn it on.
        okButton.setEnabled(false);
    }

    /**
     * 显示头像
     */
    private void showAvatar() {
        // Only a rounded copy is shown; avatarBitmap itself stays unrounded and is what
        // openAvatarEditor displays. If rounding returns null, the previous image remains.
        if(avatarBitmap != null) {
            Bitmap bitmap = ImageUtils.toRoundedCorners(avatarBitmap, ResourceUtil.getDimension(R.dimen.public_radius_full));
            if(bitmap != null) avatarView.setImageBitmap(bitmap);
        }
    }

    /**
     * 查看头像
     */
    private void openAvatarEditor() {
        // Viewing needs an avatar already chosen; otherwise an error message is shown instead.
        if (avatarBitmap == null) {
            showError(ResourceUtil.getString(R.string.modify_avatar_setfirst));
        } else {
            DialogHelper.showBigAvatar(this, avatarBitmap);
        }
    }

    /**
     * Local path of the picked avatar, null until one is picked; the presenter sends it when
     * saving temp info and when inviting an unregistered number.
     */
    @Override
    public String getAvatarPath() {
        return avatarPath;
    }

    /**
     * 没注册
     */
    @Override
    public void showUnregisteredHint() {
        // The message embeds the entered phone number; confirming submits again, so the presenter,
        // now in queryPhoneSuc, goes on to fetch a privilege ID.
        showDialog(ResourceUtil.getFormattedString(R.string.family_addmen_unregister, phoneEdit.getText()),
                ResourceUtil.getString(R.string.str_gobal_cancel),
                ResourceUtil.getString(R.string.str_gobal_ok));
    }

    /**
     * 注册后
     */
    @Override
    public void showRegisteredHint() {
        showDialog(ResourceUtil.getFormattedString(R.string.family_addmen_register, phoneEdit.getText()),
                ResourceUtil.getString(R.string.str_gobal_cancel),
                ResourceUtil.getString(R.string.str_gobal_ok));
    }

    @Override
    public void showRejectedHint() {
        // The right button is labelled as an invite, but it goes through showDialog like the
        // others: submit again on right, reset on left.
        showDialog(ResourceUtil.getString(R.string.dlock_add_repetition_hint_reject),
                ResourceUtil.getString(R.string.str_gobal_cancel),
                ResourceUtil.getString(R.string.dlock_privil_edit_invite));
    }

    @Override
    public void showCanceledHint() {
        showDialog(ResourceUtil.getString(R.string.dlock_add_repetition_hint_cancel),
                ResourceUtil.getString(R.string.str_gobal_cancel),
                ResourceUtil.getString(R.string.dlock_privil_edit_invite));
    }

    @Override
    public void showInviteConfirm() {
        // Every button dismisses this dialog; only the right button opens the privilege editor
        // with request 1007.
        CustomDialog dialog = DialogHelper.showInviteDialog(activity4,phoneEdit.getText().trim(), 2 );
        // Touches outside do not dismiss it, so the user must choose a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                dialog.dismiss();
                if (type == CustomDialog.ButtonType.rightButton) {
                    ((DoorlockAddPresenterImpl) presenter).openPrivilegeEdit(1007);
                }
            }
        });
        dialog.show();
    }

    /**
     * Called by the presenter after a successful save or invite; request 1007 makes the editor's
     * return end this screen.
     */
    @Override
    public void openPrivilegeEdit() {
        ((DoorlockAddPresenterImpl) presenter).openPrivilegeEdit(1007);
    }

    /**
     * Shared two-button confirmation in which both buttons dismiss it; the right button submits
     * the current trimmed inputs again, advancing the presenter's state, and any other button
     * resets the presenter to normal.
     */
    private void showDialog(String msg,String button1,String button2) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(msg);
        dialog.setButtonTexts(button1,button2);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                dialog.dismiss();
                if (type == CustomDialog.ButtonType.rightButton) {
                    ((DoorlockAddPresenterImpl) presenter).onSubmit(nickNameEdit.getText().trim(), phoneEdit.getText().trim());
                } else {
                    ((DoorlockAddPresenterImpl) presenter).resetState();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1002:
                // Leaving validation without RESULT_OK closes this screen; an OK result keeps it
                // open for input.
                if( resultCode != Activity.RESULT_OK ) {
                    finish();
                }
                break;
            case 1007://编辑权限返回后退出
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A result is set only when the presenter's lockId is above 0, passing doorlock_from_type
        // 0 back; finish runs either way.
        if(((DoorlockAddPresenterImpl) presenter).canReturnResult()) {
            Intent intent = new Intent();
            intent.putExtra("doorlock_from_type", 0);
            setResult(Activity.RESULT_OK,intent);
        }
        finish();
    }

    @Override
    public void onResult(int type, Bitmap bitmap, String path) {
        Logs.debug("DoorlockAddActivity","setOnSelectListener index == " + type);
        // Types 0 and 1 deliver a picked image, 2 asks to view the current avatar, and other types
        // are ignored; a null bitmap for 0 or 1 shows an error and keeps the previous avatar.
        switch (type) {
            case 0:
            case 1:
                if(bitmap == null) {
                    showError(ResourceUtil.getString(R.string.modify_avatar_empty));
                }else {
                    avatarBitmap = bitmap;
                    avatarPath = path;
                    showAvatar();
                }
                break;
            case 2:
                openAvatarEditor();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The bitmap is recycled before super.onDestroy and the field cleared so the recycled
        // bitmap is not used again.
        if(avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_add;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}

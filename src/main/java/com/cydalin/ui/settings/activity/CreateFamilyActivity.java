/*
 * Collects a name, an optional description and an optional avatar, then creates a family on the
 * server. The avatar comes from AvatarPickerDialog through onResult, which stores the bitmap for
 * display and the file path for upload. createFamily rejects an empty name and sends the request.
 * On status 200 it fills in the local fields and hands off to onFamilyCreated. That method saves
 * the family as current, then either continues the guide into device setup or returns to the main
 * screen, finishing this activity in both cases.
 */
package com.cydalin.ui.settings.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.utils.AvatarUtils;
import com.cydalin.spotmau.user.utils.LockGuideUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.scan.mad.ManuallyAddDeviceListActivity;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.view.AvatarPickerDialog;
import com.cydalin.ui.view.CustomTitlebar;

import java.io.File;

/**
 * 创建家庭
 */
public class CreateFamilyActivity extends BaseSpotmauActivity implements View.OnClickListener, AvatarPickerDialog.OnResultListener {

    private ImageView avatarView;
    private CustomUserEditText nameInput;
    private CustomUserEditText descInput;
    private Button createButton;
    private AvatarPickerDialog avatarDialog;  //系统图片选择对话框
    /**
     * Name handed to the picker for the image file it saves.
     */
    private String avatarFileName = "avatar_family_add.jpg";   //保存的文件名
    /**
     * Set only by onResult. It stays null when no avatar was picked, and it is what createFamily
     * uploads.
     */
    private String avatarPath;
    /**
     * Kept only for display. It is recycled in onDestroy.
     */
    private Bitmap avatarBitmap;
    private String defaultName;     //默认名称

    @Override
    public int getLayoutId() {
        return R.layout.activity_createfamily;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        CustomTitlebar headbar = findViewById(R.id.tb_create_family);
        headbar.showBackAndTitle(ResourceUtil.getString(R.string.create_family_title));
        headbar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn: {
                        finish();
                    }
                    break;
                }
            }
        });

        avatarView = findViewById(R.id.iv_create_family_icon);
        nameInput = findViewById(R.id.et_create_family_name);
        descInput = findViewById(R.id.et_create_family_desc);
        createButton = findViewById(R.id.btn_create_family);
        avatarView.setOnClickListener(this);
        createButton.setOnClickListener(this);

        // The user config is fetched here, but its return value is not used in this method.
        ComponentHub.getComponent(UserSession.class).getUserConfig();

        refreshAvatar();
    }

    private void refreshAvatar() {
        // Shows a rounded copy of the picked bitmap. If nothing was picked or rounding returns
        // null, the default add-icon is shown instead.
        if (avatarBitmap != null) {
            Bitmap bitmap = ImageUtils.toRoundedCorners(avatarBitmap, ResourceUtil.getDimensionPixelSize(R.dimen.public_radius_full));
            if (bitmap != null) {
                avatarView.setImageBitmap(bitmap);
                return;
            }
        }

        avatarView.setImageResource(R.drawable.select_dlock_add_icon);
    }

    /**
     * 创建家庭
     */
    public void createFamily(final String name, final String desc) {
        // An empty name stops here with an error and no request is sent.
        if (StringUtils.isEmpty(name)) {
            showError(ResourceUtil.getString(R.string.create_family_name_empty));
            return;
        }
        showMessage(ResourceUtil.getString(R.string.create_family_ing));
        String operaTag = "createFamily";
        FamilyService familyApi = FamilyServiceHolder.getService();
        // name, avatarPath and desc are sent together. avatarPath may be null when no image was
        // chosen.
        familyApi.getHomeInfoByDevice(operaTag, name, avatarPath, desc, new ResultCallback<FamilyInfo>() {
            @Override
            public void onResultCallback(int result, FamilyInfo familyInfo) {
                handleResult(result, familyInfo);
            }
            public void handleResult(int result, FamilyInfo familyInfo) {
                showLoading();
                if (200 == result) {
                    // The returned object gets the locally entered name and description, and the
                    // head role, before it is saved as the current family.
                    familyInfo.name = name;
                    familyInfo.desc = desc;
                    familyInfo.role = "family_head"; // 新建家庭后,设置当前用户为家庭管理员
                    //创建成功,删除本地默认头像
                    File file = new File(AvatarUtils.getDefaultAvatarPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    showError(ResourceUtil.getString(R.string.create_family_suc));
                    onFamilyCreated(familyInfo);
                } else if (202 == result){ // 过多家庭
                    showError(ResourceUtil.getString(R.string.create_family_tomuch));
                } else if (406 == result){
                    showError(ResourceUtil.getString(R.string.create_family_phone_empty));
                } else {
                    showError(ResourceUtil.getString(R.string.create_family_fal));
                }
            }
        });
    }

    private void onFamilyCreated(FamilyInfo info){
        FamilyManager.saveFamilyInfo(info);

        Intent targetIntent;
        //判断是否需要进入引导流程
        boolean noFamily = false;
        // The guide branch needs both the pending "create_family" guide step and the "NO_FAMILY"
        // extra. Missing either one goes to MainActivity.
        if (getIntent() != null) {
            noFamily = getIntent().getBooleanExtra("NO_FAMILY", false);
        }

        if (LockGuideUtils.isGuideNeeded("create_family") && noFamily) {
            LockGuideUtils.markGuideShown("joinfamily");
            // The guide path also marks "joinfamily" as shown and moves on to adding a device
            // manually, with from_guide set.
            targetIntent = new Intent(this, ManuallyAddDeviceListActivity.class);
            targetIntent.putExtra("from_guide", true);
            startActivity(targetIntent);
            this.finish();
        } else {
            // Before returning to the main screen, all IPC connections are closed.
            IpcManager.getInstance().disconnectAll();
            targetIntent = new Intent(this, MainActivity.class);
            startActivity(targetIntent);
            this.finish();
        }

        // Runs after either branch, because finish() does not return early, so the "create_family"
        // step is marked shown every time.
        LockGuideUtils.markGuideShown("create_family");
    }

    /**
     * 显示选择头像对话框
     */
    private void showAvatarDialog() {
        if (avatarDialog == null) {
            // Target image width of 480 pixels passed to the picker.
            int imageWidthPixel = 480;
            avatarDialog = AvatarPickerDialog.newInstance(avatarFileName, imageWidthPixel, false);
            avatarDialog.setOnResultListener(this);
        }
        // Keeps the same dialog fragment from being shown a second time while it is already added.
        if (avatarDialog.isAdded()) {
            return;
        }
        avatarDialog.show(getSupportFragmentManager(), "ShowSelectPhoneDialog");
    }

    @Override
    public void onResult(int index, Bitmap bm, String path) {
        Logs.debug("CreateFamilyActivity", "setOnSelectListener index == " + index);
        switch (index) {
            // Indices 0 and 1 are handled the same way; other indices are ignored. A null bitmap
            // keeps the previous avatar and path.
            case 0:
            case 1: {
                if(bm == null){
                    //文件为空
                    showError(ResourceUtil.getString(R.string.modify_avatar_empty));
                    return;
                }
                this.avatarBitmap = bm;
                this.avatarPath = path;
                refreshAvatar();
            }
            break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_create_family_icon:
                showAvatarDialog();
                break;
            case R.id.btn_create_family: {
                String name = nameInput.getText();
                // An empty name field falls back to defaultName before validation in createFamily.
                createFamily(TextUtils.isEmpty(name)?defaultName : name, descInput.getText());
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // The bitmap is recycled and the reference cleared before the base class tears down.
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        super.onDestroy();
    }
}

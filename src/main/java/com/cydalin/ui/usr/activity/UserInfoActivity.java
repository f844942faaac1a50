/*
 * Shows the user's profile page and starts the edits made from it, with most actions passed to a
 * UserInfoController created in initListener. updateUserInfo fills the name, phone and email rows
 * and then the avatar, using placeholder text for empty values. The avatar is changed in steps: a
 * dialog result picks view, camera or gallery. Camera and gallery results come back through
 * onActivityResult with codes 101 and 100, both go to a crop with code 1002, and the crop's result
 * is shown. The face row's text is read from FaceRecogManager's cached list on create, again when
 * the async fetch returns, and on every resume.
 */
package com.cydalin.ui.usr.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.WriterException;
import com.cydalin.base.BasePresenter;
import com.cydalin.business.facerecog.FaceRecogManager;
import com.cydalin.business.facerecog.bean.FaceInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.utils.AvatarUtils;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.controller.UserInfoController;
import com.cydalin.ui.usr.c.UserHeadDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.io.File;
import java.util.List;

/**
 * 用户信息
 */
@Deprecated
public class UserInfoActivity extends BaseSpotmauActivity{

    /**
     * Files for the avatar flow live under the app's storage path, read once when the class loads:
     * the camera writes the temp file, and the crop writes the rect file.
     */
    public static final String avatarDirectory = AppContext.getInstance().getAppConfig().getStoragePath();
    public static final String avatarRectPath = avatarDirectory + "/avatar_rect.jpg";
    public static final String avatarTempPath = avatarDirectory + "/avatar_temp.jpg";

    private UserInfoController presenter;

    /**
     * Starts true so that viewing the avatar before showAvatar has succeeded is treated as the
     * default image; presenter.viewAvatar gets this value.
     */
    private boolean isDefaultAvatar = true;
    private CustomTitlebar titlebar;
    private ImageView avatarView;
    private ImageView qrCodeView;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private SettingItemView nameItem,  phoneItem, emailItem, pwdItem, facePicItem;
    private LinearLayout avatarLayout, qrCodeLayout;
    private Button logoutButton;
    /**
     * The avatar dialog calls this back. The switch runs on the dialog's result value (1001 view,
     * 1002 camera, 1003 gallery), not on its request code. Any other value does nothing.
     */
    private ResultCallback<Integer> photoSelectCallback = new ResultCallback<Integer>() {
        @Override
        public void onResultCallback(int request, Integer result) {
            handlePhotoAction(request, result);
        }

        public void handlePhotoAction(int option, Integer requestCode) {
            switch (requestCode) {
                // 查看头像
                case 1001: {
                    Logs.debug("UserInfoActivity", "isDefaultAvatar=" + isDefaultAvatar);
                    presenter.viewAvatar(isDefaultAvatar);
                    break;
                }
                // 拍照
                case 1002: {
                    // 101 is the request code that onActivityResult's camera branch expects; the
                    // photo is written to avatarTempPath, which that branch then reads.
                    presenter.takePhoto(avatarTempPath, 101);
                    break;
                }
                // 从相册选择
                case 1003: {
                    // 100 matches the gallery branch in onActivityResult.
                    presenter.pickPhoto(100);
                    break;
                }
            }
        }
    };

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    private void showAvatarDialog() {
        // The dialog's callback is set before it is shown, so a choice is never made without a
        // handler.
        UserHeadDialog dialog = UserHeadDialog.newInstance(1);
        dialog.setCallback(photoSelectCallback);
        dialog.show(getSupportFragmentManager(), "ShowSelectPhoneDialog");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_userinfo;
    }

    @Override
    public void initData() {
        // Looks up every view and attaches the shared clickListener; clickListener is a field
        // initialised at construction, so it is not null here.
        titlebar = (CustomTitlebar) findViewById(R.id.tb_userinfo_titlebar);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.userinfo_titletxt));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });

        avatarView = (ImageView) findViewById(R.id.iv_userinfo_avtar);
        qrCodeView = (ImageView) findViewById(R.id.iv_userinfo_qrcode);

        avatarLayout = (LinearLayout) findViewById(R.id.ll_userinfo_avatar);
        nameItem = (SettingItemView) findViewById(R.id.ll_userinfo_name);
        phoneItem = (SettingItemView) findViewById(R.id.ll_userinfo_phone);
        pwdItem = (SettingItemView) findViewById(R.id.ll_userinfo_pwd);
        emailItem = (SettingItemView) findViewById(R.id.ll_userinfo_eamil);
        qrCodeLayout = (LinearLayout) findViewById(R.id.ll_userinfo_qrcode);
        facePicItem = (SettingItemView) findViewById(R.id.siv_user_facepic);
        logoutButton = (Button) findViewById(R.id.btn_userinfo_logout);

        nameItem.setOnClickListener(clickListener);
        phoneItem.setOnClickListener(clickListener);
        pwdItem.setOnClickListener(clickListener);
        emailItem.setOnClickListener(clickListener);
        logoutButton.setOnClickListener(clickListener);
        avatarLayout.setOnClickListener(clickListener);
        qrCodeLayout.setOnClickListener(clickListener);
        facePicItem.setOnClickListener(clickListener);
    }

    @Override
    public void initListener() {
        presenter = new UserInfoController(this);
    }

    /**
     * Each text row falls back to a resource string when empty: the name uses isEmpty, while phone
     * and email use isBlank, so a name of only spaces is shown as it is. The avatar is refreshed
     * last from user_id.
     */
    public void updateUserInfo(UserInfo user) {
        Logs.debug("UserInfoActivity", "updateUserInfo:" + user);
        if (StringUtils.isEmpty(user.name)) {
            nameItem.getContentTextView().setText(ResourceUtil.getString(R.string.userinfo_default_text));
        } else {
            nameItem.getContentTextView().setText(user.name);
        }
        if (StringUtils.isBlank(user.phone)) {
            phoneItem.getContentTextView().setText(ResourceUtil.getString(R.string.userinfo_default_bind_text));
        } else {
            phoneItem.getContentTextView().setText(user.phone);
        }
        if (StringUtils.isBlank(user.email)) {
            emailItem.getContentTextView().setText(ResourceUtil.getString(R.string.userinfo_default_bind_text));
        } else {
            emailItem.getContentTextView().setText(user.email);
        }

        // 个人头像
        showAvatar(user.user_id);
    }

    /**
     * Encodes the decimal user id, for example 42 as "42", into a 40 by 40 bitmap on a new thread;
     * a WriterException is printed and not rethrown. The main-thread post does nothing with the
     * bitmap.
     */
    public void generateQrCode(int post) {
        final int userId = post;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //生成二维码
                    Bitmap qrCode = com.cydalin.google.zxing.qrcode.util.QrCodeCreator.createQrCode(userId + "", 40, 40);
                    if (qrCode != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 二维码暂不显示
                            }
                        });
                    }
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Loads the avatar file for the id on the calling thread and shows a rounded copy. If rounding
     * gives null, the bundled default image is shown and isDefaultAvatar becomes true. The loaded
     * source bitmap is recycled once the rounded copy has been made.
     */
    public void showAvatar(int userId) {
        String avatarUrl = AvatarUtils.getAvatarPath(userId);
        //加载用户头像
        Bitmap headBitmap = ImageUtils.loadBitmap(UserInfoActivity.this, avatarUrl);

        Bitmap bitmap = ImageUtils.toRoundedCorners(headBitmap, ResourceUtil.getDimension(R.dimen.public_radius_full));
        if (null != bitmap) {
            avatarView.setImageDrawable(new BitmapDrawable(this.getResources(), bitmap));

            // The else branch sets this back to true when the default image is shown instead.
            isDefaultAvatar = false;
            Logs.debug("UserInfoActivity", "showAvatar:isDefaultAvatar=" + isDefaultAvatar);
        } else {
            avatarView.setImageResource(R.drawable.chcd_headimage_logged);
            isDefaultAvatar = true;
        }

        if (null != headBitmap) {
            headBitmap.recycle();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.debug("UserInfoActivity", "onActivityResult:requestCode=" + requestCode);
        if (resultCode != RESULT_OK) {
            Logs.error("UserInfoActivity", "bail due to resultCode=" + resultCode);
            return;
        }

        switch (requestCode) {
            //从相册选择图片
            case 100: {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    Logs.debug("UserInfoActivity", "REQUEST_CODE_SELECT_IMAGE:uri=" + selectedImage);
                    // Gallery result: the chosen URI is cropped to 480 into avatarRectPath, with
                    // 1002 as the next request code; with no Intent data nothing happens.
                    presenter.cropPhoto(selectedImage, 480, 1002, avatarRectPath, false);
                }

                break;
            }
            //从相机拍照
            case 101: {
                // Camera result: this branch reads the file at avatarTempPath instead of the
                // Intent, because takePhoto was given that path.
                File picture = new File(avatarTempPath);
                presenter.cropPhoto(Uri.fromFile(picture), 480, 1002, avatarRectPath, true);
                break;
            }
            //图片裁切
            case 1002: {
                //图片显示到页面
                presenter.setPicToView(avatarRectPath, 480);
                break;
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 相机权限
            case 1005: {
                if (grantResults.length < 1) {
                    showToast(R.string.permission_req_deny_camera_hint);
                    return;
                }
                for (int i = 0; i < grantResults.length; i++) {
                    if (i == 0 && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        showToast(R.string.permission_req_deny_camera_hint);
                        return;
                    }
                    if (i == 1 && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        showToast(R.string.permission_req_deny_sd_hint);
                        return;
                    }
                }
                presenter.takePhoto(avatarTempPath, 101);
                break;
            }
            // 存储权限
            case 1006: {
                // Storage for the gallery: only slot 0 is checked, and a denial shows the hint
                // instead of opening the gallery.
                if (grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.permission_req_deny_sd_hint);
                    break;
                }
                presenter.pickPhoto(100);
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sends each row's click to its action by view id; phone and email share modifyContact, with 2
     * and 3 telling them apart.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_userinfo_logout: {
                    presenter.logout();
                    break;
                }
                case R.id.ll_userinfo_name: {
                    presenter.modifyUserName();
                    break;
                }
                case R.id.ll_userinfo_phone: {
                    presenter.modifyContact(2);
                    break;
                }
                case R.id.ll_userinfo_pwd: {
                    presenter.modifyUserAlias();
                    break;
                }
                case R.id.ll_userinfo_eamil: {
                    presenter.modifyContact(3);
                    break;
                }
                case R.id.ll_userinfo_avatar: {
                    showAvatarDialog();
                    break;
                }
                case R.id.ll_userinfo_qrcode: {
                    presenter.openQRCode();
                    break;
                }
                case R.id.siv_user_facepic: {
                    openFaceRecord();
                    break;
                }
            }
        }
    };

    /**
     * Decides from the cached face list only, without waiting for loadFaceRecords: with no faces
     * it opens enrolment, otherwise it opens the face manager.
     */
    private void openFaceRecord() {
        List<FaceInfo> faces = FaceRecogManager.getInstance().getCachedUserFaces();
        if (faces == null || faces.isEmpty()) {
            ActivityLauncher.startFaceRecord(this);
        } else {
            ActivityLauncher.openFaceManager(this);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume so the count updates after returning from the face screens.
        refreshFaceRecordText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadFaceRecords();
    }

    /**
     * 加载人脸录入记录
     */
    private void loadFaceRecords() {
        // The text is refreshed at once from whatever is cached, then again when the fetch for the
        // session's user id calls back. The callback ignores its list argument and rereads the
        // cache.
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        FaceRecogManager.getInstance().getUserFaces(userSession.getUserId(), new ResultCallback<List<FaceInfo>>() {
            @SuppressWarnings("rawtypes")
            @Override
            public void onResultCallback(int requestCode,  List<FaceInfo> faceInfoList) {
                refreshFaceRecordText();
            }
        });
        refreshFaceRecordText();
    }

    /**
     * Needs facePicItem, which initData assigns. For example, two cached faces give the formatted
     * "recorded" string with 2, and a null or empty list gives the not-recorded text.
     */
    private void refreshFaceRecordText() {
        List<FaceInfo> faces = FaceRecogManager.getInstance().getCachedUserFaces();
        if (faces == null || faces.isEmpty()) {
            facePicItem.getContentTextView().setText(ResourceUtil.getString(R.string.facerecord_unrecord));
        } else {
            facePicItem.getContentTextView().setText(ResourceUtil.getFormattedString(R.string.facerecord_recordalready, faces.size()));
        }
    }
}

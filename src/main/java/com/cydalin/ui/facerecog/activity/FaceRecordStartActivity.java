/*
 * Offers two ways to register a face: the start button opens the face-record screen and closes
 * this one, while the underlined text starts a gallery path. That path runs in order: storage
 * permission (request 2112), image pick (2114), a 500 by 500 crop into a cache file (2115), a
 * sampled load, then JPEG and Base64 upload through FaceRecogManager.registerFace. imagePath is
 * the state shared by those steps: set when the pick returns, read to load the crop and used to
 * delete the crop file once the server answers.
 */
package com.cydalin.ui.facerecog.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.facerecog.FaceRecogManager;
import com.cydalin.business.facerecog.bean.FaceRegisterInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.Base64Util;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.support.MediaUriUtils;
import com.cydalin.ui.view.CustomTitlebar;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 录入人脸开始界面
 */
public class FaceRecordStartActivity extends BaseSpotmauActivity {
	
	private CustomTitlebar titlebar;
	private Button startButton;
	private TextView selectPhotoText;
    /**
     * Path of the cropped file; set in the 2114 branch and read both when the crop returns and in
     * the upload callback.
     */
    private String imagePath;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_facerecord_start;
	}

	@Override
	public void initData() {
		titlebar = (CustomTitlebar) findViewSafely(R.id.tb_facerecord_start);
		titlebar.showBackAndTitle(ResourceUtil.getString(R.string.facerecord_start_title));
		titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View scrView) {
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });
		startButton = (Button) findViewSafely(R.id.btn_facerecord_start);
		startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityLauncher.openFaceRecord(FaceRecordStartActivity.this);
                finish();
            }
        });
		selectPhotoText = (TextView) findViewById(R.id.tv_select_photo);
		SpannableString spanString = new SpannableString(selectPhotoText.getText());
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(final TextPaint ds) {
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(final View widget) {
                // 选择相册
                pickPhoto();
            }
        };
        
        // The span covers the whole text, so a tap anywhere on it opens the picker;
        // updateDrawState only adds the underline and leaves the text color as it is.
        spanString.setSpan(clickSpan, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the background TextView draws behind a pressed span.
        selectPhotoText.setHighlightColor(Color.TRANSPARENT);
        selectPhotoText.setText(spanString, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod routes touches to the ClickableSpan; without it the text would not
        // respond to taps.
        selectPhotoText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
     * 选择相册
     */
    private void pickPhoto() {
        // Picking waits on the storage permission; when it is denied only a toast is shown.
        requestPermission(2112, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                ActivityLauncher.pickImage(FaceRecordStartActivity.this, 2114);
            }

            @Override
            public void onPermissionDenied(int requestCode) {
                ToastUtils.showShort(FaceRecordStartActivity.this, R.string.permission_req_deny_sd_hint);
            }
        });         
    }

    /*
     * 选择及裁剪图片后的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 2114:
                if (data != null) {
                    Uri fromFile = data.getData();

                    Logs.debug("FaceRecordStartActivity", "REQ_LOOK:uri=" + fromFile);

                    // 保存的文件名
                    imagePath = createImagePath("face.jpg");
                    try {
                        // 裁剪图片
                        ActivityLauncher.cropImage(this, fromFile, 500, 500, getImageUri(imagePath, true),
                                2115);
                    } catch (Exception e) {
                        showError(ResourceUtil.getString(R.string.facerecord_select_error));
                    }
                }

                break;
            case 2115:
                Logs.debug("FaceRecordStartActivity", "REQUEST_CODE_IMAGE_ZOOM finish");
                // The crop result is read from imagePath, not from data, through a URI built by
                // MediaUriUtils.
                Uri uri = getImageUri(imagePath, false);
                if (uri != null) {
                    // Loaded with a bound of 500 to match the crop size; a null result still
                    // reaches uploadBitmap, which shows the generic error.
                    Bitmap bitmap = ImageUtils.loadSampledBitmap(FaceRecordStartActivity.this, uri, 500);
                    // 上传人脸图片
                    uploadBitmap(bitmap);
                }
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * 上传人脸图片
     */
    private void uploadBitmap(Bitmap bm) {
        if (bm == null) {
            showError(ResourceUtil.getString(R.string.facerecord_upload_error_3));
            return;
        }

        showMessage(ResourceUtil.getString(R.string.facerecord_upload_ing));

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 上传图片文件质量设置为60
        bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] bytes = baos.toByteArray();
        String imgData = Base64Util.encodeToString(bytes);
        
        // The bitmap is recycled once its JPEG bytes are taken, before the network call.
        bm.recycle();
        final int uid = UserManager.getInstance().getStoredUid();
        FaceRecogManager.getInstance().registerFace(uid, imgData, new ResultCallback() {

            @Override
            public void onResultCallback(int code, Object data) {
                onResult(code, (FaceRegisterInfo) data);
            }

            public void onResult(int code, FaceRegisterInfo info) {
                // 200 opens the face manager and finishes; 4800 to 4802 and 4803 get their own
                // messages and other codes the generic one, leaving the user here to try again.
                showLoading();
                if (200 == code) {
                    showError(ResourceUtil.getString(R.string.facerecord_upload_su));
                    ActivityLauncher.openFaceManager(FaceRecordStartActivity.this);
                    finish();
                } else if (4800 == code
                        || 4801 == code
                        || 4802 == code) {
                    showError(ResourceUtil.getString(R.string.facerecord_upload_error_1));
                } else if (4803 == code) {
                    showError(ResourceUtil.getString(R.string.facerecord_upload_error_2));
                } else {
                    showError(ResourceUtil.getString(R.string.facerecord_upload_error_3));
                }

                // 删除裁剪后的图片
                File face = new File(imagePath);
                if (face.exists()) {
                    face.delete();
                }

            }
        });
    }

    /*
     * 创建一张用于存储裁剪照片的路径
     */
    private String createImagePath(String imageName) {
        // The cache directory comes from the app config, and the timestamp keeps repeated picks
        // from overwriting each other.
        return AppContext.getInstance().getAppConfig().getCacheDir() + File.separator + System.currentTimeMillis() + "_"
                + imageName;
    }

    /**
     * 获取图片uri
     *
     * @param path        图片路径
     * @param isFileProvider 为true时直接由文件路径生成file://格式的Uri
     * @return 图片Uri
     */
    private Uri getImageUri(String path, boolean isFileProvider) {
        Uri uri = null;
        if (isFileProvider) {
            // 这种方式生成的Uri格式：file://.....
            uri = Uri.fromFile(new File(path));
        } else {
            uri = MediaUriUtils.getFileUri(FaceRecordStartActivity.this, path);
        }
        return uri;
    }

	@Override
	public BasePresenter getPresenter() {
		return null;
	}
}

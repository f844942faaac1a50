/*
 * Lets the user take a photo or pick one from the gallery, crops it to a square of avatarSize
 * pixels and hands the result to an OnResultListener as a Bitmap plus a Base64 JPEG string. A
 * button click in onClick first checks runtime permissions. A request with code 2111 or 2112
 * resumes in onRequestPermissionsResult; otherwise the camera starts with code 2113 or the picker
 * with code 2114. onActivityResult sends either result to the crop activity with code 2115 and
 * decodes its output. Every temp path comes from newTempPath and is recorded in tempFiles, which
 * dismiss clears on a background thread.
 */
package com.cydalin.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.Base64Util;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.support.MediaUriUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AvatarPickerDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Read once when the class loads; every capture, crop and copied avatar path is built under
     * this directory.
     */
    private final static String cacheDir = AppContext.getInstance().getAppConfig().getCacheDir();

    private BaseSpotmauActivity activity;

    /**
     * Base name taken from the arguments, defaulting to "avatar_temp.jpg". It is the suffix of
     * each capture path and the fixed name the capture is copied to on dismiss.
     */
    private String tempFileName;
    /**
     * Edge length in pixels of the square crop output and the size passed to the decoder; 480 when
     * the argument is missing.
     */
    private int avatarSize;
    private OnResultListener callback;

    /**
     * When false, the "look photo" row and its divider are hidden, so result type 2 cannot be
     * produced.
     */
    private boolean showBig;

    /**
     * Set by takePhoto and read twice: after the camera returns (to feed the crop) and in
     * deleteTempFiles (to keep a copy).
     */
    private String captureFileName;
    private String cropFileName;

    /**
     * Every path handed out by newTempPath, including capture and crop files; all are deleted
     * after dismiss.
     */
    private List<String> tempFiles = new ArrayList<>();
    /**
     * 0 for camera, 1 for gallery; reported as the listener's type when the crop finishes, so it
     * must be set before any permission or activity round trip.
     */
    private int pickType;

    /**
     * Same as the three-argument form with the view-photo option shown.
     */
    public static AvatarPickerDialog newInstance(String tempFileName, int size) {
        return newInstance(tempFileName, size, true);
    }

    /**
     * Values go into the fragment arguments and are read back in setupDialog, which the base class
     * calls from onCreate.
     */
    public static AvatarPickerDialog newInstance(String tempFileName, int size, boolean showBig) {
        AvatarPickerDialog fragment = new AvatarPickerDialog();
        Bundle bundle = new Bundle();
        bundle.putString("avatar_temp_file_name", tempFileName);
        bundle.putInt("avatar_size", size);
        bundle.putBoolean("avatar_show_big", showBig);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setupDialog() {
        // Runs after the base onCreate has called setCancelable(false), so this dialog ends up
        // cancelable.
        setCancelable(true);

        // The host must be a BaseSpotmauActivity or this cast throws ClassCastException; showError
        // in takePhoto depends on that type.
        activity = (BaseSpotmauActivity) getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            tempFileName = bundle.getString("avatar_temp_file_name");
            avatarSize = bundle.getInt("avatar_size", 480);
            showBig = bundle.getBoolean("avatar_show_big");
            // A missing or empty name falls back so that newTempPath never gets an empty suffix.
            if (TextUtils.isEmpty(tempFileName)) {
                tempFileName = "avatar_temp.jpg";
            }
        }
    }

    /**
     * The timestamp prefix keeps successive captures apart, e.g. millis 1234 with
     * "avatar_temp.jpg" gives cacheDir/1234_avatar_temp.jpg; registering the path is what gets it
     * deleted later.
     */
    private String newTempPath(String fileName) {
        String tempPath = cacheDir + File.separator + System.currentTimeMillis() + "_" + fileName;
        tempFiles.add(tempPath);
        return tempPath;
    }

    @Override
    protected void initContentView(View view) {
        ImageView closeImg = (ImageView) view.findViewById(R.id.close_image);
        TextView photoCamera = (TextView) view.findViewById(R.id.photo_camera);
        TextView photoSelect = (TextView) view.findViewById(R.id.photo_select);
        TextView lookPhoto = (TextView) view.findViewById(R.id.look_photo);

        // Both the row and its separator line are hidden so no stray divider remains.
        if (!showBig) {
            lookPhoto.setVisibility(View.GONE);
            view.findViewById(R.id.look_photo_line).setVisibility(View.GONE);
        }

        //关闭
        closeImg.setOnClickListener(this);
        //拍照
        photoCamera.setOnClickListener(this);
        photoSelect.setOnClickListener(this);
        //查看照片
        lookPhoto.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_phone_select;
    }

    /**
     * Used only for the permission-denied hints in onRequestPermissionsResult.
     */
    private void showToast(int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * 拍照
     */
    private void takePhoto(int reqCode) {
        // Stays null if querying the storage state throws; the null case is then handled like a
        // mounted card, so the capture still goes ahead.
        String sdStatus = null;
        try {
            sdStatus = Environment.getExternalStorageState();
        } catch (Exception e) {
            Logs.debug("DoorlockPrivilegeEditActivity", "take photo:" + e.getMessage());
        }
        if (sdStatus == null || sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            // A fresh path on every attempt, so a retake never overwrites an earlier capture still
            // listed in tempFiles.
            captureFileName = newTempPath(tempFileName);
            startCamera(reqCode,
                    toUri(captureFileName, false));
        } else {
            activity.showError(ResourceUtil.getString(R.string.modify_avatar_nosdcard));
        }
    }

    /**
     * 选择图片裁剪
     *
     * @param uri        [input]
     * @param outputFile [output]
     */
    private void startCrop(Uri uri, int outputX, int outputY, Uri outputFile, int requestCode) {
        // The output's parent directory is created first. The intent asks for a 1:1 crop scaled to
        // outputX by outputY and written to EXTRA_OUTPUT instead of being returned in the result
        // Intent; the outcome arrives in onActivityResult under requestCode.
        ensureParentDir(outputFile.getPath());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFile);
        startActivityForResult(intent, requestCode);
    }

    private void pickImage(int reqCode) {
        // The chosen image comes back as data.getData() in onActivityResult under the given code.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, reqCode);
    }

    /**
     * 拍照
     */
    private void startCamera(int reqCode, Uri fileURI) {
        // The camera writes the full-size image to fileURI, so its directory is created before
        // launch.
        ensureParentDir(fileURI.getPath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileURI);
        startActivityForResult(intent, reqCode);
    }

    /**
     * An empty path is ignored. The mkdirs result is not checked and any exception is only
     * printed, so the intent that follows is launched regardless.
     */
    private static void ensureParentDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            File file = new File(path).getParentFile();
            if (file != null) {
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true builds a plain file Uri; false goes through MediaUriUtils.getFileUri. The camera
     * capture and crop read-back use false, and the crop output target uses true.
     */
    private Uri toUri(String filePath, boolean provider) {
        if (provider) {
            return Uri.fromFile(new File(filePath));
        } else {
            return MediaUriUtils.getFileUri(activity, filePath);
        }
    }

    /**
     * From API 24 (N) the capture is exposed through MediaUriUtils.getImageUri before being handed
     * to the crop activity; older versions use a file Uri.
     */
    private Uri toContentUri(String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return MediaUriUtils.getImageUri(activity, new File(filePath));
        } else {
            return Uri.fromFile(new File(filePath));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_image:
                if (callback != null) {
                    // Type 3 with null image data reports a close; dismiss then also removes temp
                    // files.
                    callback.onResult(3, null, null);
                }
                dismiss();
                break;
            case R.id.photo_camera:
                // Set before the permission check so the later crop result still reports the
                // camera.
                pickType = 0;

                // Below API 23 permissions are granted at install, so the block is skipped and the
                // capture starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //动态获取权限,这里的判断要与你取的权限对应
                    List<String> needRequest = new ArrayList<>();
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        needRequest.add(Manifest.permission.CAMERA);


                    }
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        needRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    if (needRequest.size() > 0) {
                        // Returning here defers the capture: onRequestPermissionsResult handles
                        // 2111 and calls takePhoto only if every result is granted.
                        ActivityCompat.requestPermissions(activity, needRequest.toArray(new String[needRequest.size()]), 2111);
                        return;
                    }
                }

                // 2113 is matched in onActivityResult to start the crop of the captured file.
                takePhoto(2113);
                break;
            case R.id.photo_select:
                pickType = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //动态获取权限,这里的判断要与你取的权限对应
                    List<String> needRequest = new ArrayList<>();
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        needRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (needRequest.size() > 0) {
                        // Continued under 2112 in onRequestPermissionsResult, which opens the
                        // picker on grant.
                        ActivityCompat.requestPermissions(activity, needRequest.toArray(new String[needRequest.size()]), 2112);
                        return;
                    }
                }
                // 2114 is matched in onActivityResult to crop the chosen image.
                pickImage(2114);
                break;
            case R.id.look_photo:
                if (callback != null) {
                    // Type 2 asks the listener to show the current photo; no image data is passed.
                    callback.onResult(2, null, null);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, picker or crop leaves the dialog open; its temp files stay until
        // dismiss.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 2113:
                Logs.debug("DoorlockPrivilegeEditActivity", "REQ_CAMERA ,startPhotoZoom");
                cropFileName = newTempPath("avatar_rect.jpg");
                // The capture becomes the crop input and a new temp file the output; with
                // avatarSize 480 the crop is asked for 480 by 480 pixels.
                startCrop(toContentUri(captureFileName), avatarSize, avatarSize, toUri(cropFileName, true), 2115);
                break;
            case 2114:
                // A null Intent means nothing was chosen, so no crop is started.
                if (data != null) {
                    Uri uri = data.getData();
                    Logs.debug("DoorlockPrivilegeEditActivity", "REQ_LOOK:uri=" + uri);
                    cropFileName = newTempPath("avatar_rect.jpg");
                    try {
                        // If the crop activity cannot be launched, a toast is shown and the dialog
                        // stays open.
                        startCrop(uri, avatarSize, avatarSize, toUri(cropFileName, true), 2115);
                    } catch (Exception e) {
                        ToastUtils.showShort(activity, ResourceUtil.getString(R.string.facerecord_select_error));
                    }
                }
                break;
            case 2115:
                Logs.debug("DoorlockPrivilegeEditActivity", "REQUEST_CODE_IMAGE_ZOOM finish");
                // Reads back the file the crop activity wrote to cropFileName.
                Uri uri = toUri(cropFileName, false);
                String dataStr = null;
                Bitmap bitmap = null;
                if (uri != null) {
                    // If decoding returns null, bitmap and dataStr both stay null, but the
                    // listener is still called with pickType.
                    bitmap = ImageUtils.loadSampledBitmap(activity, uri, avatarSize);
                    if (bitmap != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // JPEG quality 60 is then Base64-encoded; this string, not a file path, is
                        // the listener's third argument.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                        dataStr = Base64Util.encodeToString(out.toByteArray());
                    }
                }
                if (callback != null) {
                    callback.onResult(pickType, bitmap, dataStr);
                }

                // Dismissing after delivery also triggers temp-file cleanup.
                dismiss();
                break;
        }
    }

    /**
     * Runs on a new thread so file I/O stays off the UI thread. A camera capture is first copied
     * to cacheDir/tempFileName, replacing any older copy (e.g. cacheDir/avatar_temp.jpg). Only
     * then is every tracked path deleted. The order matters because the capture itself is in
     * tempFiles.
     */
    private void deleteTempFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(captureFileName)) {
                    String tempMiniFileName = cacheDir + File.separator + tempFileName;
                    FileUtils.deleteFile(tempMiniFileName);
                    FileUtils.copyFile(captureFileName, tempMiniFileName);
                }

                if (tempFiles != null && tempFiles.size() > 0) {
                    Iterator<String> iterator = tempFiles.iterator();
                    while (iterator.hasNext()) {
                        String filePath = iterator.next();
                        FileUtils.deleteFile(filePath);
                    }
                }
            }
        }).start();
    }

    @Override
    public void dismiss() {
        // The base dismiss allows state loss; cleanup is started after the dialog is removed.
        super.dismiss();
        deleteTempFiles();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int i = 0;
        switch (requestCode) {
            case 2111:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length < 1) {
                    showToast(R.string.permission_req_deny_camera_hint);
                    break;
                }
                // Index 0 is checked with the camera hint and index 1 with the storage hint; the
                // first denial returns without starting the capture.
                for (i = 0; i < grantResults.length; i++) {
                    if (i == 0) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            showToast(R.string.permission_req_deny_camera_hint);
                            return;
                        }
                    }
                    if (i == 1) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            showToast(R.string.permission_req_deny_sd_hint);
                            return;
                        }
                    }
                }
                // permission was granted
                takePhoto(2113);

                break;
            case 2112:
                // Only storage was requested under 2112, so only index 0 is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage(2114);
                } else {
                    showToast(R.string.permission_req_deny_sd_hint);
                }
                break;
        }
    }

    /**
     * Kept in a plain field, so a recreated dialog has no listener until this is called again.
     */
    public void setOnResultListener(OnResultListener result) {
        callback = result;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected double getWidthRatio() {
        // MATCH_PARENT is -1: the base class keeps the full screen width because -1 is neither
        // positive nor at most WRAP_CONTENT (-2).
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected double getHeightRatio() {
        // WRAP_CONTENT (-2) is at most -2, so the base class sets the window height to
        // WRAP_CONTENT.
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * type is 0 (camera) or 1 (gallery) after a crop, with either image value possibly null, 2 for
     * view photo, or 3 for close; the last argument holds Base64 JPEG data.
     */
    public interface OnResultListener {
        void onResult(int type, Bitmap bitmap, String path);
    }
}

/*
 * Shows a bottom sheet with options to view the photo, take one with the camera, pick one from the
 * album, or close. The "type_token" argument (1 by default, 2 or 3) hides or relabels parts of the
 * layout. Taps become result codes 1001 (view), 1002 (camera) or 1003 (album), passed to the
 * callback with state 200. On API 23 and later, camera and album first check runtime permissions.
 * If any are missing, the tap only requests them (codes 1100 and 1101), and
 * onRequestPermissionsResult finishes the action. The activity captured in setupDialog is used for
 * those checks and for toasts, and results are lost unless setCallback was called.
 */
package com.cydalin.ui.usr.c;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.utils.DialogHelper;
import com.cydalin.ui.view.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class UserHeadDialog extends BaseDialogFragment implements View.OnClickListener {
    private BaseSpotmauActivity activity;
    private TextView lookPhotoView;
    private TextView photoCameraView;
    private TextView photoSelectView;
    private ImageView closeImageView;
    private ResultCallback<Integer> callback;
    private LinearLayout bigImageLayout;//头像放大
    /**
     * Holds 1 until updateLayoutForType overwrites it with the argument value.
     */
    private int type = 1;

    public static UserHeadDialog newInstance() {
        // Type 1 matches neither special case in updateLayoutForType, so the layout stays as
        // inflated.
        return newInstance(1);
    }

    public static UserHeadDialog newInstance(int type) {
        UserHeadDialog userFragment = new UserHeadDialog();
        Bundle args = new Bundle();
        args.putInt("type_token", type);
        userFragment.setArguments(args);
        return userFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_userhead_layout;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected double getWidthRatio() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected double getHeightRatio() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void setupDialog() {
        activity = (BaseSpotmauActivity) getActivity();
    }

    /**
     * Type 2 hides the view-photo option and relabels camera and album. Type 3 hides the
     * enlarged-image layout. Any other value leaves everything visible.
     */
    private void updateLayoutForType() {
        type = readType();
        if (type == 2) {
            setLookPhotoVisibility(View.GONE);
            setCameraText(ResourceUtil.getString(R.string.modify_avatar_camera));
            setSelectText(ResourceUtil.getString(R.string.modify_avatar_album));
        }
        if (type == 3) {
            bigImageLayout.setVisibility(View.GONE);//无大图预览
        }
    }

    private int readType() {
        Bundle args = getArguments();
        // With no arguments the type is 1. With arguments that lack the key, Bundle.getInt returns
        // 0, which also changes nothing in the layout.
        return args == null ? 1 : args.getInt("type_token");
    }

    @Override
    protected void initContentView(View parent) {
        setCancelable(true);
        closeImageView = (ImageView) parent.findViewById(R.id.close_image);
        lookPhotoView = (TextView) parent.findViewById(R.id.look_photo);
        photoCameraView = (TextView) parent.findViewById(R.id.photo_camera);
        photoSelectView = (TextView) parent.findViewById(R.id.photo_select);
        bigImageLayout = (LinearLayout) parent.findViewById(R.id.ll_avatar_bigimg);
        closeImageView.setOnClickListener(this);
        lookPhotoView.setOnClickListener(this);
        photoCameraView.setOnClickListener(this);
        photoSelectView.setOnClickListener(this);
        // This runs after the findViewById calls because updateLayoutForType changes those views.
        updateLayoutForType();
    }

    public void setLookPhotoVisibility(int visibility) {
        lookPhotoView.setVisibility(visibility);
    }

    public void setCameraText(String info) {
        photoCameraView.setText(info);
    }

    public void setSelectText(String info) {
        photoSelectView.setText(info);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The dialog closes whatever the outcome; a denial then only shows a toast.
        dismiss();
        switch (requestCode) {
            case 1100:
                // An empty result array, as when the request is interrupted, is treated like a
                // camera denial.
                if (grantResults.length < 1) {
                    showToast(R.string.permission_req_deny_camera_hint);
                    return;
                } else {

                    // A 0 entry is PERMISSION_GRANTED. A camera denial shows the camera hint,
                    // and a storage denial the storage hint.
                    for (int i = 0; i < grantResults.length; i++) {
                        // The first denied entry, in request order, picks the hint. openCamera is
                        // reached only when no listed permission was denied.
                        if (Manifest.permission.CAMERA.equals(permissions[i]) && grantResults[i] != 0) {
                            showToast(R.string.permission_req_deny_camera_hint);
                            return;
                        }
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i] != 0) {
                            showToast(R.string.permission_req_deny_sd_hint);
                            return;
                        }
                    }
                    openCamera();
                }
                break;
            case 1101:
                // Only the storage permission was requested for 1101, so only the first entry is
                // checked.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    notifyResult(1003);
                } else {
                    showToast(R.string.permission_req_deny_sd_hint);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void openCamera() {
        // Without a camera, a short toast is shown and nothing is reported to the callback.
        if (!DialogHelper.hasCamera(activity)) {
            ToastUtils.showShort(activity, ResourceUtil.getString(R.string.camera_not_use));
            dismiss();
            return;
        }
        notifyResult(1002);
    }

    private void showToast(int text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_image:
                dismiss();
                break;
            case R.id.look_photo:
                // Every action dismisses the dialog; camera and album do so once any permission
                // request has returned. The permission checks and toasts that follow use
                // the activity captured in setupDialog.
                dismiss();
                notifyResult(1001);
                break;
            case R.id.photo_camera:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only permissions not yet granted are requested. On a first tap with both
                    // missing, the array is [CAMERA, WRITE_EXTERNAL_STORAGE] and the dialog stays
                    // open until the result arrives. Below API 23 the checks are skipped and the
                    // action runs at once.
                    List<String> permissionRequestList = new ArrayList<>();
                    if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        permissionRequestList.add(Manifest.permission.CAMERA);
                    }
                    if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissionRequestList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (permissionRequestList.size() > 0) {
                        String[] permissions = new String[permissionRequestList.size()];
                        permissions = permissionRequestList.toArray(permissions);
                        // Requesting through the fragment routes the answer to this fragment's
                        // onRequestPermissionsResult.
                        requestPermissions(permissions, 1100);
                        return;
                    }
                }
                // openCamera may call dismiss a second time when no camera is present.
                dismiss();
                openCamera();
                break;
            case R.id.photo_select:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1101);
                        return;
                    }
                }
                dismiss();
                notifyResult(1003);
                break;
        }
    }

    /**
     * The state is always 200 and the chosen action is the value. For example, an album tap with
     * storage already granted sends (200, 1003). Without a callback the result is dropped.
     */
    private void notifyResult(int code) {
        if (callback != null) {
            callback.onResultCallback(200, code);
        }
    }

    public void setCallback(ResultCallback<Integer> callback) {
        this.callback = callback;
    }
}

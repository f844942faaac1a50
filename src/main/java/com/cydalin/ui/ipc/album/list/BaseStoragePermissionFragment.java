/*
 * Checks and requests external storage read and write permissions on Android 6.0 and later, and
 * reports the outcome of request 1005 to the subclass through onStoragePermissionResult.
 */
package com.cydalin.ui.ipc.album.list;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.cydalin.base.BaseFragment;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseStoragePermissionFragment extends BaseFragment {
    /**
     * Set in onActivityCreated. requestStoragePermissions and the denial toast need it.
     */
    private BaseSpotmauActivity activity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseSpotmauActivity) getActivity();
    }

    /**
     * Returns true only when a request was sent. Below API 23, or when both permissions are
     * already granted, it returns false and nothing is asked.
     */
    protected boolean requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            String permissionRead=Manifest.permission.READ_EXTERNAL_STORAGE;
            if (ContextCompat.checkSelfPermission(activity, permissionRead) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permissionRead);
            }
            String permissionWrite= Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (ContextCompat.checkSelfPermission(activity,permissionWrite) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permissionWrite);
            }
            String[] permissionStr = new String[permissions.size()];
            if (!permissions.isEmpty()) {
                // Only the missing permissions are requested.
                requestPermissions(permissions.toArray(permissionStr), 1005);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1005) {
            // Only grantResults[0] decides the outcome, and that is the first permission that was
            // requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onStoragePermissionResult(true);
            } else {
                onStoragePermissionResult(false);
                // The subclass is notified before the denial toast is shown.
                activity.showToast(R.string.permission_req_deny_sd_hint);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected abstract void onStoragePermissionResult(boolean granted);
}

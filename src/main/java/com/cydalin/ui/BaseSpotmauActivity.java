/*
 * Activity base that adds upgrade prompting, a lazily built progress and toast helper,
 * callback-based runtime permissions, a wrapped content layout with a tinted status bar, and a
 * fixed font scale. checkAppUpgrade registers a listener that only raises the static
 * needUpgradeDialog flag. Each activity's onResume then shows the dialog while that flag is set
 * and canShowUpgradeDialog agrees. Dismissing the dialog clears the flag. Permission requests are
 * matched to their results by request code through permissionCallbacks.
 */
package com.cydalin.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;
import com.cydalin.spotmau.upgrade.contract.UpgradeSource;
import com.cydalin.spotmau.upgrade.contract.UpgradeView;
import com.cydalin.ui.device.action.RestrainUpgradeManager;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.support.ScreenUtils;
import com.cydalin.ui.usr.activity.UpgradeActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.util.AppPrefs;

public abstract class BaseSpotmauActivity extends BaseSpotmauCoreActivity {

    private final static String TAG = "BaseSpotmauActivity";

    private ProgressDialogHelper loadingHelper = null;

    protected final BaseSpotmauActivity activity = this;

    /**
     * Shared by every activity of this type: VersionCheckListener sets it, onResume reads it, and
     * checkAppUpgrade and dialog dismissal clear it.
     */
    private static boolean needUpgradeDialog;//是否弹出升级对话框
    /**
     * Built once per activity and reused; each showUpgradeDialog call installs fresh listeners,
     * callback and message on it.
     */
    private CustomDialog upgradeDialog;
    /**
     * Set by any button press and reset just before each fresh show, so onDismiss can tell a
     * button press from any other dismissal.
     */
    private boolean upgradeHandled = false;//用户是否处理了升级提示

    public static boolean getNeedUpgradeDialog() {
        return needUpgradeDialog;
    }

    public static void setNeedUpgradeDialog(boolean needUpgradeDialog) {
        BaseSpotmauActivity.needUpgradeDialog = needUpgradeDialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, before and independent of the upgrade prompt.
        if (RestrainUpgradeManager.getInstance().isRestrained()) {
            RestrainUpgradeManager.getInstance().handleRestrain();
        }

        // Because the flag is static, whichever activity resumes next after a new version is found
        // shows the prompt, unless it overrides canShowUpgradeDialog to return false.
        if (needUpgradeDialog && canShowUpgradeDialog()) {
            Logs.debug(TAG, "showAppUpgradeDialog:" + getClass().getSimpleName());
            showUpgradeDialog();
        }
    }

    /**
     * 检查app升级
     */
    public void checkAppUpgrade() {
        // Cleared first so an earlier result cannot trigger a prompt; with no network the method
        // stops here with the flag false.
        setNeedUpgradeDialog(false);
        if (NetworkUtil.isNetworkConnected(this)) {
            AppPrefs.setAppNew(false);
            UpgradeView upgradeView = ComponentHub.getComponent(UpgradeView.class);
            // The result arrives through the callback: code 3 raises the flag, and codes 4 and -3
            // are only logged.
            upgradeView.getSource().setCallback(new VersionCheckListener());
        }
    }

    //检查版本，显示升级对话框
    public void checkAppVersion() {
        // Unlike checkAppUpgrade, a code 3 result here opens the dialog at once instead of waiting
        // for onResume, and the shared flag is not set.
        if (NetworkUtil.isNetworkConnected(this)) {
            UpgradeView upgrade = ComponentHub.getComponent(UpgradeView.class);
            upgrade.getSource().setCallback(new UpgradeSource.Callback() {
                @Override
                public void onResult(int errorcode, VersionInfo versionInfo) {
                    switch (errorcode) {
                        case 3: {
                            showUpgradeDialog();
                        }
                        break;
                        case 4:
                        case -3: {
                            Logs.info(TAG, "check error !");
                        }
                        break;
                    }
                }

            });
        }
    }

    public void showUpgradeDialog() {
        showUpgradeDialog(null);
    }

    /**
     * Reports to callback with code 200. It reports false when no version info exists, when the
     * left button is pressed on an optional upgrade, or when the dialog is dismissed without a
     * button press. It reports true when the upgrade button opens UpgradeActivity.
     */
    public void showUpgradeDialog(final ResultCallback<Boolean> callback) {
        UpgradeView upgrade = ComponentHub.getComponent(UpgradeView.class);
        final VersionInfo versionInfo = upgrade.getSource().getVersionInfo();
        // With no version info the dialog is skipped entirely and the callback receives false.
        if (versionInfo != null) {
            AppPrefs.setAppNew(true);
            AppPrefs.setNewLook(false);
            if (upgradeDialog == null) {
                upgradeDialog = new CustomDialog(this);
                upgradeDialog.setTitle(R.string.common_important_tips);
                upgradeDialog.setTitleColor(R.color.public_color_main);
                upgradeDialog.setButtonTexts(R.string.btn_cancle, R.string.btn_upgrade);
            }

            upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Logs.debug(TAG, "showAppUpgradeDialog.onDismiss");
                    // Cleared on any dismissal, so later resumes do not prompt again until another
                    // check raises it.
                    needUpgradeDialog = false;
                    // Only dismissals without a button press report here; the button paths report
                    // their own result.
                    if (!upgradeHandled && callback != null) {
                        callback.onResultCallback(200, false);
                    }

                    // Removes itself after one run, releasing the captured callback.
                    upgradeDialog.setOnDismissListener(null);
                }
            });

            upgradeDialog.setCanceledOnTouchOutside(false);
            upgradeDialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    upgradeHandled = true;
                    switch (buttonType) {
                        case leftButton:
                            // For a forced upgrade the left button neither reports nor dismisses,
                            // so the dialog stays open.
                            if (!versionInfo.is_force) {
                                if (callback != null) {
                                    callback.onResultCallback(200, false);
                                }
                                dialog.dismiss();
                            }
                            break;
                        case rightButton:
                            // upgradeHandled is already true, so the onDismiss that follows adds
                            // no false result.
                            dialog.dismiss();
                            Intent intent = new Intent(BaseSpotmauActivity.this, UpgradeActivity.class);
                            intent.putExtra("version_str", versionInfo.toString());
                            BaseSpotmauActivity.this.startActivity(intent);
                            AppPrefs.setNewLook(true);
                            if (callback != null) {
                                callback.onResultCallback(200, true);
                            }
                            break;
                    }
                }
            });

            // A forced upgrade makes the dialog non-cancelable and single-button, and picks the
            // forced message below.
            if (versionInfo.is_force) {
                upgradeDialog.setCancelable(false);
                upgradeDialog.showSingleButton();
            }
            if (versionInfo.is_force) {
                upgradeDialog.setMessage(R.string.update_force_msg);
            } else {
                upgradeDialog.setMessage(R.string.update_unforce_msg);
            }
            // A repeat call while the dialog is showing only refreshes its listeners and message;
            // upgradeHandled is reset only for a fresh show.
            if (!upgradeDialog.isShowing()) {
                upgradeHandled = false;
                upgradeDialog.show();
            }

        } else {
            AppPrefs.setAppNew(false);
            if (callback != null) {
                callback.onResultCallback(200, false);
            }

        }
        // Sent on every call, whether or not a dialog was shown.
        Intent broadcast = new Intent("com.e1719.app.broadcast.appupdate");
        sendBroadcast(broadcast);
    }

    /**
     * Static, so it holds no activity reference; it only raises the static flag, which the next
     * resumed activity acts on.
     */
    private static class VersionCheckListener implements UpgradeSource.Callback {

        @Override
        public void onResult(int errorcode, VersionInfo versionInfo) {
            switch (errorcode) {
                case 3: {
                    Logs.debug(TAG, "EVENT_GOT_NEWVERSION");
                    setNeedUpgradeDialog(true);
                }
                break;
                case 4:
                case -3: {
                    Logs.info(TAG, "check error !");
                }
                break;
            }
        }

    }

    /**
     * 显示提示
     */
    public void showMessage(String textId) {
        showLoading(textId, false);
    }

    /**
     * 显示进度
     */
    public void showLoading(String msg, boolean cancelable) {
        // The helper is created on first use by any of the show methods and then reused; before
        // that, hideLoading does nothing.
        if (loadingHelper == null)
            loadingHelper = new ProgressDialogHelper(this);
        loadingHelper.showCancelable(msg, cancelable);
    }

    /**
     * 显示错误提示
     */
    public void showError(String error) {
        if (loadingHelper == null)
            loadingHelper = new ProgressDialogHelper(this);
        loadingHelper.showToastText(error);
    }

    /**
     * 显示错误提示
     */
    public void showTipToast(int resId) {
        if (loadingHelper == null)
            loadingHelper = new ProgressDialogHelper(this);
        loadingHelper.showToast(resId);
    }

    public void hideLoading() {
        if (loadingHelper != null)
            loadingHelper.cancel();
    }

    public void showLoading() {
        hideLoading();
    }

    public void showLoadingDialog(String msg) {
        showMessage(msg);
    }

    public void dismissLoadingDialog() {
        hideLoading();
    }

    public boolean isLoadingShowing() {
        if (loadingHelper != null && loadingHelper.isShowing()) {
            return true;
        }
        return false;
    }

    protected boolean canShowUpgradeDialog() {
        return true;
    }

    /**
     * Returns the view typed as the caller's target type; a ClassCastException is logged and
     * rethrown.
     */
    protected final <E extends View> E findViewSafely(int id) {
        try {
            return (E) findViewById(id);
        } catch (ClassCastException ex) {
            Logs.error(TAG, "Could not cast View to concrete class.", ex);
            throw ex;
        }
    }

    // 需要权限的流程
    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }

    /**
     * Pending callbacks keyed by request code; an entry is added only when the system is actually
     * asked and is removed when its result arrives.
     */
    private SparseArray<PermissionCallback> permissionCallbacks = new SparseArray<>();

    /**
     * Below Android 6.0 the callback is granted at once. From 6.0 on only permissions[0] is
     * checked, so the array must be non-empty. If that permission is already granted, the callback
     * fires synchronously; otherwise the answer comes later through onRequestPermissionsResult.
     */
    public void requestPermission(int requestCode, @NonNull String[] permissions, PermissionCallback permissionCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (permissionCallback != null) {
                permissionCallback.onPermissionGranted(requestCode);
            }
        } else {
            if (ContextCompat.checkSelfPermission(BaseSpotmauActivity.this, permissions[0])
                    != PackageManager.PERMISSION_GRANTED) {

                // Stored before the request so the result can find it by code; if it is null, the
                // result is simply not reported.
                permissionCallbacks.append(requestCode, permissionCallback);
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            } else if (permissionCallback != null) {
                permissionCallback.onPermissionGranted(requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Looked up and removed together so each stored callback serves one result. Only
        // grantResults[0] decides, and an empty array counts as denied.
        PermissionCallback permissionCallback = permissionCallbacks.get(requestCode);
        permissionCallbacks.remove(requestCode);
        if (grantResults.length < 1) {
            if (permissionCallback != null) {
                permissionCallback.onPermissionDenied(requestCode);
            }
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissionCallback != null) {
                permissionCallback.onPermissionGranted(requestCode);
            }
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (permissionCallback != null) {
                permissionCallback.onPermissionDenied(requestCode);
            }
        }

    }

    private View statusBarView;

    @Override
    public void setContentView(int layoutResID) {
        // The layout from getLayoutId() is inflated into the fl_base_content frame of
        // activity_base, and that wrapper becomes the content view; the status bar is then styled
        // if useStatusBar allows.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_base, null, false);
        FrameLayout contentLayout = (FrameLayout) view.findViewById(R.id.fl_base_content);
        LayoutInflater.from(this).inflate(getLayoutId(), contentLayout);
        setContentView(view);

        if (useStatusBar()) {
            initStatusBar();
        }
    }

    private void initStatusBar() {
        Window window = this.getWindow();
        // On 5.0 and later the window paints the bar in the chosen color, and a white bar gets the
        // light-status-bar flag so its icons contrast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//android-5.0以上
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourceUtil.getColor(getStatusBarColor()));
            if (getStatusBarColor() == R.color.public_color_white) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(0);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//android-4.4以上
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBarView = new View(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight());
            layoutParams.gravity = Gravity.TOP;
            statusBarView.setBackgroundColor(ResourceUtil.getColor(getStatusBarColor()));
            statusBarView.setLayoutParams(layoutParams);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            decorView.addView(statusBarView);
        }
    }

    protected boolean useStatusBar() {
        return true;
    }

    protected int getStatusBarColor() {
        return R.color.public_color_white;
    }

    /**
     * Recolors the 4.4 overlay view if one exists, otherwise repeats the 5.0+ window styling;
     * below 5.0 with no overlay nothing changes.
     */
    public void setStatusBarColor(int resColorId) {
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(ResourceUtil.getColor(resColorId));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//android-5.0以上
                Window window = this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ResourceUtil.getColor(resColorId));
                if (resColorId == R.color.public_color_white) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    window.getDecorView().setSystemUiVisibility(0);
                }
            }
        }
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Pins fontScale to 1.0 so the system font size setting does not scale text. For example,
        // a user scale of 1.3 is rewritten to 1.0, and a scale already at 1.0 is left untouched.
        if (resources != null && resources.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }
}

/*
 * Blocks use of the app behind an update dialog: when forceUpdateEnabled is set,
 * showForceUpdateDialog puts a non-cancelable, single-button dialog on the top tracked activity.
 * Pressing its button starts a loading animation and registers a result callback on the upgrade
 * source obtained from ComponentHub. That callback stops the animation. It then either shows a
 * failure or no-new-version hint with a retry label, or opens UpgradeActivity with the version
 * info, closes the dialog and clears the flag.
 */
package com.cydalin.ui.device.action;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;
import com.cydalin.spotmau.upgrade.contract.UpgradeSource;
import com.cydalin.spotmau.upgrade.contract.UpgradeView;
import com.cydalin.ui.usr.activity.UpgradeActivity;
import com.cydalin.ui.view.CustomDialog;

/**
 * 应用强制升级
 */
public class AppForceUpdateUtils {
    /**
     * Gates showForceUpdateDialog; it is cleared once the upgrade page has been opened, so later
     * calls return at the first check.
     */
    public static boolean forceUpdateEnabled; //是否激活强制升级
    public static boolean forceUpdateChecked;

    /** 开始显示强制升级对话框 */
    public static void showForceUpdateDialog(final Intent intent) {
        if (!forceUpdateEnabled) {
            return;
        }
        // The dialog is built on whatever activity is on top; with none, the call returns without
        // showing anything and the flag stays set, so a later call can try again.
        final Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        Logs.debug("CBoxForceUpUtils", "showDialogForAppUpdate:" + activity + " " + forceUpdateEnabled);
        final CustomDialog dialog = new CustomDialog(activity);

        final Animation loadingAnimation = android.view.animation.AnimationUtils.loadAnimation(activity,
            R.anim.anim_switch_loading);
        View rootView = LayoutInflater.from(activity).inflate(R.layout.view_app_update_dialog, null);
        dialog.setContentView(rootView);

        final ImageView loadingImage = (ImageView) rootView.findViewById(R.id.iv_app_upgrade_loading);
        final TextView hintText = (TextView) rootView.findViewById(R.id.tv_app_upgrade_hint);
        hintText.setText(ResourceUtil.getString(R.string.app_forceup_content));
        dialog.setButtonTexts("", ResourceUtil.getString(R.string.app_forceup_up));
        dialog.showSingleButton();
        // Neither back nor outside touches dismiss it; in this code only the result 3 branch
        // cancels the dialog.
        dialog.setCancelable(false);

        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, final CustomDialog customDialog) {
                switch (type) {
                    // Only the right button, the single one shown, is handled; the spinner stays
                    // visible until onResult runs.
                    case rightButton:
                        loadingImage.setVisibility(View.VISIBLE);
                        loadingImage.startAnimation(loadingAnimation);

                        UpgradeView upgradeView = ComponentHub.getComponent(UpgradeView.class);
                        UpgradeSource source = upgradeView.getSource();
                        source.setCallback(new UpgradeSource.Callback() {
                            @Override
                            public void onResult(int result, VersionInfo object) {
                                loadingImage.clearAnimation();
                                loadingImage.setVisibility(View.INVISIBLE);
                                // Results -3 and 4 leave the dialog open with a hint and a retry
                                // label, so the next press shows the spinner and registers the
                                // callback again; 3 hands off to the upgrade page; any other value
                                // only stops the spinner.
                                switch (result) {
                                    case -3: {
                                        Logs.info("CBoxForceUpUtils", "check error !");
                                        hintText.setText(ResourceUtil.getString(R.string.app_forceup_fail));
                                        customDialog.setButtonTexts("", ResourceUtil.getString(R.string.app_forceup_retry));
                                    } break;
                                    case 4: {
                                        hintText.setText(ResourceUtil.getString(R.string.app_forceup_no_newver));
                                        customDialog.setButtonTexts("", ResourceUtil.getString(R.string.app_forceup_retry));
                                    } break;
                                    case 3:
                                        // The received object is changed in place before it is
                                        // turned into text for UpgradeActivity; the extra is a
                                        // string under "version_str", not the object itself.
                                        object.is_force = true;
                                        Intent intent = new Intent(activity, UpgradeActivity.class);
                                        intent.putExtra("version_str", object.toString());
                                        activity.startActivity(intent);
                                        customDialog.cancel();
                                        forceUpdateEnabled = false;
                                        break;
                                }
                            }
                        });
                         break;
                }
            }
        });
        dialog.show();
    }
}

/*
 * Shows a dialog that suggests upgrading the storage package. Confirming opens the cloud store
 * page from the given context, and either button closes the dialog.
 */
package com.cydalin.ui.cloudstore.upgrade;

import android.content.Context;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.view.CustomDialog;

public class CloudStoreHelper {

    public static void showUpgradeDialog(final Context context) {
        final CustomDialog upgradeDialog = new CustomDialog(context);
        upgradeDialog.setTitle(R.string.common_dialog_title);
        upgradeDialog.setMessage(R.string.update_storage_package_suggestion);
        upgradeDialog.setButtonTexts(R.string.cancel, R.string.btn_upgrade);
        upgradeDialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog dialog) {
                // Only the upgrade button navigates; cancel just falls through to the dismiss
                // below.
                switch (buttontype) {
                    case rightButton:
                        ActivityLauncher.openCommonCloudStore(context);
                        break;
                }
                upgradeDialog.dismiss();
            }
        });
        upgradeDialog.show();
    }
}

/*
 * Base for device dialogs that sizes and centers the dialog window and can show the dialog without
 * failing after state has been saved. onStart sets the window size from getDialogWidth and
 * getDialogHeight, which subclasses may override, and applies a transparent background and
 * centered gravity. showAllowingStateLoss sets the DialogFragment flags that a normal show sets,
 * then adds the fragment in a transaction committed with commitAllowingStateLoss.
 */
package com.cydalin.ui.device.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cydalin.common.log.Logs;
import com.cydalin.util.ScreenMetrics;

import java.lang.reflect.Field;

public class BaseDeviceDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, after the dialog window exists, so the size is applied each time the
        // fragment starts.
        getDialog().getWindow().setLayout(getDialogWidth(), getDialogHeight());
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().getWindow().setAttributes(params);
    }

    protected   int getDialogWidth() {
        // Example: a short screen side of 1080 px gives a width of 972 px, which is 90 percent, in
        // either orientation.
        return (int)(ScreenMetrics.shortSide * 0.9f);
    }

    protected int getDialogHeight() {
        // The height follows the content.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    // shows the dialog through a state-loss tolerant commit, marking it as shown via reflection
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // If either field is not found or not accessible, the error is logged and the fragment is
        // still added, with that flag left unchanged.
        try {
            Field mDismissField = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissField.setAccessible(true);
            mDismissField.setBoolean(this, false);

            Field mShownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.setBoolean(this, true);
        } catch (NoSuchFieldException e) {
            Logs.error(e.getMessage());
        } catch (IllegalAccessException e) {
            Logs.error(e.getMessage());
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}

/*
 * Base for dialogs whose subclasses supply the layout, gravity, size ratios and view wiring.
 * onCreate sets a no-title style and non-cancelable default and then calls setupDialog.
 * onCreateView inflates getLayoutId, onViewCreated passes the view to initContentView, and
 * onActivityCreated sizes, positions and dims the window. show commits while allowing state loss
 * and runs pending transactions at once; dismiss also allows state loss, and onDismiss notifies an
 * optional listener.
 */
package com.cydalin.ui.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.ui.support.ScreenUtils;

import java.lang.reflect.Field;

/**
 * 弹窗
 *
 */

public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract int getGravity();

    protected abstract void initContentView(View view);

    protected abstract int getLayoutId();

    private OnDismissListener dismissListener;

    /**
     * 宽度比例
     */
    protected abstract double getWidthRatio();

    /**
     * 高度比例
     */
    protected abstract double getHeightRatio();

    private float dimAmount;

    /**
     * Called last in onCreate, after setCancelable(false), so a subclass can read its arguments
     * and change cancelability here.
     */
    protected void setupDialog() {
    }

    protected float getDefaultDimAmount() {
        return 0.6F;
    }

    // State is intentionally not saved.
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
        setCancelable(false);
        setupDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a window the dialog keeps its default size, gravity and dim.
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }

        // 启用背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getRealScreenHeight();
        // A positive ratio scales the screen size with rounding, e.g. a real height of 1920 times
        // 0.453 plus 0.5 gives 870 pixels.
        if (getWidthRatio() > 0) {
            width = (int) ((double) width * getWidthRatio() + 0.5);
        } else if (!(getWidthRatio() > WindowManager.LayoutParams.WRAP_CONTENT)) {
            width = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        if (getHeightRatio() > 0) {
            height = (int) ((double) height * getHeightRatio() + 0.5);
        } else if (!(getHeightRatio() > WindowManager.LayoutParams.WRAP_CONTENT)) {
            height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        params.width = width;
        params.height = height;
        params.gravity = getGravity();
        // FLAG_DIM_BEHIND is added above so this amount takes effect; subclasses change it through
        // getDefaultDimAmount.
        dimAmount = getDefaultDimAmount();
        params.dimAmount = dimAmount;
        window.setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initContentView(view);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A null manager means the dialog is silently not shown.
        if (manager == null) {
            return;
        }
        show(manager.beginTransaction(), tag);
        try {
            // Makes the dialog fragment get added right away; a failure is logged instead of
            // thrown.
            manager.executePendingTransactions();
        } catch (Exception e) {
            Logs.error("BaseAlertDialogFragment", "manager.executePendingTransactions err == " + Log.getStackTraceString(e));
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Must run before the add, because this method replaces the library's own show and its
        // bookkeeping.
        resetDismissState();
        transaction.add(this, tag);
        // Allowing state loss lets the dialog be shown after the host saved its state without
        // throwing; the commit id is returned.
        int result = transaction.commitAllowingStateLoss();
        return result;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissListener != null) {
            // Called after the framework's dismissal handling so listeners see the dialog already
            // gone.
            dismissListener.onDismissed(this);
        }
    }

    @Override
    public void dismiss() {
        // Avoids an exception when dismissing after the host activity saved its state.
        dismissAllowingStateLoss();
    }

    /**
     * Sets DialogFragment's private mDismissed to false and mShownByMe to true by reflection,
     * since show(transaction, tag) here does not call super. If either field is missing, the error
     * is only logged.
     */
    private void resetDismissState() {
        Field field;
        try {
            field = DialogFragment.class.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.setBoolean(this, false);

            field = DialogFragment.class.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.setBoolean(this, true);
        } catch (NoSuchFieldException e) {
            Logs.error(e.getMessage());
        } catch (IllegalAccessException e) {
            Logs.error(e.getMessage());
        }
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface OnDismissListener {
        void onDismissed(BaseDialogFragment dialog);
    }
}

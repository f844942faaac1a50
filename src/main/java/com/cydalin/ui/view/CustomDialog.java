/*
 * Dialog with a fixed frame of title, message, swappable content area and two-button bar. The
 * frame is inflated and its views looked up in the constructor, so setters work before the dialog
 * is shown; onCreate installs the frame as the window content. Each setContentView override places
 * views in the content container instead of replacing the frame. Button taps reach the
 * DialogCallback only after setCallback has attached the shared click listener.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

public class CustomDialog extends DimDialog {

    /**
     * Tells the callback which button was tapped.
     */
    public enum ButtonType {
        leftButton,
        rightButton,

    }

    public interface DialogCallback {
        void DialogsCallBack(ButtonType type, CustomDialog dialog);
    }

    public interface OnDialogCallback extends DialogCallback {
    }

    protected Context context;
    private Window window = null;
    private LinearLayout dialogView = null;
    protected LinearLayout contentContainer = null;
    private TextView titleView = null;
    private TextView messageView = null;
    private TextView leftButton;
    private TextView rightButton;
    private LinearLayout buttonBar;
    private View dividerView = null;
    private View titleLine = null;
    private View bottomLine = null;
    private DialogCallback callback = null;//回调
    private final int requestCode = 0X457;
    private long timeoutMillis = 60000l;

    /**
     * Views are built here rather than in onCreate, so callers can set text and visibility right
     * after construction.
     */
    public CustomDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
        window = getWindow();
        initViews();
    }

    private void initViews() {
        // Inflated without a parent; onCreate attaches it to the window.
        dialogView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_custom_dialog, null);
        contentContainer = (LinearLayout) dialogView.findViewById(R.id.control_customize_dialog_view_switch);
        messageView = (TextView) dialogView.findViewById(R.id.control_customize_dialog_text);
        titleView = (TextView) dialogView.findViewById(R.id.control_customize_title);
        dividerView = dialogView.findViewById(R.id.dialog_btn_devider);
        titleLine = dialogView.findViewById(R.id.title_bottom_line);
        bottomLine = dialogView.findViewById(R.id.view_bottom_line);
        buttonBar = (LinearLayout) dialogView.findViewById(R.id.ll_bottom_btn);
        leftButton = (TextView) dialogView.findViewById(R.id.dialog_left_button_text);
        rightButton = (TextView) dialogView.findViewById(R.id.dialog_right_button_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls Dialog's own setContentView, because this class's overrides would put the frame
        // inside its own content container.
        super.setContentView(dialogView);
    }

    public LinearLayout getContentContainer() {
        return contentContainer;
    }

    /**
     * Layout resources are inflated and routed into the content container, not the window.
     */
    @Override
    public void setContentView(int layoutResID) {
        inflateContentView(layoutResID, null);
    }

    public void inflateContentView(int layoutResID, ViewGroup.LayoutParams params) {
        setContentView(LayoutInflater.from(context).inflate(layoutResID, null), params);
    }

    @Override
    public void setContentView(View contentView, ViewGroup.LayoutParams params) {
        if (this.contentContainer == null) {
            return;
        }

        // Existing content is removed first, so each call replaces rather than stacks; passing a
        // null view just clears the area.
        if (this.contentContainer.getChildCount() > 0) {
            this.contentContainer.removeAllViews();
        }

        if (contentView == null) {
            return;
        }

        if (params != null) {
            this.contentContainer.addView(contentView, params);
        } else {
            this.contentContainer.addView(contentView);
        }
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override
    public void setTitle(int resId) {
        // Setting a title makes the title view visible again, undoing hideTitle.
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(ResourceUtil.getString(resId));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null title is ignored and leaves the visibility as it was.
        if (title != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void hideTitle() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setMessage(int resMsg) {
        setMessage(ResourceUtil.getString(resMsg));
    }

    public void setMessage(String msg) {
        if (messageView != null) {
            messageView.setText(msg);
        }
    }

    public void setMessage(SpannableStringBuilder spannableStringBuilder) {
        if (messageView != null) {
            messageView.setText(spannableStringBuilder);
        }
    }

    /**
     * Left-aligns the message text and keeps it vertically centred.
     */
    public void setMessageGravityStart() {
        if (contentContainer != null) {
            messageView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    public void setButtonTexts(int left, int right) {
        // Both ids must be positive; otherwise neither button's text changes.
        if (left > 0 && right > 0) {
            setButtonTexts(ResourceUtil.getString(left), ResourceUtil.getString(right));
        }
    }

    public void setButtonTexts(String left, String right) {
        // A null left text hides that button, but a null right text leaves the right button
        // unchanged.
        if (left != null)
            leftButton.setText(left);
        else
            leftButton.setVisibility(View.GONE);

        if (right != null) {
            rightButton.setText(right);
        }
    }


    /**
     * Same as setCallback; the wrappers below likewise forward to setButtonTexts, showSingleButton
     * or setMessageGravityStart.
     */
    public void setDialogCallback(DialogCallback callback) {
        setCallback(callback);
    }

    public void setButtons(int left, int right) {
        setButtonTexts(left, right);
    }

    public void setButtonText(int left, int right) {
        setButtonTexts(left, right);
    }

    public void setButtonTextIds(int left, int right) {
        setButtonTexts(left, right);
    }

    public void setSingleButton() {
        showSingleButton();
    }

    public void hideLeftButton() {
        showSingleButton();
    }

    public void applyMessageLayout() {
        setMessageGravityStart();
    }

    public void updateLayout() {
        setMessageGravityStart();
    }

    public void setCallback(DialogCallback callback) {
        // Because the listener is attached here, the buttons ignore taps until this is called;
        // with a null callback the listeners stay attached but the click handler does nothing.
        this.callback = callback;
        leftButton.setOnClickListener(buttonClickListener);
        rightButton.setOnClickListener(buttonClickListener);
    }

    /**
     * Shared by both buttons; the view id tells them apart, and the dialog is passed to the
     * callback along with the button type.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                int id = v.getId();
                if (id == R.id.dialog_left_button_text) {
                    callback.DialogsCallBack(ButtonType.leftButton, CustomDialog.this);

                } else if (id == R.id.dialog_right_button_text) {
                    callback.DialogsCallBack(ButtonType.rightButton, CustomDialog.this);

                }
            }
        }
    };

    public void setDividerVisible(boolean visible) {
        if (visible) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    public void setTitleLineVisible(boolean visible) {
        if (visible) {
            titleLine.setVisibility(View.VISIBLE);
        } else {
            titleLine.setVisibility(View.GONE);
        }
    }

    public void setTitleColor(int res) {
        titleView.setTextColor(ResourceUtil.getColor(res));
    }

    public void setButtonBarVisible(boolean visible) {
        if (visible) {
            buttonBar.setVisibility(View.VISIBLE);
        } else {
            buttonBar.setVisibility(View.GONE);
        }
    }

    public void setBottomLineVisible(boolean visible) {
        if (visible) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            // Hidden with INVISIBLE rather than GONE, so the line's space stays in the layout.
            bottomLine.setVisibility(View.INVISIBLE);
        }
    }

    public void setButtonBarBackground(int res) {
        buttonBar.setBackgroundResource(res);
    }

    /**
     * Hides the left button and the divider and gives the right button the full-width background.
     */
    public void showSingleButton() {
        leftButton.setVisibility(View.GONE);
        setDividerVisible(false);
        setRightButtonBackground(R.drawable.btn_global_split_full);
    }

    /**
     * Removing the click listener as well as disabling the button means a tap can't reach the
     * callback; enableRightButton restores both the listener and the main color.
     */
    public void disableRightButton() {
        setRightButtonTextColor(ResourceUtil.getColor(R.color.public_color_text_offline));
        rightButton.setEnabled(false);
        rightButton.setOnClickListener(null);
    }

    public void enableRightButton() {
        setRightButtonTextColor(ResourceUtil.getColor(R.color.public_color_main));
        rightButton.setEnabled(true);
        // Re-attaches the listener even if setCallback was never called; taps still do nothing
        // while the callback is null.
        rightButton.setOnClickListener(buttonClickListener);
    }

    public void setRightButtonBackground(int res) {
        rightButton.setBackgroundResource(res);
    }

    public void setLeftButtonTextColor(int color) {
        leftButton.setTextColor(color);
    }

    public void setRightButtonTextColor(int color) {
        rightButton.setTextColor(color);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public void setDialogBackground(int res) {
        dialogView.setBackgroundResource(res);
    }

}

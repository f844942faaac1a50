/*
 * Builds a dialog with a title, a message, a replaceable content area (meant mainly for images)
 * and two buttons. The constructor inflates the root layout and caches its parts, and onCreate
 * makes that root the dialog's window content. The overridden setContentView variants put a
 * caller's view into the inner content container instead of replacing the whole dialog. Button
 * clicks reach the caller through ButtonClickListener once setButtonListener has wired both button
 * layouts.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

/***
 *  <para/>显示自定义内容视图（主要为图片）的弹窗
 */
public class CustomImageViewDialog extends DimDialog {
    /**
     * 对话框界面
     */
    private Window window = null;
    /**
     * 上下文
     */
    protected Context context;
    /**
     * 对话框视图
     */
    private LinearLayout rootView = null;
    /**
     * 对话框内容视图
     */
    private LinearLayout contentView = null;
    /**
     * 标题
     */
    private TextView titleView = null;
    /**
     * 提示文字
     */
    private TextView messageView = null;
    /**
     * 所有按钮所在的layout
     */
    private LinearLayout bottomView = null;
    /**
     * tvleft所在的layout
     */
    private LinearLayout leftButtonLayout = null;
    /**
     * tvright所在的layout
     */
    private LinearLayout rightButtonLayout = null;
    /**
     * tvleft
     */
    private TextView leftButtonText = null;
    /**
     * right
     */
    private TextView rightButtonText = null;
    /**
     * 按钮分隔线
     */
    private View divider = null;
    /**
     * 标题下分隔线
     */
    private View titleDivider = null;
    /**
     * 底部下分隔线
     */
    private View bottomDivider = null;
    /**
     * 按钮监听
     */
    private ButtonClickListener buttonListener = null;

    /***
     * 请求码
     */
    private final int requestCode = 1111;

    /***
     * 超时值【1min】
     */
    private long timeoutMillis = 60 * 1000;

    /**
     * 按钮类型
     */
    public enum ButtonType {
        /***
         * 左按钮
         */
        leftButton,
        /***
         * 右按钮
         */
        rightButton}

    /**
     * 按钮响应事件
     *按钮单击接口
     */
    public interface ButtonClickListener {
        /***
         * 按钮单击事件
         * @param btn 按钮类型
         * @param customDialog dialog对象
         */
        void onButtonClick(ButtonType btn, CustomImageViewDialog customDialog);
    }

    /***
     * 构造函数
     * @param context the context
     */
    public CustomImageViewDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
        window = getWindow();
        initViews();
    }

    /***
     * 初始化界面
     */
    private void initViews() {

        // The view is inflated with no parent, so the root's own layout parameters from the XML
        // are not applied until the dialog adds it to its window.
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_custom_imange_dialog, null);
        contentView = (LinearLayout) rootView.findViewById(R.id.control_customize_dialog_view_switch);
        messageView = (TextView) rootView.findViewById(R.id.control_customize_dialog_text);
        titleView = (TextView) rootView.findViewById(R.id.control_customize_title);
        divider = rootView.findViewById(R.id.dialog_btn_devider);
        titleDivider = rootView.findViewById(R.id.title_bottom_line);
        bottomDivider = rootView.findViewById(R.id.view_bottom_line);
        bottomView  = (LinearLayout) rootView.findViewById(R.id.ll_bottom_btn);
        leftButtonLayout = (LinearLayout) rootView.findViewById(R.id.dialog_left_button_layout);
        rightButtonLayout = (LinearLayout) rootView.findViewById(R.id.dialog_right_button_layout);
        leftButtonText = (TextView) rootView.findViewById(R.id.dialog_left_button_text);
        rightButtonText = (TextView) rootView.findViewById(R.id.dialog_right_button_text);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This uses the superclass method on purpose. The overrides below would otherwise put the
        // root into its own content container.
        super.setContentView(rootView);
    }

    @Override
    public void setContentView(int layoutResID) {
        // An inflated layout id ends up as the sole child of the content area, with null
        // parameters, so the container's default layout parameters apply.
        this.setContentLayout(layoutResID, null);
    }

    /***
     * 设置Content布局
     * @param layoutResID 布局资源ID
     * @param layoutParams 布局参数
     */
    public void setContentLayout(int layoutResID, ViewGroup.LayoutParams layoutParams) {
        // The layout is inflated with no parent and then handed to the two-argument
        // setContentView, which replaces any earlier content.
        View view = LayoutInflater.from(context).inflate(layoutResID, null);
        setContentView(view, layoutParams);
    }
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Calls made without a content container are ignored, so the content area is never written
        // to in that case.
        if (null == contentView) return;

        // Old children are cleared before the null check. Passing null therefore empties the
        // content area, for example after removing an image.
        if (contentView.getChildCount() > 0){
            contentView.removeAllViews();
        }

        if (view == null) return;

        // When params is null, addView uses the container's default parameters; otherwise the
        // caller's parameters decide the child's size.
        if (params == null) {
            contentView.addView(view);
        } else {
            contentView.addView(view, params);
        }
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override
    public void setTitle(int titleId) {
        // The id is resolved through ResourceUtil.getString, and the title is also made visible,
        // because it may be hidden in the layout.
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(ResourceUtil.getString(titleId));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null title is ignored and leaves any earlier title and its visibility as they were.
        if (null != title) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    /***
     * 设置信息
     * @param message
     */
    public void setMessage(String message) {
        // A null message is passed on to setText unchanged, which empties the text.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /***
     * 设置按钮内容
     * @param left 左按钮内容
     * @param right 右按钮内容
     */
    public void setButtonTexts(String left, String right) {
        // Each side is updated only when non-null. For example, setButtonTexts(null, "OK") changes
        // just the right button.
        if (null != left) {
            leftButtonText.setText(left);
        }
        if (null != right) {
            rightButtonText.setText(right);

        }
    }

    /**
     * Matches the ids of the button layouts, not of the text views, so a tap anywhere in a
     * button's area counts.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (buttonListener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.dialog_left_button_layout:
                    buttonListener.onButtonClick(ButtonType.leftButton, CustomImageViewDialog.this);
                    break;
                case R.id.dialog_right_button_layout:
                    buttonListener.onButtonClick(ButtonType.rightButton, CustomImageViewDialog.this);
                    break;
                default:
                    break;
            }
        }
    };

    /***
     * 设置回调监听
     * @param l 监听器
     */
    public void setButtonListener(ButtonClickListener l) {
        buttonListener = l;
        // The click handler is attached only here. Until this runs, taps on either button do
        // nothing in this class, even if a listener is supplied later through another path.
        leftButtonLayout.setOnClickListener(clickListener);
        rightButtonLayout.setOnClickListener(clickListener);
    }
}

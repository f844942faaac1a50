/*
 * Provides a title bar that inflates its layout into itself. It offers a back icon, a centred
 * title, right-hand text, three right-hand icons and a pair of radio tabs. The show* preset
 * methods set the visibility of all these parts at once and then fill in text or images. The set*
 * methods change single parts. Clicks on the icons and the right text, and changes of the checked
 * tab, are passed as a ButtonType plus the source view to one ButtonClickListener. In the preset
 * methods, an image id of -1 means "keep the current image".
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

/**
 * <h1>标题栏</h1>
 * <p>
 * 提供
 * <li>1.标题
 * <li>2.左侧返回图标
 * <li>3.右侧文字和三个右侧图标
 * <li>4.左tab
 * <li>5.右tab
 * </p>
 * 按钮点击通过{@link ButtonClickListener}回调
 */
public class CustomTitlebar extends RelativeLayout implements View.OnClickListener{

    private ImageView leftIcon, rightIcon,alRightIcon,tRightIcon;


    private ButtonClickListener buttonListener;
    private RelativeLayout rootLayout;
    private TextView titleText, rightText;

    private RadioGroup tabGroup;
    private RadioButton leftTab, rightTab;

    private View bottomLine;

    /**
     * Maps each of the five clickable views to its ButtonType. Every branch checks for a listener,
     * so clicks before setButtonOnClickCallback are dropped.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_titlebar_alright:
                    if (null != buttonListener) {
                        buttonListener.onButtonClick(ButtonType.AlRightimgBtn, v);
                    }
                    break;
                case R.id.iv_titlebar_left:
                    if (null != buttonListener) {
                        buttonListener.onButtonClick(ButtonType.LeftimgBtn, v);
                    }
                    break;
                case R.id.iv_titlebar_right:
                    if (null != buttonListener) {
                        buttonListener.onButtonClick(ButtonType.RightimgBtn, v);
                    }
                    break;
                case R.id.iv_titlebar_tright:
                    if (null != buttonListener) {
                        buttonListener.onButtonClick(ButtonType.TRightimgBtn, v);
                    }
                    break;
                case R.id.tv_titlebar_right:
                    if (null != buttonListener) {
                        buttonListener.onButtonClick(ButtonType.RighttvBtn, v);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * LeftTab and RightTab are sent by the tab group's check listener; the other values come from
     * clickListener.
     */
    public enum ButtonType {
        LeftimgBtn,TitleBtn, RighttvBtn, RightimgBtn,AlRightimgBtn,LeftTab, RightTab, TRightimgBtn
    }

    /***
     * 区分按钮的回调接口
     *
     */
    public interface ButtonClickListener {
        /***
         * 按钮事件点击
         * @param btn 按钮类型
         * @param view 单击按钮 VIEW
         */
        void onButtonClick(ButtonType btn, View view);

    }

    /**
     * Adds no methods. Any implementation of it is a ButtonClickListener, so it can be passed to
     * setButtonOnClickCallback.
     */
    public interface ButtonOnClickCallback extends ButtonClickListener {
    }

    /**
     * Adds no methods, so it is interchangeable with ButtonOnClickCallback when registering a
     * callback.
     */
    public interface OnButtonClickCallback extends ButtonClickListener {
    }

    /**
     * 构造函数
     *
     * @param context
     */
    public CustomTitlebar(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 构造函数
     * @param context the context
     * @param attrs the attrs
     */
    public CustomTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 初始化view
     *
     * @param context
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to this view, so findViewById below
        // searches the inflated children.
        inflater.inflate(R.layout.view_custom_titlebar, this);// 加载布局
        rootLayout = (RelativeLayout) findViewById(R.id.rl_titlebar_view);
        //左边图标
        leftIcon = (ImageView) findViewById(R.id.iv_titlebar_left);
        //中间标题
        titleText = (TextView) findViewById(R.id.tv_titlebar_title);
        //右边text
        rightText = (TextView) findViewById(R.id.tv_titlebar_right);
        //右边图标1
        rightIcon = (ImageView) findViewById(R.id.iv_titlebar_right);
        //右边图标2
        alRightIcon = (ImageView) findViewById(R.id.iv_titlebar_alright);
        //最右边图标
        tRightIcon = (ImageView) findViewById(R.id.iv_titlebar_tright);

        bottomLine = findViewById(R.id.view_titlebar_bottom_line);

        // In a layout editor preview, isInEditMode is true and the click listeners are skipped.
        // The tab listener below is still registered.
        if(!isInEditMode()){
            leftIcon.setOnClickListener(clickListener);
            rightText.setOnClickListener(clickListener);
            rightIcon.setOnClickListener(clickListener);
            alRightIcon.setOnClickListener(clickListener);
            tRightIcon.setOnClickListener(clickListener);
        }

        tabGroup = (RadioGroup) findViewById(R.id.radio_titlebar_tab);
        leftTab = (RadioButton) findViewById(R.id.rb_left_tab);
        rightTab = (RadioButton) findViewById(R.id.rb_right_tab);
        // Fires only when the checked tab actually changes, whether by the user or by
        // tabGroup.check in showTabs. The view passed on is the RadioGroup, not the tab that was
        // picked.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_left_tab:
                        if (buttonListener != null) {
                            buttonListener.onButtonClick(ButtonType.LeftTab, group);
                        }
                        break;
                    case R.id.rb_right_tab:
                        if (buttonListener != null) {
                            buttonListener.onButtonClick(ButtonType.RightTab, group);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 只显示标题
     *
     * @param titleid 标题
     */
    public void showTitleOnly(String titleid) {
        //左侧图标不显示
        leftIcon.setVisibility(View.GONE);
        // 中间标题显示
        titleText.setVisibility(View.VISIBLE);
        //右边文字隐藏
        rightText.setVisibility(View.GONE);
        //右边图标隐藏
        rightIcon.setVisibility(View.GONE);
        alRightIcon.setVisibility(View.GONE);
        tRightIcon.setVisibility(View.GONE);
        // A null title keeps the earlier text. No preset except showTabs touches tabGroup, so tabs
        // shown earlier stay visible.
        if (titleid != null) {
            setTitleTxt(titleid);
        }
    }

    /**
     * 显示左侧图标和标题
     *
     * @param titleid 标题
     */
    public void showBackAndTitle(String titleid) {
        //左侧图标显示
        leftIcon.setVisibility(View.VISIBLE);
        // 中间标题显示
        titleText.setVisibility(View.VISIBLE);
        //右边文字隐藏
        rightText.setVisibility(View.GONE);
        //右边图标隐藏
        rightIcon.setVisibility(View.GONE);
        alRightIcon.setVisibility(View.GONE);
        tRightIcon.setVisibility(View.GONE);
        if (titleid != null) {
            setTitleTxt(titleid);
        }
    }

    /**
     * 左侧图标、标题栏中间和文字右边
     *
     * @param titleid 标题
     * @param rightid 右侧文字
     */
    public void showTitleAndRight(String titleid, String rightid) {

        //左侧图标显示
        leftIcon.setVisibility(View.VISIBLE);
        // 中间标题显示
        titleText.setVisibility(View.VISIBLE);
        //右边文字显示
        rightText.setVisibility(View.VISIBLE);
        //右边图标隐藏
        rightIcon.setVisibility(View.GONE);
        alRightIcon.setVisibility(View.GONE);
        tRightIcon.setVisibility(View.GONE);
        if (titleid != null) {
            setTitleTxt(titleid);
        }

        // The right text is already visible at this point. A null rightid keeps its old label,
        // which could be stale.
        if (rightid != null) {
            setRightTxt(rightid);
        }
    }

    /**
     * 标题栏中间和文字右边，不显示左侧图标
     *
     * @param titleid 标题
     * @param rightid 右侧文字
     */
    public void showBackTitleAndRight(String titleid, String rightid) {

        //左侧图标不显示
        leftIcon.setVisibility(View.GONE);
        // 中间标题显示
        titleText.setVisibility(View.VISIBLE);
        //右边文字显示
        rightText.setVisibility(View.VISIBLE);
        //右边图标隐藏
        rightIcon.setVisibility(View.GONE);
        alRightIcon.setVisibility(View.GONE);
        tRightIcon.setVisibility(View.GONE);
        if (titleid != null) {
            setTitleTxt(titleid);
        }
        if (rightid != null) {
            setRightTxt(rightid);
        }
    }


    /**
     * 标题栏中间和右边图标
     *
     * @param titleid     标题
     * @param rightImgRid 右侧图标
     */
    public void showTitleAndRightIcon(String titleid, int rightImgRid) {
        //左侧图标不显示
        leftIcon.setVisibility(View.GONE);
        // 中间标题显示
        titleText.setVisibility(View.VISIBLE);
        //右边文字隐藏
        rightText.setVisibility(View.GONE);
        //右边图标1
        rightIcon.setVisibility(View.VISIBLE);
        //右边图标2
        alRightIcon.setVisibility(View.GONE);
        tRightIcon.setVisibility(View.GONE);
        if (titleid != null) {
            setTitleTxt(titleid);
        }
        // With -1 the first right icon is still made visible above, but it keeps whatever image it
        // had before.
        if (-1 != rightImgRid) {
            setRightIV2Background(rightImgRid);
        }
    }

    /**
     * 标题栏中间和右边两个图标
     * @param titleid     标题
     * @param rightImgRid 右侧图标2
     * @param alImgRid  右侧图标1
     */
    public void showTitleAndTwoIcons(String titleid, int rightImgRid,int alImgRid) {
        //左侧图标不显示
        leftIcon.setVisibility(View.GONE);
        // 中间标题显示
        titleText.setVisibility(View.VISIBLE);
        //右边文字隐藏
        rightText.setVisibility(View.GONE);
        //右边图标1
        rightIcon.setVisibility(View.VISIBLE);
        //右边图标2
        alRightIcon.setVisibility(View.VISIBLE);
        tRightIcon.setVisibility(View.GONE);
        if (titleid != null) {
            setTitleTxt(titleid);
        }
        // Note the crossing: alImgRid goes to the first right icon (rightIcon), and rightImgRid
        // goes to the second (alRightIcon).
        if (-1 != alImgRid) {
            setRightIV2Background(alImgRid);
        }

        if (-1 != rightImgRid) {
            setAlRightIV2Background(rightImgRid);
        }
    }

    /**
     * 左侧图标、标题栏中间和右边图标
     *
     * @param titleid     标题
     * @param rightImgRid 右侧图标
     */
    public void showBackTitleAndRightIcon(String titleid, int rightImgRid) {
        //左侧图标显示
        leftIcon.setVisibility(View.VISIBLE);
        // 中间标题显示
        titleText.setVisibility(View.VISIBLE);
        //右边文字隐藏
        rightText.setVisibility(View.GONE);
        //右边图标1
        rightIcon.setVisibility(View.VISIBLE);
        alRightIcon.setVisibility(View.GONE);
        tRightIcon.setVisibility(View.GONE);
        if (titleid != null) {
            setTitleTxt(titleid);
        }
        if (-1 != rightImgRid) {
            setRightIV2Background(rightImgRid);
        }
    }

    /**
     * 标题栏显示返回标题，右边两个图标
     *
     * @param titleid     标题
     * @param rightImgRid 右侧图标2
     * @param alImgRid    右侧图标1
     */
    public void showBackTitleAndTwoIcons(String titleid, int rightImgRid,int alImgRid) {
        leftIcon.setVisibility(View.VISIBLE);
        // 中间标题显示
        titleText.setVisibility(View.VISIBLE);
        //右边文字隐藏
        rightText.setVisibility(View.GONE);
        //右边图标1
        rightIcon.setVisibility(View.VISIBLE);
        alRightIcon.setVisibility(View.VISIBLE);
        tRightIcon.setVisibility(View.GONE);
        if (titleid != null) {
            setTitleTxt(titleid);
        }
        // The same crossing as showTitleAndTwoIcons: alImgRid fills rightIcon and rightImgRid
        // fills alRightIcon.
        if (-1 != alImgRid) {
            setRightIV2Background(alImgRid);
        }
        if (-1 != rightImgRid) {
            setAlRightIV2Background(rightImgRid);
        }
    }

    /**
     * 显示返回图标、左右tab和右侧图标
     *
     * @param startTabId 左tab文字
     * @param endTabId   右tab文字
     * @param startSele  右侧图标
     * @param startSele1 左tab是否被选中
     */
    public void showTabs(String startTabId, String endTabId, int startSele, boolean startSele1) {
        // Hides the title in favour of the tabs and shows the back icon and the first right icon.
        // startSele is that icon's image, with -1 keeping the current one.
        leftIcon.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        rightIcon.setVisibility(View.VISIBLE);
        alRightIcon.setVisibility(View.GONE);
        tRightIcon.setVisibility(View.GONE);
        tabGroup.setVisibility(View.VISIBLE);

        if (startTabId != null) {
            setLeftTabText(startTabId);
        }
        if (endTabId != null) {
            setRightTabText(endTabId);
        }

        if (-1 != startSele) {
            setRightIV2Background(startSele);
        }
        // Checking a tab here fires the tab listener only if the checked tab changes. For example,
        // calling showTabs(..., true) twice reports LeftTab at most once.
        if (startSele1) {
            tabGroup.check(leftTab.getId());
        } else
            tabGroup.check(rightTab.getId());
    }

    /**
     * 设置右侧文字
     * @param rightid
     */
    public void setRightTxt(String rightid) {
        // Setting the text also forces it visible, even after setRightTxtVisibility(false).
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(rightid);
    }

    /**
     * 设置中间标题文字颜色
     * @param color 颜色
     */
    public void setTitleTxtColors(int color){
        titleText.setTextColor(color);
    }
    /**
     * 设置中间标题文字
     * @param titleid
     */
    public void setTitleText(String title) {
        setTitleTxt(title);
    }

    public void setTitle(String title) {
        setTitleTxt(title);
    }

    public void showTitle(String title) {
        showTitleOnly(title);
    }

    public void showBackTitle(String title) {
        showBackAndTitle(title);
    }

    public void showTitleWithRightText(String title, String right) {
        showTitleAndRight(title, right);
    }

    public void setTitleWithRightText(String title, String right) {
        showBackTitleAndRight(title, right);
    }

    public void setTitleAndRightImage(String title, int rightImgRid) {
        showBackTitleAndRightIcon(title, rightImgRid);
    }

    /**
     * Applies the back-title-and-right-icon preset first, then replaces the back icon's image.
     * Unlike the right icon, leftImgRid has no -1 check.
     */
    public void setTitleAndButtons(String title, int leftImgRid, int rightImgRid) {
        showBackTitleAndRightIcon(title, rightImgRid);
        setBackImg(leftImgRid);
    }

    public void setTitleWithRightImage(String title, int rightImgRid) {
        showBackTitleAndRightIcon(title, rightImgRid);
    }

    public void setTitleTxt(String titleid) {
        titleText.setText(titleid);
    }
    /**
     * 取中间标题文字
     */
    public String getTitleTxt() {
        // Returns null only if the TextView reports null text; otherwise it returns a String copy
        // of what is shown.
        return  titleText.getText()==null ? null :titleText.getText().toString();
    }

    /**
     * 设置右边文字颜色
     * @param id
     */
    public void setRightTxtColor(int id) {
        // The id is resolved to a single colour through ResourceUtil.getColor, so the text keeps
        // that colour whatever its enabled state.
        rightText.setTextColor(ResourceUtil.getColor(id));
    }


    /**
     * 右图标和右侧文字是否可用
     * @param enabled true/false
     */
    public void setRightEnable(boolean enabled){
        // Only the right text and the first right icon are affected; the second and third icons
        // have their own setters.
        rightText.setEnabled(enabled);
        rightIcon.setEnabled(enabled);
    }

    /**
     * 设置右边文字颜色
     * @param id
     */
    public void setRightTxtColorList(int id) {

        // A colour state list lets the text change colour with its state. For example, it can show
        // a disabled colour after setRightEnable(false).
        rightText.setTextColor(this.getResources().getColorStateList(id));
    }

    /**
     * 设置返回按钮的导航图标
     *
     * @param leftImgId 导航图标
     */
    public void setBackImg(int leftImgId) {
        // Makes the back icon visible even if an earlier preset or hideBackIcon hid it.
        leftIcon.setVisibility(View.VISIBLE);
        leftIcon.setImageResource(leftImgId);
    }

    //隐藏右边图标显示
    public void hideRightIcon() {
        rightIcon.setVisibility(GONE);
    }

    //显示/隐藏右边文字
    public void setRightTxtVisibility(boolean isVisibility) {
        int visibility;
        if (isVisibility) {
            visibility = VISIBLE;
        } else {
            visibility = GONE;
        }
        rightText.setVisibility(visibility);
    }

    //隐藏返回图标
    public void hideBackIcon() {
        leftIcon.setVisibility(GONE);
    }

    /**
     * 设置一个按钮响应事件
     *
     * @param listener 自定义按钮监听器
     */
    public void setButtonOnClickCallback(ButtonClickListener listener) {
        // Replaces any earlier listener; passing null silences all button and tab callbacks.
        buttonListener = listener;
    }

    /**
     * 第一右侧图标
     *
     * @param resid
     */
    public void setRightIV2Background(int resid) {
        // The image is set before the icon is made visible. Calling this on a hidden icon
        // therefore shows it with its new image.
        rightIcon.setImageResource(resid);
        rightIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 第二右侧图标
     *
     * @param resid
     */
    public void setAlRightIV2Background(int resid) {
        alRightIcon.setImageResource(resid);
        alRightIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 第三右侧图标
     *
     * @param resid
     */
    public void setTRightIV2Background(int resid) {
        tRightIcon.setImageResource(resid);
        tRightIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 第一右侧图标是否可用
     *
     * @param isEnabled true/false
     */
    public void setRightIV2Enable(boolean isEnabled) {
        rightIcon.setEnabled(isEnabled);
    }

    /**
     * 第二右侧图标是否可用
     *
     * @param isEnabled true/false
     */
    public void setAlRightIV2Enable(boolean isEnabled) {
        alRightIcon.setEnabled(isEnabled);
    }

    /**
     * 第三右侧图标是否可用
     * @param isEnabled true/false
     */
    public void setTRightIV2Enable(boolean isEnabled) {
        tRightIcon.setEnabled(isEnabled);
    }

    /**
     * 第一右侧图标显示/隐藏
     * @param isVisibile true显示，false隐藏
     */
    public void setRightIV2Visible(boolean isVisibile) {
        rightIcon.setVisibility(isVisibile ? VISIBLE : GONE);
    }

    /**
     * 第二右侧图标显示/隐藏
     * @param isVisibile
     */
    public void setAlRightIV2Visible(boolean isVisibile) {
        alRightIcon.setVisibility(isVisibile ? VISIBLE : GONE);
    }

    /**
    * 第三右侧图标显示/隐藏
    * @param isVisibile
    */
    public void setTRightIV2Visible(boolean isVisibile) {
        tRightIcon.setVisibility(isVisibile ? VISIBLE : GONE);
    }

    /**
     * 设置标题栏背景
     * @param id
     */
    public void setBackground(int id) {
        // This overload takes a drawable resource and applies it to the inner root layout, not to
        // this view.
        rootLayout.setBackgroundResource(id);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Sends the colour to the inner root layout, so this outer view's own background stays
        // unchanged.
        rootLayout.setBackgroundColor(backgroundColor);
    }

    public String getRightTxt() {
        return rightText.getText().toString();
    }

    public void setLeftTabText(String text){
        leftTab.setText(text);
    }

    public void setRightTabText(String text){
        rightTab.setText(text);
    }

    public void setBottomLineVisibility(boolean visibile){
        bottomLine.setVisibility(visibile ? VISIBLE : GONE);
    }

    /**
     * Exposes the first right icon directly, for example so a caller can anchor a popup to it.
     */
    public ImageView getIvRight(){ return rightIcon;}

    /**
     * The child views are wired to clickListener in initView, not to this method, so their clicks
     * never arrive here.
     */
    @Override
    public void onClick(View v) {
    }
}

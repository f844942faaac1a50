/*
 * A configurable settings row that inflates one layout holding every possible part: title and
 * subtitle, content text, arrow, switch with loading spinner, check mark, progress area, avatar,
 * sync marker and three dividers. It shows only the parts a style asks for. initViews finds all
 * parts first. Then either applyDefaultStyle picks a part from a style number given in code, or
 * loadAttributes reads XML and may also move the content and switch areas under the title. Getters
 * hand parts out to callers, and setters toggle visibility, check state, enablement and
 * animations.
 */
package com.cydalin.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ViewAnimationHelper;
import com.cydalin.spotmau.R;

import java.util.ArrayList;

public class SettingItemView extends RelativeLayout {
	public static final String TAG = "SettingItemView";

	private TextView titleView, subTitleView;
	private TextView contentView;
	private ImageView arrowView;
	private View lineView;
	private View lineNoMarginTopView;
	private View lineNoMarginBottomView;
	private ViewGroup switchLayout;
	private ToggleButton switchToggle;
	private ImageView loadingView;

	private ImageView selectView;

	private View progressLayout;
	private ProgressBar progressBar;
	private TextView progressTextView;
	private Button progressButton;
	private RelativeLayout contentLayout;
	private RelativeLayout titleControllerLayout;
	private TextView rightTitleView, rightSubTitleView;
	private ImageView avatarView;
	private TextView synView;

	/**
	 * 代码使用这个构造函数
	 */
	public SettingItemView(Context context, int style) {
		super(context);
		initViews(context, null, style);
	}

	public SettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// When attrs is present, initViews ignores the style; if attrs is null, -1 falls to the
		// default case and shows the content text.
		initViews(context, attrs, -1);
	}

	public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs, -1);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SettingItemView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context, attrs, -1);
	}

	/**
	 * 从XML读属性
	 */
	private void loadAttributes(Context context, AttributeSet attrs) {
		// Pushes each styleable value onto the inflated parts, so initViews must have found every
		// view first. A color or size of 0 keeps the layout's own value.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SettingItemView);
		// 读取标题属性
		String title = a.getString(22);
		int titleColor = a.getColor(20, 0);
		float titleSize = a.getDimension(21,
				0f);

		titleView.setText(title);
		if (titleColor != 0) {
			titleView.setTextColor(titleColor);
		}
		if (titleSize != 0) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		}

		// 读取子标题属性
		String subTitle = a
				.getString(19);
		int subTitleColor = a.getColor(
				17, 0);
		float subTitleSize = a.getDimension(
				18, 0f);

		subTitleView.setText(subTitle);
		if (subTitleColor != 0) {
			subTitleView.setTextColor(subTitleColor);
		}
		if (subTitleSize != 0) {
			subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleSize);
		}

		// The subtitle is forced visible only when it has text; otherwise it keeps the visibility
		// set in the layout.
		if (!TextUtils.isEmpty(subTitle)) {
			subTitleView.setVisibility(View.VISIBLE);
		}

		// Subtitle placement: 1 puts it right of the title on the same baseline, and any other
		// value puts it below the title.
		int subtitleLayout = a.getInt(
				16, 0);
		boolean isMoveLetter = false;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subTitleView
				.getLayoutParams();
		if (subtitleLayout == 1) {
			isMoveLetter = true;
			params.addRule(RelativeLayout.RIGHT_OF, R.id.tv_title);
			params.addRule(RelativeLayout.ALIGN_BASELINE, R.id.tv_title);
		} else {
			params.addRule(RelativeLayout.BELOW, R.id.tv_title);
			// Below the title, isMoveLetter is true only for an empty subtitle, so in that case
			// the content and switch areas stay where the layout put them.
			isMoveLetter = TextUtils.isEmpty(subTitle);
		}

		// 子标题在标题下方时，把内容区和开关移入标题控制区
		if (!isMoveLetter) {
			RelativeLayout.LayoutParams musicParams = (RelativeLayout.LayoutParams) titleView
					.getLayoutParams();

			titleView.setLayoutParams(musicParams);
			// Each area is removed from this view before it is added to titleControllerLayout,
			// because a view can have only one parent. Their params are reused with margins
			// cleared and aligned to the top of the new parent.
			removeView(contentLayout);
			removeView(switchLayout);
			RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) contentLayout
					.getLayoutParams();
			RelativeLayout.LayoutParams switchParams = (RelativeLayout.LayoutParams) switchLayout
					.getLayoutParams();
			lineParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lineParams.setMargins(0, 0, 0, 0);
			switchParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			switchParams.setMargins(0, 0, 0, 0);
			titleControllerLayout.addView(contentLayout, lineParams);
			titleControllerLayout.addView(switchLayout, switchParams);
		}

		// 条目类型
		int itemType = a.getInt(11, 0);
		// The item type picks the right-hand part: 1 is the switch, 2 the check mark, 3 the
		// progress area, and anything else the content text. Only the default case reads the
		// content and arrow attributes.
		switch (itemType) {
		case 1: {// 开关
			switchLayout.setVisibility(View.VISIBLE);
			break;
		}
		case 2: {// 打勾样式
			selectView.setVisibility(View.VISIBLE);
			boolean isCheck = a.getBoolean(3, false);
			// Without a custom drawable, btn_itemview_checked is used. The checked state itself
			// lives in the selected flag of selectView.
			int checked = a.getResourceId(4, R.drawable.btn_itemview_checked);
			selectView.setImageResource(checked);
			setCheck(isCheck);
			break;
		}
		case 3: {// 进度条
			progressLayout.setVisibility(View.VISIBLE);
			break;
		}
		default: {// 普通内容
			String content = a.getString(7);
			int contentColor = a.getColor(5,
					0);
			float contentSize = a.getDimension(
					6, 0f);

			contentView.setText(content);
			if (contentColor > 0) {
				contentView.setTextColor(contentColor);
			}
			if (contentSize != 0) {
				contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
			}
			contentView.setVisibility(View.VISIBLE);
			boolean showRightIcon = a.getBoolean(0, false);
			// setItemArrow also sets the content text color, and because it runs after the color
			// applied above, its color is the one that remains.
			setItemArrow(showRightIcon);
		}
		}

		// 线条
		boolean showLine = a
				.getBoolean(8, true);
		// The main divider shows by default; the two edge-to-edge lines stay hidden unless the XML
		// asks for them.
		lineView.setVisibility(showLine ? View.VISIBLE : View.GONE);
		boolean showLineNoMarginTop = a
				.getBoolean(10,
						false);
		lineNoMarginTopView.setVisibility(showLineNoMarginTop ? View.VISIBLE
				: View.GONE);

		boolean showLineNoMarginBottom = a.getBoolean(
				9, false);
		lineNoMarginBottomView.setVisibility(showLineNoMarginBottom ? View.VISIBLE
				: View.GONE);

		// 右侧相应的控制区
		String progressText = a
				.getString(12);
		progressButton.setText(progressText);
		boolean progressButtonEnabled = a.getBoolean(
				13, true);

		// A disabled progress button becomes INVISIBLE, so it keeps its space in the layout.
		if (!(Boolean) progressButtonEnabled) {
			progressButton.setVisibility(View.INVISIBLE);
		}

		String prograssTextValue = a
				.getString(14);
		int prograssTextValueColor = a.getColor(
				15, 0);
		if (null != prograssTextValue) {
			progressTextView.setText(prograssTextValue);
		}
		if (prograssTextValueColor != 0) {
			progressTextView.setTextColor(prograssTextValueColor);
		}

		// 背景颜色
		int backgroudColor = a.getColor(
				2, 0xFFFFFFFF);
		if (backgroudColor >= 0) {
			this.setBackgroundColor(backgroudColor);
		} else {
			setBackgroundResource(R.drawable.selector_bg_white_normal);
		}

		// 图标相关
		int avatarResId = a.getResourceId(1, -1);
		// -1 marks a missing avatar attribute, in which case the avatar is hidden. Otherwise
		// setAvatar shows it and sets the resource as its background.
		if (-1 == avatarResId) {
			avatarView.setVisibility(View.GONE);
		} else {
			setAvatar(avatarResId);
		}
		a.recycle();
	}

	/**
	 * 应用默认样式
	 */
	private void applyDefaultStyle(Context context, int style) {
		// 统一背景为白色
		this.setBackgroundResource(R.drawable.selector_bg_white_normal);
		// 特定的样式
		switch (style) {
		// Same numbering as the XML item type: 1 switch, 2 check mark, 3 progress area, anything
		// else content text.
		case 1:
			switchLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			selectView.setVisibility(View.VISIBLE);
			break;
		case 3:
			progressLayout.setVisibility(View.VISIBLE);
			break;
		default:
			contentView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Every field is a view found in the inflated layout. The getters, the setters, loadAttributes
	 * and applyDefaultStyle all rely on this running first.
	 */
	private void initViews(Context context, AttributeSet attrs, int style) {
		LayoutInflater.from(context).inflate(R.layout.view_setting_item, this,
				true);
		// 标题及参数行
		titleView = (TextView) findViewById(R.id.tv_title);
		subTitleView = (TextView) findViewById(R.id.tv_sub_title);
		// 普通菜单相关
		contentView = (TextView) findViewById(R.id.tv_content);
		// 开关类菜单相关
		switchToggle = (ToggleButton) findViewById(R.id.tb_switch);
		loadingView = (ImageView) findViewById(R.id.imv_loading);
		arrowView = (ImageView) findViewById(R.id.imv_arrow);
		// 分割线
		lineNoMarginTopView = findViewById(R.id.view_line_no_margin_top);
		lineView = findViewById(R.id.view_line);
		lineNoMarginBottomView = findViewById(R.id.view_line_no_margin_bottom);
		// 开关区域
		switchLayout = (ViewGroup) findViewById(R.id.layout_switch);
		selectView = (ImageView) findViewById(R.id.imv_select);

		// 进度相关
		progressLayout = findViewById(R.id.layout_progress);
		progressBar = (ProgressBar) findViewById(R.id.pb_progress);
		progressTextView = (TextView) findViewById(R.id.tv_progress_text);
		progressButton = (Button) findViewById(R.id.btn_progress_control);
		contentLayout = (RelativeLayout) findViewById(R.id.layout_content);
		titleControllerLayout = (RelativeLayout) (findViewById(R.id.rl_title_controller));
		rightTitleView = (TextView) findViewById(R.id.tv_title_right);
		rightSubTitleView = (TextView) findViewById(R.id.tv_sub_title_right);
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		synView = (TextView) findViewById(R.id.tv_syn);
		if (attrs == null) {// 如果是代码创建此视图，将没有上面的参数，需要应用默认的样式
			applyDefaultStyle(context, style);

		} else {// 读XML，应用自定义属性
			loadAttributes(context, attrs);
		}

	}

	// 提供部分元素访问句柄，用于更新或者设置事件
	public TextView getTitleTextView() {
		return titleView;
	}

	public TextView getSubTitleTextView() {
		return subTitleView;
	}

	public TextView getContentTextView() {
		return contentView;
	}

	public ToggleButton getSwitchToggleButton() {
		return switchToggle;
	}

	public Button getProgressButton() {
		return progressButton;
	}

	public TextView getProgressTextView() {
		return progressTextView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public View getProgressView() {
		return progressLayout;
	}

	public ImageView getSelectImageView(){
		return selectView;
	}

	/**
	 * 设置是否显示右侧箭头图标，并相应调整内容文字颜色
	 */
	public void setItemArrow(boolean visible) {
		// With the arrow shown, the content uses the support text color; without it, the primary
		// text color.
		arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);

		if (contentView != null) {
			int color = visible ? R.color.public_color_text_support : R.color.public_color_text_primary;
			contentView.setTextColor(ResourceUtil.getColor(color));
		}
	}

	public void setArrowImageViewBackground(int resId) {
		arrowView.setImageResource(resId);
	}

	/**
	 * 开始开关加载动画
	 */
	public void startSwitchLoading() {
		// INVISIBLE keeps the toggle's space, so the spinner takes its place without the row
		// reflowing. stopSwitchLoading reverses both steps and clears the animation.
		switchToggle.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		ViewAnimationHelper.startAnimation(loadingView, R.anim.anim_switch_loading);
	}

	/**
	 * 结束开关加载动画
	 */
	public void stopSwitchLoading() {
		switchToggle.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		loadingView.clearAnimation();
	}

	/**
	 * 控制底部的分割线
	 */
	public void setItemLine(boolean visible) {
		lineView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setItemLineNoMarginTop(boolean visible) {
		lineNoMarginTopView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setItemLineNoMarginBottom(boolean visible) {
		lineNoMarginBottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 需要设置相应的标题
	 */
	public void setTitle(String text) {
		titleView.setText(text);
		titleView.setVisibility(View.VISIBLE);
	}

	/**
	 * 同时整个控件使用disable alpha 0.4的统一规范
	 */
	public void setItemEnabled(boolean enabled) {

		setItemEnabledWithAlpha(enabled, enabled);
	}

	public void setItemEnabled(boolean enabled, boolean enableAlpha) {
		setItemEnabledWithAlpha(enabled, enableAlpha);
	}

	public void setItemEnabledWithAlpha(boolean enabled, boolean enableAlpha) {

		// enableAlpha alone chooses the alpha, so an item can be disabled yet stay fully opaque;
		// setItemEnabled(boolean) ties the two together.
		float alpha = enableAlpha ? 1.0f : 0.4f;

		for (int i = 0; i < this.getChildCount(); i++) {
			View view = this.getChildAt(i);
			// Only direct children are faded, and the main divider and the toggle are skipped. The
			// toggle shows its disabled look through its own enabled state below.
			if (view == lineView || view == switchToggle) {
				continue;
			}
			view.setAlpha(alpha);
		}

		setEnabled(enabled);
		progressButton.setEnabled(enabled);
		// 设置禁用开关样式
		switchToggle.setEnabled(enabled);
	}

	/**
	 * 打勾状态
	 */
	public boolean getCheck() {
		return selectView.isSelected();
	}

	public void setCheck(boolean isCheck) {
		selectView.setSelected(isCheck);
	}
	

	/**
	 * Null entries are dropped before joining, so ("a", null, "b") shows two lines.
	 */
	public void setMultipleContentText(String... contents) {
		ArrayList list = new ArrayList<String>();
		for (String content : contents) {
			if (content != null)
				list.add(content);
		}
		setMultipleContentText(list);
	}

	/**
	 * Turns off single-line mode so every line shows, then joins the entries with newlines and no
	 * trailing newline. An empty list sets empty text.
	 */
	public void setMultipleContentText(ArrayList contents) {
		contentView.setSingleLine(false);
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < contents.size(); i++) {
			if (i == contents.size() - 1) {
				strBuffer.append(contents.get(i));
			} else {
				strBuffer.append(contents.get(i)).append("\n");
			}
		}
		contentView.setText(strBuffer);
	}

	public TextView getRightTitleView() {
		return rightTitleView;
	}

	public TextView getRightSubTitleView() {
		return rightSubTitleView;
	}

	/**
	 * This overload sets the resource as the background, while the Bitmap overload sets the image;
	 * both make the avatar visible first.
	 */
	public void setAvatar(int resource) {
		if (avatarView.getVisibility() != View.VISIBLE) {
			avatarView.setVisibility(View.VISIBLE);
		}
		avatarView.setBackgroundResource(resource);
	}

	public void setAvatar(Bitmap avatar) {
		if (avatarView.getVisibility() != View.VISIBLE) {
			avatarView.setVisibility(View.VISIBLE);
		}
		avatarView.setImageBitmap(avatar);
	}

	public ImageView getAvatartView() {
		return avatarView;
	}

	/**
	 * 隐藏或显示更新标志并播放相应动画，hide为true时隐藏
	 */
	public void setSyncState(boolean synced) {
		// true hides the sync marker and false shows it.
		setSynVisible(synced);
	}

	/**
	 * showProgress and hideProgress drive the switch's loading spinner, not the progress area.
	 */
	public void showProgress() {
		startSwitchLoading();
	}

	public void hideProgress() {
		stopSwitchLoading();
	}

	public void setSynVisible(boolean hide) {
		// Returns early when the marker already has the requested state, so the show or hide
		// animation plays only on a real change. Any state other than VISIBLE counts as hidden.
		if (hide && synView.getVisibility() != View.VISIBLE || !hide && synView.getVisibility() == View.VISIBLE) {
			return;
		}
		synView.setVisibility(hide ? View.GONE : View.VISIBLE);
		if (hide) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_syn_hide);
			synView.setAnimation(animation);
		} else {
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_syn_show);
			synView.setAnimation(animation);
		}
	}
}

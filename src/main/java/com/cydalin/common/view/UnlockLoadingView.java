/*
 * Row or column of image views that fade in one after another and, while shown, replay the fade
 * each time it ends. The orientation string from the unlockload styleable, defaulting to
 * "horizontal", sets the layout direction, the animation order and how images are placed.
 * setListImg supplies the drawables and rebuilds the children, and show starts the looping
 * animation. hidden starts true and only show changes it here, so the loop begins on the first
 * call to show.
 */
package com.cydalin.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.spotmau.core.R;

import java.util.ArrayList;
import java.util.List;

public class UnlockLoadingView extends LinearLayout {

	/**
	 * 资源id
	 */
	private List<Integer> imageResIds = new ArrayList<>();
	/**
	 * 是否隐藏
	 */
	private boolean hidden = true;
	/**
	 * 动画
	 */
	private LayoutAnimationController layoutAnimation;
	/**
	 * 排列方向
	 */
	private String orientation = null;

	public UnlockLoadingView(Context context) {
		this(context, null);

	}

	public UnlockLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UnlockLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.unlockload,
				defStyle, 0);
		if (ta != null) {
			// Any value other than exactly "horizontal" is treated as vertical, here and in
			// addImageViews.
			orientation = ta.getString(R.styleable.unlockload_orientation);
		}
		if (TextUtils.isEmpty(orientation)) {
			orientation = "horizontal";
		}
		//拼装内容 LinearLayout的每个元素
		applyOrientation(!"horizontal".equals(orientation) ? VERTICAL : HORIZONTAL);
		if (ta != null) {
			ta.recycle();
		}
	}

	/**
	 * 设置排列方向并初始化子视图
	 * @param orientation
	 */
	private void applyOrientation(int orientation) {
		setOrientation(orientation);
		initLayoutAnimation(orientation == HORIZONTAL);
		// The list is empty during construction, so at that point this path removes all children.
		if (imageResIds != null && imageResIds.size() > 0) {
			addImageViews();
		} else {
			removeAllViews();
		}
	}

	/**
	 * 初始化动画
	 * @param horizontal
	 */
	private void initLayoutAnimation(boolean horizontal) {
		// 设置视图项淡入的布局动画
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fade_in);
		layoutAnimation = new LayoutAnimationController(animation);
		// In vertical mode the last child animates first.
		layoutAnimation.setOrder(horizontal ? LayoutAnimationController.ORDER_NORMAL : LayoutAnimationController.ORDER_REVERSE);
		// The delay is a fraction of the animation's duration, so each child starts one full fade
		// after the previous one.
		layoutAnimation.setDelay(1);

		setLayoutAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// 未隐藏时动画结束后重新播放
			@Override
			public void onAnimationEnd(Animation animation) {
				// Restarting from the end callback makes the fade loop for as long as the view is
				// not hidden.
				if (!hidden) {
					show();
				}
			}
		});
	}

	/**
	 * 动画开始播放
	 */
	public void show() {
		hidden = false;
		setVisibility(VISIBLE);
		// The controller is attached only the first time; later calls just restart it.
		if (getLayoutAnimation() == null) {
			setLayoutAnimation(layoutAnimation);
		}
		startLayoutAnimation();
	}

	/**
	 * 设置要显示的图片资源
	 * @param imageResIds
	 */
	public void setListImg(int[] imageResIds) {
		if (imageResIds == null) {
			return;
		}
		// A null or empty array leaves the current images and child views unchanged.
		if (imageResIds.length <= 0) {
			return;
		}
		if (this.imageResIds == null) {
			this.imageResIds = new ArrayList<>();
		}
		this.imageResIds.clear();
		for (int i : imageResIds) {
			this.imageResIds.add(i);
		}
		removeAllViews();
		addImageViews();
	}

	private void addImageViews() {
		final boolean vertical = !"horizontal".equals(this.orientation);
		for (int i = 0; i < imageResIds.size(); i++) {
			ImageView imageView = new ImageView(getContext());
			LayoutParams layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (!vertical) {
				// The 3-pixel margin separates items along the row; the vertical branch uses a top
				// margin instead.
				layoutParam.leftMargin = 3;
				layoutParam.gravity = Gravity.CENTER_VERTICAL;
			} else {
				layoutParam.topMargin = 3;
				layoutParam.gravity = Gravity.CENTER_HORIZONTAL;
			}
			if (!vertical) {
				// Horizontal mode places images in reverse: resources [a, b, c] appear left to
				// right as c, b, a.
				imageView.setBackgroundResource(imageResIds.get(imageResIds.size() - 1 - i));
			} else {
				imageView.setBackgroundResource(imageResIds.get(i));
			}
			this.addView(imageView, layoutParam);
		}
	}
}

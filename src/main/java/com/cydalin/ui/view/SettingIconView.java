/*
 * A settings row that inflates its own layout into itself and keeps handles on the title, icon,
 * arrow and two divider lines. When it is built from XML, the SettingIconView attributes set the
 * title and decide which of the top line, bottom line and arrow show. When it is built in code,
 * the layout's own defaults remain. The setters change those parts afterwards, and getIvIcon hands
 * out the icon so callers can set its image.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class SettingIconView extends RelativeLayout {
	private TextView title;
	private ImageView icon;
	private ImageView arrow;
	private View topLine;
	private View bottomLine;

	public SettingIconView(Context context) {
		super(context);
		initViews(context, null);
	}

	public SettingIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public SettingIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		// attachToRoot true makes the layout's views children of this view, which is why the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.view_setting_icon, this, true);
		title = (TextView) findViewById(R.id.tv_setting_icon_title);
		icon = (ImageView) findViewById(R.id.iv_setting_icon_icon);
		arrow = (ImageView) findViewById(R.id.iv_setting_icon_arrow);
		topLine = findViewById(R.id.line_setting_icon_top);
		bottomLine = findViewById(R.id.line_setting_icon_bottom);
		if (null != attrs) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingIconView);
			// Defaults when an attribute is missing: both lines hidden, arrow shown, title null.
			boolean isShowTopLine = a.getBoolean(3, false);
			boolean isShowBottomLine = a.getBoolean(2, false);
			boolean isShowArrow = a.getBoolean(1, true);
			String titleStr = a.getString(0);
			setTopLineVisible(isShowTopLine);
			setBottomLineVisible(isShowBottomLine);
			setArrowVisible(isShowArrow);
			setTitle(titleStr);
			a.recycle();
		}

	}

	public ImageView getIvIcon() {
		return icon;
	}

	public void setTitle(CharSequence title) {
		this.title.setText(title);
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden line takes no space in the row; the same holds for
	 * the bottom line and the arrow.
	 */
	public void setTopLineVisible(boolean visible) {
		this.topLine.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setBottomLineVisible(boolean visible) {
		this.bottomLine.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Plain alias of setArrowVisible.
	 */
	public void setIconArrow(boolean visible) {
		setArrowVisible(visible);
	}

	public void setArrowVisible(boolean visible) {
		this.arrow.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}

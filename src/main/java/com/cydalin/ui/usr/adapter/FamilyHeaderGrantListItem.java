/*
 * A row view for the member-granting list. It finds its children once in onFinishInflate, so it
 * only works when inflated from a layout containing those ids. The adapter calls reset and then
 * bind for every row. bind loads the round avatar, shows the name with the phone, shows a tick
 * only for the checked row, and sets the dividers according to whether the row is first or last.
 * getItemData returns the member most recently passed to bind.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;

/**
 * @brief 主要是处理授权列表界面的单项
 */
public class FamilyHeaderGrantListItem extends RelativeLayout {
	private ImageView avatarView;
	private TextView nameView;
	private View footerDivider;
	private View headerDivider;
	private FamilyMemberInfo memberInfo;
	private ImageView selectHint;

	public FamilyHeaderGrantListItem(Context context) {
		super(context);
	}

	public FamilyHeaderGrantListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.avatarView = (ImageView) findViewById(R.id.iv_family_member_icon);
		this.nameView = (TextView) findViewById(R.id.tv_family_member_name);
		this.footerDivider = findViewById(R.id.family_member_list_footer_devider);
		headerDivider = findViewById(R.id.family_member_list_header_devider);
		selectHint = (ImageView) findViewById(R.id.iv_family_member_select_hint);
			
	}
	
	/**
	 * An unchecked row never hides the tick here; it relies on reset having hidden it. A null item
	 * is stored but returns early, leaving the reset state.
	 */
	public void bind(FamilyMemberInfo itemData, boolean isTop, boolean isLast,boolean isChecked) {
		this.memberInfo = itemData;
		if (memberInfo == null) {
			return;
		}
		this.loadAvatar(itemData.avatar);
		this.nameView.setText(memberInfo.getFamilyNameWithPhone());
		if (isChecked) {
			selectHint.setImageResource(R.drawable.select_tick);
			selectHint.setVisibility(View.VISIBLE);
		}
		this.updateDividers(isTop, isLast);
	}
	
	/**
	 * This clears what bind sets only conditionally, so a recycled row does not keep the previous
	 * row's tick or header divider.
	 */
	public void reset() {
		this.nameView.setText("");	
		headerDivider.setVisibility(View.GONE);
		selectHint.setVisibility(View.GONE);
	}
	
	/**
	 * The cases are as follows. A top row that is not last shows a transparent header divider and
	 * an indented footer. The last row, including a single-row list, hides the footer and removes
	 * the margin. A middle row recolors the header divider, whose visibility stays as reset left
	 * it, and indents the footer.
	 */
	private void updateDividers(boolean isTop, boolean isLast) {
		LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				ResourceUtil.getDimension(R.dimen.public_line_normal));
		float margin = ResourceUtil.getDimension(R.dimen.public_list_margin);
		footerDivider.setVisibility(View.VISIBLE);
		if (isTop && !isLast) {
			headerDivider.setVisibility(View.VISIBLE);
			headerDivider.setBackgroundResource(R.color.transparent);
			dividerParams.leftMargin = (int) margin;
		} else if (isLast) {
			footerDivider.setVisibility(View.GONE);
			dividerParams.leftMargin = 0;
		} else {
			headerDivider.setBackgroundResource(R.color.public_color_line);
			dividerParams.leftMargin = (int) margin;
		}
		// The LayoutParams object is new on each call, so the bottom-alignment rule has to be
		// added again every time.
		dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footerDivider.setLayoutParams(dividerParams);
	}
	
	private void loadAvatar(String dev_icon) {
		// The placeholder, fallback and error all use the same default head image, rounded with
		// the full radius.
		ImageOptions options = new ImageOptions.Builder()
		.placeholder(R.drawable.chcd_headimage_logged)
		.fallback(R.drawable.chcd_headimage_logged)
		.error(R.drawable.chcd_headimage_logged)
		.radius(ResourceUtil.getDimensionPixelSize(R.dimen.public_radius_full))
		.build();
		ImageLoader.showWithOptions(getContext(), dev_icon, avatarView, options);
	}

	public FamilyMemberInfo getItemData() {
		return memberInfo;
	}
	
}

/*
 * A row view for a family search result. It finds its children in onFinishInflate. bind stores the
 * item, loads its avatar through a URL built from the item's image, shows the name with a partly
 * starred phone number, and shows the description only when it is non-empty. openFamily copies the
 * stored item into a FamilyInfo and opens the apply-to-join screen, so it must be called after
 * bind.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.core.url.UrlBuilder;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilySearchInfo;
import com.cydalin.ui.ActivityLauncher;

/**
 * @brief 搜索界面的单项
 */
public class FamilySearchListItem extends RelativeLayout {
	private ImageView avatarView;
	private TextView nameView;
	private TextView descView;
	private FamilySearchInfo.SearchInfo item;
	private String avatarUrl;
	/**
	 * This single static value is shared by all instances and used as the blank text in formatName
	 * and reset.
	 */
	private static String defaultText = "";

	public FamilySearchListItem(Context context) {
		super(context);
	}

	public FamilySearchListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		avatarView = (ImageView) findViewById(R.id.iv_family_search_icon);
		nameView = (TextView) findViewById(R.id.tv_family_search_name);
		descView = (TextView) findViewById(R.id.tv_family_search_desc);
	}

	public void bind(FamilySearchInfo.SearchInfo item) {
		this.item = item;

		// An empty or null image is passed to the loader unchanged. Only a non-empty image is
		// turned into an HTTP URL.
		avatarUrl = item.image;
		if (!TextUtils.isEmpty(avatarUrl)) {
			avatarUrl = UrlBuilder.buildHttpUrl(true, item.image);
		}

		ImageOptions options = new ImageOptions.Builder()
				.placeholder(R.drawable.personal_fammage_family)
				.fallback(R.drawable.personal_fammage_family)
				.error(R.drawable.personal_fammage_family)
				.radius(ResourceUtil.getDimensionPixelSize(R.dimen.public_radius_full)).build();
		ImageLoader.showWithOptions(getContext(), avatarUrl, avatarView,
				options);

		nameView.setText(formatName(item.name, item.phone));
		if (!TextUtils.isEmpty(item.desc)) {
			descView.setText(item.desc);
			descView.setVisibility(View.VISIBLE);
		} else {
			descView.setVisibility(View.GONE);
		}
	}

	private String formatName(String name, String phone) {
		// bind assigns item before calling this method, so when called from bind this branch is
		// not taken.
		if (item == null) {
			return defaultText;
		}
		return maskPhone(name, phone);
	}

	/**
	 * Only the two texts are cleared. The avatar and the description's visibility are left for the
	 * next bind to set.
	 */
	public void reset() {
		nameView.setText(defaultText);
		descView.setText(defaultText);
	}

	/**
	 * This reads the item stored by bind, and both flags are passed to the launcher unchanged.
	 */
	public void openFamily(boolean passParams, boolean isSearch) {
		FamilyInfo itemData = new FamilyInfo();
		itemData.id = item.id;
		itemData.image = item.image;
		itemData.name = item.name;
		itemData.desc = item.desc;
		itemData.family_header = item.family_header;
		itemData.phone = item.phone;
		ActivityLauncher.openApplyJoinFamily(getContext(), itemData,
				passParams, isSearch);
	}
	
	/**
	 * 对手机号码中间部分做星号处理（保留前3位和后4位）
	 */
	public  String maskPhone(String name, String phone) {
		// The name must be non-null, because the StringBuilder constructor cannot take null.
		StringBuilder namePhone =new StringBuilder(name);
		// An empty phone, or one shorter than 7 characters, leaves just the name.
		if (!TextUtils.isEmpty(phone) && phone.length() >= 7) {
			// The first 3 and last 4 characters are kept, and everything between them becomes
			// stars. For example, "12345678901" has the middle "4567", giving "123****8901" and
			// the result "Name ( 123****8901 )". A 7-character phone gets no stars but is still
			// appended.
			String middle = phone.subSequence(3, phone.length() - 4)
					.toString();
			StringBuilder starSB =new StringBuilder();
			int maskLength = middle.length();
			for (int i = 0; i < maskLength; i++) {
				starSB.append("*");
			}

			String newPhone = phone.substring(0, 3) + starSB + phone.substring(phone.length() - 4);
			namePhone.append(" ( ").append(newPhone).append(" )");
		}
		return namePhone.toString();
	}
}

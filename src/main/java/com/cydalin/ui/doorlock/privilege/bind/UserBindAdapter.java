/*
 * Shows family members as list rows for choosing which one the door lock is bound to: an avatar, a
 * label built from name, phone or email, a divider, and a mark on the selected member. setMembers
 * copies a list into the adapter and refreshes it. getView reads that list by position and reuses
 * row views through a ViewHolder kept in each row's tag. findSelectedIndex scans the same list for
 * the mark.
 */
package com.cydalin.ui.doorlock.privilege.bind;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;

import java.util.ArrayList;

/**
 * 家庭成员绑定列表Adapter
 */
public class UserBindAdapter extends BaseAdapter {

	/**
	 * The adapter's own list; it stays null until setMembers gets a non-null list, and the count
	 * and item lookups treat null as empty.
	 */
	private ArrayList<FamilyMemberInfo> members;
	private Context context;
	private LayoutInflater inflater;

	public UserBindAdapter(ArrayList<FamilyMemberInfo> members, Context context) {
		this.members = members;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return members == null ? 0 : members.size();
	}

	@Override
	public Object getItem(int position) {
		return members == null ? null : members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_item_doorlock_userbind, parent, false);
			viewHolder.icon=(ImageView)convertView.findViewById(R.id.item_userbind_icon);
			viewHolder.lineView = (ImageView) convertView.findViewById(R.id.view_line);
			viewHolder.limitIcon = (ImageView) convertView.findViewById(R.id.item_userbind_limit);
			viewHolder.idText = (TextView) convertView.findViewById(R.id.item_userbind_id);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FamilyMemberInfo info=members.get(position);
		// The file's md5 is the image signature, so a changed avatar at the same address is loaded
		// again; the same round head image covers loading, a missing address and an error.
		ImageOptions options=new ImageOptions.Builder()
				.placeholder(R.drawable.chcd_headimage_logged)
				.fallback(R.drawable.chcd_headimage_logged)
				.error(R.drawable.chcd_headimage_logged)
				.radius(ResourceUtil.getDimension(R.dimen.public_radius_full))
				.signature(info.md5_file).build();

		ImageLoader.showWithOptions(context,info.avatar,viewHolder.icon,options);

		// Label priority is name with phone in grey brackets, then name with email, then name,
		// phone or email alone; if all three are empty the text view is left as it was.
		if (!TextUtils.isEmpty(info.name) && !TextUtils.isEmpty(info.phone)) {
			StringBuffer sb = new StringBuffer().append(info.name).append("<font color='#bfbfbf'>").append("(").append(info.phone).append(")").append("</font>");
			viewHolder.idText.setText(Html.fromHtml(sb.toString()));

		} else if (!TextUtils.isEmpty(info.name) && !TextUtils.isEmpty(info.email)) {
			StringBuffer sb = new StringBuffer().append(info.name).append("<font color='#bfbfbf'>").append("(").append(info.email).append(")").append("</font>");
			viewHolder.idText.setText(Html.fromHtml(sb.toString()));

		} else if (!TextUtils.isEmpty(info.name)) {
			viewHolder.idText.setText(info.name);

		} else if (!TextUtils.isEmpty(info.phone)) {
			viewHolder.idText.setText(info.phone);

		} else if (!TextUtils.isEmpty(info.email)) {
			viewHolder.idText.setText(info.email);
		}

		// Only the last row hides its divider.
		if (position == members.size() - 1) {
			viewHolder.lineView.setVisibility(View.GONE);
		} else {
			viewHolder.lineView.setVisibility(View.VISIBLE);
		}

		// The presenter sets isMsgSelect on the member the lock is bound to, so this mark shows
		// the current binding.
		if (info.isMsgSelect) {
			viewHolder.limitIcon.setVisibility(View.VISIBLE);

		} else {
			viewHolder.limitIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * A null list is ignored; otherwise the contents are copied, so later changes to the caller's
	 * list don't reach the adapter until it is passed in again.
	 */
	public void setMembers(ArrayList<FamilyMemberInfo> members) {
		if (members == null) {
			return;
		}

		if (this.members == null) {
			this.members = new ArrayList<FamilyMemberInfo>();
		}

		this.members.clear();
		this.members.addAll(members);
		notifyDataSetChanged();
	}

	/**
	 * Returns the position of the first marked member, or null when there is no list or no marked
	 * member.
	 */
	public Integer findSelectedIndex() {
		if (members != null) {
			for (int i = 0; i < members.size(); i++) {
				if (members.get(i).isMsgSelect) {
					return i;
				}
			}
		}

		return null;
	}

	class ViewHolder {
		ImageView icon;
		ImageView lineView;
		ImageView limitIcon;
		TextView idText;
	}

}

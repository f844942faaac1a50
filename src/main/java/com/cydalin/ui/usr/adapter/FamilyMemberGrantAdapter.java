/*
 * A BaseAdapter over a list of family members that tracks a single selected position, with -1
 * meaning none. getView reuses or inflates a FamilyHeaderGrantListItem and binds it with first,
 * last and checked flags derived from the position. Replacing the list clears the selection, and
 * both setters refresh the list through notifyDataSetChanged. getSelectedItem reads the member at
 * the stored position.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;

import java.util.List;

/**
 * @brief 家庭成员选择界面
 */
public class FamilyMemberGrantAdapter extends BaseAdapter {
	private List<FamilyMemberInfo> members;
	private final LayoutInflater inflater;
	private int selectedPosition = -1;

	public FamilyMemberGrantAdapter(Context ctx, List<FamilyMemberInfo> members) {
		inflater = LayoutInflater.from(ctx);
		this.members = members;
	}

	@Override
	public int getCount() {
		return members != null ? members.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return members != null ? members.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = createView(parent);
		}

		bindView(convertView, position);

		return convertView;
	}

	/**
	 * Views of another type are logged and left unbound. Unlike getCount, this reads members
	 * without a null check, and it is only reached for positions below a non-zero count.
	 */
	public void bindView(View view, int position) {
		if (!(view instanceof FamilyHeaderGrantListItem)) {
			Log.e("FamilySearchListAdapter", "Unexpected bound view: " + view);
			return;
		}

		FamilyMemberInfo itemData = this.members.get(position);
		FamilyHeaderGrantListItem listItem = (FamilyHeaderGrantListItem) view;
		listItem.reset();
		// With one member, position 0 is both top and last, so bind takes its last-row branch.
		listItem.bind(itemData, position == 0,
				position == getCount() - 1,position == selectedPosition);
	}

	public View createView(ViewGroup parent) {
		Log.d("FamilySearchListAdapter", "inflating new view");
		return inflater.inflate(R.layout.adapter_list_item_family_header_auth,
				parent, false);
	}

	/**
	 * The selection is cleared because the old position would point into the new list.
	 */
	public void setMembers(List<FamilyMemberInfo> members) {
		this.members = members;
		this.selectedPosition = -1;
		notifyDataSetChanged();
	}
	
	public void setSelectedPosition(int selectedPosition){
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}
	
	
	/**
	 * This returns null when there is no list, the list is empty, or nothing is selected. Only the
	 * lower bound is checked, so the caller keeps the selected position inside the list.
	 */
	public FamilyMemberInfo getSelectedItem() {
		if (members == null || members.isEmpty()
				|| selectedPosition < 0) {
			return null;
		}
		return members.get(selectedPosition);
	}
}

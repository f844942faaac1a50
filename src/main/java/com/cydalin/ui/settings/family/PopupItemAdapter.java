/*
 * ListView adapter for popup menu rows. Each row has a label, an optional icon, an optional
 * per-row text colour and a divider that is hidden on the last row. Rows are recycled through a
 * tag that holds the row's views. A checked-state map, filled with true for every label at
 * construction, sets the icon's selected state.
 */
package com.cydalin.ui.settings.family;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.spotmau.R;

/**
 * popupwindow菜单项适配器
 */
public class PopupItemAdapter extends BaseAdapter {

	private Context context;
	private String[] labels = null;
	private int[] icons = null;
	/**
	 * Colour state list resource ids indexed by row position, not raw colour values, because they
	 * are passed to getColorStateList.
	 */
	private int[] textColors;
	private int layoutRes;
	private LayoutInflater inflater;
	private ItemViews holder;
	@SuppressLint("UseSparseArrays")
	private SparseArray<Boolean> checkedStates = new SparseArray<Boolean>(6);

	public PopupItemAdapter(Context context, String[] labels, int[] icons, int resource) {
		this.context = context;
		this.layoutRes = resource;
		this.labels = labels;
		this.icons = icons;
		initCheckStates(labels);
	}
	public void setTextColors(int[] textColors) {
		this.textColors = textColors;
		notifyDataSetChanged();
	}
	/**
	 * Every label starts at true. Nothing in this class sets false, so unchecking depends on
	 * callers changing the live map returned by getCheckedStates.
	 */
	private void initCheckStates(String[] data) {
		if (data == null || data.length <= 0) {
			return;
		}

		for (int i = 0; i < data.length; i++) {
			checkedStates.put(i, true);
		}
	}

	@Override
	public int getCount() {
		return labels == null ? 0 : labels.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (labels == null || labels.length == 0)
			return contentView;
		
		if (contentView == null) {
			if (inflater == null)
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			contentView = inflater.inflate(layoutRes, null, false);
			holder = new ItemViews();

			holder.icon = (ImageView) contentView.findViewById(R.id.popupwindow_item_icon);
			holder.label = (TextView) contentView.findViewById(R.id.popupwindow_item_text);
			holder.divider = contentView.findViewById(R.id.popupwindow_item_line);

			contentView.setTag(holder);
		} else {
			holder = (ItemViews) contentView.getTag();
		}
		// With no icons at all the icon view is hidden; otherwise icons must have an entry for
		// every position shown.
		if(icons==null||icons.length==0){
			holder.icon.setVisibility(View.GONE);
		}else{
			holder.icon.setImageResource(icons[position]);
		}
		holder.label.setText(labels[position]);
		if (checkedStates.get(position) != null && !checkedStates.get(position)) {
			holder.icon.setSelected(false);
		} else {
			holder.icon.setSelected(true);
		}
		// Rows beyond the colour array use the default button text colour. For example, with two
		// colours rows 0 and 1 use them and row 2 falls back to the default.
		if(textColors==null||textColors.length<=0||textColors.length<(position+1)){
			holder.label.setTextColor(context.getResources().getColorStateList(
					R.color.public_color_text_btn));
		}else{
			holder.label.setTextColor(context.getResources().getColorStateList(
					textColors[position]));
		}
		if (position == (labels.length - 1)) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		return contentView;
	}

	public SparseArray<Boolean> getCheckedStates() {
		return checkedStates;
	}

	/**
	 * position must have an entry, that is, lie within the labels passed to the constructor;
	 * otherwise get returns null and unboxing it throws NullPointerException.
	 */
	public boolean isChecked(int position) {
		return checkedStates.get(position);
	}

	private class ItemViews {
		ImageView icon;
		TextView label;
		View divider;
	}
}

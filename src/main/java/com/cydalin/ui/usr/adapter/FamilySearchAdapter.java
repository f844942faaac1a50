/*
 * An adapter showing a FamilySearchInfo result as FamilySearchListItem rows. The row count comes
 * from the result's total field, not from the size of its data list. Each getView reuses or
 * inflates a row, then resets and binds it. As a RecyclerListener, it also resets rows that the
 * list moves to its scrap heap, when it is registered with that list. setSearchResult swaps the
 * result and refreshes the list.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilySearchInfo;

/**
 * @brief 主要是搜索界面的ListAdapter
 */
public class FamilySearchAdapter extends BaseAdapter implements
		AbsListView.RecyclerListener {
	private FamilySearchInfo searchResult;
	private final LayoutInflater inflater;
	private Context context;

	public FamilySearchAdapter(Context ctx, FamilySearchInfo searchResult) {
		context = ctx;
		inflater = LayoutInflater.from(ctx);
		this.searchResult = searchResult;
	}

	@Override
	public int getCount() {
		// Because the count is total, the data list must hold at least total entries, or getView's
		// get fails for the higher positions.
		return searchResult != null ? searchResult.total : 0;
	}

	@Override
	public Object getItem(int position) {
		return searchResult != null && searchResult.data != null ? searchResult.data
				.get(position) : null;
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
		// searchResult and its data are not null-checked here. A null result gives a count of 0,
		// so getView is not asked for rows.
		bindView(convertView, searchResult.data.get(position));
		return convertView;
	}

	public void bindView(View view, FamilySearchInfo.SearchInfo itemData) {
		if (!(view instanceof FamilySearchListItem)) {
			Log.e("FamilySearchListAdapter", "Unexpected bound view: " + view);
			return;
		}

		FamilySearchListItem listItem = (FamilySearchListItem) view;
		listItem.reset();
		listItem.bind(itemData);
	}

	public View createView(ViewGroup parent) {
		Log.d("FamilySearchListAdapter", "inflating new view");
		return inflater.inflate(R.layout.adapter_item_family_search, parent,
				false);
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		// The cast assumes every recycled view is a FamilySearchListItem.
		FamilySearchListItem listItem = (FamilySearchListItem) view;
		listItem.reset();
	}

	public void setSearchResult(FamilySearchInfo searchResult) {
		this.searchResult = searchResult;
		notifyDataSetChanged();
	}
}

/*
 * A titled filter panel that shows one checkbox per item, laid out in rows of two, and collects
 * checked items. Subclasses supply the items, the title, item names and checked state, and handle
 * unchecking. The base class builds ItemLineView rows from the item list and adds newly checked
 * items to checkedItems. The XML constructor loads items at once through getItemList. The plain
 * constructor leaves items null until setData is called.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤器的公共view
 */
public abstract class BaseFilterView<T> extends LinearLayout {

	private LinearLayout filterLayout;
	private TextView titleView;

	protected List<T> items;
	/**
	 * setCheckedList replaces this list with the caller's list object, so later additions from
	 * checkbox changes go into the caller's list.
	 */
	protected List<T> checkedItems = new ArrayList<T>();

	public BaseFilterView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initView();
		setData(getItemList());
	}

	public BaseFilterView(Context context) {
		super(context);
		initView();
	}

	public void setCheckedList(List<T> list){
		checkedItems = list;
		// Rebuilding the rows re-reads isItemChecked for every box, so the boxes follow the new
		// checked list.
		refresh();
	}

	protected void refresh(){
		setData(items);
	}

	public void setData(List<T> items){
		this.items = items;
		// A null list is stored but leaves the existing rows in place. An empty list removes all
		// rows and adds none.
		if(null != this.items){
			refreshItems();
		}
	}

	private void initView(){
		ViewGroup filtView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_dev_filter, this);
		filterLayout = (LinearLayout) filtView.findViewById(R.id.filter_layout);
		titleView = (TextView) filtView.findViewById(R.id.fitler_title);
		titleView.setText(getTitleName());
	}

	private void refreshItems(){
		removeItemViews();
		// Example: 5 items give pairNum 2 and lastNum 1, so two full rows cover indexes 0 to 3 and
		// one half row covers index 4.
		int pairNum = items.size() / 2;
		int lastNum = items.size() % 2;
		for (int i = 0; i < pairNum; i++) {
			filterLayout.addView(new ItemLineView(getContext(), i, 2));
		}

		if(lastNum > 0){
			ItemLineView itemLine = new ItemLineView(getContext(), pairNum, lastNum);
			filterLayout.addView(itemLine);
		}
	}

	/**
	 * 清除指定条目的view
	 */
	private void removeItemViews(){
		int count = filterLayout.getChildCount();
		// Keeps the first child of filterLayout and removes only the rows added after it.
		if(count > 1){
			filterLayout.removeViews(1, count - 1);
		}
	}

	/**
	 * 设置标题
	 * @param nameRes 名字在R.String内的id
	 */
	public void setTitle(int nameRes){
		titleView.setText(nameRes);
	}

	public List<T> getCheckedItemList(){
		return checkedItems;
	}

	public T getItem(int index){
		// Returns null for a null or empty list and for any index outside 0 to size minus 1.
		if(null == items || items.isEmpty())
			return null;
		if(index < 0 || index >= items.size())
			return null;
		return items.get(index);
	}

	public abstract int getTitleName();
	public abstract boolean isItemChecked(int i);
	public abstract String getItemName(int i);
	public abstract void  onItemUnchecked(T obj);
	public abstract List<T> getItemList();

	public class ItemLineView extends LinearLayout implements CheckBox.OnCheckedChangeListener{
		private CheckBox oneItemBox,twoItemBox;

		public ItemLineView(Context context, int index, int itemCount) {
			super(context);
			initView();
			bindRow(index, itemCount);
		}

		private void initView(){
			View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_dev_filter, this);
			oneItemBox = (CheckBox) itemView.findViewById(R.id.one_item);
			oneItemBox.setOnCheckedChangeListener(this);
			twoItemBox = (CheckBox)itemView.findViewById(R.id.two_item);
			twoItemBox.setOnCheckedChangeListener(this);
		}

		public void bindRow(int index, int itemCount){
			// Converts the row number to the index of its first item. For example, row 2 holds
			// items 4 and 5.
			index = index * 2;

			bindBox(oneItemBox, index);
			if(itemCount >= 2){
				bindBox(twoItemBox, ++index);
			}else{
				// INVISIBLE rather than GONE, so the unused box keeps its space in the row.
				twoItemBox.setVisibility(View.INVISIBLE);
			}
		}

		private void bindBox(CheckBox box, int index){
			// The tag stores the item index, and onCheckedChanged reads it back to find the item.
			box.setTag(index);
			box.setText(getItemName(index));
			bindChecked(box, index);
		}

		private void bindChecked(CheckBox box, int index){
			// The listener is already attached, so checking a box here fires onCheckedChanged.
			// isItemChecked is then true for that index, so the item is not added again.
			box.setChecked(BaseFilterView.this.isItemChecked(index));
		}

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if(null == items || items.isEmpty())
				return;

			Integer index = (Integer)button.getTag();
			if(index < 0 || index >= items.size())
				return;

			T obj = items.get(index);

			if(isChecked){
				// The button already has this state, so setChecked does not fire the listener
				// again.
				button.setChecked(true);
				if(!isItemChecked(index)){
					checkedItems.add(obj);
				}
			}else{
				button.setChecked(false);
				// The base class does not remove the item from checkedItems; the subclass's
				// onItemUnchecked decides what changes.
				onItemUnchecked(obj);
			}
		}

	}
}

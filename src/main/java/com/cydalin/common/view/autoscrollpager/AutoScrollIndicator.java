/*
 * Base for a page indicator attached to the auto-scrolling pager, holding the selected index, item
 * count, progress and auto-scroll flag that subclasses draw from. The nested IndicatorAdapter
 * creates and binds one holder per item and reads its count from the indicator it is attached to.
 */
package com.cydalin.common.view.autoscrollpager;

import android.view.View;
import android.view.ViewGroup;

/**
 * Pager滚动指示器抽象类，依附于AutoScrollViewPager
 * 
 */
abstract public class AutoScrollIndicator<V extends View> implements
		ScrollListener {

	// 用于设置滑动指示，保存当前选择指针
	protected int selectedIndex;
	// 用于滚动指示的条目数量
	protected int itemCount;
	// 滚动进度
	protected float progress;
	// 是否自动滚动
	protected boolean autoScroll = true;

	// 获取指示view
	abstract public V getView();

	// 设置滚动进度
	public abstract void setProgress(float progress);

	// 设置当前选中的索引
	public abstract void setSelectedIndex(int selectedIndex);

	// 设置指示器适配器
	public abstract void setAdapter(IndicatorAdapter adapter);

	public void setItemCount(int count) {
		itemCount = count;
	}

	// 是否正在自动滚动中
	abstract public boolean isAutoScrolling();

	// 完成更新
	public abstract void update();

	public abstract void setAutoScroll(boolean autoScroll);

	protected OnItemClickListener listener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public static interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public static abstract class IndicatorAdapter<VH extends ViewHolder> {
		private int selected;
		private AutoScrollIndicator indicator;

		/**
		 * Reads the attached indicator's item count, so setIndicator has to be called before this
		 * or setSelected.
		 */
		public final int getCount() {
			return indicator.itemCount;
		}

		public void setSelected(int selected) {
			// Clamps into 0 to count minus one: with 5 items, 7 becomes 4 and -2 becomes 0; with 0
			// items the first step gives -1 and the second lifts it to 0.
			this.selected = selected > getCount() - 1 ? getCount() - 1
					: selected;
			this.selected = this.selected < 0 ? 0 : this.selected;

			if (indicator != null) {
				// A change of selection asks the indicator to redraw.
				indicator.update();
			}
		}

		public int getSelected() {
			return selected;
		}

		public void setIndicator(AutoScrollIndicator indicator) {
			this.indicator = indicator;
		}

		public abstract VH createViewHolder(ViewGroup viewGroup, int viewType);

		public abstract void bindViewHolder(VH holder, int position,
				int selected);
	}

	public static class ViewHolder {
		public View view;

		public ViewHolder(View view) {
			this.view = view;
		}
	}
}

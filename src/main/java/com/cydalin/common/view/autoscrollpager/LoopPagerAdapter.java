/*
 * PagerAdapter that makes a small set of pages look endless. Page views are inflated once per data
 * item from the AutoScrollAdapter and reused by taking the position modulo the view count, and
 * with looping on and more than one item the page count is Integer.MAX_VALUE. notifyDataSetChanged
 * drops the cached views, updates the indicator and restarts scrolling from a reset position.
 */
package com.cydalin.common.view.autoscrollpager;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager Adapter实现类，用于内容循环显示类PagerAdapter定义的相关逻辑
 * 
 *
 */

public class LoopPagerAdapter extends PagerAdapter implements ScrollListener {

	private AutoScrollViewPager pager;
	private AutoScrollAdapter adapter;
	private List<View> views;
	private List<View> loopViews;

	public void setAdapter(AutoScrollAdapter adapter) {
		this.adapter = adapter;
	}
	//初始化item view, 并设置绑定数据
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		initViews(container);
		View view;
		if(loopViews != null){
			// With two items there are three loop views; position 5 uses view 5 % 3 = 2 while its
			// data index is 5 % 2 = 1.
			view = loopViews.get(position%loopViews.size());
		}else {
			view = views.get(position%views.size());
		}

		// A reused view may still sit in the container from an earlier position, and adding a view
		// that already has a parent would throw.
		if (view.getParent() != null) {
			container.removeView(view);
		}
		adapter.bindView(view, position%views.size());
		final View  clickedView = view;
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pager.onPageClickListener != null && views != null) {
					// Reports the data index, not the raw pager position, with the view that was
					// clicked.
					pager.onPageClickListener.onItemClick(position % views.size(), clickedView);
				}
			}
		});

		container.addView(view);
		return view;
	}

	/**
	 * 初始化views
	 */
	private void initViews(ViewGroup container) {
		int count = adapter.getCount();
		// Views are inflated only once and kept until notifyDataSetChanged clears them.
		if(views == null){
			views  = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				views.add(LayoutInflater.from(container.getContext()).inflate(adapter.getLayoutId(), container, false));
			}
		}

		//当只有两个页面的时候，再填充另一个view，使其可以无限循环往左滑动
		if(count == 2 && loopViews == null){
			// With two views, the pages on either side of the current one would need the same view
			// at once; a third view makes any three neighbouring positions map to different views.
			loopViews  = new ArrayList<>(views);
			loopViews.add(LayoutInflater.from(container.getContext()).inflate(adapter.getLayoutId(), container, false));
		}

	}

	/**
	 * Views are never removed here because they are cached and reused by later positions.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public int getCount() { 
		// Integer.MAX_VALUE is only used when there is more than one item and the pager has
		// looping on; otherwise the real count is returned.
		return (adapter.getCount() > 1 && pager.isLoopEnabled()) ? Integer.MAX_VALUE : adapter.getCount();
	}

	@Override
	public boolean isViewFromObject(View v, Object o) { 
		return v == o;
	}

	public void setPager(AutoScrollViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void notifyDataSetChanged() {
		views = null;
		loopViews = null;
		pager.stopAutoScroll();
		super.notifyDataSetChanged();
		//通知indicator改变
		if (pager.indicator != null) {
			pager.indicator.setItemCount(adapter.getCount());
		}
		// Position is reset after the count changes so it stays within the new pages.
		pager.resetPosition(false);
		pager.startAutoScroll();
	}
}

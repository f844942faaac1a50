/*
 * Item adapter that also keeps a list of ScrollListener observers; addListener appends, so the
 * same listener may be added more than once.
 */
package com.cydalin.common.view.autoscrollpager;

import java.util.ArrayList;

/**
 * 可被观察的自定义ViewPager数据适配器，依附于AutoScrollViewPager
 * 
 */
public abstract class ObservableAutoScrollAdapter extends AutoScrollAdapter {
	
	private ArrayList<ScrollListener> listenerList;
	
	public ObservableAutoScrollAdapter() {
		listenerList = new ArrayList<>();
	}

	public void addListener(ScrollListener observer) {
		listenerList.add(observer);
	}
	
	
}

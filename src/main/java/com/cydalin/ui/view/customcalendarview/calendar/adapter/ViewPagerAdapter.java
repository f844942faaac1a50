/*
 * Feeds a ViewPager from a fixed array of views repeated without end: the count is
 * Integer.MAX_VALUE and position p shows views[p % length], e.g. with 3 views position 4 shows
 * views[1]. destroyItem leaves pages attached, so instantiateItem detaches a view before adding it
 * again once the pager holds all of them, because a View can have only one parent.
 */
package com.cydalin.ui.view.customcalendarview.calendar.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class ViewPagerAdapter<V extends View> extends PagerAdapter{
    private V[] views;  
  
    public ViewPagerAdapter(V[] views) {  
        this.views = views;  
    }  
  
    @Override  
    public int getCount() {  
        return Integer.MAX_VALUE;
    }  
  
    @Override  
    public boolean isViewFromObject(View view, Object object) {  
        return view == (View) object;  
    }  
  
    @Override  
    public void destroyItem(ViewGroup container, int position, Object object) { 
    }  
  
    @Override  
    public Object instantiateItem(ViewGroup container, int position) {  
        View view = views[position % views.length];  
        ViewPager vp =  ((ViewPager) container);
        if (vp.getChildCount() == views.length) { 
        	vp.removeView(view);
        }
        vp.addView(view);
        return view;
    }
}

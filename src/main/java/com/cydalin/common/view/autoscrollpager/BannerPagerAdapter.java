package com.cydalin.common.view.autoscrollpager;

import android.view.View;
import android.widget.ImageView;

import com.cydalin.spotmau.R;

import java.util.List;

/**
 * Pages of images, one per item of the list; bindImage shows an item in its page's image view.
 */
public abstract class BannerPagerAdapter<T> extends AutoScrollAdapter {

    private final List<T> items;

    public BannerPagerAdapter(List<T> items) {
        this.items = items;
    }

    public abstract void bindImage(ImageView imageView, int position, T item);

    @Override
    public int getLayoutId() {
        return R.layout.view_auto_scroll_banner;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void bindView(View view, int position) {
        bindImage((ImageView) view, position, items.get(position));
    }
}

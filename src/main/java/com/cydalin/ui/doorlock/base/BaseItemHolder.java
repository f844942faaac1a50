/*
 * Item view for BaseListAdapter: the constructor builds the root view and tags it with the holder,
 * so a recycled row gives its holder back through getTag. bind records the list, item and position
 * before calling onBind.
 */
package com.cydalin.ui.doorlock.base;

import android.app.Activity;
import android.view.View;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;

import java.util.List;

/**
 * 描述： 列表项的基类，由{@link BaseListAdapter}创建和绑定。
 *
 *
 */
public abstract class BaseItemHolder<T> {
    /** 列表项的根视图 */
    private View rootView;
    protected List<T> items;
    /** 数据实体 */
    private T item;
    private int position;
    /**
     * Avatar loading options: one placeholder drawable for loading, missing and failed images,
     * full rounding, and no memory or disk caching.
     */
    protected ImageOptions imageOptions=new ImageOptions.Builder().placeholder(R.drawable.personal_fammage_people)
            .fallback(R.drawable.personal_fammage_people)
            .error(R.drawable.personal_fammage_people).radius(ResourceUtil.getDimension(R.dimen.public_radius_full))
            .skipMemoryCache(true).cacheOnDisk(false)
            .build();

    protected Activity activity;

    public BaseItemHolder(Activity activity) {
        this.activity=activity;
        // createView runs inside this constructor, after activity and imageOptions are set but
        // before any subclass field initializers, so it may not use subclass fields.
        rootView = createView();
        rootView.setTag(this);
    }

    /**
     * @return 列表项的根视图
     */
    public abstract View createView();

    /**
     * 绑定数据，并初始化。
     * @param item 当前构建的item数据实体
     * @param position 数据项在列表中的位置
     */
    public abstract void onBind(T item, int position);

    public View getRootView() {
        return rootView;
    }

    /**
     * 绑定列表中指定位置的数据项。
     * @param items 列表数据
     * @param position 数据项在列表中的位置
     */
    public void bind(List<T> items,int position){
        this.items =items;
        item = items.get(position);
        this.position=position;
        onBind(item,position);
    }

    protected void onEnabledChanged(boolean old) {

    }
}

/*
 * getView creates a holder through createHolder for a new row, or takes it from a recycled row's
 * tag, binds the current position, and applies the adapter-wide enabled flag to the row.
 */
package com.cydalin.ui.doorlock.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：
 * 继承BaseListAdapter并实现createHolder，
 * 就能相应的完成对一个列表项数据的赋值工作了，
 * 不需要复写getView方法。
 *
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> items;
    protected Activity activity;
    protected boolean enabled=true;
    private boolean hasChanged=false;

    public BaseListAdapter(List<T> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they are not stable when the list changes.
        return position;
    }

    /**
     * 创建指定Holder，建议是各个Holder区分开来
     * @param activity 用于获取Holder根视图和填充数据
     * @return 指定Holder，不能为空
     */
    public abstract BaseItemHolder createHolder(Activity activity);

    /**
     *
     * @param convertView 不为空时复用其中的Holder，不调用 {@link #createHolder(Activity)} 方法
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null) {
            return null;
        }
        BaseItemHolder<T>  holder;
        if (convertView == null) {
            holder = createHolder(activity);
        } else {
            // Works only for views built by a BaseItemHolder, whose constructor sets this tag.
            holder = (BaseItemHolder<T>) convertView.getTag();
        }
        holder.bind(items,position);
        // setEnabled alone does not refresh rows; the flag reaches them on the next getView, for
        // example after notifyDataSetChanged.
        holder.getRootView().setEnabled(enabled);
        holder.onEnabledChanged(hasChanged);
        return holder.getRootView();
    }

    public void setEnabled(boolean enabled){
        this.enabled=enabled;
    }

    public void setItems(List<T> newList) {
        if(newList == null) return;
        if(items == null) {
            items = new ArrayList<>();
        }
        // Copies into the held list, which may be the one given to the constructor. The same
        // object is not cleared, since that would empty it before addAll. A null newList is
        // ignored without a refresh.
        if (newList != items) {
            items.clear();
            items.addAll(newList);
        }
        notifyDataSetChanged();
    }
}

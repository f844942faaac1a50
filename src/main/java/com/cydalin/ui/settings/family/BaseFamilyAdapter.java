/*
 * Base RecyclerView adapter for the family list screens. It holds a list of items of type T and
 * asks the subclass's createHolder for a BaseFamilyHolder whenever the RecyclerView needs a row.
 * Each row is bound by passing its item and a last-row flag to the holder's bindItem. Subclasses
 * pick holder classes by view type and can all inflate the one row layout from getLayoutId.
 */
package com.cydalin.ui.settings.family;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cydalin.spotmau.R;

import java.util.List;

/**
 * 自定义描述：家庭管理基础的数据适配器
 */
public abstract class BaseFamilyAdapter<T> extends RecyclerView.Adapter
{
    protected Context context;
    protected List<T> items;

    public BaseFamilyAdapter(Context context)
    {
        this.context = context;
    }

    public void setItems(List<T> items)
    {
        // The list is stored by reference, not copied, and the whole list is redrawn.
        this.items = items;
        notifyDataSetChanged();
    }

    public BaseFamilyHolder<T> buildHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    //创建holder
    public abstract BaseFamilyHolder<T> createHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because createHolder can only return BaseFamilyHolder instances.
        bindHolder((BaseFamilyHolder<T>) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return  buildHolder(parent, viewType);
    }

    public void bindHolder(BaseFamilyHolder<T> holder, int position)
    {
        // The last-row flag lets the holder hide its bottom line; e.g. with 3 items only position
        // 2 passes true.
        holder.bindItem(items.get(position), position == items.size() - 1);
    }

    protected int getLayoutId()
    {
        return R.layout.adapter_family_base;
    }

    @Override
    public int getItemCount()
    {
        return items == null || items.isEmpty() ? 0 : items.size();
    }
}

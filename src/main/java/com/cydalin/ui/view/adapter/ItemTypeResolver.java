/*
 * Maps each list element to a view type through the subclass's resolveType, returning -255 for a
 * null element and -404 from getMappedType when typeMap holds no entry.
 */
package com.cydalin.ui.view.adapter;

import android.util.SparseIntArray;

import java.util.List;

public abstract class ItemTypeResolver<T> {
    private SparseIntArray typeMap = new SparseIntArray();

    public final int getItemTypeAt(List<T> data, int pos){
        T oneData = data.get(pos);
        if(oneData != null){
            return resolveType(oneData);
        }
        return -255;//脏数据
    }

    protected abstract int resolveType(T oneData);
    public final int getMappedType(int resolveType) {
        return typeMap.get(resolveType, -404);
    }
}

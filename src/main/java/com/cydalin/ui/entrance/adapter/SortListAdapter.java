/*
 * Adapter for the sort screen that shows either devices or scenes, choosing the row layout and the
 * binding from the kind of items it holds. setData picks device mode when the first element is a
 * DeviceBase; a null or empty list keeps the previous mode. getData exposes the same list object,
 * so the caller's swaps and the deletions in onDelete both act on one list.
 */
package com.cydalin.ui.entrance.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.bean.SortItemHolder;
import com.cydalin.ui.zone.adapter.ItemDeleteListener;
import com.cydalin.ui.zone.bean.ZoneSceneListItem;

import java.util.List;

/**
 * (排序适配器)
 */

public class SortListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemDeleteListener{
    private BaseSpotmauActivity context;
    private List<?> data;
    private ItemTouchHelper touchHelper;
    /**
     * Every row is created and bound according to this flag, so all elements are cast to the type
     * of the first one.
     */
    private boolean deviceMode;

    public SortListAdapter(BaseSpotmauActivity context, ItemTouchHelper touchHelper){
        this.context = context;
        this.touchHelper = touchHelper;
    }

    public void setData(List<?> data){
        if(data != null && !data.isEmpty()){
            deviceMode = data.get(0) instanceof DeviceBase;
        }
        this.data = data;
        notifyDataSetChanged();
    }

    public List<?> getData(){
        return this.data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(deviceMode){
            return new SortItemHolder(context,
                    LayoutInflater.from(context).inflate(R.layout.dev_sort_list_item, parent, false),
                    touchHelper);
        }else {
            ZoneSceneListItem item= new ZoneSceneListItem(context,
                    LayoutInflater.from(context).inflate(R.layout.zone_scene_list_item, parent, false),
                    null,
                    touchHelper);
            item.setNeedDel(true);
            return item;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(deviceMode){
            SortItemHolder zoneHolder = (SortItemHolder)holder;
            // Passes whether the row is first and whether it is last; in a list of three, row 0
            // gets true/false and row 2 gets false/true.
            zoneHolder.bind((DeviceBase) data.get(position), true, touchHelper, position == 0, position == this.data.size() - 1);
            zoneHolder.setItemDelListener(this);
        }else {
            ZoneSceneListItem sceneHolder = (ZoneSceneListItem)holder;
            // The flag is true for every row except the last.
            sceneHolder.bind((ControlScene)data.get(position), position != this.data.size() - 1, touchHelper);
            sceneHolder.setItemDelListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public void onDelete(Object bean) {
        // Removes the item from the shared list and rebinds all rows, so the first and last flags
        // are recomputed.
        this.data.remove(bean);
        notifyDataSetChanged();
    }
}

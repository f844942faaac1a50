/*
 * Backs a RecyclerView that mixes lock devices and control scenes in a single list, using view
 * type 0 for DeviceBase rows and 1 for ControlScene rows. Each row holder gets the shared
 * ItemTouchHelper for dragging and reports deletions back through onDelete. onDelete removes the
 * item from the backing list, redraws, and tells the owning WidgetActivity whether the list is now
 * empty.
 */
package com.cydalin.ui.settings.family;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.settings.activity.WidgetActivity;
import com.cydalin.ui.zone.adapter.ItemDeleteListener;
import com.cydalin.ui.zone.bean.ZoneDevListItem;
import com.cydalin.ui.zone.bean.ZoneSceneListItem;

import java.util.List;

/**
 * 分区列表
 */
public class ZoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements ItemDeleteListener {

    /**
     * The caller's list is kept as-is, not copied, so removals in onDelete also change the list
     * the caller passed in.
     */
    private List<Object> items;
    /**
     * Set to true by any deletion and never reset in this class.
     */
    private boolean dataChanged = false;   //保存改变标志
    private WidgetActivity activity;
    private ItemTouchHelper itemTouchCallback;

    public ZoneListAdapter(WidgetActivity activity, List<Object> list, ItemTouchHelper itemTouchCallback){
        this.activity = activity;
        this.items = list;
        this.itemTouchCallback = itemTouchCallback;
    }

    /**
     * 刷新设备列表
     */
    public void setItems(List<Object> devices){
        this.items = devices;
        notifyDataSetChanged();
    }

    /**
     * 获取列表数据
     */
    public List<Object> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates the row layout that matches the type from getItemViewType.
        if(viewType == 0) {
            View v = LayoutInflater.from(activity).inflate(R.layout.zone_dev_list_item, viewGroup, false);
            return new ZoneDevListItem(activity, v, null, itemTouchCallback);
        }else if(viewType == 1) {
            View v = LayoutInflater.from(activity).inflate(R.layout.zone_scene_list_item, viewGroup, false);
            return new ZoneSceneListItem(activity, v, null,  itemTouchCallback);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ZoneDevListItem) {
            ZoneDevListItem holderDev = (ZoneDevListItem) holder;
            DeviceBase deviceBase = (DeviceBase) items.get(position);
            // Every row except the last draws a bottom divider.
            boolean bottomLine = position != items.size() - 1;
            // Drag handles appear only when more than one lock is in the list. For example, two
            // locks and three scenes give true, while one lock and three scenes give false.
            boolean showDragHandle = countDevices() > 1;
            holderDev.bind(deviceBase, bottomLine, itemTouchCallback, showDragHandle);
            holderDev.setItemDelListener(this);
        }else if(holder instanceof ZoneSceneListItem){
            ZoneSceneListItem holderScene = (ZoneSceneListItem) holder;
            ControlScene scene = (ControlScene) items.get(position);
            boolean bottomLine = position != items.size() - 1;
            holderScene.bind(scene, bottomLine, itemTouchCallback);
            holderScene.setItemDelListener(this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Objects of any other class also get 0, so they are inflated and bound as device rows.
        if(item instanceof DeviceBase){
            return 0;
        }else if(item instanceof ControlScene){
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 统计门锁设备数量
     */
    public int countDevices(){
        int total = 0;
        // Counts only DoorLock and SmartDoorDevice instances. Scenes and other device types are
        // not included.
        for (Object object : items){
            if(object instanceof DoorLock || object instanceof SmartDoorDevice){
                total ++;
            }
        }
        return total;
    }

    @Override
    public void onDelete(Object item) {
        // Removes the first entry equal to item, then redraws the whole list.
        items.remove(item);
        notifyDataSetChanged();
        dataChanged = true;
        // The activity's add control is made visible only once the last item is deleted.
        activity.setAddVisible(items.isEmpty());
    }
}

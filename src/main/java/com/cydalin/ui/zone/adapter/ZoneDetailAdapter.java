/*
 * RecyclerView adapter showing one zone's details from a single mixed list: a ZoneGroupItem
 * header, DeviceBase and ControlScene rows, and a ZoneListItem footer. Each item's class chooses
 * its view type. Device and scene rows report deletions through onDelete, which removes the item
 * and sets changed. When the footer reports type 5, deleteFrequentItems either opens the
 * frequently used screen straight away or, after changes, saves the trimmed list through
 * HomeZoneManager behind a progress dialog. DeleteCallback then shows the result and opens that
 * screen.
 */
package com.cydalin.ui.zone.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.business.homezone.HomeZoneManager;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.zone.bean.ZoneDevListItem;
import com.cydalin.ui.zone.bean.ZoneFooterViewHolder;
import com.cydalin.ui.zone.bean.ZoneGroupItem;
import com.cydalin.ui.zone.bean.ZoneGroupViewHolder;
import com.cydalin.ui.zone.bean.ZoneListItem;
import com.cydalin.ui.zone.bean.ZoneSceneListItem;

import java.util.List;

public class ZoneDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemDeleteListener, ZoneFooterViewHolder.OnFooterItemClickListener {
    /**
     * Set by onDelete or setChanged; it decides whether the footer action saves before leaving.
     */
    private boolean changed = false;
    private Context context;
    /**
     * The same list the caller passed in, so onDelete removes items from the caller's list as
     * well.
     */
    private List<Object> items;
    private android.support.v7.widget.helper.ItemTouchHelper touchHelper;
    private DeviceGroup zone;

    /**
     * Handles the save result. It closes the progress dialog, shows success only for code 200, and
     * opens the frequently used screen in either case.
     */
    class DeleteCallback implements ResultCallback {
        private final ProgressDialogHelper progress;

        DeleteCallback(ProgressDialogHelper progress) {
            this.progress = progress;
        }

        public void handleResult(int code, Boolean result) {
            this.progress.cancel();
            String desc = 200 == code ? "删除成功" : "删除失败";
            ToastUtils.showShort(ZoneDetailAdapter.this.context, desc);
            ActivityLauncher.openFrequentlyUsed(ZoneDetailAdapter.this.context);
        }

        @Override
        public void onResultCallback(int statusCode, Object result) {
            // The result has to be a Boolean or null for this cast to succeed.
            handleResult(statusCode, (Boolean) result);
        }
    }

    public ZoneDetailAdapter(Context context, DeviceGroup zone, List<Object> items, android.support.v7.widget.helper.ItemTouchHelper touchHelper) {
        this.context = context;
        this.items = items;
        this.zone = zone;
        this.touchHelper = touchHelper;
    }

    public void setItems(List<Object> mItems) {
        this.items = mItems;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type numbers match those from getItemViewType(int): 0 header, 1 device, 2 scene, 3 footer. Any other
        // type yields null.
        if (viewType == 0) {
            return new ZoneGroupViewHolder(this.context, LayoutInflater.from(this.context).inflate(R.layout.header_zone_detail, parent, false));
        }
        if (viewType == 1) {
            return new ZoneDevListItem(this.context, LayoutInflater.from(this.context).inflate(R.layout.zone_dev_list_item, parent, false), this.zone, this.touchHelper);
        }
        if (viewType == 2) {
            return new ZoneSceneListItem(this.context, LayoutInflater.from(this.context).inflate(R.layout.zone_scene_list_item, parent, false), this.zone, this.touchHelper);
        }
        if (viewType == 3) {
            return new ZoneFooterViewHolder(this.context, LayoutInflater.from(this.context).inflate(R.layout.footer_zone_detail, parent, false), this.zone);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean z = false;
        if (holder instanceof ZoneDevListItem) {
            ZoneDevListItem devHolder = (ZoneDevListItem) holder;
            // The cast relies on view type 1 being chosen only for DeviceBase items.
            DeviceBase item = (DeviceBase) this.items.get(position);
            // True when the next item is a device or a scene; for the last item getItemViewType returns -1, so
            // this is false.
            boolean hasNext = getItemViewType(position + 1) == 1 || getItemViewType(position + 1) == 2;
            // The last argument is true only when more than one door lock item remains: two locks
            // give true, one gives false.
            if (countDeletable() > 1) {
                z = true;
            }
            devHolder.bind(item, hasNext, this.touchHelper, z);
            devHolder.setItemDelListener(this);
        } else if (holder instanceof ZoneSceneListItem) {
            ZoneSceneListItem sceneHolder = (ZoneSceneListItem) holder;
            ControlScene scene = (ControlScene) this.items.get(position);
            // Same next-item test as for devices, passed as the scene row's second argument.
            if (getItemViewType(position + 1) == 1 || getItemViewType(position + 1) == 2) {
                z = true;
            }
            sceneHolder.bind(scene, z, this.touchHelper);
            sceneHolder.setItemDelListener(this);
        } else if (holder instanceof ZoneGroupViewHolder) {
            ((ZoneGroupViewHolder) holder).bind((ZoneGroupItem) this.items.get(position));
        } else if (holder instanceof ZoneFooterViewHolder) {
            ZoneFooterViewHolder footerHolder = (ZoneFooterViewHolder) holder;
            footerHolder.bind((ZoneListItem) this.items.get(position));
            footerHolder.setFooterItemClickListener(this);
        }
    }

    @Override
    public int getItemViewType(int adapterPosition) {
        // Returning -1 past the end lets onBindViewHolder check position + 1 on the last item
        // without an index error.
        if (adapterPosition >= this.items.size()) {
            return -1;
        }
        Object item = this.items.get(adapterPosition);
        if (item instanceof DeviceBase) {
            return 1;
        }
        if (item instanceof ControlScene) {
            return 2;
        }
        if (item instanceof ZoneListItem) {
            return 3;
        }
        if (item instanceof ZoneGroupItem) {
            return 0;
        }
        // Any other class gets -1, and onCreateViewHolder returns null for that type.
        return -1;
    }

    @Override
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    public List<Object> getItems() {
        return this.items;
    }

    /**
     * Counts DoorLock and SmartDoorDevice items. Example: [header, lock, scene, smart door] gives
     * 2.
     */
    public int countDeletable() {
        int count = 0;
        for (Object item : this.items) {
            if ((item instanceof DoorLock) || (item instanceof SmartDoorDevice)) {
                count++;
            }
        }
        return count;
    }

    private void deleteFrequentItems() {
        if (!this.changed) {
            ActivityLauncher.openFrequentlyUsed(this.context);
            return;
        }
        // The context must be an Activity here for the progress dialog.
        ProgressDialogHelper progress = new ProgressDialogHelper((Activity) this.context);
        progress.show("正在删除常用项");
        // Saves the current list, already trimmed by onDelete; DeleteCallback receives the
        // outcome.
        HomeZoneManager.getInstance().saveHomeZoneItems(this.items, false, new DeleteCallback(progress));
    }

    @Override
    public void onDelete(Object item) {
        // remove(Object) drops the first equal item. The full redraw refreshes every row's
        // next-item and door lock flags, which depend on the whole list.
        this.items.remove(item);
        notifyDataSetChanged();
        this.changed = true;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public void onFooterItemClick(int type) {
        // Only footer type 5 does anything here.
        if (type == 5) {
            deleteFrequentItems();
        }
    }
}

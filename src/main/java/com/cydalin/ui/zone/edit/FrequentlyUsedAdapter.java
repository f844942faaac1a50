/*
 * Builds a flat row list for a RecyclerView from zone category rows, separators, and the devices
 * and scenes of each zone, and tracks which of them are chosen as frequently used. The constructor
 * runs buildItems once. buildItems reads zones, devices and scenes from the device scene manager
 * and marks a child selected when HomeZoneUtils' visible items contain it. Each category's
 * children are inserted right after its row. getItemViewType maps SelectableItem rows to 1 and
 * Separator rows to 0, and onCreateViewHolder picks the layout from that. Clicks toggle selection,
 * or fold a category by inserting or removing its children, with a separate rule for door-lock
 * rows. getSelectedItems returns the selected children in device-list-then-scene order.
 */
package com.cydalin.ui.zone.edit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.business.homezone.HomeZoneUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.device.adapter.DeviceNameUtils;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.ui.group.GroupHelper;
import com.cydalin.ui.onekey.add.SceneIcon;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FrequentlyUsedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw list in display order holding SelectableItem and Separator objects; a category's
     * children, when shown, sit directly after its row.
     */
    private List items;
    private Context context;
    /**
     * Every door lock or smart door child across all zones, filled by buildItems and read by the
     * click rule that limits deselecting locks.
     */
    private List<SelectableItem> controlledItems = new ArrayList<>();

    public FrequentlyUsedAdapter(Context context) {
        this.context = context;

        items = buildItems();
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 comes only from Separator rows; every other value, including 1 and the -1
        // fallback, inflates the device/scene item layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.favorite_item_edit_views, parent, false);
            return new ExplainViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.zone_item_frequently_used, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ExplainViewHolder) {
            // ExplainViewHolder is only created for view type 0, which getItemViewType returns
            // only for Separator rows, so this cast matches the holder.
            Separator item = (Separator) items.get(position);
            ((ExplainViewHolder) holder).bind(item);
        } else if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);
        if (object instanceof SelectableItem) {
            return 1;
        } else if (object instanceof Separator) {
            return 0;
        } else {
            return -1;
        }
    }

    static class ExplainViewHolder extends RecyclerView.ViewHolder {
        private TextView explainText;
        private ImageView cutoffLine;
        public ExplainViewHolder(View itemView) {
            super(itemView);
            cutoffLine = (ImageView) itemView.findViewById(R.id.tv_cutoff_line);
            explainText = (TextView) itemView.findViewById(R.id.tv_explain);
        }

        public void bind(Separator item) {
            cutoffLine.setVisibility(View.GONE);
            explainText.setVisibility(View.GONE);
            // Type 0 shows only the cutoff line and type 1 shows only the explanation text; any
            // other value leaves both hidden. buildItems only creates type 0 separators.
            if (item.type == 0) {
                cutoffLine.setVisibility(View.VISIBLE);
            } else if (item.type == 1) {
                explainText.setVisibility(View.VISIBLE);
            }
        }

    }


     /**
      * Non-static so bind and the click listener can reach the adapter's items list.
      */
     class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView sceneIcon;
        public TextView nameText;
        public View selectedMark;
        public View matchLine;
        public TextView locationText;
         public TextView categoryText;
         public ImageView categoryBottomLine;
        public DeviceIconView deviceIcon;
        public SelectableItem item;
        public ImageView foldIcon;
        public RelativeLayout deviceRow;
        public RelativeLayout categoryRow;

        public ItemViewHolder(View itemView) {
            super(itemView);

            deviceIcon = (DeviceIconView) itemView.findViewById(R.id.image_device);
            sceneIcon = (ImageView) itemView.findViewById(R.id.image_scene);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
            selectedMark = itemView.findViewById(R.id.image_select);
            matchLine = itemView.findViewById(R.id.line_match);
            locationText = (TextView) itemView.findViewById(R.id.text_location);
            categoryText = (TextView) itemView.findViewById(R.id.tv_category_name);
            foldIcon = (ImageView) itemView.findViewById(R.id.iv_fold);
            deviceRow = (RelativeLayout)itemView.findViewById(R.id.rl_devscene);
            categoryRow = (RelativeLayout)itemView.findViewById(R.id.rl_category);
            categoryBottomLine = (ImageView) itemView.findViewById(R.id.iv_category_bottom_line);
        }

        public void bind(int position) {
            item = (SelectableItem) items.get(position);
            // One shared listener serves every row; it reads the row's SelectableItem back from
            // the view tag set below.
            itemView.setOnClickListener(itemClickListener);
            // 通过 tag 传递数据给回调函数使用
            itemView.setTag(item);

            if (item.data instanceof DeviceBase) {
                categoryRow.setVisibility(View.GONE);
                deviceRow.setVisibility(View.VISIBLE);
                // showMatchLine is false only for the last child of each category (set in
                // buildItems), so the divider line is hidden under that row.
                if (item.showMatchLine) {
                    matchLine.setVisibility(View.VISIBLE);
                } else {
                    matchLine.setVisibility(View.GONE);
                }
                selectedMark.setVisibility(item.selected ? View.VISIBLE : View.GONE);
                bindDevice((DeviceBase) item.data);
            } else if (item.data instanceof ControlScene) {
                categoryRow.setVisibility(View.GONE);
                deviceRow.setVisibility(View.VISIBLE);
                if (item.showMatchLine) {
                    matchLine.setVisibility(View.VISIBLE);
                } else {
                    matchLine.setVisibility(View.GONE);
                }
                selectedMark.setVisibility(item.selected ? View.VISIBLE : View.GONE);
                ControlScene item_scene = (ControlScene) item.data;
                // The scene is looked up again by sceneId to get its current name and icon. If
                // SceneManager has no such scene, bindScene is skipped and the name, icon and
                // location views keep their previous content.
                ControlScene scene = SceneManager.getInstance().getScene(item_scene.sceneId);
                if (scene != null) {
                    bindScene(scene);
                }
            } else if (item.data instanceof CategoryItem) {
                categoryRow.setVisibility(View.VISIBLE);
                deviceRow.setVisibility(View.GONE);
                CategoryItem categoryItem = (CategoryItem) item.data;
                categoryText.setText(categoryItem.title);
                // The expanded flag only changes the arrow and bottom line. toggleCategory inserts
                // children when the flag is false, so a false flag goes with children shown. The
                // bottom line shows only in that state, and only when the category has children.
                if(categoryItem.expanded) {
                    foldIcon.setImageResource(R.drawable.select_arrow_bottom);
                    categoryBottomLine.setVisibility(View.GONE);
                } else {
                    foldIcon.setImageResource(R.drawable.select_arrow_top);
                    if(categoryItem.children.size() > 0) {
                        categoryBottomLine.setVisibility(View.VISIBLE);
                    } else {
                        categoryBottomLine.setVisibility(View.GONE);
                    }
                }
            }
        }

        private void bindDevice(DeviceBase device) {
            deviceIcon.setVisibility(View.VISIBLE);
            sceneIcon.setVisibility(View.GONE);

            deviceIcon.setIconByDevice(device);


            nameText.setText(DeviceNameUtils.getDisplayName(device));
            // Disconnected devices get a disabled name view, which changes its look through the
            // view's enabled state.
            boolean disconnected = DeviceNameUtils.isDisconnected(device);
            nameText.setEnabled(!disconnected);

            DeviceGroup group = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(device.id);
            locationText.setText(GroupHelper.GroupPermissionHelper.getGroupName(group));
        }

        private void bindScene(ControlScene scene) {
            deviceIcon.setVisibility(View.GONE);
            sceneIcon.setVisibility(View.VISIBLE);

            nameText.setText(scene.name);

            if (!StringUtils.isEmpty(scene.icon)) {
                sceneIcon.setVisibility(View.VISIBLE);
                // isAbnormity picks the "off" icon and disables the name; otherwise the "on" icon
                // is used and the name is enabled. No icon is set when scene.icon is empty.
                if (scene.isAbnormity){
                    sceneIcon.setBackgroundResource(SceneIcon.getSceneIconByName(scene.icon).getIconOff());
                    nameText.setEnabled(false);
                }else{
                    sceneIcon.setBackgroundResource(SceneIcon.getSceneIconByName(scene.icon).getIconOn());
                    nameText.setEnabled(true);

                }
            }

            DeviceGroup group = ComponentLocator.getDeviceSceneManager().getZoneById(scene.zone_id);
            locationText.setText(GroupHelper.GroupPermissionHelper.getGroupName(group));

        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SelectableItem item = (SelectableItem) v.getTag();
            // Door-lock rule, traced. With two or more locks in controlledItems, the selected
            // locks are counted. If exactly one is selected and the clicked lock is that selected
            // one, the click is ignored, so the last selected lock cannot be cleared. For example,
            // with locks A selected and B not, clicking A does nothing and clicking B selects it.
            // With zero or one lock in controlledItems, a click only ever sets selected to true.
            if (item.data instanceof DoorLock ||item.data instanceof SmartDoorDevice) {
                if(controlledItems.size() > 1) {
                    int sum = 0;
                    for(SelectableItem item1 : controlledItems) {
                        if(item1.selected) sum++;
                    }
                    if(sum==1 && item.selected) return;
                } else {
                    if(!item.selected) {
                        item.selected = true;
                    }
                    notifyDataSetChanged();
                    return;
                }

                item.selected = !item.selected;
                notifyDataSetChanged();
            } else if(item.data instanceof CategoryItem) {

                ((CategoryItem) item.data).expanded = !((CategoryItem) item.data).expanded;
                toggleCategory(items, item);
                notifyDataSetChanged();

            } else {
                // Plain device and scene rows update only the clicked view's mark instead of
                // refreshing the whole list.
                item.selected = !item.selected;
                v.findViewById(R.id.image_select).setVisibility(item.selected ? View.VISIBLE : View.GONE);
            }
        }
    };


    /**
     * For each zone: add a category row, then a separator unless it is the last zone, then build
     * the children and insert them. Because toggleCategory inserts at the category index plus one,
     * the children land between the category and its separator. For example, zone Z1 with children
     * c1 and c2 gives [Z1, sep], which becomes [Z1, c1, c2, sep].
     */
    private List buildItems() {
        List items = new ArrayList<>();
        List<DeviceGroup> groups = ComponentLocator.getDeviceSceneManager().getZones();

        for (DeviceGroup group : groups) {
            SelectableItem temp = new SelectableItem();
            CategoryItem categoryItem = new CategoryItem();
            categoryItem.zoneId = group.groupId;
            categoryItem.title = GroupHelper.GroupPermissionHelper.getGroupName(group);
            categoryItem.children = new ArrayList<>();
            categoryItem.expanded = false;
            temp.data = categoryItem;
            items.add(temp);
            if(groups.indexOf(group) != groups.size()-1) {
                items.add(new Separator(Separator.TYPE_ITEM));
            }

            List<Object> commonDeviceAndScene = HomeZoneUtils.getVisibleItems();

            List allObject = new ArrayList<>();
            List<DeviceBase> deviceList = ComponentLocator.getDeviceSceneManager().getDevices(group);
            List<ControlScene> sceneList = ComponentLocator.getDeviceSceneManager().getScenes(group);

            if(deviceList != null) {
                allObject.addAll(deviceList);
            }
            if(sceneList != null) {
                allObject.addAll(sceneList);
            }
            for(Object object : allObject) {
                if(object instanceof DeviceBase) {
                    DeviceBase device = (DeviceBase) object;
                    // Devices rejected by HomeZoneUtils.isSupportedDevice get no row at all.
                    // Scenes are not filtered.
                    if (!HomeZoneUtils.isSupportedDevice(device)) {
                        continue;
                    }
                    SelectableItem item = new SelectableItem();
                    item.data = device;
                    // A child starts selected when it is already among the visible home items, so
                    // the screen opens showing the current choice.
                    boolean selected = HomeZoneUtils.indexOfItem(device, commonDeviceAndScene) >= 0;
                    item.selected = selected;
                    categoryItem.children.add(item);
                    // Locks are recorded in controlledItems as they are built, so the lock click
                    // rule counts only supported lock devices.
                    if(device instanceof DoorLock ||device instanceof SmartDoorDevice) {
                        controlledItems.add(item);
                    }
                }else if(object instanceof ControlScene) {
                    ControlScene scene = (ControlScene) object;
                    SelectableItem temp1 = new SelectableItem();
                    temp1.data = scene;
                    boolean selected = HomeZoneUtils.indexOfItem(scene, commonDeviceAndScene) >= 0;
                    temp1.selected = selected;
                    categoryItem.children.add(temp1);
                }
            }
            // Only the last child of a non-empty category loses its match line.
            int index = categoryItem.children.size();
            if(index > 0) {
                ((SelectableItem) categoryItem.children.get(index - 1)).showMatchLine = false;
            }
            // expanded was set to false above, so this call inserts all of the category's children
            // right after its row.
            toggleCategory(items, temp);
        }

        return items;
    }

    private void toggleCategory(List items, SelectableItem categoryItem) {
        // indexOf finds the row by equality; SelectableItem does not override equals, so this is
        // the identity of the clicked row object.
        int oriIndex = items.indexOf(categoryItem);
        CategoryItem category = (CategoryItem) categoryItem.data;
        boolean expanded = category.expanded;
        if(expanded) {
            // Removes children.size() entries after the category row. This relies on exactly those
            // children being shown there, which holds while the flag and the list are changed
            // together.
            for(int i = category.children.size(); i > 0; i --) {
                items.remove(oriIndex + 1);
            }
        } else {
            int count = category.children.size();
            for(int i = 0; i < count; i++) {
                items.add(oriIndex + i + 1, category.children.get(i));
            }
        }
    }

    /**
     *
     * @return
     * 目前仅将设备和场景返回
     */
    public List<Object> getSelectedItems() {
        // First collects every child of every category row; category rows stay in items whether or
        // not they are folded, so folded children are included. It then keeps the data of the
        // selected children, and finally orders the result by the global lists.
        List selected = new LinkedList();

        List<SelectableItem> categories = new ArrayList<>();

        for(Object obj : items) {
            if (!(obj instanceof SelectableItem)) {
                continue;
            }
            SelectableItem item = (SelectableItem) obj;
            if (!(item.data instanceof CategoryItem)) {
                continue;
            }

            CategoryItem category = (CategoryItem) item.data;
            for(int i = 0; i < category.children.size(); i ++) {
                categories.add((SelectableItem) category.children.get(i));
            }
        }
        for(Object obj : categories) {
            if (!(obj instanceof SelectableItem)) {
                continue;
            }
            SelectableItem item = (SelectableItem) obj;
            if (item.selected) {
                selected.add(item.data);
            }
        }

        // Devices come first in DeviceCenter order, then scenes in reverse SceneManager order;
        // anything not selected is dropped. For example, devices [d1,d2,d3], scenes [s1,s2] and
        // selection {d3,s1} give [d1,d2,d3,s2,s1], which is filtered down to [d3,s1]. Selected
        // items missing from these global lists are not returned.
        List<DeviceBase> devices = DeviceCenter.getInstance().getDevices();
        List scenes = SceneManager.getInstance().copySceneList();
        List<Object> totalDeviceAndScene = new ArrayList<>();

        if(!devices.isEmpty()) {
            totalDeviceAndScene.addAll(devices);
        }
        if(!scenes.isEmpty()) {
            for(int i = scenes.size()-1; i >= 0; i--) {
                totalDeviceAndScene.add(scenes.get(i));
            }
        }
        int index = 0;
        while(index < totalDeviceAndScene.size()) {
            Object object = totalDeviceAndScene.get(index);
            if(!selected.contains(object)) {
                // remove(Object) deletes the first equal element. The index is not advanced
                // because the next element shifts down into the same slot.
                totalDeviceAndScene.remove(object);
            } else {
                index++;
            }
        }

        return totalDeviceAndScene;
    }

    /**
     * One list row: data is a DeviceBase, a ControlScene or a CategoryItem; showMatchLine defaults
     * to true.
     */
    static class SelectableItem {
        public Object data;
        public boolean selected = false;
        public boolean showMatchLine = true;
    }

    static class Separator {
        static final int TYPE_ITEM = 0;
        int type = TYPE_ITEM;

        public Separator(int type) {
            this.type = type;
        }
    }

    static class CategoryItem {
        public int zoneId;
        public String title;
        public List children;
        /**
         * Defaults to true, but buildItems sets every category to false before inserting its
         * children.
         */
        public boolean expanded = true;
    }
}

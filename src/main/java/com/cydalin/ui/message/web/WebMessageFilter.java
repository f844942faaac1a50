/*
 * Builds and manages the options of the web message filter. Four groups keyed by query parameter
 * name (msg_type, zone_id, device_id, level) are kept in optionGroups and flattened, in that fixed
 * order, into the inherited item list. toggleItem keeps the message type single-choice and enables
 * or disables the other groups according to it. fillQueryParams turns the selected options into
 * URL parameters. refreshOptions appends devices and zones that appeared since buildItems, which
 * must run first because refreshOptions relies on optionGroups, devices and zones.
 */
package com.cydalin.ui.message.web;

import android.text.TextUtils;

import com.cydalin.main.ComponentLocator;
import com.cydalin.smessage.bean.SMessageQueryParams;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.ui.group.GroupHelper;
import com.cydalin.ui.message.filter.FilterItem;
import com.cydalin.ui.message.filter.MessageFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WebMessageFilter extends MessageFilter {

    /**
     * Option lists per parameter name; the zone_id and device_id lists are empty when there were
     * no zones or devices at build time.
     */
    private HashMap<String,List<FilterItem>> optionGroups;
    /**
     * Snapshots that refreshOptions uses to detect additions; this class only ever adds to them.
     */
    private List<DeviceBase> devices;
    private List<DeviceGroup> zones;
    private Map<String,String> filterParams;

    public WebMessageFilter(String pageType,Map<String,String> filterParams) {
        super(pageType);
        this.filterParams = filterParams;
    }

    @Override
    public List<FilterItem> buildItems() {
        optionGroups = new HashMap<>();
        List<FilterItem> typeOptions = new LinkedList<>();
        typeOptions.add(createHeader("家庭"));
        typeOptions.add(createAllItem("msg_type"));
        typeOptions.add(createItem("设备消息", "device", "msg_type"));
        typeOptions.add(createItem("家庭报警", "alert", "msg_type"));
        typeOptions.add(createItem("家庭消息", "home", "msg_type"));
        optionGroups.put("msg_type",typeOptions);

        List<FilterItem> zoneoptions = new LinkedList<>();
        zones = loadSortedZones();
        // Zone and device groups get a header and an all entry only when there is something to
        // list. An empty group is still stored under its key so flattenGroups finds it.
        if (!zones.isEmpty()) {
            zoneoptions.add(createHeader("区域"));
            zoneoptions.add(createAllItem("zone_id"));
            for (DeviceGroup zone : zones) {
                zoneoptions.add(createItem(
                        GroupHelper.GroupPermissionHelper.getGroupName(zone),
                        String.valueOf(zone.groupId), "zone_id"));
            }
        }
        optionGroups.put("zone_id",zoneoptions);

        List<FilterItem> devOptions = new LinkedList<>();
        devices = DeviceCenter.getInstance().getDevices();
        if (!devices.isEmpty()) {
            devOptions.add(createHeader("设备"));
            devOptions.add(createAllItem("device_id"));
            for (DeviceBase dev : devices) {
                devOptions.add(createItem(dev.name, String.valueOf(dev.id),
                        "device_id"));
            }
        }
        optionGroups.put("device_id",devOptions);

        List<FilterItem> levelOptions = new LinkedList<>();
        levelOptions.add(createHeader("等级"));
        levelOptions.add(createAllItem("level"));
        levelOptions.add(createItem("普通", "1", "level"));
        levelOptions.add(createItem("提示", "2", "level"));
        levelOptions.add(createItem("警示", "3", "level"));
        levelOptions.add(createItem("危险", "4", "level"));
        optionGroups.put("level",levelOptions);

        LinkedList<FilterItem> result = flattenGroups(optionGroups);
        resetSelection(result);
        return result;
    }

    private LinkedList<FilterItem> flattenGroups(HashMap<String,List<FilterItem>> groups){
        LinkedList<FilterItem> result = new LinkedList<>();
        // The order is fixed here because HashMap iteration order is not. All four keys must be
        // present, since addAll rejects null.
        result.addAll(groups.get("msg_type"));
        result.addAll(groups.get("zone_id"));
        result.addAll(groups.get("device_id"));
        result.addAll(groups.get("level"));
        return result;
    }

    public void selectByValue(String value){
        // Every item whose value matches is selected within its own group, so a value shared
        // across groups, e.g. device id 1 and level 1, selects both.
        resetSelection(getItems());
        for(int i = 0;i < getItems().size(); i++){
            FilterItem dev = getItems().get(i);
            if(value.equals(dev.value)){
                selectSingle(getItems(),i,dev.value);
            }
        }
    }

    public void fillQueryParams(Map<String,String> params){
        // The four filter keys are cleared first so deselected filters disappear from the URL.
        params.remove("msg_type");
        params.remove("device_id");
        params.remove("zone_id");
        params.remove("level");
        List<FilterItem> selectedItems = getItems();
        for (FilterItem item : selectedItems) {
            // Headers, all entries, and disabled or unselected options add nothing, so a group
            // left on its all entry sends no parameter.
            if (item.isHeader || item.isAll || !item.enabled || !item.selected) {
                continue;
            }
            // The message type takes one value, and the last selected one wins. Other types are
            // joined with commas, e.g. devices 7 and 9 give device_id=7,9.
            if(item.type.equals("msg_type")){
                params.put("msg_type",item.value);
                continue;
            }
            String value = params.get(item.type);
            if (!TextUtils.isEmpty(value)) {
                value = value + "," + item.value;
            } else {
                value = item.value;
            }
            params.put(item.type, value);
        }
    }

    public void refreshOptions() {
        List<FilterItem> filterItems = getItems();

        List<DeviceBase> newDevices = DeviceCenter.getInstance().getDevices();
        List<DeviceGroup> newZones = loadSortedZones();

        // add new device options;
        for (DeviceBase dev : newDevices) {
            // Only additions are merged; options for devices or zones that have disappeared
            // remain.
            if (!containsDevice(devices, dev)) {
                devices.add(dev);
                FilterItem item = createItem(dev.name, String.valueOf(dev.id),
                        "device_id");
                // A group built empty first gets its header and "all" entry. The option copies the
                // enabled flag of the group's first entry.
                if(optionGroups.get("device_id") != null) {
                    if (optionGroups.get("device_id").isEmpty()) {
                        optionGroups.get("device_id").add(createHeader("设备"));
                        optionGroups.get("device_id").add(createAllItem("device_id"));
                    }
                    item.enabled = optionGroups.get("device_id").get(0).enabled;
                    optionGroups.get("device_id").add(item);
                }
            }
        }

        for (DeviceGroup zone : newZones) {
            if (!containsZone(zones, zone)) {
                zones.add(zone);
                FilterItem item = createItem(
                        GroupHelper.GroupPermissionHelper.getGroupName(zone),
                        String.valueOf(zone.groupId), "zone_id");
                if(optionGroups.get("zone_id") != null) {
                    if (optionGroups.get("zone_id").isEmpty()) {
                        optionGroups.get("zone_id").add(createHeader("区域"));
                        optionGroups.get("zone_id").add(createAllItem("zone_id"));
                    }
                    item.enabled = optionGroups.get("zone_id").get(0).enabled;
                    optionGroups.get("zone_id").add(item);
                }
            }
        }

        // The inherited list is refilled in place rather than replaced, so anything holding that
        // list sees the merged options.
        filterItems.clear();
        filterItems.addAll(flattenGroups(optionGroups));
    }

    private List<DeviceGroup> loadSortedZones() {
        List<DeviceGroup> zones = ComponentLocator.getDeviceSceneManager().getZones();
        // Sorts the list returned by the scene manager in place by ascending groupId; a null entry
        // compares equal to anything.
        Collections.sort(zones, new Comparator<DeviceGroup>() {
            @Override
            public int compare(DeviceGroup zone1, DeviceGroup zone2) {
                if (zone1 == null || zone2 == null)
                    return 0;
                return zone1.groupId - zone2.groupId;
            }
        });
        return zones;
    }

    private boolean containsDevice(List<DeviceBase> devList, DeviceBase dev) {
        for (DeviceBase device : devList) {
            // Devices match by id here, zones by groupId in containsZone.
            if (device.id.equals(dev.id)) {
                return true;
            }
        }
        return false;
    }

    private boolean containsZone(List<DeviceGroup> list, DeviceGroup zone) {
        for (DeviceGroup tmp : list) {
            if (tmp.groupId == zone.groupId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void toggleItem(List<FilterItem> items, int pos, boolean selected) {
        FilterItem item = items.get(pos);
        // Deselecting a message type is ignored, so a tap never clears the type choice; selecting
        // one clears the others in its group.
        if(item.type.equals("msg_type")){
            if(!selected){
                return;
            }
            selectSingle(items,pos,item.value);
            List<String> enabledIndexes = new ArrayList<>();
            // Matched by title: the alert entry disables the device group, and the home entry
            // disables the device, zone and level groups. Any other type, including all,
            // re-enables every item.
            if("家庭报警".equals(item.title)){
                enabledIndexes.add("device_id");
            }else if("家庭消息".equals(item.title)){
                enabledIndexes.add("device_id");
                enabledIndexes.add("zone_id");
                enabledIndexes.add("level");
            }
            setEnabledExcept(items,enabledIndexes);
        }else{
            super.toggleItem(items, pos, selected);
        }
    }

    @Override
    public void applyCondition(SMessageQueryParams queryParams) {

    }

    public void setEnabledExcept(List<FilterItem> items,List<String> enabledIndexes){
        for(FilterItem item : items){
            // Listed types are disabled and every other item, headers included, is enabled; a null
            // or empty list enables everything.
            if(enabledIndexes != null && !enabledIndexes.isEmpty() && enabledIndexes.contains(item.type)){
                item.enabled = false;
            }else{
                item.enabled = true;
            }
        }
    }

    public void selectSingle(List<FilterItem> list,int pos, String value) {
        // Finds the group of pos through its header and adds the header to that group's items. It
        // then marks as selected only the entries whose value equals value, clearing the rest.
        int headIndex = findGroupHeader(list, pos);
        List<FilterItem> items = groupItems(list,headIndex);
        items.add(list.get(headIndex));
        for(int i = 0;i < items.size(); i++) {
            items.get(i).selected = items.get(i).value.equals(value);
        }
    }

    public void clearOptions(){
        // Empties the inherited option list in place; optionGroups, devices and zones stay as they
        // are.
        if(items != null && items.size() > 0){
            items.clear();
        }
    }
}

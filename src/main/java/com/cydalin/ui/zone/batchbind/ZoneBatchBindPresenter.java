/*
 * Builds the grouped zone list for batch binding devices and scenes. loadZones takes zones from
 * the device-scene manager's cache or, when that is empty, loads them asynchronously, then hands
 * them to one of two builders. Each builder turns every zone into a GroupItem whose children are
 * that zone's devices followed by its scenes, and marks some children selected. It then drops
 * zones left with no children and passes the result to the fragment's setItems. buildZoneGroups
 * preselects every child of the initial zone, while buildFilteredZoneGroups keeps only
 * controllable, visible items and preselects those already saved in the widget preferences.
 */
package com.cydalin.ui.zone.batchbind;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.business.homezone.HomeZoneUtils;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.settings.utils.WidgetPrefs;
import com.cydalin.ui.zone.adapter.ZoneBatchAdapter;
import com.cydalin.ui.zone.fragment.ZoneBatchBindFragment;

import java.util.ArrayList;
import java.util.List;

public class ZoneBatchBindPresenter extends BasePresenter {

    /**
     * Assigned only in attachView, yet loadZones and its callback dereference it, so it must be
     * set through attachView before loading.
     */
    private BaseSpotmauActivity activity;
    private ZoneBatchBindFragment batchView;
    /**
     * Zone whose children all start selected in buildZoneGroups, matched by groupId; null means no
     * zone is preselected.
     */
    private DeviceGroup initialZone;

    public ZoneBatchBindPresenter(BaseActivity view, ZoneBatchBindFragment batchView, DeviceGroup initialZone) {
        super(view);
        this.initialZone = initialZone;
        this.batchView = batchView;
    }

    @Override
    public void attachView(BaseActivity view) {
        activity = (BaseSpotmauActivity) view;
    }

    @Override
    public void release() {

    }

    /**
     * filterVisible picks the builder: true keeps controllable items on the visible list with
     * widget-based selection, and false lists every non-CBox item with initial-zone selection.
     * With cached zones the list is built synchronously; otherwise it is built later inside the
     * load callback.
     */
    public void loadZones(final boolean filterVisible) {
        List<com.cydalin.spotmau.coredev.hal.DeviceGroup> groups = ComponentLocator.getDeviceSceneManager().getZones();
        if (groups == null || groups.isEmpty()) {
            activity.showMessage(ResourceUtil.getString(R.string.zonebind_get_homezones_ing));
            ComponentLocator.getDeviceSceneManager().loadZones("getHomeZoneList", new ResultCallback<List<com.cydalin.spotmau.coredev.hal.DeviceGroup>>() {
                @Override
                public void onResultCallback(int status, List<com.cydalin.spotmau.coredev.hal.DeviceGroup> data) {
                    Logs.debug("ZoneBatchBindFragment", "status:" + status + " data:" + data);
                    activity.showLoading();
                    // Only status 200 with non-null data counts as success; any other result shows
                    // an error and finishes the activity, so a failed load closes the screen
                    // instead of showing an empty list.
                    if (200 == status && data != null) {
                        if (filterVisible) {
                            buildFilteredZoneGroups(data);
                        } else {
                            buildZoneGroups(data);
                        }
                    } else {
                        activity.showError(ResourceUtil.getString(R.string.zonebind_get_homezones_failed));
                        activity.finish();
                    }
                }
            });
        } else {
            if (filterVisible) {
                buildFilteredZoneGroups(groups);
            } else {
                buildZoneGroups(groups);
            }
        }
    }

    /**
     * Example: a zone with two lights, one CBox and one scene yields children light, light, scene.
     * If it is the initial zone, all three start selected and selectedCount is 3; otherwise none
     * are selected and selectedCount is not assigned.
     */
    private void buildZoneGroups(List<DeviceGroup> groups) {
        boolean isInitZone;
        List<ZoneBatchAdapter.GroupItem> groupItems = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            DeviceGroup group = groups.get(i);
            if (group == null) continue;
            isInitZone = false;
            if (initialZone != null) {
                isInitZone = group.groupId == initialZone.groupId;
            }
            ZoneBatchAdapter.GroupItem groupItem = new ZoneBatchAdapter.GroupItem(group);
            List childItems = new ArrayList();
            List<DeviceBase> devs;
            List<ControlScene> scenes;
            devs = ComponentLocator.getDeviceSceneManager().getDevices(group);
            scenes = ComponentLocator.getDeviceSceneManager().getScenes(group);
            // Devices are added before scenes, which fixes their order within the group; either
            // list may be null.
            if (devs != null) {
                childItems.addAll(devs);
            }
            if (scenes != null) {
                childItems.addAll(scenes);
            }
            List<ZoneBatchAdapter.ChildItem> childs = new ArrayList<>();
            List<Object> tmpDevices = new ArrayList<>();
            List<Object> tmpScenes = new ArrayList<>();
            if (childItems != null && !childItems.isEmpty()) {
                for (Object o : childItems) {
                    // Tested before DeviceBase, so a CBox that is also a DeviceBase is excluded
                    // rather than collected; null entries fall through every branch.
                    if (o instanceof CBox) {
                        // CBox is not listed
                    } else if (o instanceof DeviceBase) {
                        tmpDevices.add(o);
                    } else if (o instanceof ControlScene) {
                        tmpScenes.add(o);
                    }
                }
            }
            if (!tmpScenes.isEmpty()) {
                tmpDevices.addAll(tmpScenes);
            }
            for (Object o : tmpDevices) {
                if (isInitZone) {
                    childs.add(new ZoneBatchAdapter.ChildItem(o, true));
                } else {
                    childs.add(new ZoneBatchAdapter.ChildItem(o));
                }
            }
            // An empty zone leaves children as the GroupItem constructor set it, and the pass
            // below checks for either null or empty.
            if (!childs.isEmpty()) {
                groupItem.children = childs;
                if (isInitZone) {
                    groupItem.selectedCount = childs.size();
                }
            }
            groupItems.add(groupItem);
        }
        // Walks backwards so removals do not shift entries not yet visited; a zone holding only a
        // CBox therefore disappears from the list.
        for (int i = groupItems.size() - 1; i >= 0; i--) {
            ZoneBatchAdapter.GroupItem item = groupItems.get(i);
            if (item.children == null || item.children.isEmpty()) {
                groupItems.remove(item);
            }
        }
        batchView.setItems(groupItems);
    }

    /**
     * Example: a zone holding a visible light whose id is in the widget preferences, a hidden
     * switch, a sensor and a visible scene gives children light (selected) and scene, with
     * selectedCount 1.
     */
    private void buildFilteredZoneGroups(List<DeviceGroup> groups) {
        List<Object> items = HomeZoneUtils.getVisibleItems();
        // With no visible items nothing can match, so the view gets null instead of an empty list
        // and no zone is built.
        if (items == null || items.isEmpty()) {
            batchView.setItems((List<ZoneBatchAdapter.GroupItem>) null);
            return;
        }
        List<ZoneBatchAdapter.GroupItem> groupItems = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            DeviceGroup group = groups.get(i);
            if (group == null) continue;
            ZoneBatchAdapter.GroupItem groupItem = new ZoneBatchAdapter.GroupItem(group);
            List childItems = new ArrayList();
            List<DeviceBase> devs = ComponentLocator.getDeviceSceneManager().getDevices(group);
            int selectedCount = 0;
            List<ControlScene> scenes = ComponentLocator.getDeviceSceneManager().getScenes(group);
            if (devs != null) {
                childItems.addAll(devs);
            }
            if (scenes != null) {
                childItems.addAll(scenes);
            }
            List<ZoneBatchAdapter.ChildItem> childs = new ArrayList<>();
            List<Object> tmpDevices = new ArrayList<>();
            List<Object> tmpScenes = new ArrayList<>();
            if (childItems != null && !childItems.isEmpty()) {
                for (Object o : childItems) {
                    if (o instanceof DeviceBase) {
                        DeviceBase dev = (DeviceBase) o;
                        // Non-controllable devices are skipped before the visibility lookup;
                        // scenes are not filtered this way.
                        if (!isControllable(dev)) {
                            continue;
                        }
                        // 只收集设备和场景
                        if (HomeZoneUtils.indexOfItem(o, items) > -1) {
                            tmpDevices.add(o);
                            // Devices are looked up in the widget preferences by id, scenes below
                            // by sceneId turned into a string.
                            if (WidgetPrefs.containsWidgetItem(((DeviceBase) o).id)) {
                                childs.add(new ZoneBatchAdapter.ChildItem(o, true));
                                selectedCount++;
                            } else {
                                childs.add(new ZoneBatchAdapter.ChildItem(o));
                            }
                        }
                    } else if (o instanceof ControlScene) {
                        if (HomeZoneUtils.indexOfItem(o, items) > -1) {
                            tmpScenes.add(o);
                            if (WidgetPrefs.containsWidgetItem(((ControlScene) o).sceneId + "")) {
                                childs.add(new ZoneBatchAdapter.ChildItem(o, true));
                                selectedCount++;
                            } else {
                                childs.add(new ZoneBatchAdapter.ChildItem(o));
                            }
                        }
                    }
                }
            }
            if (!tmpScenes.isEmpty()) {
                tmpDevices.addAll(tmpScenes);
            }
            // selectedCount counts only children found in the widget preferences, so a listed zone
            // can show 0 selected.
            if (!childs.isEmpty()) {
                groupItem.children = childs;
                groupItem.selectedCount = selectedCount;
            }
            groupItems.add(groupItem);
        }
        for (int i = groupItems.size() - 1; i >= 0; i--) {
            ZoneBatchAdapter.GroupItem item = groupItems.get(i);
            if (item.children == null || item.children.isEmpty()) {
                groupItems.remove(item);
            }
        }
        batchView.setItems(groupItems);
    }

    /**
     * Returns false for null, CBox, BaseIPC and any device whose category's parent type is Sensor;
     * every other device counts as controllable.
     */
    private boolean isControllable(DeviceBase device) {
        return !(device == null
                || device instanceof CBox
                || device instanceof BaseIPC
                || device.category.parentType() == CategoryType.Sensor);
    }

}

/*
 * Adapter for an expandable list in which the user picks trigger statuses for one device and
 * stores them as conditions in an IntelligentBean. Each group is a String[] {id, name, status},
 * and every group shows the same children, taken from statusList. The constructor loads the device
 * from DeviceCenter and builds the groups. For switchers and outlets it makes one row per channel
 * plus an optional night-light row, after a SwitcherDevice first fetches its extended data
 * asynchronously; for other devices it makes one row per existing condition, or a single empty
 * row. toggleChild flips a row's status and calls saveTriggers, which rebuilds all of the bean's
 * conditions from the rows.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceMarker;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.trigger.SceneTrigger;
import com.cydalin.ui.support.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 触发条件的 设备触发器 选择器 */
public class TriggerDeviceAdapter extends BaseExpandableListAdapter {
    /**
     * Used only by expandAll, which opens every group after the data changes.
     */
    private final ExpandableListView listView;
    private LayoutInflater inflater;
    // 数据
    private IntelligentBean bean;
    /**
     * Index 0 is the row id (a channel number such as "2", "light", or the device id), index 1 is
     * the display name, and index 2 is the chosen status label, or "" for none; toggleChild edits
     * index 2 in place.
     */
    private ArrayList<String[]> rows = new ArrayList<>(); // id name status
    /**
     * Shared by every group, so getChildrenCount is the same for all of them. The switch and
     * outlet buttons treat entry 0 as on and entry 1 as off.
     */
    private String[] statusList = new String[0]; // 联动状态列表
    /**
     * While false, saveTriggers returns without touching the bean.
     */
    private boolean enabled = true;
    /**
     * Shows the progress dialog during the extended-data request and the toasts from the device
     * buttons.
     */
    private ProgressDialogHelper helper;
    /**
     * Null when DeviceCenter does not know dev_id; the constructor then builds no rows and the
     * list stays empty.
     */
    private DeviceBase device;
    /** 绑定数据 */
    public TriggerDeviceAdapter(Context context, ExpandableListView listView, IntelligentBean bean) {
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
        this.bean = bean;
        // The context must be a BaseSpotmauActivity, or this cast throws ClassCastException.
        this.helper = new ProgressDialogHelper((BaseSpotmauActivity) context);
        // The bean must be non-null at this point, because dev_id is read from it before any of
        // the later null checks.
        this.device = DeviceCenter.getInstance().getDevice(bean.dev_id);
        if (device != null)
            initRows(device.category, SceneTrigger.getTriggerTag(device));
    }
    // 初始化数据
    private void initRows(CategoryType categoryType, String triggerTag) {
        // Order matters here: getChildView and the device buttons depend on the position of each
        // label.
        statusList = SceneTrigger.getTriggerStatusList(categoryType, triggerTag).toArray(new String[0]);

        // 开关插座需要读取扩展属性
        if (categoryType == CategoryType.Switcher || categoryType == CategoryType.Outlet) {
            // Switchers and outlets get one row per channel instead of one per condition, so their
            // channel count and names must be loaded first.
            loadDeviceRows(categoryType);
        }
        // 其他直接读取联动数据
        else {
            // 读取联动数据
            if (bean != null) {
                // Every non-null condition becomes its own row with the device id and name, so a
                // bean holding two conditions shows two groups for the same device.
                ArrayList<CndBean> list = bean.getCndList();
                if (list != null && !list.isEmpty()) {
                    for (CndBean cnd : list) {
                        if (cnd == null) continue;
                        SceneTrigger sceneTrigger = SceneTrigger.getSceneTrigger(categoryType, triggerTag, String.valueOf(cnd.key), cnd.cmp, cnd.val);
                        rows.add(new String[] {device.id, device.name, sceneTrigger == null ? "" : sceneTrigger.getTriggerStatus()});
                    }
                }
            }
            // 默认
            if (rows.isEmpty()) {
                // Guarantees at least one group, so the user can still pick a status when the bean
                // has no conditions.
                rows.add(new String[] {device.id, device.name, ""});
            }
        }
    }
    // 根据设备类型构建rows
    private void loadDeviceRows(final CategoryType categoryType) {
        // 开关读取扩展属性
        if (device instanceof SwitcherDevice) {
            // The dialog stays up until the extended-data callback arrives.
            helper.show("" + device.name + "");
            ((SwitcherDevice) device).reqExtendData(new ResultCallback<DeviceMarker>() {
                @Override
                public void onResultCallback(int statusCode, DeviceMarker deviceMarker) {
                    // The status code is ignored: rows are built whether the request succeeded or
                    // not, from whatever channel data the device holds at that time.
                    helper.cancel();
                    buildRows(categoryType);
                }
            });
        } else {
            // Outlets need no extra request, so their rows are built at once.
            buildRows(categoryType);
        }
    }
    // 构建rows
    private void buildRows(CategoryType categoryType) {
        // 读取联动数据
        String lightStatus = "";
        Map<String, String> mapStatus = new HashMap<>();
        if (bean != null) {
            ArrayList<CndBean> list = bean.getCndList();
            if (list != null && !list.isEmpty()) {
                for (CndBean cnd : list) {
                    // This overload takes the condition key itself rather than a trigger tag.
                    SceneTrigger sceneTrigger = SceneTrigger.getSceneTrigger(categoryType, cnd.key, cnd.cmp, cnd.val);
                    // Keys that start with "ch" are channel conditions, keyed by their first run
                    // of digits, so "ch2_status" maps to channel "2". Any other key is taken as
                    // the night-light status, and the last such condition wins.
                    if (cnd.key.startsWith("ch")) {
                        Pattern p = Pattern.compile("([0-9]{1,})");
                        Matcher m = p.matcher(cnd.key);
                        if (m.find()) {
                            mapStatus.put(m.group(), sceneTrigger == null ? "" : sceneTrigger.getTriggerStatus());
                        }
                    } else {
                        lightStatus = sceneTrigger == null ? "" : sceneTrigger.getTriggerStatus();
                    }
                }
            }
        }
        // 通道数量
        int count = 0;
        boolean hasLight = false;
        if (device instanceof SwitcherDevice) {
            count = ((SwitcherDevice) device).getChannelNumber();
            hasLight = ((SwitcherDevice) device).isHasNightLight();
        } else if (device instanceof OutletDevice) {
            // Product 2403 counts only its normal channels; other outlets add their USB channels.
            // For example, 2 channels plus 1 USB channel give rows "1", "2" and "3".
            count = device.productId == 2403 ? ((OutletDevice) device).getChannelNumber(): ((OutletDevice) device).getUsbChannelNumber() + ((OutletDevice) device).getChannelNumber();
            hasLight = ((OutletDevice) device).isHasNightLight();
        }
        for (int i = 1; i <= count; ++i) {
            // Channel ids are "1" to count, matching the digit keys in mapStatus; a channel with
            // no condition gets "".
            rows.add(new String[]{"" + i, getChannelName(""+i), mapStatus.get(""+i) == null? "" : mapStatus.get(""+i)});
        }
        // 添加夜灯
        if (hasLight) {
            // The id "light" is what saveCndBeans, getChildView and toggleChild test for to treat
            // this row as the night light.
            rows.add(new String[]{"light", ResourceUtil.getString(R.string.onekey_opreate_common_lightname), lightStatus});
        }
        // This also runs from the asynchronous callback, so the list refreshes and expands once
        // the rows finally exist.
        notifyDataSetChanged();
        expandAll();
    }

    // 获取通道名称
    private String getChannelName(String channel) {
        String name = "";
        if (device instanceof SwitcherDevice) {
            // May come back empty, in which case getGroupView falls back to showing the channel
            // id.
            name = ((SwitcherDevice) device).getChannelName(channel);
        } else if (device instanceof OutletDevice) {
            name = ((OutletDevice) device).getChannelName(channel);
        }
        return name;
    }
    // 展开所有节点
    public void expandAll() {
        // Does nothing until the adapter is attached to the list view.
        if (listView.getAdapter() != null) {
            for (int i = 0, count = getGroupCount(); i < count; ++i) {
                listView.expandGroup(i);
            }
        }
    }
    /** 保存选中触发 */
    public void saveTriggers() {
        // 不支持编辑返回
        if (!enabled) return;
        // 绑定为空返回
        if (bean == null) return;

        // Conditions are cleared before the device check, so a missing device leaves the bean with
        // no conditions at all.
        bean.clearCndBean();

        if (device == null) return;

        CategoryType categoryType = device.category;
        String triggerTag = SceneTrigger.getTriggerTag(device);
        saveCndBeans(categoryType, triggerTag);
    }
    // 保存触发数据
    private void saveCndBeans(CategoryType categoryType, String triggerTag) {
        // The key starts as the device tag and switches to "LIGHT" at the first light row, staying
        // so for every row after it. buildRows appends the light row last, so only that row uses
        // the light key.
        String key = triggerTag;
        for (int i = 0; i < rows.size(); ++i) {
            String[] row = rows.get(i);
            // 夜灯使用 LIGHT 标签
            if ("light".equals(row[0])) {
                key = "LIGHT";
            }
            // A row whose status finds no trigger, such as one left at "", adds no condition.
            SceneTrigger trigger = SceneTrigger.getSceneTrigger(categoryType, key, row[2]);
            if (trigger != null) {
                // 开关或插座处理
                if (trigger.getTriggerKey().startsWith("ch")) {
                    // The channel key is rebuilt from the row id, so row "2" is saved as
                    // "ch2_status" whatever channel the looked-up trigger carried.
                    bean.addCndBean("ch" + row[0] + "_status", trigger.getTriggerCmp(), trigger.getTriggerValue());
                } else {
                    bean.addCndBean(trigger.getTriggerKey(), trigger.getTriggerCmp(), trigger.getTriggerValue());
                }
            }
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // override methods
    //////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int getGroupCount() {
        return rows.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return statusList.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; hasStableIds holds because rows are only ever appended.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return rows.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children do not depend on the group, since every row offers the same status labels.
        return statusList[childPosition];
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final String[] row = (String[]) getGroup(groupPosition);
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.adapter_onekeyname_listitem, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Looked up on every call, including recycled views, because the holder is created without
        // this field.
        viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_onekeyoperationitem_keyName);

        if (device != null) {
            switch (device.category) {
                // 开关插座
                case Switcher:
                case Outlet:
                    viewHolder.nameText.setVisibility(View.VISIBLE);

                    // The group header shows only for switchers and outlets, using the name or
                    // falling back to the id; other categories hide it.
                    if (row[1] != null && !row[1].equals("")) {
                        viewHolder.nameText.setText(row[1]);
                    } else {
                        viewHolder.nameText.setText(row[0]);
                    }
                    break;
                default:
                    viewHolder.nameText.setVisibility(View.GONE);
                    break;
            }
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String[] row = (String[]) getGroup(groupPosition);
        final String text = (String) getChild(groupPosition, childPosition);
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.adapter_onekeyoperation_listitem, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_onekeyoperationitem_operationName);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.tv_onekeyoperationitem_operationImg);
            viewHolder.operateButton = (TextView) convertView.findViewById(R.id.btn_try_it);
            viewHolder.divider = convertView.findViewById(R.id.tv_onekeyoperationitem_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 夜灯的文字 "打开" / "关闭"
        String lightText;
        // Light rows use open/close text in place of the status labels. Child 0 maps to open and
        // every later child maps to close.
        if (childPosition == 0) {
            lightText = ResourceUtil.getString(R.string.onekey_opreate_common_open);
        } else {
            lightText = ResourceUtil.getString(R.string.onekey_opreate_common_close);
        }
        if ("light".equals(row[0])) {
            viewHolder.nameText.setText(lightText);
        } else {
            viewHolder.nameText.setText(text);
        }

        // The check icon marks the stored status. Light rows compare against the open/close text,
        // which is what toggleChild stores for them.
        if (row[2].equals(text)
                || ("light".equals(row[0]) && row[2].equals(lightText))) {
            viewHolder.icon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.INVISIBLE);
        }
        // 显示开关按钮
        if (device != null) {
            switch (device.category) {
                // 开关
                case Switcher: {
                    viewHolder.operateButton.setVisibility(View.VISIBLE);
                    final ViewHolder finalViewHolder = viewHolder;
                    final String finalText = text;
                    viewHolder.operateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The command is only sent while the device is remotely connected;
                            // otherwise a toast is shown.
                            if (!device.isRemoteConnected()) {
                                helper.showToast(R.string.device_offline);
                                return;
                            }
                            final SwitcherDevice switcher = (SwitcherDevice) device;
                            if ("light".equals(row[0])) {
                                // The light is switched on when this child shows the open text and
                                // off when it shows anything else.
                                switcher.light(ResourceUtil.getString(R.string.onekey_opreate_common_open).equals(finalViewHolder.nameText.getText()), new ResultCallback<Boolean>() {
                                    @Override
                                    public void onResultCallback(int statusCode, Boolean aBoolean) {
                                        if (statusCode == 200) {
                                            helper.showToast(R.string.run_succ);
                                        } else {
                                            helper.showToast(R.string.run_err);
                                        }
                                    }
                                });
                            } else {
                                // Only the first two labels send a command, channel on for
                                // statusList[0] and channel off for statusList[1]; any further
                                // label does nothing.
                                if (finalText.equals(statusList[0])) {
                                    // The row id, a channel number string, is passed as the
                                    // channel to switch.
                                    switcher.on(new String[]{row[0]}, new ResultCallback<Boolean>() {
                                        @Override
                                        public void onResultCallback(int statusCode, Boolean aBoolean) {
                                            if (statusCode == 200) {
                                                helper.showToast(R.string.run_succ);
                                            } else {
                                                helper.showToast(R.string.run_err);
                                            }
                                        }
                                    });
                                } else if (finalText.equals(statusList[1])) {
                                    switcher.off(new String[]{row[0]}, new ResultCallback<Boolean>() {
                                        @Override
                                        public void onResultCallback(int statusCode, Boolean aBoolean) {
                                            if (statusCode == 200) {
                                                helper.showToast(R.string.run_succ);
                                            } else {
                                                helper.showToast(R.string.run_err);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
                break;
                // 插座
                case Outlet: {
                    viewHolder.operateButton.setVisibility(View.VISIBLE);
                    final ViewHolder finalViewHolder = viewHolder;
                    final String finalText = text;
                    viewHolder.operateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!device.isRemoteConnected()) {
                                helper.showToast(R.string.device_offline);
                                return;
                            }
                            if (row[0].equals("light")) {
                                final OutletDevice outlet = (OutletDevice) device;
                                // Same open/close choice as the switcher light, but through the
                                // outlet's own light calls.
                                if (ResourceUtil.getString(R.string.onekey_opreate_common_open).equals(finalViewHolder.nameText.getText())) {
                                    outlet.openTheOutletLigth(new ResultCallback<Boolean>() {
                                        @Override
                                        public void onResultCallback(int statusCode, Boolean aBoolean) {
                                            if (statusCode == 200) {
                                                helper.showToast(R.string.run_succ);
                                            } else {
                                                helper.showToast(R.string.run_err);
                                            }
                                        }
                                    });
                                } else {
                                    outlet.closeTheOutletLigth(new ResultCallback<Boolean>() {
                                        @Override
                                        public void onResultCallback(int statusCode, Boolean aBoolean) {
                                            if (statusCode == 200) {
                                                helper.showToast(R.string.run_succ);
                                            } else {
                                                helper.showToast(R.string.run_err);
                                            }
                                        }
                                    });
                                }
                            } else {
                                final OutletDevice outlet = (OutletDevice) device;
                                // Same first-two-label rule as the switcher, here with the
                                // outlet's open and close calls.
                                if (finalText.equals(statusList[0])) {
                                    outlet.openTheOutlet(new String[]{row[0]}, new ResultCallback<Boolean>() {
                                        @Override
                                        public void onResultCallback(int statusCode, Boolean aBoolean) {
                                            if (statusCode == 200) {
                                                helper.showToast(R.string.run_succ);
                                            } else {
                                                helper.showToast(R.string.run_err);
                                            }
                                        }
                                    });
                                } else if (finalText.equals(statusList[1])) {
                                    outlet.closeTheOutlet(new String[]{row[0]}, new ResultCallback<Boolean>() {
                                        @Override
                                        public void onResultCallback(int statusCode, Boolean aBoolean) {
                                            if (statusCode == 200) {
                                                helper.showToast(R.string.run_succ);
                                            } else {
                                                helper.showToast(R.string.run_err);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
                break;
            }
        }

        // The last child of each group hides its divider.
        if(childPosition == getChildrenCount(groupPosition) - 1)
            viewHolder.divider.setVisibility(View.GONE);
        else
            viewHolder.divider.setVisibility(View.VISIBLE);

        return convertView;
    }

    /**
     * Group views fill in only nameText, while child views fill in all four fields.
     */
    static class ViewHolder {

        public TextView nameText;
        public ImageView icon;
        public TextView operateButton;
        public View divider;
    }


    /**
     * Resolves the label for the tapped child: open/close for the light row, the statusList entry
     * otherwise. Tapping the stored label clears it, so each row holds at most one status. For
     * example, row "2" with status "" gets statusList[0] on the first tap of child 0 and goes back
     * to "" on the second.
     */
    public void toggleChild(int groupPosition, int childPosition) {
        String[] row = (String[]) getGroup(groupPosition);
        String value = "";
        if (row[0].equals("light")) {
            if(childPosition == 0)
                value = ResourceUtil.getString(R.string.onekey_opreate_common_open);
            else
                value = ResourceUtil.getString(R.string.onekey_opreate_common_close);

        }else{
            value = (String) getChild(groupPosition, childPosition);
        }
        if (row[2].equals(value)) {
            row[2] = "";
        } else {
            row[2] = value;
        }
        // The bean is rewritten before the redraw, so the saved conditions always match the icons
        // shown.
        saveTriggers();
        notifyDataSetChanged();
        expandAll();
    }
}

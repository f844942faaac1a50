/*
 * Shows one selectable device row and toggles its selection on tap. bind keeps the given
 * DeviceSelectBean and shows the device name, the name of the group the device now belongs to, its
 * icon and its check state. onClick flips isSelect on that same bean object, so any holder of the
 * bean sees the change.
 */
package com.cydalin.ui.group.item;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.device.bean.DeviceIcon;
import com.cydalin.ui.group.GroupPermissionHelper;
import com.cydalin.ui.view.SettingItemView;

public class DeviceSelectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private SettingItemView settingItemView;
    private DeviceSelectBean zoneDevSceneBindBean;

    public DeviceSelectViewHolder(View itemView) {
        super(itemView);
        settingItemView = (SettingItemView) itemView;
        settingItemView.setOnClickListener(this);
        // Title and subtitle are each capped at 10 ems on a single line with a trailing ellipsis,
        // so long names do not wrap the row.
        settingItemView.getTitleTextView().setMaxEms(10);
        settingItemView.getTitleTextView().setSingleLine();
        settingItemView.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
        settingItemView.getSubTitleTextView().setMaxEms(10);
        settingItemView.getSubTitleTextView().setSingleLine();
        settingItemView.getSubTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
    }


    public void bind(DeviceSelectBean bean, boolean isDivideLine) {
        // A null bean or null device leaves the row unchanged, and any earlier bean stays in place
        // for clicks.
        if (bean == null || bean.device == null)
            return;
        zoneDevSceneBindBean = bean;
        settingItemView.setItemLine(!isDivideLine);
        settingItemView.getTitleTextView().setText(DeviceMenuHelper.getDeviceName(bean.device));
        DeviceGroup zones = ComponentLocator.getDeviceSceneManager().getGroupOfDevice(bean.device.id);
        settingItemView.getSubTitleTextView().setVisibility(View.VISIBLE);
        settingItemView.getSubTitleTextView().setText(GroupPermissionHelper.getGroupName(zones));
        settingItemView.setAvatar(DeviceIcon.getDeviceIcon(bean.device.category).normalId);
        settingItemView.setCheck(bean.isSelect);
    }

    @Override
    public void onClick(View v) {
        // Needs bind to have stored a bean first. The check mark is updated on the view directly,
        // not through the adapter.
        zoneDevSceneBindBean.isSelect = !zoneDevSceneBindBean.isSelect;
        settingItemView.setCheck(zoneDevSceneBindBean.isSelect);
    }
}

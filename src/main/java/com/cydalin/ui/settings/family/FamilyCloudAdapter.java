/*
 * RecyclerView adapter listing cloud storage profiles. Each row looks up the profile's device_id
 * through DeviceCenter and shows the device name as title and the profile's period as subtitle.
 * Tapping a row opens the visitor cloud screen for that device. The adapter keeps its own list,
 * refilled by setDevices.
 */
package com.cydalin.ui.settings.family;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.service.bean.CloudStoreProfile;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;

public class FamilyCloudAdapter extends RecyclerView.Adapter
{
    private ArrayList<CloudStoreProfile> devices;

    public void setDevices(ArrayList<CloudStoreProfile> devices)
    {
        // The list is created once and refilled from the argument, so later changes to the
        // caller's list do not reach the adapter.
        if (this.devices == null)
        {
            this.devices = new ArrayList<>();
        }
        this.devices.clear();
        this.devices.addAll(devices);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        // The cast holds because onCreateViewHolder only ever returns a CloudViewHolder.
        bindCloudHolder((CloudViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return createCloudHolder(viewGroup, i);
    }

    @Override
    public int getItemCount()
    {
		return devices == null ? 0 : devices.size();
    }

    public CloudViewHolder createCloudHolder(ViewGroup viewGroup, int i)
    {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_family_cloud, null);
        CloudViewHolder holder = new CloudViewHolder(itemView);
        return holder;
    }

    public void bindCloudHolder(final CloudViewHolder cloudViewHolder, final int i)
    {
        final CloudStoreProfile profile = devices.get(i);
        final DeviceBase device = DeviceCenter.getInstance().getDevice(profile.device_id);
        // A profile whose device DeviceManager does not know is not bound, and the row is
        // cleared so it shows nothing from an earlier binding.
        if (device == null)
        {
            cloudViewHolder.settingItem.getTitleTextView().setText("");
            cloudViewHolder.settingItem.getSubTitleTextView().setText("");
            cloudViewHolder.settingItem.getContentTextView().setText("");
            cloudViewHolder.settingItem.setOnClickListener(null);
            return;
        }
        // Content text is cleared on every bind because rows are recycled.
        cloudViewHolder.settingItem.getContentTextView().setText("");
        // Only position 0 gets setItemLine(false); every later row sets true explicitly, so a
        // recycled row never keeps the first row's value.
        if (i == 0)
        {
            cloudViewHolder.settingItem.setItemLine(false);
        }
        else
        {
            cloudViewHolder.settingItem.setItemLine(true);
        }
        cloudViewHolder.settingItem.getTitleTextView().setText(device.name);
        // The period is passed as-is into the family_cloud_item_period format string.
        cloudViewHolder.settingItem.getSubTitleTextView().setText(ResourceUtil.formatString(R.string.family_cloud_item_period, new Object[]{profile.period}));

        cloudViewHolder.settingItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The final profile is captured, so a tap opens the device bound at that time;
                // rebinding installs a new listener.
                ActivityLauncher.openVisitorCloud(v.getContext(), profile.device_id);
            }
        });

    }

    class CloudViewHolder extends RecyclerView.ViewHolder
    {
        public SettingItemView settingItem;

        CloudViewHolder(View itemView)
        {
            super(itemView);
            settingItem = (SettingItemView) itemView.findViewById(R.id.siv_family_cloud_dev);
        }
    }
}

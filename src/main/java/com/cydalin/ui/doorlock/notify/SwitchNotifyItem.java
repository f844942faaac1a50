/*
 * Shows a switch with one to three channels as a notification entry and toggles it when tapped.
 * refreshView loads the real-time status into the switchStatus field and draws either a single off
 * or offline icon, or an on icon plus a small indicator for each channel. performAction reads the
 * status again: if any channel is on, it turns every channel off; otherwise it turns every channel
 * on. controlChannels sends the command and, on success, writes the new states back into
 * switchStatus. The channel ids are taken from that same cached status, so the status must be
 * loaded before a command is built.
 */
package com.cydalin.ui.doorlock.notify;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.switcher2.SwitchStatus;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;

import java.util.Arrays;
import java.util.List;

public class SwitchNotifyItem extends NotifyItem {

	private SwitcherDevice device;
	private SwitchStatus switchStatus;
	
	public SwitchNotifyItem(Context context, QuickNotificationManager.NotifyItemView itemview,
			RemoteViews remoteViews, DeviceBase deviceBase) {
		super(context, itemview, remoteViews);
		this.device = (SwitcherDevice) deviceBase;
		this.refreshView();
	}

	@Override
	public void performAction() {
		if (device == null) {
			Toast.makeText(context, R.string.global_invalid_device, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!device.isRemoteConnected()) {
			Toast.makeText(context, R.string.device_offline, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The status is re-read here instead of reusing the one from refreshView, and
		// getChannelIds builds its id list from this value.
		switchStatus = (SwitchStatus) device.transformRealTimeStatus(device.getRealTimeStatus());
		
		if(switchStatus == null) {
			Toast.makeText(context, R.string.home_dev_no_status, Toast.LENGTH_SHORT).show();
			return;
		}
		List<SwitchStatus.Channel> mChannels = switchStatus.channels;
		
		if(mChannels == null || mChannels.isEmpty()) {
			return;
		}
		// One channel that is on is enough to make the tap mean off. For example, channel states
		// [0,1,0] turn all channels off, while [0,0,0] turn all of them on.
		for (SwitchStatus.Channel channel : mChannels) {
			if (1 == channel.status) {
				turnOff();
				return;
			}
		}
		turnOn();
	}
	
	private void turnOn() {
		String[] channelIds = getChannelIds();
		controlChannels(channelIds , true);
	}
	
	private void turnOff() {
		String[] channelIds = getChannelIds();
		controlChannels(channelIds , false);
	}
	
	public void controlChannels(final String[] channelIds, final Boolean isOn) {
		// A null id array, which getChannelIds returns when no status is cached, shows the
		// device-lost toast instead of sending a command.
		if(channelIds == null || isOn == null){
			showControlError(-3);
			return;
		}

		// The offline check is repeated because this method is public and can be reached without
		// performAction's checks. isRemoteConnected shows the offline toast itself.
		if(!isRemoteConnected()){
			return;
		}
		Logs.debug("SwitcherNotifyItem", "start control channelIds:" + Arrays.asList(channelIds) + ",isOn=" + isOn + ",mDevId=" + device.id);
		ResultCallback<Boolean> cb =  new ResultCallback<Boolean> (){
			@Override
			public void onResultCallback(int errorCode, Boolean args) {
				Logs.debug("SwitcherNotifyItem", "control callback status:" + errorCode + ", channelIds:" + Arrays.asList(channelIds) + ",isOn=" + isOn + ",mDevId=" + device.id);
				if(errorCode == 200){//响应成功，更新本地channels状态
					for(int i = 0; i < channelIds.length; i++){
						String channelId = channelIds[i];
						// Only the cached status is updated, matching channels by id. The
						// RemoteViews are not redrawn here, so the icon changes only on the next
						// refreshView.
						if(switchStatus != null && switchStatus.getChannels() != null) {
							for(SwitchStatus.Channel channel : switchStatus.getChannels()){
								if(channel.id.equals(channelId)){
									channel.status = isOn ? 1 : 0;
								}
							}
						}
					}
				}else{
					showControlError(-2);
				}
			}

		};
		if(isOn){
			device.on(channelIds, cb);
		}else{
			device.off(channelIds, cb);
		}
		
	}
	
	private boolean isRemoteConnected() {
		if (!device.isRemoteConnected()) {
			showControlError(-1);
			return false;
		}
		return true;
	}
	
	/**
	 * Maps internal negative codes to toasts: -1 is offline, -2 is a failed command, -3 is a lost
	 * device. Other values show nothing.
	 */
	private void showControlError(int error) {
		switch (error) {
		case -1:
			Toast.makeText(context, R.string.device_offline, Toast.LENGTH_SHORT).show();
			break;
		case -2:
			Toast.makeText(context, R.string.switch_control_failure, Toast.LENGTH_SHORT).show();
			break;
		case -3:
			Toast.makeText(context, R.string.device_lose_error, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	private String[] getChannelIds() {
		if (switchStatus != null) {
			String[] res = new String[switchStatus.channels.size()];
			for (int i = 0; i < res.length; i++) {
				res[i] = switchStatus.channels.get(i).id;
			}
			return  res;
		}
		return null;
	}

	public void refreshView() {
		if (device != null) {
			switchStatus = (SwitchStatus) device.transformRealTimeStatus(device.getRealTimeStatus());
			remoteViews.setTextViewText(itemView.textId, device.name);
		}
		// This runs even when device is null, so updateStatusView can draw the offline
		// placeholder.
		updateStatusView(switchStatus);
	}

	private void updateStatusView(SwitchStatus status) {

		if(device == null) {
			remoteViews.setImageViewResource(itemView.iconId, R.drawable.widget_icon_switch_offline_2);
			return;
		}
		
		int channelNumber = device.getChannelNumber();

		// Offline takes priority over any cached status and draws the offline variant for the
		// channel count.
		if(!device.isRemoteConnected()){
			setChannelIcon(channelNumber, true);
			return;
		}

		// With no status or no channels, the icon is left as it was.
		if(status == null){
			return;
		}
		
		List<SwitchStatus.Channel> channels = status.channels;
		if(channels == null || channels.isEmpty()){
			return;
		}
		boolean isOn = false;
		for(SwitchStatus.Channel channel : channels){
			if(1 == channel.status){
				isOn = true;
				break;
			}
		}
		
		if(isOn){
			setChannelStatusIcons(channelNumber, status);
		}else{
			// isOn is false here, so the second argument selects the off variant rather than the
			// offline one.
			setChannelIcon(channelNumber, isOn);
		}
		
	}
	
	private void setChannelIcon(int channelNumber, boolean offline) {
		remoteViews.setViewVisibility(itemView.status1, View.GONE);
		remoteViews.setViewVisibility(itemView.status2, View.GONE);
		remoteViews.setViewVisibility(itemView.status3, View.GONE);
		// Only counts 1 to 3 have icons. Any other count leaves the main icon unchanged, although
		// the small indicators are still hidden.
		switch (channelNumber) {
		case 1:
			remoteViews.setImageViewResource(itemView.iconId, offline ? R.drawable.widget_icon_switch_offline_1 : R.drawable.widget_icon_switch_off_1);
			break;
		case 2:
			remoteViews.setImageViewResource(itemView.iconId, offline ? R.drawable.widget_icon_switch_offline_2 : R.drawable.widget_icon_switch_off_2);
			break;
		case 3:
			remoteViews.setImageViewResource(itemView.iconId, offline ? R.drawable.widget_icon_switch_offline_3 : R.drawable.widget_icon_switch_off_3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads channels by index up to channelNumber, so the status list must hold at least that many
	 * entries. For example, two channels with states [1,0] show status1 as on and status2 as off.
	 */
	private void setChannelStatusIcons(int channelNumber, SwitchStatus status) {
		int iconRes = 0;
		remoteViews.setImageViewResource(itemView.iconId, R.drawable.widget_icon_switch_on);
		for (int i = 0; i < channelNumber; i++) {
			SwitchStatus.Channel c = status.channels.get(i);
			switch (i) {
			case 0:
				remoteViews.setViewVisibility(itemView.status1, View.VISIBLE);
				iconRes = R.drawable.widget_icon_switch_off_little;
				if (c.status == 1) {
					iconRes = R.drawable.widget_icon_switch_on_little;
				}
				remoteViews.setImageViewResource(itemView.status1, iconRes);
				break;
			case 1:
				remoteViews.setViewVisibility(itemView.status2, View.VISIBLE);
				iconRes = R.drawable.widget_icon_switch_off_little;
				if (c.status == 1) {
					iconRes = R.drawable.widget_icon_switch_on_little;
				}
				remoteViews.setImageViewResource(itemView.status2, iconRes);	
				break;
			case 2:
				remoteViews.setViewVisibility(itemView.status3, View.VISIBLE);
				iconRes = R.drawable.widget_icon_switch_off_little;
				if (c.status == 1) {
					iconRes = R.drawable.widget_icon_switch_on_little;
				}
				remoteViews.setImageViewResource(itemView.status3, iconRes);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean isPersistent() {
		// Unlike the gate entry, a switch entry is never persistent.
		return false;
	}

}

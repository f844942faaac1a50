/*
 * Binds one switch device by id and turns DeviceCenter events into calls on a
 * SwitchDeviceInterface. bindDevice looks up the device, attach registers four listeners and
 * starts a status query and an extend-data request, and detach removes those listeners. Pushed
 * packets, real-time state strings, query replies and command results all pass through
 * onStatusChanged(SwitchStatus, List), which caches the status and forwards it only while the
 * device is remotely connected. Commands check the connection first and report -1, -2 or -3
 * through onError. onStart reports onDisconnected, onStop reports onConnected, notifyAdded reports
 * onDeviceChanged and notifyRemoved reports onDeviceNameChanged.
 */
package com.cydalin.spotmau.dev.switcher;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.DeviceMarker;
import com.cydalin.spotmau.dev.DeviceListener;
import com.cydalin.spotmau.dev.switcher2.SwitchStatus;
import com.cydalin.spotmau.dev.switcher2.SwitchStatus.Channel;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wraps one SwitcherDevice looked up through DeviceCenter and relays its connection, packet and
 * status events to the SwitchDeviceInterface given at construction.
 */
public class SwitchDevice implements IDeviceSourceOperation.DeviceAddListener, DeviceEvents.StateListener,
		DeviceEvents.PacketListener, DeviceEvents.StatusListener, DeviceListener {

	public static final String TAG = "Switch$" + SwitchDevice.class.getSimpleName();

	/**
	 * Null until bindDevice finds a SwitcherDevice for the id; while it is null, queries return
	 * early and commands fail the connection check with -1.
	 */
	private SwitcherDevice device;
	/**
	 * Last status seen from any source. Command callbacks edit its channels and light_status in
	 * place, and whether it is set decides which query method queryRealTimeStatus calls.
	 */
	private SwitchStatus status;
	private SwitchDeviceInterface callback;

	public SwitchDevice(SwitchDeviceInterface callback) {
		this.callback = callback;
	}
	
	/**
	 * 绑定设备
	 * 
	 * @param devId
	 */
	public void bindDevice(String devId) {
		// An empty id or a device that is not a SwitcherDevice leaves device null, and that null
		// is still passed to onDeviceAttached.
		device = findDevice(devId);
		notifyAdded(device);

		// A null or not remotely connected device reports onDisconnected at once.
		if (!isConnected()) {
			onStart();
		}
	}

	/**
	 * detach undoes exactly these four registrations.
	 */
	private void registerListeners() {
		DeviceCenter.getInstance().addOnRealtimeStateListener(this);
		DeviceCenter.getInstance().addOnDeviceEventListener(this);
		DeviceCenter.getInstance().addSourceListener(this);
		DeviceCenter.getInstance().addOnConnectionChangeListener(this);
	}

	private void unregisterListeners() {
		DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
		DeviceCenter.getInstance().removeOnDeviceEventListener(this);
		DeviceCenter.getInstance().removeSourceListener(this);
		DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
	}

	// 查询实时状态
	private void queryRealTimeStatus() {
		if (device == null) {
			return;
		}

		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResultCallback(int status, Object data) {
				handleQueryResult(status, (JsonResult) data);
			}

			public void handleQueryResult(int status, JsonResult data) {
				Logs.debug(TAG, "query status callback status:" + status + ",data:" + data);
				// Only a 200 reply whose payload is a SwitchStatus reaches onStatusChanged; any
				// other reply is only logged.
				if (200 == status && data != null && data instanceof SwitchStatus) {
					SwitchDevice.this.onStatusChanged((SwitchStatus) data, null);
				}
			}
		};
		// With a cached status the plain query is sent; before any status has arrived, the Now
		// variant is called instead.
		if (status != null) {
			Logs.debug(TAG, "start query status");

			device.queryRealTimeStatusPayload(callback);
		} else {
			Logs.debug(TAG, "start query status now");

			device.queryRealTimeStatusPayloadNow(callback);
		}
	}

	// 请求额外数据
	private void requestExtendData() {
		if (device == null) {
			return;
		}

		Logs.debug(TAG, "start req extend data");

		device.reqExtendData(new ResultCallback() {
			@Override
			public void onResultCallback(int status, Object data) {
				handleExtendDataResult(status, (DeviceMarker) data);
			}

			public void handleExtendDataResult(int status, DeviceMarker data) {
				Logs.debug(TAG, "req extend data callback status:" + status + ",data=" + data);

				// A 200 reply to the extend-data request is reported to the callback as
				// onDeviceDetached.
				if (200 == status) {
					// The bound device goes to onDeviceNameChanged, not the DeviceMarker from the
					// reply.
					notifyRemoved(device);
				}
			}
		});
	}

	// 查找设备
	private SwitcherDevice findDevice(String devId) {
		if (StringUtils.isEmpty(devId)) {
			return null;
		}

		// An unknown id or any other device type gives null.
		DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(devId);
		if (deviceBase instanceof SwitcherDevice) {
			return (SwitcherDevice) deviceBase;
		}

		return null;
	}

	/**
	 * 打开所有开关
	 * 
	 */
	public void switchOnAll() {
		setChannelsPower(getAllChannelIds(), true);
	}

	/**
	 * 关闭所有开关
	 */
	public void switchOffAll() {
		setChannelsPower(getAllChannelIds(), false);
	}

	private String[] getAllChannelIds() {
		// Reads the list directly, not through getChannels, so ids keep the list's current order.
		// With no status yet it returns null, and switchOnAll or switchOffAll ends in onError(-3).
		if (status != null) {
			String[] ids = new String[status.channels.size()];
			ArrayList<Channel> channels = status.channels;
			for (int i = 0; i < ids.length; i++) {
				ids[i] = status.channels.get(i).id;
			}

			return ids;
		}
		return null;
	}

	/**
	 * 切换某一路开关
	 * 
	 * @param channelId
	 */
	public void toggleChannel(String channelId) {
		if (device == null) {
			return;
		}

		String[] channelIds = null;
		Boolean trySwitchOn = null;
		if (status != null && status.getChannels() != null) {
			// 查找到对应的通道以控制
			for (Channel ch : status.getChannels()) {
				if (channelId.equals(ch.id)) {
					// A channel at 0 is switched on, any other value off. If no channel matches,
					// trySwitchOn stays null and setChannelsPower reports -3, as it also does when
					// no status is cached.
					trySwitchOn = (ch.status == 0);
					break;
				}
			}
			channelIds = new String[] { channelId };
		}

		setChannelsPower(channelIds, trySwitchOn);
	}

	/**
	 * 设置开关的指定开关
	 * 
	 * @param channelIds
	 *            要设置的通道id
	 * @param isOn
	 *            要设置的值
	 */
	public void setChannelsPower(final String[] channelIds, final Boolean isOn) {
		// -3 means there is nothing to send: no channel ids or no on/off value.
		if (channelIds == null || isOn == null) {
			onStatusChanged(-3);
			return;
		}

		// On failure, ensureConnected has already reported -1 and onDisconnected.
		if (!ensureConnected()) {
			return;
		}

		// 开始控制。。。
		Logs.debug(TAG, "start control channelIds:" + Arrays.asList(channelIds) + ",isOn=" + isOn + ",devId=" + device.id);

		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResultCallback(int status, Object data) {
				handleControlResult(status, (Boolean) data);
			}

			public void handleControlResult(int status, Boolean data) {
				Logs.debug(TAG, "control callback status:" + status + ", channelIds:" + Arrays.asList(channelIds)
						+ ",isOn=" + isOn + ",devId=" + device.id);

				if (200 == status) {
					// Example: ids {"1","2"} with isOn true set both cached channels to 1 and
					// report the status twice, once after each id.
					for (int i = 0; i < channelIds.length; i++) {

						if (SwitchDevice.this.status != null && SwitchDevice.this.status.getChannels() != null) {
							String id = channelIds[i];
							for (Channel ch : SwitchDevice.this.status.getChannels()) {
								if (ch.id.equals(id)) {
									ch.status = isOn ? 1 : 0;
								}
							}
						}

						SwitchDevice.this.onStatusChanged(SwitchDevice.this.status, null);
					}

				} else {
					// 控制失败?
					SwitchDevice.this.onStatusChanged(-2);
				}
			}
		};

		// Unboxing is safe here because isOn was checked for null above.
		if (isOn) {
			device.on(channelIds, callback);
		} else {
			device.off(channelIds, callback);
		}
	}

	public void setNightLight(final int nightLightStatus) {
		if (!ensureConnected()) {
			return;
		}

		// 开始控制。。。
		Logs.debug(TAG, "start control night light nightLightStatus=" + nightLightStatus + ",devId=" + device.id);

		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResultCallback(int status, Object data) {
				handleNightLightResult(status, (Boolean) data);
			}

			public void handleNightLightResult(int status, Boolean data) {
				Logs.debug(TAG, "control night light callback status:" + status + ",nightLightStatus="
						+ nightLightStatus + ",devId=" + device.id);

				if (200 == status) {
					if (SwitchDevice.this.status != null) {
						// Stores the raw argument: 2 sends light(false) yet caches light_status 2.
						SwitchDevice.this.status.light_status = nightLightStatus;
					}
					SwitchDevice.this.onStatusChanged(SwitchDevice.this.status, null);
				} else {
					// 控制失败?
					SwitchDevice.this.onStatusChanged(-2);
				}
			}
		};
		// Only the value 1 turns the light on.
		device.light(1 == nightLightStatus, callback);
	}

	private boolean ensureConnected() {
		if (!isConnected()) {
			// 没连上。。。
			onStatusChanged(-1);

			onStart();
			return false;
		}
		return true;
	}

	/**
	 * 是否已连接到设备
	 */
	public boolean isConnected() {
		return device != null && device.isRemoteConnected();
	}

	public void notifyAdded(SwitcherDevice device) {
		this.callback.onDeviceChanged(device);
	}

    /**
     * The status is stored even while disconnected, so onStateChanged can send it again after a
     * reconnect; the callback sees it only while connected.
     */
    public void onStatusChanged(SwitchStatus status, List<String> keyList) {
        this.status = status;
        if (!isConnected()) {
            return;
        }
        callback.onStatusChanged(status, keyList);
    }
    
	public void notifyRemoved(SwitcherDevice device) {
		this.callback.onDeviceNameChanged(device);
	}

	@Override
	public void onStatusChanged(int status) {
		callback.onError(status);
	}

	@Override
	public void onStart() {
		callback.onDisconnected();
	}

	@Override
	public void onStop() {
		callback.onConnected();
	}

	@Override
	public void onDeviceAttached(DeviceBase device) {
		// Unchecked cast; a DeviceBase of any other type throws ClassCastException.
		notifyAdded((SwitcherDevice) device);
	}

	public SwitcherDevice getDevice() {
		return device;
	}

	/**
	 * Same cast rule as onDeviceAttached.
	 */
	@Override
	public void onDeviceDetached(DeviceBase device) {
		notifyRemoved((SwitcherDevice) device);
	}

	@Override
	public void onResponse(JsonResult data, List keyList) {
		onStatusChanged((SwitchStatus) data, keyList);
	}

	@Override
	public void onStateChanged(DeviceMonitor deviceMonitor, DeviceConnectState deviceConnectState, String jsState,
			Querying.QueryResultType type) {

		// Ids are compared so that events for other devices are ignored.
		if (device != null && deviceMonitor.device.id.equals(device.id)) {
			Logs.debug(TAG, "on connect changed state:" + deviceConnectState + ",jsState:" + jsState);
			if (DeviceConnectState.Disconnected == deviceConnectState) {
				onStart();
			} else {
				onStop();
				// After any state other than Disconnected, the cached status is sent again; it
				// reaches the callback only if the device is now remotely connected.
				onStatusChanged(status, null);
			}
		}
	}

	@Override
	public void onDeviceAdded(DeviceBase device) {
		// A change to the bound device is relayed as onDeviceDetached.
		if (device != null && device.equals(this.device)) {
			Logs.debug(TAG, "on device changed devId:" + device.id);
			notifyRemoved(this.device);
		}
	}

	@Override
	public void onPacket(CoapMessage coapMessage) {
		if (device == null) {
			return;
		}

		if (device.id != null && device.id.equals(coapMessage.devId)) {
			// While disconnected, a packet for this device reports onDisconnected instead of being
			// read.
			if (isConnected()) {
				Logs.debug(TAG, "on device event notified notification:" + coapMessage);

				if (coapMessage.payload != null && coapMessage.payload instanceof SwitchStatus) {
					onStatusChanged((SwitchStatus) coapMessage.payload, null);
				}
			} else {
				onStart();
			}
		}
	}

	@Override
	public void onStatusChanged(DeviceMonitor deviceMonitor, String state, List<String> changedKeys) {
		if (deviceMonitor == null || deviceMonitor.device == null || device == null) {
			Logs.debug(TAG, "on real time state updated error return!!!");
			return;
		}

		if (device.id != null && device.id.equals(deviceMonitor.device.id)) {
			if (isConnected()) {
				Logs.debug(TAG, "on real time state updated jsState:" + state + ",changedKeys:" + changedKeys);
				// An empty state string is dropped. Otherwise the device converts it to a
				// SwitchStatus, and the changed keys are passed along with it.
				if (!TextUtils.isEmpty(state)) {
					SwitchStatus jsonResult = (SwitchStatus) device.transformRealTimeStatus(state);
					onStatusChanged(jsonResult, changedKeys);
				}
			} else {
				onStart();
			}
		}
	}

	/**
	 * attach之后才能接收各种host传来的消息
	 */
	public void attach() {
		// Listeners come first, then the status query, the name notice for the bound device and
		// the extend-data request.
		registerListeners();
		queryRealTimeStatus();
		notifyRemoved(getDevice());
		requestExtendData();
	}

	public void detach() {
		unregisterListeners();
	}

	public SwitchStatus getStatus() {
		return status;
	}
}

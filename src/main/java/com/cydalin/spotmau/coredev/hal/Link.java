/*
 * Abstract connection of one device. Each subclass constructor sets the adapter type. The connect
 * state is read and written under the object's lock. setConnectState swaps in a new state and
 * tells the device's connectListener asynchronously on the app executor, passing the old state.
 * Subclasses supply copying and availability.
 */
package com.cydalin.spotmau.coredev.hal;

import com.cydalin.spotmau.main.AppContext;

/**
 * 连接信息 当前连接状态.
 */
public abstract class Link {
    public interface ConnectListener {
        void onConnectStateChanged(DeviceBase device, AdapterType adapterType, DeviceConnectState oldState);
    }

    /**
     * Null until a subclass constructor assigns it.
     */
    protected AdapterType type;

    protected DeviceConnectState connectState = DeviceConnectState.Waiting;
    private final DeviceBase device;

    public Link(DeviceBase device) {
        this.device = device;
    }

    public DeviceConnectState getConnectState() {
        synchronized (this) {
            return connectState;
        }
    }

    public void setConnectState(final DeviceConnectState newState) {
        if (newState == null) {
            return;
        }
        synchronized (this) {
            // Repeating the current state returns without notifying.
            if (newState.equals(connectState)) {
                return;
            }
            final DeviceConnectState oldState = connectState;
            connectState = newState;
            // The listener runs later on an executor thread outside this lock and is checked only
            // then. It gets the captured old state and must read the new one itself, which may
            // have moved on.
            AppContext.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (device.connectListener == null) {
                        return;
                    }
                    device.connectListener.onConnectStateChanged(device, type, oldState);
                }
            });
        }
    }

    /**
     * 创建拷贝对象，需传入新的 {@link DeviceBase}.
     *
     * @param newDevice 新设备
     * @return 拷贝对象
     */
    public abstract Link createCopy(DeviceBase newDevice);

    /**
     * Does nothing by default; LocalWifiLink overrides it to copy address fields.
     */
    public void copyStateFrom(Link link) {

    }

    public AdapterType getType() {
        return type;
    }

    /**
     * 连接信息是否可用
     */
    public abstract boolean isAvailable();

    @Override
    public String toString() {
        return "C [type=" + type + ", con=" + connectState +  "]";
    }
}

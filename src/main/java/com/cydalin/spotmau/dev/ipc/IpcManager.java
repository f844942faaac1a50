/*
 * Singleton that owns a background handler thread for IPC work and reacts to DeviceCenter events.
 * Added or updated IpcDevices are subscribed to CoAP messages and realtime status. Removed devices
 * are unsubscribed, their playback is stopped and their resources are released. A lost remote
 * connection releases a device's player, and a regained one rebuilds it. init() must run before
 * post, postDelayed, removeCallbacks or getSpeakHelper, since `handler` stays null until then. The
 * static helpers pick a player implementation from the device's class.
 */
package com.cydalin.spotmau.dev.ipc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.ipc.listener.PlayerListener;
import com.cydalin.spotmau.dev.ipc.mdb.CameraDevice;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.main.AppForegroundAdapter;

import java.util.List;

public class IpcManager extends AppForegroundAdapter implements IDeviceSourceOperation.DeviceUpdateListener,
        IDeviceSourceOperation.DeviceRemoveListener, DeviceEvents.StateListener {

    final static String TAG = "WsIPCCore";

    /**
     * Holder-class idiom: the instance is created on the first getInstance() call, and class
     * loading makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final IpcManager INSTANCE = new IpcManager();
    }

    public static IpcManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private RemoteSpeakHelper speakHelper;
    private Handler handler;

    /**
     * Cleared whenever the device it refers to is released by disconnectAll or removed.
     */
    private BaseIPC currentIpc = null;

    private IpcManager() {
    }

    public void init() {
        HandlerThread thread = new HandlerThread("WsIPCCore");
        thread.start();
        handler = new Handler(thread.getLooper());
        // The casts choose which addSourceListener overload registers this object, so it gets both
        // removal and update events.
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceRemoveListener) this);//关注设备删除事件
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceUpdateListener) this);//关注设备上线事件
        DeviceCenter.getInstance().addOnConnectionChangeListener((DeviceEvents.StateListener) this);//关注设备状态改变事件
    }

    public void post(Runnable task) {
        if (task == null)
            return;
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delay) {
        if (task == null || delay < 0)
            return;
        // Null tasks and negative delays are ignored without error.
        handler.postDelayed(task, delay);
    }

    public void removeCallbacks(Runnable task) {
        if (task == null)
            return;
        handler.removeCallbacks(task);
    }

    public void disconnectAll() {
        Logs.debug(TAG, "disconnect all ipc");
        // A null list means there is nothing to disconnect.
        List<DeviceBase> list = DeviceCenter.getInstance().getDevicesByClass(BaseIPC.class);
        if (list == null) {
            return;
        }
        for (DeviceBase device : list) {
            // close all previous connection
            if (device instanceof BaseIPC) {
                BaseIPC ipc = (BaseIPC) device;
                ipc.stopPlayback();//停止播放视频
                releaseIpc(ipc);//释放资源
            }
            if (currentIpc == device) {
                currentIpc = null;
            }
        }
    }

    @Override
    public void onDeviceUpdated(DeviceBase device) {
        if (device instanceof IpcDevice) {
            // Subscribes the device to CoAP messages and realtime state; onDeviceRemoved undoes
            // both registrations.
            CoapProxy.getInstance().addListener((IpcDevice) device);
            DeviceCenter.getInstance().addOnRealtimeStateListener((DeviceEvents.StatusListener) device);
        }
    }

    @Override
    public void onDeviceRemoved(DeviceBase device) {
        if (device instanceof IpcDevice) {
            CoapProxy.getInstance().removeListener((IpcDevice) device);
            DeviceCenter.getInstance().removeOnRealtimeStateListener((DeviceEvents.StatusListener) device);
        }
        if (device instanceof BaseIPC) {
            Logs.debug(TAG, "removed ipc#" + device.id);
            BaseIPC ipc = (BaseIPC) device;
            ipc.stopPlayback();//停止播放视频
            releaseIpc(ipc);
        }
        if (currentIpc == device) {
            currentIpc = null;
        }
    }

    @Override
    public void onStateChanged(DeviceMonitor monitor, DeviceConnectState state,
                                      String desp, Querying.QueryResultType type) {
        if (monitor == null)
            return;
        if (!(monitor.device instanceof BaseIPC)) {
            return;
        }
        Logs.debug(TAG, "con changed ipc#" + monitor.device.id + " -remote=" + monitor.device.isRemoteConnected());

        BaseIPC ipc = (BaseIPC) monitor.device;

        // Losing the remote connection clears pending tasks and releases the player. Regaining it rebuilds the
        // player.
        if (!ipc.isRemoteConnected()) {
            ipc.clearPendingTasks();
            releaseIpc(ipc);
        } else {
            ipc.initPlayer();
        }
    }

    /**
     * 判断是否远程连接的是设备
     *
     * @param device
     * @return true是远程设备
     */
    public static boolean isRemoteDevice(DeviceBase device) {
        if (device instanceof IpcDevice) {
            return hasRemoteAddress((IpcDevice) device);
        }
        return false;
    }

    public static PlayerListener createMediaPlayer(BaseIPC ipc, Context context) {
        PlayerListener player = null;
        // Only IpcDevice instances get a player here; any other BaseIPC gets null, which callers
        // must handle.
        if (ipc instanceof IpcDevice) {
            player = new RemoteMediaPlayer(context.getApplicationContext());
            ((RemoteMediaPlayer) player).setup();
        }
        return player;
    }

    public static PlayerListener createPlayerFor(BaseIPC ipc, Context context) {
        PlayerListener player = null;
        // CameraDevice is tested before IpcDevice, so it receives a RemoteMediaPlayer even if it
        // also matches IpcDevice. Other IpcDevices get an SPMonitor, and all other types get null.
        if (ipc instanceof CameraDevice) {
            player = new RemoteMediaPlayer(context.getApplicationContext());
            ((RemoteMediaPlayer) player).setup();
        } else if (ipc instanceof IpcDevice) {
            player = new SPMonitor(context.getApplicationContext());
        }
        return player;
    }

    public void releaseIpc(BaseIPC ipc) {
        // The viewer is unbound and PTZ speed and volume are zeroed before the player itself is
        // released.
        ipc.bindViewer((PlayerListener) null);//解绑监控窗口
        ipc.setPtzSpeed(0);//设置PTZ为0
        ipc.setVolume(0);
        ipc.releasePlayer();
    }

    public RemoteSpeakHelper getSpeakHelper() {
        // Created lazily on this manager's handler thread. Calling this before init() passes a
        // null handler, and RemoteSpeakHelper rejects that with a NullPointerException.
        if (speakHelper == null) {
            speakHelper = new RemoteSpeakHelper(handler);
        }
        return speakHelper;
    }

    private static boolean hasRemoteAddress(IpcDevice device) {
        // No remote link, or no device id, means the device is not remote.
        return device.getRemoteChannel() != null && !TextUtils.isEmpty(device.id);
    }

}

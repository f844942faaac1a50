/*
 * Android bound service running in the app process that gives the client direct access to
 * GpbLibManager. The client binds, casts the returned LocalBinder and calls getService to get this
 * object. Every operation delegates to the manager fetched in onCreate or onBind, and incoming
 * events flow back through the GpbServiceListener handed to the manager. onDestroy clears that
 * listener and sets the manager to null, so the delegating methods have no manager after
 * destruction.
 */
package com.cydalin.spotmau.coredev.gpb;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.cydalin.common.log.Logs;
import com.cydalin.core.gpb.jni.PbOfflineMessageReply;
import com.cydalin.spotmau.coredev.gpb.api.GpbApi.ResultCallback;
import com.cydalin.spotmau.coredev.gpb.bean.AppInfo;
import com.cydalin.spotmau.coredev.gpb.bean.DeviceDataMessage;
import com.cydalin.spotmau.coredev.gpb.bean.DeviceOnlineMessage;
import com.cydalin.spotmau.coredev.gpb.bean.GpbMessage;
import com.cydalin.spotmau.coredev.gpb.bean.PushMessage;
import com.cydalin.spotmau.coredev.gpb.bean.PushMessageBean;
import com.cydalin.spotmau.coredev.gpb.bean.UserInfo;
import com.cydalin.spotmau.coredev.gpb.bean.UserInfo2;
import com.cydalin.spotmau.coredev.gpb.communitcation.config.RequestConfig;

public class GpbService extends Service {

	/**
	 * These are the callbacks the manager invokes for each kind of incoming event; GpbClient
	 * registers its implementation when the binding connects.
	 */
	public static interface GpbServiceListener {
		public void onServerMessage(PushMessage message) throws RemoteException;

		public void onSessionMessage(PushMessageBean liveMessage) throws RemoteException;

		public void onOfflineMessage(PbOfflineMessageReply message) throws RemoteException;

		public void onDeviceMessage(DeviceDataMessage message) throws RemoteException;

		public void onDeviceStatEvent(DeviceOnlineMessage dse) throws RemoteException;

	}
	
	private final LocalBinder binder = new LocalBinder();
	
	/**
	 * Refers to the most recently created instance; onDestroy clears it only if it still points to
	 * this object.
	 */
	private static GpbService instance;

	private GpbLibManager manager;

	public GpbService() {
	}

	public class LocalBinder extends Binder {
		public GpbService getService() {
			// Return this instance of GpbService so clients can call public methods
			return GpbService.this;
		}
	}
	

	@Override
	public void onCreate() {
		Logs.debug("gpb$GpbService","GPBService:onCreate()");
		// The latest created instance is kept and replaces any earlier one.
		if (instance != this) {
			instance = this;
		}

		manager = GpbLibManager.getInstance();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logs.debug("gpb$GpbService","GPBService:onBind()");
		// If onBind runs without a manager, the shared one is fetched again.
		if (manager == null) {
			manager = GpbLibManager.getInstance();
		}
		
		return binder;
	}

	public void login(AppInfo appInfo, UserInfo userInfo, ResultCallback<UserInfo2> l) {
		manager.login(appInfo, userInfo, l);
	}

	void onNetworkChanged(long netState) {
		// The network state value is passed unchanged to the manager's reLogin.
		manager.reLogin(netState);
	}

	public void disconnect() {
		manager.logoutAndClear();
	}

	public boolean isConnected() {
		// Reports the manager's login state.
		return manager.isLogined();
	}

	public void sendMessage(GpbMessage message,RequestConfig c, ResultCallback<GpbMessage> l){
		manager.sendMessageWithCallback(message, c, l);
	}

	public void setListener(GpbServiceListener l) {
		// A null listener is ignored here, so clearListener is the only way to remove one through
		// this class.
		if (l == null) {
			return;
		}
		//注册上下文事件
		manager.setListener(l);
	}

	public void clearListener() {
		manager.setListener(null);
	}

	@Override
	public void onStart(Intent intent, int startid) {
		// Only logs; nothing is started from this callback.
		Logs.error("gpb$GpbService","GPBService:onStart()"+startid);
	}

	@Override
	public void onDestroy() {
		// The listener is cleared before the manager reference is dropped, so the manager stops
		// delivering events to the client.
		manager.setListener(null);
		manager = null;
		if (instance == this) {
			instance = null;
		}
		Logs.error("gpb$GpbService","GPBService:onDestroy()");
	}

}

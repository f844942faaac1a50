/*
 * Client-side front end of the GPB messaging layer. init binds GpbService, and when the binding
 * connects, the client registers one listener with the service that routes server pushes, live and
 * offline push messages, device data and device status events to the listeners kept here. Outgoing
 * calls build a GpbMessage, put an encoded protobuf payload in it and hand it to the service, so
 * they throw or report an error until onServiceConnected has set the service field. The singleton
 * shares its listener lists and service reference among all callers.
 */
package com.cydalin.spotmau.coredev.gpb;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.core.gpb.jni.PbAsyncMessage;
import com.cydalin.core.gpb.jni.PbAsyncMessageHeader;
import com.cydalin.core.gpb.jni.PbDeliverMessage;
import com.cydalin.core.gpb.jni.PbOfflineMessageItem;
import com.cydalin.core.gpb.jni.PbOfflineMessageReply;
import com.cydalin.core.gpb.jni.PbPushMessage;
import com.cydalin.core.gpb.jni.PbQueryDeviceStatus;
import com.cydalin.core.gpb.jni.PbQueryDeviceStatusReply;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.core.gpb.jni.ProtobufException;
import com.cydalin.spotmau.coredev.gpb.api.ContentType;
import com.cydalin.spotmau.coredev.gpb.api.EndPointType;
import com.cydalin.spotmau.coredev.gpb.api.GpbApi;
import com.cydalin.spotmau.coredev.gpb.api.RequestType;
import com.cydalin.spotmau.coredev.gpb.bean.AppInfo;
import com.cydalin.spotmau.coredev.gpb.bean.DeviceDataMessage;
import com.cydalin.spotmau.coredev.gpb.bean.DeviceOnlineMessage;
import com.cydalin.spotmau.coredev.gpb.bean.GpbMessage;
import com.cydalin.spotmau.coredev.gpb.bean.PushMessage;
import com.cydalin.spotmau.coredev.gpb.bean.PushMessageBean;
import com.cydalin.spotmau.coredev.gpb.bean.UserInfo;
import com.cydalin.spotmau.coredev.gpb.bean.UserInfo2;
import com.cydalin.spotmau.coredev.gpb.bean.device.DeviceItem2;
import com.cydalin.spotmau.coredev.hal.devices.DevicesHelper;
import com.cydalin.spotmau.main.AppContext;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GpbClient implements GpbApi {
	/**
	 * Application context saved by init; it is used to bind the service and to read package info.
	 */
	private Context context;

	/**
	 * Set only in onServiceConnected and null until the binding completes; the outgoing calls
	 * check it before doing anything.
	 */
	private GpbService service;

	private Intent serviceIntent;

	/**
	 * Built once by initAppInfo and passed with every login.
	 */
	private AppInfo appInfo;

	/**
	 * Listeners are held through soft references, so a listener that has no other strong reference
	 * can be reclaimed under memory pressure; notifyMessageListeners then drops its empty entry.
	 */
	private ArrayList<SoftReference<MessageListener>> messageListeners = new ArrayList<SoftReference<MessageListener>>();

	/**
	 * Held strongly, and nothing in this class removes entries, so every added listener keeps
	 * receiving device data.
	 */
	private List<DataListener> deviceMessageListeners = new ArrayList<DataListener>();

	/**
	 * A single listener: each call to setEventListener replaces it, and while it is null, live and
	 * offline push messages are dropped.
	 */
	private EventListener pushListener;

	private StatusListener cloudDevStatListener;

	private GpbClient() {
	}

	@Override
	public void setEventListener(EventListener l) {
		pushListener = l;
	}

	@Override
	public void setStatusListener(StatusListener l) {
		cloudDevStatListener = l;
	}

	@Override
	public void setDataListener(DataListener l) {
		// Null and duplicate listeners (compared with equals) are ignored, so each listener gets
		// each device data message once.
		if (!deviceMessageListeners.contains(l) && l != null) {
			deviceMessageListeners.add(l);
		}
	}

	@Override
	public void setMessageListener(MessageListener listener) {
		// Adds a listener only when indexOfReference returns a negative index for it, which avoids
		// registering the same listener twice.
		if (DevicesHelper.indexOfReference(messageListeners, listener) < 0) {
			messageListeners.add(new SoftReference<MessageListener>(listener));
		}
	}

	@Override
	public void removeMessageListener(MessageListener listener) {
		if (messageListeners != null) {
			int idx = DevicesHelper.indexOfReference(messageListeners, listener);
			if (idx >= 0) {
				messageListeners.remove(idx);
			}
		}
	}

	/**
	 * Walks the list from the end so that removing a cleared reference at index i does not shift
	 * entries that have not been visited yet. Listeners run on the calling thread in reverse order
	 * of registration.
	 */
	private void notifyMessageListeners(PushMessage message) {
		int len = messageListeners.size();
		for (int i = len - 1; i >= 0; i--) {
			SoftReference<MessageListener> sr = messageListeners.get(i);

			MessageListener wl = sr.get();
			if (wl != null) {
				wl.onMessage(message);
			} else {
				messageListeners.remove(i);
			}
		}
	}

	/**
	 * The service passes the value to the manager's reLogin; the network receiver calls this with
	 * -1 when a network becomes available.
	 */
	void onNetworkChanged(long netState) {
		if (service != null) {
			service.onNetworkChanged(netState);
		}
	}

	/**
	 * The holder class is initialized on the first call, and JVM class initialization guarantees
	 * that only one GpbClient is built.
	 */
	public static GpbClient getInstance() {
		return SingletonHolder.instance;
	}

	private static class SingletonHolder {
		private static final GpbClient instance = new GpbClient();
	}

	private void bindGpbService() {
		// BIND_AUTO_CREATE creates the service if it is not running. The binder arrives
		// asynchronously in serviceConnection, so service is still null right after this returns.
		context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void init(Context applicationContext) {
		// Stores the application context, not the one passed in, so the long-lived singleton never
		// holds a shorter-lived context.
		context = applicationContext.getApplicationContext();

		ProtobufCodec.warmUp();

		initAppInfo();

		// Each init removes registered message listeners; data, event and status listeners are
		// kept.
		messageListeners.clear();

		serviceIntent = new Intent(context, GpbService.class);

		bindGpbService();
	}

	/**
	 * Sets a fixed id "0" and name "android", the installed version name, an OS string of the form
	 * "android|<release>|<model>", and a resource value only when the config returns 1 or 2.
	 */
	private void initAppInfo(){
		appInfo = new AppInfo();
		appInfo.setAppId("0");
		appInfo.setAppName("android");
		
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(AppContext.getInstance().getPackageName(), 0);
			appInfo.setAppVer(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Logs.error(e.getMessage());
		}
		
		appInfo.setAppOsInfo("android|" 
				+ Build.VERSION.RELEASE
				+ "|" + Build.MODEL);
		
		int appResource = AppContext.getInstance().getAppConfig().getAppResource();
		
		if(appResource == 1){
			appInfo.setAppResource("1");
		} else if(appResource == 2){
			appInfo.setAppResource("2");
		}
	}

	@Override
	public void login(String username, String password, String autoLoginPwd, int networkType,
			ResultCallback<UserInfo2> c) {
		// With no callback there is nowhere to report a result, so the request is silently
		// dropped.
		if (null == c) {
			return;
		}
		
		if(service == null){
			c.onResult(null, 1004, "gpbservice null!");
			return;
		}

		// The username is required, and at least one of password or autoLoginPwd must be non-null.
		if (username == null || (password == null && autoLoginPwd == null)) {
			c.onResult(null, 1001, "username,password or autologPwd is null!");
			return;
		}
		
		UserInfo userInfo = new UserInfo(username, password, autoLoginPwd, networkType);
		service.login(appInfo, userInfo, c);
	}

	@Override
	public void disconnect() {
		if (service != null) {
			service.disconnect();
		}
	}

	@Override
	public void sendData(String deviceId, boolean offline, byte[] body) throws Exception {
		// Needs both a bound service and user info from GpbLibManager; if either is missing, the
		// caller gets an exception rather than a callback.
		UserInfo userInfo = GpbLibManager.getInstance().getUserInfo();
		if (service == null || userInfo == null) {
			throw new Exception("gpbservice服务未启动!");
		}

		GpbMessage message = new GpbMessage("ezAppApp.DeliverMessage");
		PbDeliverMessage dvm = new PbDeliverMessage();

		dvm.device_id = deviceId;
		dvm.user_id = userInfo.getUserId();
		dvm.is_offline = offline;
		dvm.message = body;
		// The payload carries the same session id as the wrapping GpbMessage. A ProtobufException
		// from encoding propagates to the caller.
		dvm.session_id = message.getSessionId();
		message.setGpbData(dvm.encodeProtobuf());

		// No request config and no result callback are passed, so the caller learns nothing about
		// delivery.
		service.sendMessage(message, null, null);
	}

	@Override
	public void sendMessage(String from, EndPointType fromType, String to, EndPointType toType,
			boolean offline, byte[] body) throws Exception {
		UserInfo userInfo = GpbLibManager.getInstance().getUserInfo();

		if (service == null || userInfo == null) {
			throw new Exception("gpbservice服务未启动!");
		}

		GpbMessage message = new GpbMessage("spAsynMsg.Message");
		message.setProtocol_ver(2);
		// 封装PbAsyncMessage消息
		PbAsyncMessage commMessage = new PbAsyncMessage();
		// 封装PbAsyncMessage消息头
		PbAsyncMessageHeader asyncMsgHeader = commMessage.header;
		// The header id and session id come from the wrapping GpbMessage; the session id is stored
		// as a decimal string, so 42 becomes "42".
		asyncMsgHeader.id = message.getId();
		asyncMsgHeader.type = RequestType.CON.code;
		asyncMsgHeader.service_name = "/device/passthrough";
		asyncMsgHeader.from = from;
		asyncMsgHeader.from_type = fromType.code;
		asyncMsgHeader.to = to;
		asyncMsgHeader.to_type = toType.code;
		asyncMsgHeader.offline = offline;
		asyncMsgHeader.content_type = ContentType.COAP.code;
		asyncMsgHeader.session_id = message.getSessionId() + "";
		// 消息体
		commMessage.body = body;
		message.setGpbData(com.cydalin.core.gpb.jni.ProtobufCodec.encodeMessage(commMessage));

		Logs.debug("gpb$GpbClient", "#sendDevice# message:" + commMessage.toString());

		// 发送CON消息
		service.sendMessage(message, null, null);
	}

	@Override
	public void sendRaw(byte[] data) throws Exception {
		UserInfo userInfo = GpbLibManager.getInstance().getUserInfo();

		if (service == null || userInfo == null) {
			throw new Exception("gpbservice服务未启动!");
		}

		GpbMessage message = new GpbMessage();
		// Protocol version 3 is the value GpbIoHandler sends to the default handler on receipt;
		// the caller's bytes become the payload without any encoding by this method.
		message.setProtocol_ver(3);
		message.setGpbData(data);
		Logs.debug("gpb$GpbClient", "#passThroughCoapV4# message:" + message.toString());

		service.sendMessage(message, null, null);
	}
	
	@Override
	public void queryList(final List<String> deviceIds, final ResultCallback<List<DeviceItem2>> callback) {
		UserInfo userInfo = GpbLibManager.getInstance().getUserInfo();

		// A missing service is checked before the parameters, and both failures report code 1247
		// with different messages.
		if (service == null) {
			if (null != callback) {
				callback.onResult(null, 1247, "Gpbservice service not started!");
			}
			return;
		}

		// A null or empty id list, or no user info, is rejected without sending anything.
		if (userInfo == null || deviceIds == null || deviceIds.size() <= 0) {
			if (null != callback)
				callback.onResult(null, 1247, "invalid params!");
			return;
		}

		GpbMessage m = new GpbMessage("ezAppApp.QueryDeviceStatus");

		PbQueryDeviceStatus ds = new PbQueryDeviceStatus();

		ds.session_id = m.getSessionId();
		ds.user_id = userInfo.getUserId();
		// Copies the ids into an array of exactly the list's size.
		ds.device_list = new String[deviceIds.size()];
		deviceIds.toArray(ds.device_list);

		byte[] body = null;
		try {
			body = ds.encodeProtobuf();
		} catch (ProtobufException e1) {
			if (null != callback) {
				callback.onResult(null, 1247, "encode querydevicestatus err=" + e1);
			}
		}
		m.setGpbData(body);
		service.sendMessage(m, null, new ResultCallback<GpbMessage>() {

			@Override
			public void onResult(GpbMessage data, int status, String msg) {
				// The reply is requested even when callback is null; in that case it is ignored
				// here.
				if (null == callback) {
					return;
				}
				// Only a reply with data and status 200 is decoded. For example, three
				// device_infos entries give a list of three DeviceItem2 in the same order,
				// reported with the reply's own status. Every other outcome, including decode
				// errors, ends in onResult(null, -1, msg).
				if (data != null && status == 200) {
					try {
						PbQueryDeviceStatusReply dsr = new PbQueryDeviceStatusReply();
						byte[] rp = data.getGpbData();
						ProtobufCodec.decodeMessage(dsr, rp, 0, rp.length);
						List<DeviceItem2> ret = new ArrayList<DeviceItem2>();
						int len = dsr.device_infos.length;
						for (int i = 0; i < len; i++) {
							DeviceItem2 temp = new DeviceItem2();
							temp.setDevId(dsr.device_infos[i].device_id);
							temp.setStatus(dsr.device_infos[i].device_status);
							ret.add(temp);
						}
						callback.onResult(ret, dsr.status, msg);
						return;
					} catch (ProtobufException e) {
						Logs.error("gpb$GpbClient", "queryDevStatus exception="
								+ e.getMessage());
					} catch (Exception e) {
						Logs.error("gpb$GpbClient", "queryDevStatus exception="
								+ e.toString());
					}
				}
				callback.onResult(null, -1, msg);

			}
		});
	}

	/**
	 * 收到没有离线的消息，抛给上层处理
	 * @param sessionMessage
	 */
	private void dispatchSessionMessage(PushMessageBean sessionMessage) {
		if (null == sessionMessage) {
			return;
		}
		if (pushListener != null) {
			// The session id is turned into a string, and the message is dropped if no event
			// listener is set.
			pushListener.onEvent(sessionMessage.getBody(), sessionMessage.getUserid(), sessionMessage.getSessionId() + "");
		}
	}

	/**
	 * 离线消息处理
	 * @param offline_reply
	 */
	private void handleOfflineMessages(PbOfflineMessageReply offline_reply) {
		if (null == offline_reply) {
			return;
		}
		if (pushListener != null) {
			
			// Nothing is delivered when the reply status is not 200 or current_count is zero or
			// less.
			if (offline_reply.status != 200 || offline_reply.current_count <= 0) {
				Logs.info("gpb$GpbClient", "push msg :没有离线数据!");
				
			} else {
				// name_count_info is parsed as a JSON map from message name to count. For example,
				// {"ezAppApp.PushMessage":3} gives i = 3, and that count, not the number decoded
				// below, is what the listener receives.
				TypeToken<Map<String, Integer>> token = new TypeToken<Map<String,Integer>>() {};
				Map<String, Integer> map = new Gson().fromJson(offline_reply.name_count_info, token.getType());
				if (map == null) {
					Logs.info("gpb$GpbClient", "push msg :数据异常!");
					return;
				}
				Integer i = map.get("ezAppApp.PushMessage");
				// A missing or zero push count stops processing even if the reply contains items.
				if (i == null || i == 0) {
					Logs.info("gpb$GpbClient", "没有push消息");
					return;
				}
				ArrayList<String> messages = new ArrayList<String>();
				// Only items named ezAppApp.PushMessage are decoded, and each body is read as
				// UTF-8 text. An item that fails to decode is logged and skipped, so the list can
				// be shorter than i.
				for (int j = 0; j < offline_reply.offline_messages.length; j++) {
					PbOfflineMessageItem item = offline_reply.offline_messages[j];
					if (item != null && item.message_name.equals("ezAppApp.PushMessage")) {
						PbPushMessage pushmessage = new PbPushMessage();
						byte[] bdata = item.gpb_message;
						try {
							ProtobufCodec.decodeMessage(pushmessage, bdata, 0, bdata.length);

							messages.add(new String(pushmessage.message, "UTF-8"));
						} catch (Exception e) {
							Logs.error("gpb$GpbClient", "decode push message err=" + e);
						}	
					}
				}
				
				// No callback when no item matched or every decode failed.
				if (messages.size() > 0) {
					// A rest_count of -1 is reported as true; any other value is reported as
					// false.
					if (offline_reply.rest_count == -1) {
						pushListener.onDevicesChanged(messages, i, true);
					}else {
						pushListener.onDevicesChanged(messages, i, false);
					}
				}
			}
		}
	}

	private void handleDeviceMessage(DeviceDataMessage dm) {
		if (null == dm) {
			return;
		}

		// Only type 1 messages are forwarded, with the body cast to a byte array; other types are
		// dropped.
		if (dm.getType() == 1) {
			byte[] data = (byte[]) dm.getBody();
			for (DataListener l : deviceMessageListeners) {
				l.onData(data, dm.getDeviceId());
			}
		}
	}

	private void onDeviceStatEvent(DeviceOnlineMessage dse) {
		Logs.debug("gpb$GpbClient", "toDeviceStatEvent:dse=" + dse + "cloudDevStatListener=" + cloudDevStatListener);
		// Only non-null type 2 events reach the status listener.
		if (dse != null && dse.getType() == 2) {
			if (cloudDevStatListener != null) {
				Logs.debug("gpb$GpbClient", "Callback Device online status!!");
				cloudDevStatListener.onStatus(dse.getDevId(), dse.getStatus());
			}
		}
	}

	private void handleServerMessage(PushMessage msg) {
		if (null == msg) {
			return;
		}
		// Types 9 and 11 both go to the message listeners, and statuses 1215 and 1218 of type 11
		// are logged first; other types are ignored.
		switch (msg.getType()) {
			case 9:
				notifyMessageListeners(msg);
				break;
			case 11: {
				if (msg.getStatus() == 1215) {
					Log.d(TAG, "断开重新登陆:");
				} else if (msg.getStatus() == 1218) {
					Log.d(TAG, "被挤出登陆:");
				}
				notifyMessageListeners(msg);
			}
			break;
			default:
				break;

		}
	}

	private static final String TAG = "gpb$GpbClient";

	final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The cast relies on the service running in this process and returning its
			// LocalBinder. The listener registered next forwards each service event to this
			// singleton's handlers.
			service = ((GpbService.LocalBinder) binder).getService();

			//注册上下文事件
			service.setListener(new GpbService.GpbServiceListener() {
				
				@Override
				public void onServerMessage(PushMessage message) throws RemoteException {
					handleServerMessage(message);
				}
				
				@Override
				public void onSessionMessage(PushMessageBean liveMessage) throws RemoteException {
					dispatchSessionMessage(liveMessage);
				}
				
				@Override
				public void onOfflineMessage(PbOfflineMessageReply message) throws RemoteException {
					handleOfflineMessages(message);
				}
				
				@Override
				public void onDeviceMessage(DeviceDataMessage message) throws RemoteException {
					handleDeviceMessage(message);
				}
				
				@Override
				public void onDeviceStatEvent(DeviceOnlineMessage dse) throws RemoteException {
					GpbClient.this.onDeviceStatEvent(dse);
				}
			});

		}

		// 被意外销毁时调用
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Only the manager's listener is cleared, so incoming events stop; the service field
			// is not reset.
			if (service != null) {
				service.clearListener();
			}
		}
	};

	/**
	 * 网络状态发生改变时回调
	 */
	public static class GPBNetworkConnectChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored until the app context reports that it is ready.
			if (!AppContext.getInstance().isReady()) {
				return;
			}
			Logs.debug(TAG, "GPBNetworkConnectChangedReceiver onReceive networkAvailable:"
					+ NetworkUtil.isNetworkAvailable(context));
			try {
				// When a network is available, this asks for a re-login with -1; otherwise
				// GpbLibManager resets the connection and sends a connection-closed event. Any
				// exception is logged and swallowed, so the receiver always returns normally.
				if (NetworkUtil.isNetworkAvailable(context)) {
					getInstance().onNetworkChanged(-1L);
				} else {
					GpbLibManager.getInstance().resetConnection();
					
					GpbLibManager.getInstance().sendConnectionClosedEvent();
				}

			} catch (Exception ignore) {
				Logs.error(ignore.getMessage());
			}
		}
	}

	@Override
	public boolean isConnected() {
		// Returns false until the service is bound; after that it reports the manager's login
		// state.
		if (service != null) {
			return service.isConnected();
		}
		return false;
	}

    @Override
    public boolean isLoggedIn() {
        // Reads GpbLibManager directly, so the answer does not depend on the service binding.
        return GpbLibManager.getInstance().isUserLoggedIn();
    }

    @Override
    public UserInfo getSession() {
        return GpbLibManager.getInstance().getUserInfo();
    }

}

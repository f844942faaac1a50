/*
 * Chooses how a command reaches its device: direct CoAP over the local Wi-Fi link, or the remote
 * GpbApi connection. It also routes packets arriving over that remote connection to listeners.
 * Outgoing commands enter through either public resolveAdapter, which checks the network, looks up
 * the device in DeviceCenter and lets the private resolveAdapter choose the channel before
 * sendLocal or sendRemote runs. Incoming bytes enter through onData and receive. Responses become
 * Reply objects for the reply listener. Requests are sorted by URI path to the event, state,
 * online or message listener and then acknowledged.
 */
package com.cydalin.spotmau.coredev.hal.bluetooth;

import com.cydalin.common.util.NetworkUtil;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.coap.ExpiredKeyException;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketDropListener;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketErrorListener;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketInListener;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketOutListener;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;
import com.cydalin.spotmau.coredev.coap.extend.CoapResponse2;
import com.cydalin.spotmau.coredev.coap.extend.CoapUtils;
import com.cydalin.spotmau.coredev.coap.extend.PayloadHolder;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.coap.parser.CoapPxRequest;
import com.cydalin.spotmau.coredev.coap.opera.CoapQueryRequest;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.callback.AdapterResolver;
import com.cydalin.spotmau.coredev.gpb.api.EndPointType;
import com.cydalin.spotmau.coredev.gpb.api.GpbApi;
import com.cydalin.spotmau.coredev.gpb.bean.UserInfo;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.LocalWifiLink;
import com.cydalin.spotmau.exception.BaseRuntimeException;
import com.cydalin.spotmau.main.AppContext;

import org.eclipse.californium.core.coap.CoAP;

/**
 * 根据设备连接状态选择本地或远端渠道发送命令，并分发远端收到的数据包。
 */
public class AdapterDispatcher implements AdapterResolver, GpbApi.DataListener {
    /**
     * Created on the first getInstance call and reused afterwards; the CoapProxy field below is
     * captured when that instance is built.
     */
    private static AdapterDispatcher instance;

    public static AdapterDispatcher getInstance() {
        if (instance == null) {
            instance = new AdapterDispatcher();
        }
        return instance;
    }

    private CoapProxy coapEncoder = CoapProxy.getInstance();

    @Override
    public AdapterType resolveAdapter(final Command cmd, final com.cydalin.common.ResultCallback<Reply> callback) {
        // Without a callback this overload sends nothing and returns None.
        if (callback == null) {
            return AdapterType.None;
        }
        // With no network, the caller is answered at once with error 1002 and the device is never
        // looked up.
        if (!NetworkUtil.isNetworkAvailable(AppContext.getInstance().getApplication())) {
            com.cydalin.common.log.Logs.warn("NetTest", "net unavailable0-" + cmd.getMessageId());
            callback.onResultCallback(1002, new Reply(1002, cmd.getMessageId(), cmd.getDeviceId()));
            return AdapterType.None;
        }
        // A device id unknown to DeviceCenter gives a null dev, which the channel choice turns
        // into None unless the command is response-only.
        DeviceBase dev = com.cydalin.spotmau.coredev.devmgr.DeviceCenter.getInstance().getDevice(cmd.getDeviceId());
        AdapterType adapter = resolveAdapter(cmd, dev);
        com.cydalin.common.log.Logs.debug("NetTest", "send[" + adapter + "]--" + cmd);
        switch (adapter) {
            case LocalWifi:
                sendLocal(cmd, callback);
                return AdapterType.LocalWifi;

            case Remote:
                sendRemote(cmd, callback);
                return AdapterType.Remote;

            // None, which covers a missing or unreachable device, is reported to the caller as
            // error 1050.
            default:
                callback.onResultCallback(1050, new Reply(1050, cmd.getMessageId(), cmd.getDeviceId()));
                return AdapterType.None;
        }
    }

    @Override
    public AdapterType resolveAdapter(Command cmd) {
        // Same channel choice as above but with no result callback; the return value is None only
        // when no channel applies, and send failures after that are not reflected in it.
        if (!NetworkUtil.isNetworkAvailable(AppContext.getInstance().getApplication())) {
            com.cydalin.common.log.Logs.warn("NetTest", "net unavailable-" + cmd.getMessageId());
            return AdapterType.None;
        }
        DeviceBase dev = com.cydalin.spotmau.coredev.devmgr.DeviceCenter.getInstance().getDevice(cmd.getDeviceId());
        AdapterType adapter = resolveAdapter(cmd, dev);
        com.cydalin.common.log.Logs.debug("NetTest", "send[" + adapter + "" + cmd);
        switch (adapter) {
            case LocalWifi:
                // The command's CoAP options are sent as they are, without the host, port and ack
                // timeout that sendLocal fills in from the link.
                coapEncoder.sendCommand(cmd.getMessageId(), cmd.getCoapOptions(), cmd.getCallback());
                return AdapterType.LocalWifi;
            case Remote:
                // With a null callback, sendRemote's failure paths only log.
                sendRemote(cmd, null);
                return AdapterType.Remote;
            default:
                break;
        }
        return AdapterType.None;
    }

    @Override
    public void onData(byte[] payload, String fromId) {
        // Every packet from the GpbApi connection is treated as arriving over the Remote channel.
        receive(payload, fromId, AdapterType.Remote);
    }

    /**
     * Parses raw bytes into a request or a response; any exception, whether from parsing or from a
     * listener, is logged with the sender id and the packet is dropped.
     */
    public void receive(byte[] payload, String id, AdapterType type) {
        try {
            PayloadHolder msg = coapEncoder.parseDeviceMessage(payload);
            com.cydalin.common.log.Logs.debug("NetTest", "receive #remote#" + id + "-" + msg);
            final String rid = msg.getConnector().getRequestId();
            // "pi" names the phone that relays a Bluetooth lock's traffic (CoapUtils.buildCoapUri): when it is this
            // phone, the message is for its lock (BluetoothAdapter2) or its own relay coming back
            UserInfo me = ComponentHub.getComponent(DeviceCoreApi.class).getGpbApi().getSession();
            // A packet whose request id equals the signed-in session's full id is dropped before
            // any listener sees it; with no session, nothing is dropped here.
            if (rid != null && me != null && rid.equals(me.getFullId())) {
                return;
            }
            if (msg instanceof CoapRequest) {
                handleRemoteRequest((CoapRequest) msg, id, type);
            } else if (msg instanceof CoapResponse2) {
                Reply reply = CoapUtils.fromResponse((CoapResponse2) msg);
                // The adapter type passed to receive is stamped on the reply; it is Remote for
                // everything arriving through onData.
                reply.type = type;

                replyListener.accept(reply);
            }
        } catch (Exception e) {
            com.cydalin.common.log.Logs.warn("NetTest", id + " " + e);
        }
    }

    /**
     * Routes one remote request to at most one listener by URI path and then acknowledges it;
     * because the listener runs first, a listener that throws skips sendReply and leaves the
     * request unacknowledged.
     */
    private void handleRemoteRequest(CoapRequest req, String id, AdapterType adapter) {
        try {
            final String devId = req.getDeviceId();
            final DeviceBase dev = com.cydalin.spotmau.coredev.devmgr.DeviceCenter.getInstance().getDevice(devId);
            boolean isBind = dev != null;
            final CoapMessage msg = CoapUtils.toRequestPacket(req);
            msg.fromAdapterType = adapter;
            final String uri = req.getUriPath();
            // Event paths are checked first and go on even when the device is not in DeviceCenter;
            // the V3 event path must match exactly, while the other two match as prefixes.
            if (uri.equals(CoapPath.V3_NOTIFY_DEV_EVENT.getPath()) || uri.startsWith(CoapPath.NOTIFY_EVENT.getPath())
                    || uri.startsWith(CoapPath.V4_NOTIFY_DEV_EVENT.getPath())) {//远端事件
                if (eventListener != null) {
                    eventListener.onEventPacket(msg);
                }
            } else if (isBind) {
                // State packets come in under three exact paths, all handed to the state listener.
                if (uri.equals(CoapPath.NOTIFY_DEV_STATE.getPath())
                        || uri.equals(CoapPath.V4_NOTIFY_DEV_ATTR.getPath())
                        || uri.equals(CoapPath.V3_NOTIFY_DEV_ATTR.getPath())) {
                    com.cydalin.common.log.Logs.debug("NetTest", "receive state#" + uri + "-" + id + "-" + msg.payload);
                    if (stateListener != null) {
                        stateListener.onStatePacket(msg);
                    }
                } else if (uri.equals(CoapPath.NOTIFY_DEV_ONLINE.getPath())) {//远端上下线
                    com.cydalin.common.log.Logs.debug("NetTest", "receive online #" + id + "-" + msg.payload);
                    if (onlineListener != null) {
                        onlineListener.onOnlinePacket(msg);
                    }
                } else {//远端其它消息
                    com.cydalin.common.log.Logs.debug("NetTest", "receive msg #" + id + "-" + msg.payload);
                    if (messageListener != null) {
                        messageListener.onMessagePacket(msg);
                    }
                }
            } else {
                // Non-event requests for a device unknown to DeviceCenter are dropped without any
                // acknowledgement.
                com.cydalin.common.log.Logs.debug("NetTest", "remote event@" + uri + "- no dev#" + msg.devId);
                return;
            }
            // Reached for every routed request whether or not its listener was set, so a request
            // still gets acknowledged when no listener is registered.
            sendReply(req, id);
        } catch (Exception e) {
            com.cydalin.common.log.Logs.error("NetTest", "deal remote cmd req err#" + id + "-" + e);
        }
    }

    private void sendReply(CoapRequest req, String id) {
        // NON and other message types get nothing back.
        if (req.getConnector().type == CoAP.Type.CON) {//回复客户端请求（CON）
            com.cydalin.common.log.Logs.debug("NetTest", id + " send cl reply-" + req.getMid());
            try {
                com.cydalin.spotmau.coredev.gpb.api.GpbApi API = ComponentHub.getComponent(DeviceCoreApi.class).getGpbApi();
                // The reply goes back the way the request came: a query request is answered from
                // its toHost as XUI to its fromHost, whose endpoint type comes from fromType's
                // code; a CoapPxRequest goes out as raw bytes; anything else is sent as data to
                // the id it arrived from.
                if (req instanceof CoapQueryRequest) {
                    byte[] payload = coapEncoder.serializeResponse(req.getCoapRequest(), CoAP.ResponseCode.CONTENT);
                    CoapQueryRequest qReq = (CoapQueryRequest) req;
                    API.sendMessage(qReq.toHost, EndPointType.XUI, qReq.fromHost, EndPointType.valueOf(qReq.fromType.code), false, payload);
                } else if (req instanceof CoapPxRequest) {
                    byte[] payload = coapEncoder.serializeResponse(req.getCoapRequest(), CoAP.ResponseCode.CONTENT);
                    API.sendRaw(payload);
                } else {
                    byte[] payload = coapEncoder.serializeResponse(req.getRequest(), CoAP.ResponseCode.CONTENT);
                    API.sendData(id, false, payload);
                }
            } catch (Exception e) {
                com.cydalin.common.log.Logs.error("NetTest", id + "  reply remote req err=" + e);
            }
        }
    }

    private AdapterResolver.Filter replyListener;
    private PacketOutListener messageListener;
    private PacketDropListener onlineListener;
    private PacketInListener eventListener;
    private PacketErrorListener stateListener;


    public void setReplyListener(AdapterResolver.Filter listener) {
        this.replyListener = listener;
    }

    public void setMessageListener(PacketOutListener listener) {
        this.messageListener = listener;
    }

    public void setOnlineListener(PacketDropListener listener) {
        this.onlineListener = listener;
    }

    public void setEventListener(PacketInListener listener) {
        this.eventListener = listener;
    }

    public void setStateListener(PacketErrorListener listener) {
        this.stateListener = listener;
    }

    /**
     * Response-only commands go Remote even without a known device; otherwise the device must be
     * remote-connected, asleep or waiting, so one connected only locally gets None. Example: an
     * Auto command to a device that is both remote- and locally-connected gets LocalWifi; with its
     * local link down, it gets Remote.
     */
    private AdapterType resolveAdapter(Command cmd, DeviceBase dev) { //确定命令发送渠道
        if (cmd != null && cmd.isResponseOnly()) {//只回复命令
            return AdapterType.Remote;
        } else if (dev == null) { //设备不可用
            return AdapterType.None;
        } else if (dev.isRemoteConnected() || dev.isSleep() || dev.isWaiting()) { //设备已连接，睡眠状态可以发送命令
            switch (cmd.getAdapterType()) {
                case LocalWifi:
                    return AdapterType.LocalWifi;
                case Remote:
                    return AdapterType.Remote;
                case Auto:
                    return dev.isLocalConnected() ? AdapterType.LocalWifi : AdapterType.Remote;
                // An explicit None, or any other adapter type, falls through to None.
                case None:
                default:
                    break;
            }
        }
        return AdapterType.None;
    }

    private void sendLocal(final Command cmd, final com.cydalin.common.ResultCallback<Reply> callback) {
        // The LocalWifi channel must be a LocalWifiLink; a missing channel fails with 1001 before
        // anything is sent.
        LocalWifiLink adapter = (LocalWifiLink) cmd.getDevice().getChannel(AdapterType.LocalWifi);
        if (adapter == null) {
            if (callback != null) {
                callback.onResultCallback(1001, new Reply(1001, cmd.getMessageId()));
            }
            return;
        }

        // Host and port are taken from the link, and the ack timeout from the command's reply
        // timeout, before sending.
        com.cydalin.spotmau.coredev.coap.CoapMessage options = cmd.getCoapOptions();
        options.host = adapter.ip;
        options.port = adapter.port;
        options.ackTimeout = cmd.getReplyTimeout();
        try {
            coapEncoder.sendCommandWithCallback(cmd.getMessageId(), options, cmd.getCallback(), new com.cydalin.common.ResultCallback() {
                @Override
                public void onResultCallback(int errCode, Object rst) {
                    dispatchReply(errCode, (CoapResponse2) rst);
                }

                public void dispatchReply(int errCode, CoapResponse2 rsp) {
                    final Reply reply;
                    // With no response object, only the transport error code is reported; a
                    // response is converted and marked LocalWifi. Either way the callback receives
                    // the transport errCode, not the reply's own errorCode.
                    if (rsp == null) {
                        reply = new Reply(errCode, cmd.getMessageId());
                    } else {
                        reply = CoapUtils.fromResponse(rsp);
                        reply.type = AdapterType.LocalWifi;
                    }

                    com.cydalin.common.log.Logs.debug("NetTest", "receive #local# id=" + cmd.getMessageId() + " res=" + reply.errorCode);
                    if (callback != null) {
                        callback.onResultCallback(errCode, reply);
                    }
                }
            });
        } catch (ExpiredKeyException e) {
            // Send failures are mapped to a status for the callback: ExpiredKeyException and
            // BaseRuntimeException pass their own status, and anything else becomes -1.
            com.cydalin.common.log.Logs.error("NetTest", cmd.getMessageId() + "send cmd err=" + e);
            if (callback != null) {
                callback.onResultCallback(e.getStatus(), new Reply(e.getStatus(), cmd.getMessageId()));
            }
        } catch (BaseRuntimeException e) {
            com.cydalin.common.log.Logs.error("NetTest", cmd.getMessageId() + "send cmd err=" + e);
            if (callback != null) {
                callback.onResultCallback(e.getStatus(), new Reply(e.getStatus(), cmd.getMessageId()));
            }
        } catch (Exception e) {
            com.cydalin.common.log.Logs.error("NetTest", cmd.getMessageId() + "send remote cmd err=" + e);
            if (callback != null) {
                callback.onResultCallback(-1, new Reply(-1, cmd.getMessageId()));
            }
        }
    }

    private void sendRemote(Command cmd, final com.cydalin.common.ResultCallback<Reply> callback) {

        // The callback hears only failures: 1001 for a device with no Remote channel, 1211 when
        // GpbApi is not connected, 1001 when a version-3 send finds no session, otherwise the
        // exception's status or -1. Nothing here calls it after a successful send.
        if (!cmd.getDevice().hasChannel(AdapterType.Remote)) {
            if (callback != null) {
                callback.onResultCallback(1001, new Reply(1001, cmd.getMessageId()));
            }
            return;
        }

        GpbApi API = ComponentHub.getComponent(DeviceCoreApi.class).getGpbApi();
        if (!API.isConnected()) {
            if (callback != null) {
                callback.onResultCallback(1211, new Reply(1211, cmd.getMessageId()));
            }
            return;
        }
        com.cydalin.spotmau.coredev.coap.CoapMessage options = cmd.getCoapOptions();
        // Host, port and secure flag are overwritten with fixed values before the bytes are built,
        // replacing whatever the options held.
        options.host = "10.10.10.10";
        options.port = 8090;
        options.secure = false;
        try {
            byte[] payload = CoapProxy.getInstance().buildRequestBytes(cmd.getMessageId(), options, cmd.getCallback());
            // The options' version picks the transport. Version 3 sends a message from the
            // signed-in user, as XUI, to options.id, as DEVICE. Version 4 sends the bytes raw. Any
            // other version sends data to options.id. Version 3 and the default both pass
            // options.offline along.
            switch (options.version) {
                case 3:
                    UserInfo user = API.getSession();
                    if (user == null) {
                        com.cydalin.common.log.Logs.debug("NetTest", "send remote cmd ==USER NULL==");
                        if (callback != null) {
                            callback.onResultCallback(1001, new Reply(1001, cmd.getMessageId()));
                        }
                        return;
                    }
                    API.sendMessage(user.getFullId(), EndPointType.XUI, options.id, EndPointType.DEVICE, options.offline, payload);
                    break;
                case 4:
                    API.sendRaw(payload);
                    break;
                default:
                    API.sendData(options.id, options.offline, payload);
                    break;
            }
        } catch (BaseRuntimeException e) {
            com.cydalin.common.log.Logs.error("NetTest", cmd.getMessageId() + "send remote cmd err=" + e);
            if (callback != null) {
                callback.onResultCallback(e.getStatus(), new Reply(e.getStatus(), cmd.getMessageId()));
            }
        } catch (Exception e) {
            com.cydalin.common.log.Logs.error("NetTest", cmd.getMessageId() + "send remote cmd err=" + e);
            if (callback != null) {
                callback.onResultCallback(-1, new Reply(-1, cmd.getMessageId()));
            }
        }
    }
}

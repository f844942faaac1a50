/*
 * Builds CoAP Command objects for one device. Each implemented operation picks a CoapPath,
 * attaches a request payload, sets timing where it needs to, and installs a ReplyListener. That
 * listener turns the Reply into a status code and a typed value for a ResultCallback. Each method
 * returns the built command to its caller, and the listener runs when a reply is delivered to that
 * command. Success is reported as 200 in most methods, but readStatus and readString pass the
 * reply's own errorCode. Batch replies of the wrong shape become 1007, and every other
 * Command-returning operation here returns null.
 */
package com.cydalin.spotmau.coredev.coap;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.callback.ReplyListener;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCommandApi;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.message.BatchSubscribeReq;
import com.cydalin.spotmau.coredev.coap.message.BatchSubscribeRes;
import com.cydalin.spotmau.coredev.coap.message.ExpireTokenReq;
import com.cydalin.spotmau.coredev.coap.message.SubscribeReq;
import com.cydalin.spotmau.coredev.coap.message.TokenResPayload;
import com.cydalin.spotmau.coredev.coap.message.UnsubscribeReq;
import com.cydalin.spotmau.coredev.coap.message.VideoPlaybackResult;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.coredev.hal.attr.FirmUpgradeReqPayload;
import com.cydalin.spotmau.coredev.hal.attr.FirmwareVerReqPayload;
import com.cydalin.spotmau.coredev.hal.attr.FirmwareVerResPayload;
import com.cydalin.spotmau.dev.cbox.payload.BatchQueryRequest;
import com.cydalin.spotmau.dev.cbox.payload.BatchQueryResponse;

import java.util.List;
import java.util.Map;

public abstract class BaseCoapApi implements CoapCommandApi {
    /**
     * Every command built in this class is addressed to this device; the constructor stores it as
     * given.
     */
    protected DeviceBase device;

    public BaseCoapApi(DeviceBase device) {
        this.device = device;
    }

    /**
     * The body is attached as the payload only when non-null. On success the callback gets 200 and
     * true; otherwise it gets the reply's errorCode and false. A null callback is allowed.
     */
    protected Command newBoolCommand(final String path, JsonPayload body, final ResultCallback<Boolean> callback) {
        // The Auto factory is used here, while readShortValue and readToken use the Remote and
        // LocalWifi factories instead.
        Command cmd = Command.newAutoCommand(device, Command.Type.CON, path);
        if (body != null) {
            cmd.setCallback(body);
        }
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                if (callback != null) {
                    callback.onResultCallback(reply.isSuccess() ? 200 : reply.errorCode, reply.isSuccess());
                }
            }
        });
        return cmd;
    }

    /**
     * Same as newBoolCommand, but the raw reply payload is passed on, on failure as well as on
     * success.
     */
    protected Command newInfoCommand(final String path, JsonPayload body, final ResultCallback<JsonResult> callback) {
        Command cmd = Command.newAutoCommand(device, Command.Type.CON, path);
        if (body != null) {
            cmd.setCallback(body);
        }
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                if (callback != null) {
                    callback.onResultCallback(reply.isSuccess() ? 200 : reply.errorCode, reply.payload);
                }
            }
        });
        return cmd;
    }

    /**
     * Puts expire into an ExpireTokenReq for REQ_SECURE_KEY, built with the remote factory. The
     * callback is called without a null check, so it must not be null. A successful reply with a
     * payload gives 200 and the token. Any other reply, including a successful one with no
     * payload, gives the reply's errorCode and null.
     */
    @Override
    public Command readShortValue(short expire, final ResultCallback<String> callback) {
        Logs.debug("BaseCoapApi", "request key #" + device.id + ":" + expire);
        Command cmd = Command.newRemoteCommand(device, Command.Type.CON, CoapPath.REQ_SECURE_KEY.getPath());
        cmd.setCallback(new ExpireTokenReq(expire));
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                Logs.debug("BaseCoapApi", "cmd#" + cmd.getMessageId() + " res:" + reply);
                if (reply.isSuccess() && reply.payload != null) {
                    // The cast assumes a successful reply on this path carries a TokenResPayload;
                    // another payload type throws ClassCastException inside the listener.
                    callback.onResultCallback(200, ((TokenResPayload) reply.payload).token);
                } else {
                    callback.onResultCallback(reply.errorCode, null);
                }
            }
        });
        return cmd;
    }

    /**
     * Sends REQ_HEATBEAT with no payload through the local Wi-Fi factory. The value handed back is
     * the reply's id, not a payload field. As in openSession and fetchString, the callback is used
     * without a null check and must not be null.
     */
    @Override
    public Command readToken(final ResultCallback<String> callback) {
        Command cmd = Command.newLocalWifiCommand(device, Command.Type.CON, CoapPath.REQ_HEATBEAT.getPath());
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                Logs.debug("BaseCoapApi", "cmd#" + cmd.getMessageId() + " res:" + reply);
                if (reply.isSuccess()) {
                    callback.onResultCallback(200, reply.id);
                } else {
                    callback.onResultCallback(reply.errorCode, null);
                }
            }
        });
        return cmd;
    }

    /**
     * The subscribe request is built from devId and flag, the CoapProxy singleton's port, the
     * local IP from NetworkUtil, and the fixed value 300 in its second field. The reply must come
     * within 20 s (20 * 1000 ms), and the request is resent every 40 s. Success gives 200 and the
     * reply's id.
     */
    @Override
    public Command openSession(final String devId, short loginType, short timeout, final String loginKey, byte flag, final ResultCallback<String> callback) {
        SubscribeReq sr = new SubscribeReq(devId, (short)300, CoapProxy.getInstance().getPort(), NetworkUtil.getLocalIp(), flag);

        Command cmd = Command.newAutoCommand(device, Command.Type.CON, CoapPath.REQ_SUB_STATE.getPath());
        cmd.setCallback(sr);
        cmd.setReplyTimeout(20 * 1000L);
        cmd.setResendInterval(40 * 1000L);
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                Logs.debug("BaseCoapApi", "cmd#" + cmd.getMessageId() + " res:" + reply);
                if (reply.isSuccess()) {
                    callback.onResultCallback(200, reply.id);
                } else {
                    callback.onResultCallback(reply.errorCode, null);
                }
            }
        });
        Logs.debug("BaseCoapApi", "send sub-" + cmd);
        return cmd;
    }

    /**
     * Sends an UnsubscribeReq for id to REQ_UNSUB without openSession's reply timeout and resend
     * interval. Success gives 200 and the reply's id; failure gives the reply's errorCode and
     * null.
     */
    @Override
    public Command fetchString(final String id, final ResultCallback<String> callback) {
        UnsubscribeReq sr = new UnsubscribeReq(id);

        Command cmd = Command.newAutoCommand(device, Command.Type.CON, CoapPath.REQ_UNSUB.getPath());
        cmd.setCallback(sr);
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                Logs.debug("BaseCoapApi", "cmd#" + cmd.getMessageId() + " res:" + reply);
                if (reply.isSuccess()) {
                    callback.onResultCallback(200, reply.id);
                } else {
                    callback.onResultCallback(reply.errorCode, null);
                }
            }
        });
        return cmd;
    }

    /**
     * Queries REQ_CTRL_QUERY with no payload. Unlike most methods here, success passes
     * reply.errorCode rather than a fixed 200, together with the payload rendered by toJsonString.
     * A null reply is reported as -1, and a null callback is skipped.
     */
    @Override
    public Command readStatus(final ResultCallback<String> callback) {
        // This is the constructor form with an explicit AdapterType.Auto; queryDeviceMap and
        // batchSubscribe use it with a null payload and attach the body afterwards through
        // setCallback.
        Command cmd = new Command(device, AdapterType.Auto, Command.Type.CON, CoapPath.REQ_CTRL_QUERY.getPath(), null);
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                Logs.debug("BaseCoapApi", "query cmd" + cmd + "-res:" + reply);
                if (reply != null && reply.isSuccess() && reply.payload != null) {
                    String data = reply.payload.toJsonString();
                    if (callback != null) {
                        callback.onResultCallback(reply.errorCode, data);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(reply != null ? reply.errorCode : -1, null);
                    }
                }
            }
        });
        Logs.debug("BaseCoapApi", "send query-" + cmd);
        return cmd;
    }

    /**
     * Asks for the firmware version of serv on REQ_SERV_FIRM_VER. A successful reply with a
     * payload must carry a FirmwareVerResPayload, whose version goes to the callback with the
     * reply's errorCode. A null reply gives -1 and null.
     */
    @Override
    public Command readString(String serv, final ResultCallback<String> callback) {
        FirmwareVerReqPayload payload = new FirmwareVerReqPayload(serv);
        Logs.debug("BaseCoapApi", "req firmware ver:" + payload);
        final Command cmd = new Command(device, AdapterType.Auto, Command.Type.CON, CoapPath.REQ_SERV_FIRM_VER.getPath(), payload);
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command _cmd, Reply reply) {
                Logs.debug("BaseCoapApi", "req firmware ver:" + reply);
                if (reply != null && reply.isSuccess() && reply.payload != null) {
                    if (callback != null) {
                        callback.onResultCallback(reply.errorCode, ((FirmwareVerResPayload) reply.payload).version);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(reply != null ? reply.errorCode : -1, null);
                    }
                }
            }
        });
        // Only setTimeout is used here, at 10 s. openSession and batchSubscribe use
        // setReplyTimeout and setResendInterval instead, while queryDeviceMap also uses
        // setTimeout, at 50 s.
        cmd.setTimeout(10 * 1000L);
        return cmd;
    }

    /**
     * Wraps version and timeout in a FirmUpgradeReqPayload for REQ_SERV_FIRM_UP. Result reporting
     * is newBoolCommand's, so the callback may be null here.
     */
    @Override
    public Command setDeviceOption(String version, int timeout, ResultCallback<Boolean> callback) {
        FirmUpgradeReqPayload payload = new FirmUpgradeReqPayload(version, timeout);
        return newBoolCommand(CoapPath.REQ_SERV_FIRM_UP.getPath(), payload, callback);
    }

    /**
     * Sends device_ids as a BatchQueryRequest to REQ_CTRL_QUERYP_BATCH and returns the reply's
     * data map with 200. The reply itself is dereferenced without a null check, unlike readStatus.
     */
    @Override
    public Command queryDeviceMap(List<String> device_ids, final ResultCallback<Map<String, String>> callback) {
        // The payload is left null here; the request body is set on the command afterwards.
        Command cmd = new Command(device, AdapterType.Auto, Command.Type.CON, CoapPath.REQ_CTRL_QUERYP_BATCH.getPath(), null);
        cmd.setCallback(new BatchQueryRequest(device_ids));

        //设置更长的超时时间：50秒
        cmd.setTimeout(50 * 1000L);
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                Logs.debug("BaseCoapApi", "query batch res:" + reply);
                if (reply.isSuccess()) {
                    // instanceof is false for a null payload, so this one test covers a missing
                    // payload, a wrong type and null data. All three give 1007, the code
                    // IllegalFormatException carries.
                    if (reply.payload instanceof BatchQueryResponse && ((BatchQueryResponse)reply.payload).data != null) {
                        Map<String, String> result = ((BatchQueryResponse) reply.payload).data;
                        if (callback != null) {
                            callback.onResultCallback(200, result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResultCallback(1007, null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(reply.errorCode, null);
                    }
                }
            }
        });
        Logs.debug("BaseCoapApi", "send query batch:" + device_ids);
        return cmd;
    }

    /**
     * Fills a BatchSubscribeReq from host, timeout, strategy, token and flag, then sets its
     * dev_ids field directly. Timing matches openSession: a 20 s reply timeout and a 40 s resend
     * interval. Success gives 200 with the reply's dev_ids list; a missing payload, a wrong type
     * or a null list gives 1007.
     */
    @Override
    public Command batchSubscribe(List<String> dev_ids, String host, short timeout, String token, short strategy, byte flag, final ResultCallback<List<String>> callback) {
        BatchSubscribeReq request = new BatchSubscribeReq(host, timeout, strategy, token, flag);
        request.dev_ids = dev_ids;

        Command cmd = new Command(device, AdapterType.Auto, Command.Type.CON, CoapPath.REQ_SUB_STATE_BATCH.getPath(), null);
        cmd.setCallback(request);

        cmd.setReplyTimeout(20 * 1000L);
        cmd.setResendInterval(40 * 1000L);

        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                Logs.debug("BaseCoapApi", "batch sub  res:" + reply);
                if (reply.isSuccess()) {
                    if (reply.payload instanceof BatchSubscribeRes && ((BatchSubscribeRes)reply.payload).dev_ids != null) {
                        if (callback != null) {
                            callback.onResultCallback(200, ((BatchSubscribeRes) reply.payload).dev_ids);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResultCallback(1007, null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(reply.errorCode, null);
                    }
                }
            }
        });
        // dev_ids must not be null, because size() is called on it here before the command is
        // returned. With three ids the log reads "req batch sub-3" followed by the list.
        Logs.debug("BaseCoapApi", "req batch sub-" + request.dev_ids.size() + request.dev_ids );
        return cmd;
    }

    /**
     * This and every later operation except isSupported returns null instead of a command, so a
     * caller must check the result before using it.
     */
    @Override
    public Command startUpgrade(int mode, int file_size, int blocks, int version, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command setSchedule(int scheduleId, int repeatMode, int time, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command setMode(int enumMode, int channel, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command setEnabled(int enable, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command sendFileChunk(int iV2Tag, String rcInfoName, int blockId, int buffLen, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command queryPackageInfo(int timeout, String pkgName, int devType, ResultCallback<JsonResult> callback) {
        return null;
    }

    @Override
    public Command queryDeviceInfo(int timeout, String devIds, ResultCallback<JsonResult> callback) {
        return null;
    }

    @Override
    public Command subscribeDevices(int leftTime, String[] devIds, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command syncTime(long timestamp, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command sendPayload(JsonPayload payload, ResultCallback<JsonResult> callback) {
        return null;
    }

    @Override
    public Command sendDevicePayload(Attribute attribute, ResultCallback<JsonResult> callback) {
        return null;
    }

    @Override
    public Command sendAuthorized(String devId, String token, int expiration, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command queryWithKeys(String excludeFields, String includeFields, String grouping, ResultCallback<JsonResult> callback) {
        return null;
    }

    @Override
    public Command setFlagAndQuery(boolean flag, String target, ResultCallback<JsonResult> callback) {
        return null;
    }

    @Override
    public Command unsubscribeDevices(String[] devIds, ResultCallback<Boolean> callback) {
        return null;
    }

    public Command queryDeviceBean(String key, ResultCallback<Attribute> callback) {
        return null;
    }

    @Override
    public Command queryByName(String name, ResultCallback<JsonResult> callback) {
        return null;
    }

    @Override
    public Command queryStatus(int option_value, String val, ResultCallback<JsonResult> callback) {
        return null;
    }

    /**
     * Only 413 yields true, the code ExpiredKeyException is built with; any other errcode, 200
     * included, gives false.
     */
    @Override
    public boolean isSupported(int errcode) {
        return 413 == errcode;
    }

    @Override
    public Command queryOption(int option_value, String device, int from_node_id, int to_node_id, ResultCallback<JsonResult> callback) {
        return null;
    }

    @Override
    public Command queryInfoByName(int costTime, String devIds, ResultCallback<JsonResult> callback) {
        return null;
    }

    @Override
    public Command setSwitch(int option_value, int state, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command queryFlagged(boolean flag, String target, ResultCallback<JsonResult> callback) {
        return null;
    }

    @Override
    public Command queryMultiple(String[] devIds, ResultCallback<JsonResult> callback) {
        return null;
    }

    @Override
    public Command resetString(String serv, ResultCallback<String> callback) {
        return null;
    }

    @Override
    public Command resetAll(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command resetOption(int start, int value, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command resetFlag(int start, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command clearFlag(int start, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command resetQuery(int start, String target, ResultCallback<JsonResult> callback) {
        return null;
    }

    @Override
    public Command listDevices(List<String> device_ids, ResultCallback<List<Attribute>> callback) {
        return null;
    }

    @Override
    public Command enableOption(int start, int value, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command enableFlag(int start, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command enableString(int start,String ver, ResultCallback<String> callback) {
        return null;
    }

    @Override
    public Command enableAll(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command setEnabledFor(boolean flag, String target, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command setDevices(List<Attribute> devices, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command readStringOption(int start, int value, int status,int interval, final ResultCallback<String> callback) {
        return null;
    }

    @Override
    public Command confirmAction(int flag, int mask, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command stopAction(int flag, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command queryBlock(String block_id, int block_size, ResultCallback<VideoPlaybackResult> callback) {
        return null;
    }

    public Command queryDevicesList(List<Attribute> devList, ResultCallback<JsonResult> callback) {
        return null;
    }

    @Override
    public Command lockDevice(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command unlockDevice(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command reboot(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command setNamedOption(String param, int value, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command shutdown(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command resumeTask(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command retryTask(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command getReady(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command cancelTask(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command verifyName(String name, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command readNamedString(int key, String name, final ResultCallback<String> callback) {
        return null;
    }

    @Override
    public Command startTask(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command stopTask(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command pauseTask(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command abortTask(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command sendRequest(JsonPayload payload, ResultCallback<JsonResult> callback) {
        return null;
    }

    @Override
    public Command queryTaskResult(ResultCallback<JsonResult> callback) {
        return null;
    }

    @Override
    public Command checkDevices(String[] devId, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command finish(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command checkReady(ResultCallback<Boolean> callback) {
        return null;
    }
}

/*
 * Turns the device's high-level operations into CoAP version 4 requests. Each method puts its
 * arguments into a payload model and picks a "v4/..." path or a CoapPath value. It returns a
 * Command that has priority 4 and usually a ReplyListener, which converts the Reply into a
 * ResultCallback result. Attribute writes (sendAttrs) and reads (listDevices) both use
 * "v4/dev/ats" and share the device's attribute version and attribute state: each reply updates
 * device.setAttrVer and device.updateAttrState. The only send in this class is the
 * version-mismatch retry in sendAttrs, which calls device.sendCommand; every other Command is
 * returned to the caller.
 */
package com.cydalin.spotmau.coredev.coap.parser;

import android.support.v4.util.ArrayMap;

import com.google.gson.reflect.TypeToken;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.coredev.coap.BaseCoapApi;
import com.cydalin.spotmau.coredev.coap.CoapMessage;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.message.CapacityResPayload;
import com.cydalin.spotmau.coredev.coap.message.SubscribeV4ReqPayload;
import com.cydalin.spotmau.coredev.coap.message.VideoPlaybackResult;
import com.cydalin.spotmau.coredev.coap.message.WifiConfigReqPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.AttrMapPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.AttrV4;
import com.cydalin.spotmau.coredev.coap.parser.model.AuthPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.CountPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.CountResPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.FieldsPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.ListPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.ListResPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.PasswordPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.PpidPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.PrivilegePayload;
import com.cydalin.spotmau.coredev.coap.parser.model.RangePayload;
import com.cydalin.spotmau.coredev.coap.parser.model.SkResPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.SkTimeResPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.TimePayload;
import com.cydalin.spotmau.coredev.coap.parser.model.TypePayload;
import com.cydalin.spotmau.coredev.coap.parser.model.ValuePayload;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.callback.ReplyListener;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.exception.ResponseCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * the coap v4 protocol api.
 */
public class CoapApiV4 extends BaseCoapApi {
    public CoapApiV4(DeviceBase device) {
        super(device);
    }

    /**
     * Every boolean command built by the base class is raised to priority 4, the same priority the
     * builders in this class set directly.
     */
    @Override
    protected Command newBoolCommand(String path, JsonPayload payload, ResultCallback<Boolean> callback) {
        Command cmd = super.newBoolCommand(path, payload, callback);
        cmd.setPriority(4);
        return cmd;
    }

    /**
     * Info commands from the base class also get priority 4, so queries such as queryInfoByName
     * queue at the same level as the other v4 requests.
     */
    @Override
    protected Command newInfoCommand(String path, JsonPayload payload, ResultCallback<JsonResult> callback) {
        Command cmd = super.newInfoCommand(path, payload, callback);
        cmd.setPriority(4);
        return cmd;
    }

    @Override
    public boolean isSupported(int cmd) {
        return cmd == 403 || cmd == 413;
    }

    @Override
    public Command syncTime(long timeStamp, final ResultCallback<Boolean> callback) {
        // The timestamp goes into a TimePayload, and the Boolean result comes from the base
        // newBoolCommand.
        TimePayload time = new TimePayload(timeStamp);
        return newBoolCommand("v4/dev/ops/cpv", time, callback);
    }

    @Override
    public Command sendDevicePayload(final Attribute data, ResultCallback<JsonResult> callback) {
        // The single attribute is wrapped in a one-element list, so it goes through sendAttrs,
        // including the attrver tagging and the version-mismatch retry.
        return sendAttrs(Arrays.asList(data), callback);
    }

    @Override
    public Command sendFileChunk(int fileId, String pid, int fileType, int len, ResultCallback<Boolean> callback) {
        // The arguments map onto AuthPayload fields as fileId to aid, pid to ewp, fileType to ar
        // and len to wt.
        AuthPayload payload = new AuthPayload();
        payload.aid = fileId;
        payload.ewp = pid;
        payload.ar = fileType;
        payload.wt = len;
        return newBoolCommand("v4/dvs/ops/rst", payload, callback);
    }

    @Override
    public Command getReady(ResultCallback<Boolean> callback) {
        // No payload is sent; the path alone selects the operation.
        return newBoolCommand("v4/dev/ops/svhv", null, callback);
    }

    @Override
    public Command startTask(ResultCallback<Boolean> callback) {
        return newBoolCommand("v4/dev/ops/pvhv", null, callback);
    }

    @Override
    public Command cancelTask(ResultCallback<Boolean> callback) {
        return newBoolCommand("v4/dev/ops/svrv", null, callback);
    }

    @Override
    public Command sendAuthorized(String ssid, String pwd, int encryptMode, final ResultCallback<Boolean> callback) {
        WifiConfigReqPayload req = new WifiConfigReqPayload();
        req.ssid = ssid;
        req.pwd = pwd;
        // The encryption mode is set only when it is positive. With 0 or a negative value, em
        // keeps the payload's default.
        if (encryptMode > 0) {
            req.em = encryptMode;
        }
        // The command is built directly instead of through newBoolCommand, so the confirmable
        // type, the Auto adapter and the POST code are set explicitly, and the
        // WifiConfigReqPayload is attached through setCallback.
        Command cmd = new Command.CommandBuilder()
                .setDevice(device)
                .setType(Command.Type.CON)
                .setAdapterType(AdapterType.Auto)
                .setPriority(4)
                .setCode(Command.Code.POST)
                .setUri(CoapPath.V4_DEV_OPS_WFC.getPath())
                .setCallback(req)
                .build();
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                if (callback != null) {
                    // The Boolean comes from ResponseCodes.isSuccessCode on the reply's error
                    // code, and the raw code is passed along with it.
                    callback.onResultCallback(reply.errorCode, ResponseCodes.isSuccessCode(reply.errorCode));
                }
            }
        });
        return cmd;
    }

    @Override
    public Command stopTask(ResultCallback<Boolean> callback) {
        return newBoolCommand("v4/dev/ops/cvhv", null, callback);
    }

    @Override
    public Command pauseTask(ResultCallback<Boolean> callback) {
        return newBoolCommand("v4/dev/ops/srta", null, callback);
    }

    @Override
    public Command resumeTask(ResultCallback<Boolean> callback) {
        return newBoolCommand("v4/dev/ops/prta", null, callback);
    }

    @Override
    public Command abortTask(ResultCallback<Boolean> callback) {
        // This operation can take longer, so both the reply timeout and the resend interval are
        // raised to 40000 ms.
        Command cmd = newBoolCommand("v4/dev/ops/fmsd", null, callback);
        cmd.setReplyTimeout(40000L);
        cmd.setResendInterval(40000L);
        return cmd;
    }

    @Override
    public Command resetOption(int sub, int optId, ResultCallback<Boolean> callback) {
        // sub is sent as c and optId as i.
        CountPayload payload = new CountPayload();
        payload.c = sub;
        payload.i = optId;
        return newBoolCommand("v4/dev/ops/cpi", payload, callback);
    }

    @Override
    public Command stopAction(int type, ResultCallback<Boolean> callback) {
        return newBoolCommand("v4/dev/ops/kvhv", null, callback);
    }

    @Override
    public Command openSession(String sainfo, short ptjd, short port, String ip, byte mode, final ResultCallback<String> callback) {
        // The subscription payload is built from the device id and ptjd, plus the mode, port and
        // ip of the endpoint, and is POSTed to the subscription path.
        SubscribeV4ReqPayload payload = new SubscribeV4ReqPayload(device.id, ptjd);
        payload.mode = mode;
        payload.port = port;
        payload.ip = ip;
        Command cmd = new Command.CommandBuilder()
                .setCode(Command.Code.POST)
                .setDevice(device)
                .setUri(CoapPath.REQ_DEV_SUB.getPath())
                .setCallback(payload)
                .setPriority(4)
                .build();
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                Logs.debug("CoapApiV4", "cmd#" + command.getMessageId() + " res:" + reply);
                if (callback == null) {
                    return;
                }

                // A missing reply is reported as -1. The data is always device.id, whatever the
                // error code is, so callers must check the code to know the outcome.
                callback.onResultCallback(reply == null ? -1 : reply.errorCode, device.id);
            }
        });

        return cmd;
    }

    @Override
    public Command fetchString(String sainfo, final ResultCallback<String> callback) {
        // This uses the same subscription path and payload type as openSession, but with the
        // DELETE code and 0 in place of ptjd.
        SubscribeV4ReqPayload payload = new SubscribeV4ReqPayload(device.id, 0);
        Command cmd = new Command.CommandBuilder()
                .setType(Command.Type.CON)
                .setCode(Command.Code.DELETE)
                .setDevice(device)
                .setUri(CoapPath.REQ_DEV_SUB.getPath())
                .setCallback(payload)
                .setPriority(4)
                .build();
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                Logs.debug("CoapApiV4", "cmd#" + command.getMessageId() + " res:" + reply);
                if (callback == null) {
                    return;
                }

                callback.onResultCallback(reply == null ? -1 : reply.errorCode, device.id);
            }
        });

        return cmd;
    }

    @Override
    public Command queryBlock(String filename, final int filesize, final ResultCallback<VideoPlaybackResult> callback) {
        Command cmd = Command.newAutoCommand(device, Command.Type.CON, "v4/dev/ops/vhsv");
        cmd.setPriority(4);
        cmd.setCallback(new ValuePayload(filename, filesize));
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                // A reply counts as success only when it is successful and carries an
                // SkTimeResPayload. Its t and sk become a VideoPlaybackResult with code 200. A
                // successful reply with any other payload type passes its own error code and null.
                if (reply.isSuccess() && reply.payload instanceof SkTimeResPayload) {
                    if (callback != null) {
                        callback.onResultCallback(200, 
                                new VideoPlaybackResult(((SkTimeResPayload) reply.payload).t, 
                                        ((SkTimeResPayload) reply.payload).sk));
                    }
                } else if (callback != null) {
                    callback.onResultCallback(reply.errorCode, null);
                }
            }
        });
        return cmd;
    }

    @Override
    public Command queryMultiple(final String[] rawdata, final ResultCallback<JsonResult> callback) {
        // The command is built with newRemoteCommand instead of newAutoCommand. The requested
        // fields travel in a FieldsPayload.
        Command cmd = Command.newRemoteCommand(device, Command.Type.CON, "v4/dev/ops/dvfs");
        cmd.setPriority(4);
        cmd.setCallback(new FieldsPayload(rawdata));
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                if (reply.isSuccess() && reply.payload instanceof CountResPayload) {
                    // The reply's tc and uc are copied into total_cap and used_cap of a
                    // CapacityResPayload, which becomes the result with code 200.
                    CapacityResPayload resPayload = new CapacityResPayload();
                    resPayload.total_cap = ((CountResPayload) reply.payload).tc;
                    resPayload.used_cap = ((CountResPayload) reply.payload).uc;
                    if (callback != null) {
                        callback.onResultCallback(200, resPayload);
                    }
                } else if (callback != null) {
                    callback.onResultCallback(reply.errorCode, null);
                }
            }
        });

        return cmd;
    }

    @Override
    public Command readStringOption(int startIndex, int completeIndex, int endIndex, int total, final ResultCallback<String> callback) {
        Command cmd = Command.newAutoCommand(device, Command.Type.CON, "v4/dev/ops/vrtv");
        cmd.setPriority(4);
        RangePayload payload = new RangePayload();
        // The fields do not follow the parameter order: startIndex goes to a, completeIndex to e,
        // total to f and endIndex to r.
        payload.a = startIndex;
        payload.e = completeIndex;
        payload.f = total;
        payload.r = endIndex;
        cmd.setCallback(payload);
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                Logs.debug("CoapApiV4", "#" + device.id + " reqViewRealTimeVideo cmd#" + command.getMessageId() + " res:" + reply + "**" + reply.payload);
                // Only an SkResPayload in a successful reply yields a result; its sk string is
                // returned with code 200.
                if (reply.isSuccess() && reply.payload instanceof SkResPayload) {
                    if (callback != null) {
                        callback.onResultCallback(200, ((SkResPayload) reply.payload).sk);
                    }
                } else if (callback != null) {
                    callback.onResultCallback(reply.errorCode, null);
                }
            }
        });
        return cmd;
    }

    @Override
    public Command resetString(final String filename, final ResultCallback<String> callback) {
        Command cmd = Command.newAutoCommand(device, Command.Type.CON, "v4/dev/ops/vimg");
        cmd.setPriority(4);
        // The single filename is wrapped in a one-element ListPayload.
        cmd.setCallback(new ListPayload(Arrays.asList(filename)));
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                if (reply.isSuccess()) {
                    if (reply.payload instanceof ListResPayload) {
                        ListResPayload res = (ListResPayload) reply.payload;
                        // A non-empty fs list in the reply changes the error code to 1009, yet
                        // res.sk is still passed to the callback, so a caller can receive both a
                        // failure code and an sk value.
                        if (null != res.fs && res.fs.size() > 0) {
                            reply.errorCode = 1009;
                        }

                        if (callback != null) {
                            callback.onResultCallback(reply.errorCode, res.sk);
                        }
                    } else if (callback != null) {
                        // A successful reply without a ListResPayload is reported as 1007 with
                        // null data.
                        callback.onResultCallback(1007, null);
                    }
                } else if (callback != null) {
                    callback.onResultCallback(reply.errorCode, null);
                }
            }
        });
        return cmd;
    }

    @Override
    public Command setNamedOption(String name, int mode, ResultCallback<Boolean> callback) {
        // mode and name go into a PrivilegePayload, and the Boolean result comes from
        // newBoolCommand.
        PrivilegePayload payload = new PrivilegePayload(mode, name);
        return newBoolCommand("v4/dev/ops/ulk", payload, callback);
    }

    @Override
    public Command queryInfoByName(int mode, String name, ResultCallback<JsonResult> callback) {
        // This uses the same PrivilegePayload as setNamedOption but returns the reply as
        // JsonResult through newInfoCommand.
        PrivilegePayload payload = new PrivilegePayload(mode, name);
        return newInfoCommand("v4/dev/ops/cpw", payload, callback);
    }

    @Override
    public Command clearFlag(int loginType, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command readNamedString(int pwdId, String pwd, final ResultCallback<String> callback) {
        PasswordPayload payload = new PasswordPayload();
        payload.privil_id = pwdId;
        payload.admin_pwd = pwd;
        // pwd_id is always 1 here. The pwdId argument goes into privil_id instead.
        payload.pwd_id = 1;
        // The Boolean result is wrapped, so the String callback only ever receives the error code
        // and null.
        return newBoolCommand("v4/dev/ops/cfc", payload, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int errorCode, Boolean data) {
                if (callback != null) {
                    callback.onResultCallback(errorCode, null);
                }
            }
        });
    }

    @Override
    public Command readProgress(final ResultCallback<Integer> callback) {
        // Progress is read as the "ust" attribute through getAttr. Its first int value,
        // getIntAttrValue(0), is returned, or null when no attribute came back.
        return getAttr("ust", new ResultCallback<Attribute>() {
            @Override
            public void onResultCallback(int errorCode, Attribute data) {
                if (callback != null) {
                    callback.onResultCallback(errorCode, data != null ? data.getIntAttrValue(0) : null);
                }
            }
        });
    }

    @Override
    public Command checkReady(ResultCallback<Boolean> callback) {
        // This goes under "v4/dvs" rather than "v4/dev", like sendFileChunk and setDeviceOption.
        return newBoolCommand("v4/dvs/ops/rbt", null, callback);
    }

    @Override
    public Command sendPayload(JsonPayload payload, final ResultCallback<JsonResult> callback) {
        // The caller's payload is sent as-is on a remote command. On success the reply payload is
        // returned unchanged with code 200.
        Command cmd = Command.newRemoteCommand(device, Command.Type.CON, "v4/dev/ops/gvfs");
        cmd.setCallback(payload);
        // The reply timeout is 20000 ms and the resend interval 50000 ms, so a lost request is not
        // resent before its reply has timed out.
        cmd.setReplyTimeout(20000L);
        cmd.setResendInterval(50000L);
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                Logs.debug("CoapApiV4", "#" + device.id + " reqRecordList cmd#" + command.getMessageId() + " res:" + reply.payload + " err=" + reply.errorCode);
                if (reply.isSuccess()) {
                    if (callback != null) {
                        callback.onResultCallback(200, reply.payload);
                    }
                } else if (callback != null) {
                    callback.onResultCallback(reply.errorCode, null);
                }
            }
        });
        // The priority is set after the listener. Order does not matter here, because the command
        // is not sent before it is returned.
        cmd.setPriority(4);
        return cmd;
    }

    @Override
    public Command setDeviceOption(String path, int opt, ResultCallback<Boolean> callback) {
        // path and opt go into a TypePayload.
        TypePayload payload = new TypePayload(path, opt);
        return newBoolCommand("v4/dvs/ops/fug", payload, callback);
    }

    @Override
    public Command verifyName(String ppid, ResultCallback<Boolean> callback) {
        CoapMessage req = new CoapMessage();
        req.version = 4;
        req.path = "v4/dev/ops/acau";
        req.id = device.id;
        req.host = "255.255.255.255";
        req.port = 8090;
        Command cmd = new Command(req);
        cmd.setMessageId(-1);
        cmd.setCallback(new PpidPayload(ppid));
        return cmd;
    }

    @Override
    public Command retryTask(ResultCallback<Boolean> callback) {
        return newBoolCommand("v4/dev/ops/scpv", null, callback);
    }

    @Override
    public Command shutdown(ResultCallback<Boolean> callback) {
        return newBoolCommand("v4/dev/ops/syvi", null, callback);
    }

    @Override
    public Command setDevices(List<Attribute> atts, final ResultCallback<Boolean> callback) {
        return sendAttrs(atts, new ResultCallback<JsonResult>() {
            @Override
            public void onResultCallback(int errorCode, JsonResult data) {
                if (callback != null) {
                    callback.onResultCallback(errorCode, ResponseCodes.isSuccessCode(errorCode));
                }
            }
        });
    }

    /**
     * Writes attributes to the device with a PUT to "v4/dev/ats". It applies the per-attribute
     * results to the device state and resends automatically when the device reports an attribute
     * version mismatch.
     */
    public Command sendAttrs(final List<Attribute> atts, final ResultCallback<JsonResult> callback) {
        // A null or empty list creates no request: the callback gets 1001, and null is returned,
        // so callers must allow for a null Command.
        if (atts == null || atts.size() == 0) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return null;
        }

        // The map is keyed by attribute name, so if two attributes share a name, the later value
        // wins.
        Map<String, Object> setAttrMap = new HashMap<>();
        for (Attribute att : atts) {
            setAttrMap.put(att.getAttrName(), att.getAttrValue());
        }
        // "attrver" is added only when the device supports the shadow and has a known version (not
        // -1). The device can then check the write against its current attribute version.
        if (device.isSupportDevShadow() && device.getAttrVer() != -1) {
            setAttrMap.put("attrver", device.getAttrVer());
        }
        // The payload is final because the reply listener reads payload.attrMap to get the values
        // that were requested.
        final AttrMapPayload payload = new AttrMapPayload();
        payload.attrMap = setAttrMap;
        Command cmd = new Command.CommandBuilder()
                .setDevice(device)
                .setType(Command.Type.CON)
                .setAdapterType(AdapterType.Auto)
                .setPriority(4)
                .setCode(Command.Code.PUT)
                .setUri("v4/dev/ats")
                .setCallback(payload)
                .build();
        cmd.setListener(new ReplyListener() {

            @Override
            public void onReply(Command command, Reply reply) {
                if (reply.payload != null) {
                    Logs.debug("DeviceShadow", "Set Attr V4 Response:" + reply.payload.toJsonString() + ",isBLE:" + device.isBLEConnected());

                    AttrV4 attrV4;
                    // The reply JSON is parsed into a generic name-to-value map, in which each
                    // attribute result is itself a nested object.
                    Map<String, Object> resultMap = JsonUtils.fromJson(reply.payload.toJsonString(), new TypeToken<Map<String, Object>>() {
                    }.getType());
                    // The version is taken from the reply in a first pass, before any attribute is
                    // handled. That way the retry below builds its request with the newly received
                    // attrver.
                    if (resultMap != null && !resultMap.isEmpty()) {
                        for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
                            String attrName = entry.getKey();
                            Object attrValue = entry.getValue();
                            if ("attrver".equals(attrName)) {
                                // Only a Double value is accepted, because generic JSON parsing
                                // yields numbers as Double. For example, 12.0 becomes attribute
                                // version 12.
                                if (attrValue instanceof Double) {
                                    device.setAttrVer(((Double) attrValue).intValue());
                                }
                            }
                        }

                        for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
                            String attrName = entry.getKey();
                            Object attrValue = entry.getValue();
                            if ("attrver".equals(attrName)) {
                                continue;
                            }

                            try {
                                // The nested value is serialized back to JSON and parsed as AttrV4
                                // to read its ec and cst fields.
                                attrV4 = JsonUtils.fromJson(JsonUtils.toJson(attrValue), AttrV4.class);
                                if (attrV4.ec > 0) {
                                    // Error 700 resends the same attributes with the same callback
                                    // and returns at once. The callback is not called for this
                                    // reply; the resent command's reply will call it.
                                    if (attrV4.ec == 700) {
                                        // attribute version mismatch: resend with the version just received
                                        device.sendCommand(sendAttrs(atts, callback));
                                        Logs.debug("CoapApiV4", "attr ver err retry!");
                                        return;
                                    }

                                    // Any other positive error code skips this attribute without
                                    // updating its state.
                                    continue;
                                }
                                int connState = attrV4.cst;
                                // While the device is connected over BLE, connState is forced to
                                // 1, whatever cst reports.
                                if (device.isBLEConnected()) {
                                    connState = 1;
                                }
                                // The value stored is the one this request asked for, taken from
                                // the outgoing map, not a value echoed in the reply.
                                Object reqTempValue = payload.attrMap.get(attrName);
                                device.updateAttrState(attrName, connState, reqTempValue);
                            } catch (Exception e) {
                                Logs.error("CoapApiV4", "req set attr :" + e.toString() + ",devId:" + device.id);
                            }
                        }
                    }
                }

                // Unless the 700 retry has returned, the callback is called even when the payload
                // is null. Success is reported as 200, and the raw payload is passed along.
                if (callback != null) {
                    callback.onResultCallback(reply.isSuccess() ? 200 : reply.errorCode, reply.payload);
                }
            }
        });
        return cmd;
    }

    public Command getAttr(String name, final ResultCallback<Attribute> listener) {
        // The single name goes through listDevices. The first attribute returned is the result, or
        // null when the list is null or empty.
        return listDevices(Arrays.asList(name), new ResultCallback<List<Attribute>>() {
            @Override
            public void onResultCallback(int errorCode, List<Attribute> data) {
                if (listener != null) {
                    listener.onResultCallback(errorCode, data != null && !data.isEmpty() ? data.get(0) : null);
                }
            }
        });
    }

    @Override
    public Command listDevices(List<String> atts, final ResultCallback<List<Attribute>> callback) {
        // A null or empty name list creates no request: the callback gets 1001, and null is
        // returned.
        if (atts == null || atts.isEmpty()) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return null;
        }
        // The names are joined with commas into the "als" header. For example, ["a","b","c"]
        // becomes "a,b,c". The GET carries no body.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < atts.size(); i++) {
            sb.append(atts.get(i));
            if (i != atts.size() - 1) {
                sb.append(",");
            }
        }
        ArrayMap<String, String> headers = new ArrayMap<>(1);
        headers.put("als", sb.toString());
        Command cmd = new Command.CommandBuilder()
                .setDevice(device)
                .setType(Command.Type.CON)
                .setAdapterType(AdapterType.Auto)
                .setPriority(4)
                .setCode(Command.Code.GET)
                .setUri("v4/dev/ats")
                .setHeaders(headers)
                .build();
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                Logs.debug("CoapApiV4", "query cmd" + command + "-res:" + reply);
                // Attributes are parsed only from a successful reply whose payload has raw data;
                // anything else falls to the error branch.
                if (reply != null && reply.isSuccess() && reply.payload != null && reply.payload.rawData != null) {
                    Logs.debug("DeviceShadow", "Get Attr V4 Response:" + reply.payload.toJsonString() + ",isBLE:" + device.isBLEConnected());
                    List<Attribute> atts = new ArrayList<>();
                    AttrV4 attrV4;
                    try {
                        Map<String, Object> resultMap = JsonUtils.fromJson(reply.payload.toJsonString(), new TypeToken<Map<String, Object>>() {
                        }.getType());
                        if (resultMap != null && !resultMap.isEmpty()) {
                            for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
                                String attrName = entry.getKey();
                                Object attrValue = entry.getValue();
                                // The version entry updates the device and is never added to the
                                // returned list.
                                if ("attrver".equals(attrName)) {
                                    if (attrValue instanceof Double) {
                                        device.setAttrVer(((Double) attrValue).intValue());
                                    }
                                    continue;
                                }
                                try {
                                    attrV4 = JsonUtils.fromJson(JsonUtils.toJson(attrValue), AttrV4.class);
                                    // Entries with a positive error code are skipped, so the list
                                    // can be shorter than the names requested.
                                    if (attrV4.ec > 0) {
                                        continue;
                                    }
                                    int connState = attrV4.cst;
                                    if (device.isBLEConnected()) {
                                        connState = 1;
                                    }
                                    // The value reported by the device updates the device state
                                    // and is also returned as an Attribute.
                                    device.updateAttrState(attrName, connState, attrV4.v);
                                    atts.add(new Attribute(attrName, attrV4.v));
                                } catch (Exception e) {
                                    Logs.error("CoapApiV4", "req get attr :" + e.toString() + ",devId:" + device.id);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure to parse the whole reply is logged, and the callback still
                        // receives the list collected so far, which may be empty.
                        Logs.error(e.getMessage());
                    }
                    if (callback != null) {
                        // The reply's own error code is passed here, whereas sendAttrs reports 200
                        // on success.
                        callback.onResultCallback(reply.errorCode, atts);
                    }
                } else if (callback != null) {
                    callback.onResultCallback(reply != null ? reply.errorCode : -1, null);
                }
            }
        });
        return cmd;
    }

    @Override
    public Command readStatus(final ResultCallback<String> callback) {
        // When the device has no attribute names, null is returned and the callback is never
        // called.
        String[] attrNames = device.getAllAttrNames();
        if (attrNames == null) {
            return null;
        }

        // All known attributes are queried in one request. The results are joined into a JSON
        // object string of name to value, and null is passed when no list came back.
        return listDevices(Arrays.asList(attrNames), new ResultCallback<List<Attribute>>() {
            @Override
            public void onResultCallback(int errorCode, List<Attribute> data) {
                String payload = null;
                if (data != null) {
                    Map<String, Object> pays = new HashMap<>();
                    for (Attribute att : data) {
                        pays.put(att.getAttrName(), att.getAttrValue());
                    }
                    payload = JsonUtils.toJson(pays);
                }
                if (callback != null) {
                    callback.onResultCallback(errorCode, payload);
                }
            }
        });
    }
}

/*
 * Builds, but does not send, Command objects for the V3 device API. Each public method maps to a
 * fixed 'dev/...' CoAP path and a payload. Most of them go through newBoolCommand or
 * newInfoCommand, which this class overrides to use priority 3. Attribute reads and writes share
 * AttrsReqPayload. Their reply listeners push returned values and the attribute version into the
 * device before invoking the caller's callback. The only place that sends by itself is the
 * version-mismatch retry in setAttrsInternal, which calls device.sendCommand.
 */
package com.cydalin.spotmau.coredev.coap.opera;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.coap.BaseCoapApi;
import com.cydalin.spotmau.coredev.coap.CoapMessage;
import com.cydalin.spotmau.coredev.coap.message.AlarmVoiceReqPayload;
import com.cydalin.spotmau.coredev.coap.message.CaptureImageReq;
import com.cydalin.spotmau.coredev.coap.message.DelVideosReqPayload;
import com.cydalin.spotmau.coredev.coap.message.FileReqPayload;
import com.cydalin.spotmau.coredev.coap.message.FileResPayload;
import com.cydalin.spotmau.coredev.coap.message.ListFilesReqPayload;
import com.cydalin.spotmau.coredev.coap.message.ListFilesResPayload;
import com.cydalin.spotmau.coredev.coap.message.LiveReqPayload;
import com.cydalin.spotmau.coredev.coap.message.LiveResPayload;
import com.cydalin.spotmau.coredev.coap.message.PrivilegePasswordReqPayload;
import com.cydalin.spotmau.coredev.coap.message.TimeReqPayload;
import com.cydalin.spotmau.coredev.coap.message.VideoPlaybackResult;
import com.cydalin.spotmau.coredev.coap.parser.payload.IpcIdPayload;
import com.cydalin.spotmau.coredev.coap.parser.payload.PasswordPayload;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.callback.ReplyListener;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.attr.AttrsReqPayload;
import com.cydalin.spotmau.coredev.hal.attr.AttrsResPayload;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.coredev.hal.attr.ResetReqPayload;
import com.cydalin.spotmau.exception.ResponseCodes;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 协议版本V3的Opera API
 */
public class OperaApiV3 extends BaseCoapApi {
    public OperaApiV3(DeviceBase device) {
        super(device);
    }

    /**
     * Every boolean-result command built through this class gets priority 3 on top of whatever the
     * base class sets up.
     */
    @Override
    protected Command newBoolCommand(String path, JsonPayload payload, ResultCallback<Boolean> callback) {
        Command cmd = super.newBoolCommand(path, payload, callback);
        cmd.setPriority(3);
        return cmd;
    }

    /**
     * Info commands get the same priority 3, so their callbacks receive the reply as a JsonResult.
     */
    @Override
    protected Command newInfoCommand(String path, JsonPayload payload, ResultCallback<JsonResult> callback) {
        Command cmd = super.newInfoCommand(path, payload, callback);
        cmd.setPriority(3);
        return cmd;
    }

    @Override
    public Command verifyName(String privilId, ResultCallback<Boolean> callback) {
        CoapMessage coapMessage = new CoapMessage();
        coapMessage.version = 3;
        coapMessage.path = "dev/opera/access_auth";
        coapMessage.id = device.id;
        coapMessage.host = "255.255.255.255";
        coapMessage.port = 8090;
        Command cmd = new Command(coapMessage);
        cmd.setMessageId(-1);
        cmd.setCallback(new IpcIdPayload(privilId));
        return cmd;
    }

    /**
     * Sends count and interval to dev/opera/capt_img in a CaptureImageReq.
     */
    @Override
    public Command resetOption(int count, int interval, ResultCallback<Boolean> callback) {
        CaptureImageReq payload = new CaptureImageReq();
        payload.count = count;
        payload.interval = interval;
        return newBoolCommand("dev/opera/capt_img", payload, callback);
    }

    /**
     * Turns the JsonResult reply into a Boolean. The error code passes through unchanged, and the
     * result is true only when ResponseCodes.isSuccessCode accepts that code.
     */
    @Override
    public Command setDevices(List<Attribute> ipcOptions, ResultCallback<Boolean> callback) {
        return setAttrsInternal(ipcOptions, new ResultCallback<JsonResult>() {
            @Override
            public void onResultCallback(int errCode, JsonResult result) {
                if (callback != null) {
                    callback.onResultCallback(errCode, ResponseCodes.isSuccessCode(errCode));
                }
            }
        });
    }

    /**
     * Single-attribute form: the one-element list makes setAttrsInternal use the per-attribute
     * path.
     */
    @Override
    public Command sendDevicePayload(Attribute attribute, ResultCallback<JsonResult> callback) {
        return setAttrsInternal(Arrays.asList(attribute), callback);
    }

    /**
     * With a null or empty list, the callback gets 1001 and null, and the method returns null
     * rather than a Command, so callers must handle a null return. The attribute version is sent
     * only when the device supports the shadow feature and its stored version is not -1.
     */
    public Command setAttrsInternal(final List<Attribute> attrs, final ResultCallback<JsonResult> callback) {
        if (attrs == null || attrs.size() == 0) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return null;
        }
        AttrsReqPayload v3Payload = new AttrsReqPayload();
        if (device.isSupportDevShadow() && device.getAttrVer() != -1) {
            v3Payload.attrver = device.getAttrVer();
        }
        for (Attribute attr : attrs) {
            v3Payload.addAttr(attr);
        }
        // Example: one attribute named 'volume' gives 'dev/set/attr/volume'. Two or more
        // attributes use 'dev/set/attrs'.
        String path = attrs.size() == 1 ? String.format(Locale.getDefault(), "dev/set/attr/%s", attrs.get(0).getAttrName()) : "dev/set/attrs";
        Command command = new Command(device, AdapterType.Auto, Command.Type.CON, path, v3Payload);
        command.setPriority(3);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply res) {
                // A reply whose payload is not an AttrsResPayload updates nothing, but the
                // callback below still runs.
                if (res.payload instanceof AttrsResPayload) {
                    AttrsResPayload attrsResPayload = ((AttrsResPayload) res.payload);
                    Logs.debug("DeviceShadow", "Set Attr V3 Response:" + attrsResPayload.toJsonString());
                    // The version is stored before the attributes are checked. The 700 branch
                    // rebuilds the request through setAttrsInternal, which reads
                    // device.getAttrVer(), so that rebuild happens after this reply's version is
                    // saved.
                    if (attrsResPayload.attrver != null) {
                        device.setAttrVer(attrsResPayload.attrver);
                    }
                    if (attrsResPayload.attrs != null && !attrsResPayload.attrs.isEmpty()) {
                        for (Attribute resAttr : attrsResPayload.attrs) {
                            // Only codes above 0 other than 200 count as errors. An attribute with
                            // code 0, a negative code or 200 is applied as a success.
                            if (resAttr.getErrCode() > 0 && resAttr.getErrCode() != 200) {
                                // attribute version mismatch: build the request again and send it
                                if (resAttr.getErrCode() == 700) {
                                    // After this call, the remaining attributes of this reply are
                                    // not applied and the callback is not invoked for this reply;
                                    // it is handed to the resent request instead.
                                    device.sendCommand(setAttrsInternal(attrs, callback));
                                    Logs.debug("CoapApiV3", "attr ver err retry!");
                                    return;
                                }
                                // Any other error code skips just this attribute. The remaining
                                // attributes are still applied, and the callback still fires for
                                // the whole reply.
                                continue;
                            }
                            // When the reply omits a value, the value that was requested under the
                            // same name is used. If the request holds that name more than once,
                            // the last match wins.
                            Object v = resAttr.getAttrValue();
                            if (v == null) {
                                for (Attribute reqAttr : v3Payload.attrs) {
                                    if (resAttr.getAttrName().equals(reqAttr.getAttrName())) {
                                        v = reqAttr.getAttrValue();
                                    }
                                }
                            }
                            // Each accepted attribute is written to the device together with its
                            // cst field, before the caller hears about the reply.
                            device.updateAttrState(resAttr.getAttrName(), resAttr.getCst(), v);
                        }
                    }
                }
                // A successful reply is reported as 200. Otherwise res.errorCode is reported. The
                // raw payload is passed in both cases.
                if (callback != null) {
                    callback.onResultCallback(res.isSuccess() ? 200 : res.errorCode, res.payload);
                }
            }
        });
        return command;
    }

    /**
     * Sends an empty request to dev/opera/sync_voice.
     */
    @Override
    public Command shutdown(ResultCallback<Boolean> callback) {
        return newBoolCommand("dev/opera/sync_voice", null, callback);
    }

    /**
     * Sends the voice index to dev/opera/play_alarm_voice.
     */
    @Override
    public Command enableFlag(int voiceIndex, ResultCallback<Boolean> callback) {
        return newBoolCommand("dev/opera/play_alarm_voice", new AlarmVoiceReqPayload(voiceIndex), callback);
    }

    /**
     * Sends to dev/opera/stop_view_rtvideo, the same path that cancelTask uses.
     */
    @Override
    public Command getReady(ResultCallback<Boolean> callback) {
        return newBoolCommand("dev/opera/stop_view_rtvideo", null, callback);
    }

    /**
     * Sends to dev/opera/pause_view_video. stopTask sends to cont_view_video and stopAction to
     * skip_view_video, all with no payload.
     */
    @Override
    public Command startTask(ResultCallback<Boolean> callback) {
        return newBoolCommand("dev/opera/pause_view_video", null, callback);
    }

    @Override
    public Command stopTask(ResultCallback<Boolean> callback) {
        return newBoolCommand("dev/opera/cont_view_video", null, callback);
    }

    @Override
    public Command stopAction(int videoIndex, ResultCallback<Boolean> callback) {
        return newBoolCommand("dev/opera/skip_view_video", null, callback);
    }

    /**
     * Sends an empty request to dev/opera/stop_capt_video.
     */
    @Override
    public Command retryTask(ResultCallback<Boolean> callback) {
        return newBoolCommand("dev/opera/stop_capt_video", null, callback);
    }

    /**
     * Sends privId and password in a PasswordPayload to dev/opera/unlocking, and reports only a
     * Boolean result.
     */
    @Override
    public Command setNamedOption(String privId, int password, ResultCallback<Boolean> callback) {
        return newBoolCommand("dev/opera/unlocking", new PasswordPayload(privId, password), callback);
    }

    /**
     * Uses the same PasswordPayload as setNamedOption, but sends it as an info command to
     * dev/opera/check_pwd, so the callback receives the full JsonResult.
     */
    public Command checkPassword(int password, String privId, ResultCallback<JsonResult> callback) {
        return newInfoCommand("dev/opera/check_pwd", new PasswordPayload(privId, password), callback);
    }

    @Override
    public Command cancelTask(ResultCallback<Boolean> callback) {
        return newBoolCommand("dev/opera/stop_view_rtvideo", null, callback);
    }

    /**
     * Sends an empty request to dev/opera/format_sd. It sets both the reply timeout and the resend
     * interval to 40 s, double the 20 s reply timeout used elsewhere in this class.
     */
    @Override
    public Command abortTask(ResultCallback<Boolean> callback) {
        Command command = newBoolCommand("dev/opera/format_sd", null, callback);
        command.setReplyTimeout(40 * 1000);
        command.setResendInterval(40 * 1000);
        return command;
    }

    /**
     * Sends the timestamp to dev/opera/capt_video in a TimeReqPayload.
     */
    @Override
    public Command syncTime(long timeStamp, ResultCallback<Boolean> callback) {
        return newBoolCommand("dev/opera/capt_video", new TimeReqPayload(timeStamp), callback);
    }

    /**
     * Builds a remote command, not an auto command, to dev/opera/get_videos with the caller's
     * payload. It waits 20 s for a reply and resends every 50 s. On success the callback gets 200
     * and the payload; otherwise it gets the error code and null.
     */
    @Override
    public Command sendPayload(JsonPayload payload, final ResultCallback<JsonResult> callback) {
        Command command = Command.newRemoteCommand(device, Command.Type.CON, "dev/opera/get_videos");
        command.setCallback(payload);
        command.setReplyTimeout(20 * 1000);
        command.setResendInterval(50 * 1000);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                Logs.debug("CoapApiV3", "#" + device.id + " reqRecordList cmd#" + cmd.getMessageId() + " res:" + reply.payload + " err=" + reply.errorCode);
                if (reply.isSuccess()) {
                    if (callback != null) {
                        callback.onResultCallback(200, reply.payload);
                    }
                } else if (callback != null) {
                    callback.onResultCallback(reply.errorCode, null);
                }
            }
        });
        command.setPriority(3);
        return command;
    }

    /**
     * Sends the given names to dev/opera/del_videos as a remote command, with the same
     * 200-or-error reporting as sendPayload.
     */
    @Override
    public Command queryMultiple(final String[] videos, final ResultCallback<JsonResult> callback) {
        Command command = Command.newRemoteCommand(device, Command.Type.CON, "dev/opera/del_videos");
        command.setCallback(new DelVideosReqPayload(videos));
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                Logs.debug("CoapApiV3", "#" + device.id + " reqDeleteVideos cmd#" + cmd.getMessageId() + " res:" + reply);
                if (reply.isSuccess()) {
                    if (callback != null) {
                        callback.onResultCallback(200, reply.payload);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(reply.errorCode, null);
                    }
                }
            }
        });
        command.setPriority(3);
        return command;
    }

    /**
     * A value of -1 for clientId, reset or confrim leaves that field of ResetReqPayload unset,
     * while pwd is always copied. Example: (-1, "p", 1, 30) sets pwd "p", auto_reboot 1 and
     * wait_time 30, and leaves privil_id unset. The payload goes to dev/opera/reset.
     */
    @Override
    public Command sendFileChunk(int clientId, String pwd, int reset, int confrim, ResultCallback<Boolean> callback) {
        ResetReqPayload payload = new ResetReqPayload();
        if (clientId != -1) {
            payload.privil_id = clientId;
        }
        payload.pwd = pwd;
        if (reset != -1) {
            payload.auto_reboot = reset;
        }
        if (confrim != -1) {
            payload.wait_time = confrim;
        }
        return newBoolCommand("dev/opera/reset", payload, callback);
    }

    /**
     * Sends an empty request to dev/opera/reboot.
     */
    @Override
    public Command checkReady(ResultCallback<Boolean> callback) {
        return newBoolCommand("dev/opera/reboot", null, callback);
    }

    /**
     * Reads the upgrd_status attribute through getAttr. The callback gets getIntAttrValue(0) of
     * the first returned attribute, or null when none came back, with the error code passed
     * through.
     */
    @Override
    public Command readProgress(final ResultCallback<Integer> callback) {
        return getAttr("upgrd_status", new ResultCallback<Attribute>() {
            @Override
            public void onResultCallback(int errCode, Attribute result) {
                if (callback != null) {
                    callback.onResultCallback(errCode, result != null ? result.getIntAttrValue(0) : null);
                }
            }
        });
    }

    /**
     * Sends an empty request to dev/opera/stop_audio_rtaudio. pauseTask below sends to
     * dev/opera/audio_rtaudio.
     */
    @Override
    public Command resumeTask(ResultCallback<Boolean> callback) {
        return newBoolCommand("dev/opera/stop_audio_rtaudio", null, callback);
    }

    @Override
    public Command pauseTask(ResultCallback<Boolean> callback) {
        return newBoolCommand("dev/opera/audio_rtaudio", null, callback);
    }

    /**
     * Wraps the name in a one-element list, so listDevices uses 'dev/get/attr/<name>'. Only the
     * first returned attribute is handed on.
     */
    public Command getAttr(String attrName, final ResultCallback<Attribute> callback) {
        return listDevices(Arrays.asList(attrName), new ResultCallback<List<Attribute>>() {
            @Override
            public void onResultCallback(int errCode, List<Attribute> result) {
                if (callback != null) {
                    callback.onResultCallback(errCode, result != null && !result.isEmpty() ? result.get(0) : null);
                }
            }
        });
    }

    /**
     * A null or empty name list gets 1001 and null in the callback, and the method returns null.
     * Each requested Attribute carries only its name.
     */
    @Override
    public Command listDevices(List<String> attrNames, final ResultCallback<List<Attribute>> callback) {
        if (attrNames == null || attrNames.isEmpty()) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return null;
        }
        AttrsReqPayload v3Payload = new AttrsReqPayload();
        for (String attrName : attrNames) {
            Attribute attr = new Attribute();
            attr.setAttrName(attrName);
            v3Payload.addAttr(attr);
        }
        // Example: ['upgrd_status'] gives 'dev/get/attr/upgrd_status'. Two or more names use
        // 'dev/get/attrs'.
        String path = attrNames.size() == 1 ? String.format(Locale.getDefault(), "dev/get/attr/%s", attrNames.get(0)) : "dev/get/attrs";
        Command command = new Command(device, AdapterType.Auto, Command.Type.CON, path, v3Payload);
        command.setPriority(3);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply res) {
                // Unlike the set listener, this one also guards against a null reply and requires
                // success. A null reply is reported as -1.
                if (res != null && res.isSuccess() && (res.payload instanceof AttrsResPayload)) {
                    AttrsResPayload attrsResPayload = ((AttrsResPayload) res.payload);
                    Logs.debug("DeviceShadow", "Get Attr V3 Response:" + attrsResPayload.toJsonString());
                    List<Attribute> attrs = attrsResPayload.attrs;
                    // Every returned attribute is written to the device state, and the version is
                    // stored, before the callback runs.
                    if (attrsResPayload.attrs != null && !attrsResPayload.attrs.isEmpty()) {
                        for (Attribute attr : attrsResPayload.attrs) {
                            device.updateAttrState(attr.getAttrName(), attr.getCst(), attr.getAttrValue());
                        }
                    }
                    if (attrsResPayload.attrver != null) {
                        device.setAttrVer(attrsResPayload.attrver);
                    }
                    if (callback != null) {
                        // The success path passes res.errorCode through rather than a fixed 200,
                        // along with the returned list, which may be null.
                        callback.onResultCallback(res.errorCode, attrs);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(res != null ? res.errorCode : -1, null);
                    }
                }
            }
        });
        return command;
    }

    /**
     * Asks dev/opera/view_video for the named file at the given index, with a 20 s reply timeout.
     * A successful FileResPayload reply becomes a VideoPlaybackResult built from its total and
     * secret_key fields. Anything else reports the reply's error code and null.
     */
    public Command viewVideoPlayback(String videoName, int index, final ResultCallback<VideoPlaybackResult> callback) {
        Command command = Command.newAutoCommand(device, Command.Type.CON, "dev/opera/view_video");
        command.setCallback(new FileReqPayload(videoName, index));
        command.setPriority(3);
        command.setReplyTimeout(20 * 1000);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                Logs.debug("CoapApiV3", "#" + device.id + " reqViewVideoPlayback cmd#" + cmd.getMessageId() + " res:" + reply + "**" + reply.payload);
                if (reply.isSuccess() && reply.payload instanceof FileResPayload) {
                    if (callback != null) {
                        callback.onResultCallback(200, new VideoPlaybackResult(((FileResPayload) reply.payload).total, ((FileResPayload) reply.payload).secret_key));
                    }
                } else if (callback != null) {
                    callback.onResultCallback(reply.errorCode, null);
                }
            }
        });
        return command;
    }

    /**
     * Sends audio, encry, resol and fps in a LiveReqPayload to dev/opera/view_rtvideo. On success
     * with a LiveResPayload, the callback gets 200 and the reply's secret_key.
     */
    @Override
    public Command readStringOption(int audio, int encry, int resol, int fps, final ResultCallback<String> callback) {
        Command command = Command.newAutoCommand(device, Command.Type.CON, "dev/opera/view_rtvideo");
        command.setPriority(3);
        LiveReqPayload payload = new LiveReqPayload();
        payload.audio = audio;
        payload.encry = encry;
        payload.resol = resol;
        payload.fps = fps;
        command.setCallback(payload);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                Logs.debug("CoapApiV3", "#" + device.id + " reqViewRealTimeVideo cmd#" + cmd.getMessageId() + " res:" + reply + "**" + reply.payload);
                if (reply.isSuccess() && reply.payload instanceof LiveResPayload) {
                    if (callback != null) {
                        callback.onResultCallback(200, ((LiveResPayload) reply.payload).secret_key);
                    }
                } else if (callback != null) {
                    callback.onResultCallback(reply.errorCode, null);
                }
            }
        });
        return command;
    }

    /**
     * Sends videoname and videoIndex in a PrivilegePasswordReqPayload to
     * dev/opera/cancel_add_cert. The String callback always receives null, so only the error code
     * carries the outcome.
     */
    @Override
    public Command readNamedString(int videoIndex, String videoname, ResultCallback<String> callback) {
        return newBoolCommand("dev/opera/cancel_add_cert", new PrivilegePasswordReqPayload(videoname, videoIndex), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int errCode, Boolean result) {
                if (callback != null) {
                    callback.onResultCallback(errCode, null);
                }
            }
        });
    }

    /**
     * Requests one file from dev/opera/view_img, using setTimeout (not setReplyTimeout) with 20 s.
     */
    @Override
    public Command resetString(String videoname, final ResultCallback<String> callback) {
        Command command = Command.newAutoCommand(device, Command.Type.CON, "dev/opera/view_img");
        command.setCallback(new ListFilesReqPayload(Arrays.asList(videoname)));
        command.setTimeout(20 * 1000);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply res) {
                if (res.isSuccess()) {
                    if (res.payload instanceof ListFilesResPayload) {
                        ListFilesResPayload result = (ListFilesResPayload) res.payload;
                        // A non-empty files list overwrites the reply's own errorCode with 1009
                        // before reporting. An empty or null list reports the code unchanged. In
                        // both cases the secret_key is passed.
                        if (result.files != null && result.files.size() > 0) {
                            res.errorCode = 1009;
                        }
                        if (callback != null) {
                            callback.onResultCallback(res.errorCode, result.secret_key);
                        }
                    } else {
                        // A successful reply whose payload is not a ListFilesResPayload is
                        // reported as 1007 with null.
                        if (callback != null) {
                            callback.onResultCallback(1007, null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(res.errorCode, null);
                    }
                }
            }
        });
        command.setPriority(3);
        return command;
    }

}

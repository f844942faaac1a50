/*
 * Maps each version-1 device operation onto a CoAP ctrl path and returns the Command built for it,
 * with the operation's arguments packed into a request payload object. Most methods go through the
 * inherited newBoolCommand or newInfoCommand helpers, which pair the path and payload with the
 * caller's listener. The rest build the Command themselves with Command.newAutoCommand or
 * Command.newRemoteCommand so they can change timeouts or decode a typed reply in their own
 * ReplyListener. Those hand-built listeners mostly report success as code 200 with the decoded
 * value and anything else as the reply's errorCode with null, and each checks the listener for
 * null first.
 */
package com.cydalin.spotmau.coredev.coap.v1;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.coap.BaseCoapApi;
import com.cydalin.spotmau.coredev.coap.CoapMessage;
import com.cydalin.spotmau.coredev.coap.message.RotateReqPayload;
import com.cydalin.spotmau.coredev.coap.message.PasswordReqPayload;
import com.cydalin.spotmau.coredev.coap.message.UserPasswordReqPayload;
import com.cydalin.spotmau.coredev.coap.message.ThreatPasswordReqPayload;
import com.cydalin.spotmau.coredev.coap.message.ModePasswordReqPayload;
import com.cydalin.spotmau.coredev.coap.message.SetVoiceReqPayload;
import com.cydalin.spotmau.coredev.coap.message.DelVideosReqPayload;
import com.cydalin.spotmau.coredev.coap.message.PrivilegePasswordReqPayload;
import com.cydalin.spotmau.coredev.coap.message.DeleteUserReqPayload;
import com.cydalin.spotmau.coredev.coap.message.PasswordAuthReqPayload;
import com.cydalin.spotmau.coredev.coap.message.VerifyUserReqPayload;
import com.cydalin.spotmau.coredev.coap.message.VerifyFingerprintReqPayload;
import com.cydalin.spotmau.coredev.coap.message.VideoPlaybackReqPayload;
import com.cydalin.spotmau.coredev.coap.message.CapacityReqPayload;
import com.cydalin.spotmau.coredev.coap.message.BrightnessScheduleReqPayload;
import com.cydalin.spotmau.coredev.coap.message.ColorScheduleReqPayload;
import com.cydalin.spotmau.coredev.coap.message.StreamModeReqPayload;
import com.cydalin.spotmau.coredev.coap.message.ColorTempScheduleReqPayload;
import com.cydalin.spotmau.coredev.coap.message.VideoFlipReqPayload;
import com.cydalin.spotmau.coredev.coap.message.AlertSensitivityReqPayload;
import com.cydalin.spotmau.coredev.coap.message.TargetReqPayload;
import com.cydalin.spotmau.coredev.coap.message.ChannelsReqPayload;
import com.cydalin.spotmau.coredev.coap.message.ListFilesReqPayload;
import com.cydalin.spotmau.coredev.coap.message.ListFilesResPayload;
import com.cydalin.spotmau.coredev.coap.message.LiveReqPayload;
import com.cydalin.spotmau.coredev.coap.message.LiveResPayload;
import com.cydalin.spotmau.coredev.coap.message.FileReqPayload;
import com.cydalin.spotmau.coredev.coap.message.FileResPayload;
import com.cydalin.spotmau.coredev.coap.message.VideoPlaybackResult;
import com.cydalin.spotmau.coredev.coap.message.CaptureImageReq;
import com.cydalin.spotmau.coredev.coap.message.TimeReqPayload;
import com.cydalin.spotmau.coredev.coap.message.CloseReqPayload;
import com.cydalin.spotmau.coredev.coap.message.IpcIdReqPayload;
import com.cydalin.spotmau.coredev.coap.message.LockAlarmReqPayload;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.callback.ReplyListener;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.exception.ResponseCodes;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Version-1 command set for one device. Each method builds a Command for a ctrl path and attaches
 * the request payload, if any, as the command's payload. Method names do not follow the paths, so the
 * path string or CoapPath constant is what identifies the device action.
 */
public class CoapApiV1 extends BaseCoapApi {

    /**
     * The device is handed to the base class and later read back through the inherited device
     * field, both for the command factories and for the "#id" prefix in debug logs.
     */
    public CoapApiV1(DeviceBase device) {
        super(device);
    }

    @Override
    public Command resetAll(ResultCallback<Boolean> listener) {
        return newBoolCommand(CoapPath.REQ_CTRL_DIAGNOSE.getPath(), null, listener);
    }

    @Override
    public Command setEnabled(int flag, ResultCallback<Boolean> listener) {
        // flag reaches CloseReqPayload unchanged; no range check is made here, so any int is sent.
        CloseReqPayload param = new CloseReqPayload(flag);
        return newBoolCommand(CoapPath.REQ_CTRL_CLOSING.getPath(), param, listener);
    }

    @Override
    public Command enableAll(ResultCallback<Boolean> listener) {
        return newBoolCommand(CoapPath.REQ_CTRL_LIGHTON.getPath(), null, listener);
    }

    @Override
    public Command finish(ResultCallback<Boolean> listener) {
        return newBoolCommand(CoapPath.REQ_CTRL_LIGHTOFF.getPath(), null, listener);
    }

    @Override
    public Command unsubscribeDevices(String[] channels, ResultCallback<Boolean> listener) {
        // The channels array is wrapped as given; a null or empty array is not rejected here, and
        // checkDevices below differs only in the path constant.
        return newBoolCommand(CoapPath.REQ_CTRL_SWITCHON.getPath(), new ChannelsReqPayload(channels), listener);
    }

    @Override
    public Command checkDevices(String[] channels, ResultCallback<Boolean> listener) {
        return newBoolCommand(CoapPath.REQ_CTRL_SWITCHOFF.getPath(), new ChannelsReqPayload(channels), listener);
    }

    @Override
    public Command startUpgrade(int mode, int audio, int resol, int interval, ResultCallback<Boolean> listener) {
        // interval is passed into the payload in the last position, after resol; the four values
        // are not validated before sending.
        StreamModeReqPayload param = new StreamModeReqPayload(mode, audio, resol, interval);
        return newBoolCommand(CoapPath.REQ_CTRL_SET_MODE.getPath(), param, listener);
    }

    @Override
    public Command setSchedule(int start, int minute, int step, ResultCallback<Boolean> listener) {
        // The payload constructor receives (step, start, minute), not the method's (start, minute,
        // step) order, so keep these in step with ColorScheduleReqPayload's constructor if either
        // changes.
        ColorScheduleReqPayload param = new ColorScheduleReqPayload(step, start, minute);
        return newBoolCommand(CoapPath.REQ_CTRL_SET_HUE_H.getPath(), param, listener);
    }

    @Override
    public Command setMode(int mode, int step, ResultCallback<Boolean> listener) {
        // setMode and confirmAction build the same BrightnessScheduleReqPayload from (mode, step);
        // only the path constant differs between them.
        BrightnessScheduleReqPayload param = new BrightnessScheduleReqPayload(mode, step);
        return newBoolCommand(CoapPath.REQ_CTRL_SET_HUE_BRIS.getPath(), param, listener);
    }

    @Override
    public Command confirmAction(int mode, int step, ResultCallback<Boolean> listener) {
        BrightnessScheduleReqPayload param = new BrightnessScheduleReqPayload(mode, step);
        return newBoolCommand(CoapPath.REQ_CTRL_SET_WHITE_BRIS.getPath(), param, listener);
    }

    @Override
    public Command setSwitch(int mode, int step, ResultCallback<Boolean> listener) {
        // Same (mode, step) shape as the brightness commands, but carried in a
        // ColorTempScheduleReqPayload.
        ColorTempScheduleReqPayload param = new ColorTempScheduleReqPayload(mode, step);
        return newBoolCommand(CoapPath.REQ_CTRL_SET_WHITE_CT.getPath(), param, listener);
    }

    /**
     * @param filename the name of file to play
     * @param start    the start position when play
     * @return Command
     */
    @Override
    public Command queryBlock(String filename, int start, final ResultCallback<VideoPlaybackResult> listener) {
        FileReqPayload param = new FileReqPayload(filename, start);
        // Built by hand rather than through newBoolCommand because the reply has to be decoded
        // from a FileResPayload into a VideoPlaybackResult for the caller.
        Command cmd = Command.newAutoCommand(device, Command.Type.CON, "ctrl/view_video");
        cmd.setCallback(param);
        // This request waits 20000 for a reply; the setting is on this command only.
        cmd.setReplyTimeout(20000L);
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                Logs.debug("CoapApiV1", "#" + device.id + " reqViewVideoPlayback cmd#"
                        + command.getMessageId() + " res:" + reply + "**" + reply.payload);

                // Success alone is not enough: a successful reply whose payload is not a
                // FileResPayload is reported with reply.errorCode and null, exactly like a
                // failure.
                if (reply.isSuccess() && reply.payload instanceof FileResPayload) {
                    if (listener != null) {
                        // total and secret_key are copied out of the reply payload, and the result
                        // is reported with a fixed code of 200 rather than the reply's own code.
                        VideoPlaybackResult result = new VideoPlaybackResult(
                                ((FileResPayload) reply.payload).total,
                                ((FileResPayload) reply.payload).secret_key);
                        listener.onResultCallback(200, result);
                    }
                } else {
                    if (listener != null)
                        listener.onResultCallback(reply.errorCode, null);
                }
            }
        });
        return cmd;
    }

    @Override
    public Command getReady(ResultCallback<Boolean> listener) {
        // getReady, startTask and stopTask use literal path strings instead of CoapPath constants
        // and send no payload.
        return newBoolCommand("ctrl/stop_view_video", null, listener);
    }

    @Override
    public Command startTask(ResultCallback<Boolean> listener) {
        return newBoolCommand("ctrl/pause_view_video", null, listener);
    }

    @Override
    public Command stopTask(ResultCallback<Boolean> listener) {
        return newBoolCommand("ctrl/cont_view_video", null, listener);
    }

    /**
     * @param pos the position of file to play
     */
    @Override
    public Command stopAction(int pos, ResultCallback<Boolean> listener) {
        // pos goes into TargetReqPayload unchanged; the result is the plain Boolean command from
        // newBoolCommand.
        Command cmd = newBoolCommand("ctrl/skip_view_video", new TargetReqPayload(pos), listener);
        return cmd;
    }

    @Override
    public Command verifyName(String account, ResultCallback<Boolean> listener) {
        // The message is assembled by hand instead of through a Command factory, so it is aimed at
        // the broadcast host on fixed port 8090 rather than at the device's own address; the
        // device id still goes in so encodeToken can add it as dev_id.
        CoapMessage mssage = new CoapMessage();
        mssage.path = "ctrl/access_auth";
        mssage.id = device.id;
        mssage.host = "255.255.255.255";
        mssage.port = 8090;

        Command command = new Command(mssage);
        command.setMessageId(-1);
        // The account string is the only request data, wrapped in IpcIdReqPayload.
        command.setCallback(new IpcIdReqPayload(account));
        return command;
    }

    @Override
    public Command pauseTask(ResultCallback<Boolean> listener) {
        // pauseTask and resumeTask are a pair of payload-less paths that differ only in the enable
        // or disable string.
        return newBoolCommand("ctrl/enable_rtaudio", null, listener);
    }

    @Override
    public Command resumeTask(ResultCallback<Boolean> listener) {
        return newBoolCommand("ctrl/disable_rtaudio", null, listener);
    }

    @Override
    public Command readStringOption(int audio, int encry, int resol, int interval, final ResultCallback<String> listener) {
        // Fields are set one by one on an empty LiveReqPayload; the interval argument is stored in
        // the fps field.
        LiveReqPayload param = new LiveReqPayload();
        param.audio = audio;
        param.encry = encry;
        param.resol = resol;
        param.fps = interval;
        Command cmd = Command.newAutoCommand(device, Command.Type.CON, "ctrl/view_rtvideo");
        cmd.setCallback(param);
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                Logs.debug("CoapApiV1", "#" + device.id + " reqViewRealTimeVideo cmd#"
                        + command.getMessageId() + " res:" + reply + "**" + reply.payload);
                // A success counts only when the payload is a LiveResPayload, and only its
                // secret_key string is passed on; all other reply data is dropped.
                if (reply.isSuccess() && reply.payload instanceof LiveResPayload) {
                    if (listener != null)
                        listener.onResultCallback(200, ((LiveResPayload) reply.payload).secret_key);
                } else {
                    if (listener != null)
                        listener.onResultCallback(reply.errorCode, null);
                }
            }
        });
        return cmd;
    }

    @Override
    public Command cancelTask(ResultCallback<Boolean> listener) {
        return newBoolCommand("ctrl/stop_view_rtvideo", null, listener);
    }

    @Override
    public Command resetOption(int capture, int interval, ResultCallback<Boolean> listener) {
        CaptureImageReq param = new CaptureImageReq();
        // capture is stored as the payload's count field, next to the interval.
        param.count = capture;
        param.interval = interval;
        return newBoolCommand("ctrl/capt_img", param, listener);
    }

    @Override
    public Command syncTime(long time, ResultCallback<Boolean> listener) {
        // The time value is sent as-is inside TimeReqPayload; no conversion of units happens here.
        TimeReqPayload param = new TimeReqPayload(time);
        return newBoolCommand("ctrl/capt_video", param, listener);
    }

    @Override
    public Command retryTask(ResultCallback<Boolean> listener) {
        return newBoolCommand("ctrl/stop_capt_video", null, listener);
    }

    @Override
    public Command abortTask(ResultCallback<Boolean> listener) {
        // The command is built by the helper first and then adjusted, so the timeouts below apply
        // to the returned command.
        Command cmd = newBoolCommand("ctrl/format_sd", null, listener);
        // Reply timeout and resend interval are both set to 40000, so the resend interval equals
        // the reply wait.
        cmd.setReplyTimeout(40000L);
        cmd.setResendInterval(40000L);
        return cmd;
    }

    @Override
    public Command sendPayload(JsonPayload payload, final ResultCallback<JsonResult> listener) {
        // Uses the remote factory, unlike the auto factory in queryBlock, and sends the caller's
        // JsonPayload untouched.
        Command cmd = Command.newRemoteCommand(device, Command.Type.CON, "ctrl/get_videos");
        cmd.setCallback(payload);
        cmd.setReplyTimeout(20000L);
        // The resend interval, 50000, is larger than the 20000 reply timeout set just above.
        cmd.setResendInterval(50000L);
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                Logs.debug("CoapApiV1", "#" + device.id + " reqRecordList cmd#"
                        + command.getMessageId() + " res:" + reply.payload + " err=" + reply.errorCode);
                // The reply payload is forwarded as it arrived; unlike queryBlock there is no
                // instanceof check, so its shape is left to the caller.
                if (reply.isSuccess()) {
                    if (listener != null) {
                        listener.onResultCallback(200, reply.payload);
                    }
                } else {
                    if (listener != null) {
                        listener.onResultCallback(reply.errorCode, null);
                    }
                }
            }
        });

        return cmd;
    }

    @Override
    public Command clearFlag(int flag, ResultCallback<Boolean> listener) {
        VideoFlipReqPayload param = new VideoFlipReqPayload(flag);
        return newBoolCommand("ctrl/set_flip", param, listener);
    }

    @Override
    public Command queryTaskResult(final ResultCallback<JsonResult> listener) {
        Command cmd = Command.newAutoCommand(device, Command.Type.CON, "ctrl/get_video_info");
        // An empty CapacityReqPayload is attached; this command keeps the timeouts the factory
        // gives it.
        cmd.setCallback(new CapacityReqPayload());
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                if (reply.isSuccess()) {
                    if (listener != null) {
                        listener.onResultCallback(200, reply.payload);
                    }
                } else {
                    if (listener != null) {
                        listener.onResultCallback(reply.errorCode, null);
                    }
                }
            }
        });
        return cmd;
    }

    @Override
    public Command queryMultiple(String[] files, final ResultCallback<JsonResult> listener) {
        // The requested file names are logged before the command is built, and again with the
        // reply below.
        Logs.debug("CoapApiV1", "#" + device.id + " reqDeleteVideos:" + Arrays.toString(files));
        Command command = Command.newRemoteCommand(device, Command.Type.CON, "ctrl/del_videos");
        // The whole files array goes into one DelVideosReqPayload, so every name is sent in a
        // single request.
        command.setCallback(new DelVideosReqPayload(files));
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                Logs.debug("CoapApiV1", "#" + device.id + " reqDeleteVideos cmd#"
                        + command.getMessageId() + " res:" + reply);
                if (reply.isSuccess()) {
                    if (listener != null) {
                        listener.onResultCallback(200, reply.payload);
                    }
                } else {
                    if (listener != null) {
                        listener.onResultCallback(reply.errorCode, null);
                    }
                }
            }
        });
        return command;
    }

    @Override
    public Command subscribeDevices(int type, String[] times, ResultCallback<Boolean> listener) {
        VideoPlaybackReqPayload param = new VideoPlaybackReqPayload();
        // type and times are set directly on the payload's video_type and video_times fields.
        param.video_type = type;
        param.video_times = times;
        return newBoolCommand("ctrl/enable_video", param, listener);
    }

    @Override
    public Command lockDevice(ResultCallback<Boolean> listener) {
        return newBoolCommand("ctrl/disable_video", null, listener);
    }

    @Override
    public Command resetString(String name, final ResultCallback<String> listener) {
        Command cmd = Command.newAutoCommand(device, Command.Type.CON, "ctrl/view_img");
        // The single name is wrapped into a one-element list because ListFilesReqPayload takes a
        // list.
        cmd.setCallback(new ListFilesReqPayload(Arrays.asList(name)));
        // This command sets its wait through setTimeout with 20000, not through setReplyTimeout as
        // queryBlock does.
        cmd.setTimeout(20000L);
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                if (reply.isSuccess()) {
                    // A successful ListFilesResPayload with at least one entry in files has
                    // reply.errorCode replaced by 1009 before the callback; a null or empty files
                    // list keeps the reply's own code. Either way payload.secret_key is passed
                    // along.
                    if (reply.payload instanceof ListFilesResPayload) {
                        ListFilesResPayload payload = (ListFilesResPayload) reply.payload;
                        if (payload.files != null && payload.files.size() > 0) {
                            reply.errorCode = 1009;
                        }
                        if (listener != null)
                            listener.onResultCallback(reply.errorCode, payload.secret_key);
                    } else {
                        // A success reply carrying some other payload type is reported as code
                        // 1007 with null.
                        if (listener != null)
                            listener.onResultCallback(1007, null);
                    }
                } else {
                    if (listener != null)
                        listener.onResultCallback(reply.errorCode, null);
                }
            }
        });
        return cmd;
    }

    @Override
    public Command unlockDevice(ResultCallback<Boolean> listener) {
        return newBoolCommand("ctrl/standby", null, listener);
    }

    @Override
    public Command reboot(ResultCallback<Boolean> listener) {
        return newBoolCommand("ctrl/restart", null, listener);
    }

    @Override
    public Command enableOption(int direct, int degree, ResultCallback<Boolean> listener) {
        // direct and degree are copied into RotateReqPayload unchanged.
        RotateReqPayload param = new RotateReqPayload();
        param.direct = direct;
        param.degree = degree;
        return newBoolCommand("ctrl/ptz_ctrl", param, listener);
    }

    @Override
    public Command checkReady(ResultCallback<Boolean> listener) {
        // Sends the path of the REQ_CTRL_REBOOT constant, not the literal "ctrl/restart" used by
        // reboot() above.
        return newBoolCommand(CoapPath.REQ_CTRL_REBOOT.getPath(), null, listener);
    }

    @Override
    public Command resetFlag(int flag, ResultCallback<Boolean> listener) {
        // flag is wrapped in AlertSensitivityReqPayload without a range check.
        AlertSensitivityReqPayload param = new AlertSensitivityReqPayload(flag);
        return newBoolCommand("ctrl/set_alert_sens", param, listener);
    }

    @Override
    public Command setNamedOption(String user, int power, ResultCallback<Boolean> listener) {
        // The payload takes (user, power), the reverse of this method's parameter order.
        UserPasswordReqPayload param = new UserPasswordReqPayload(user, power);
        return newBoolCommand("ctrl/unlocking", param, listener);
    }

    @Override
    public Command queryDeviceInfo(int confirm, String iden, ResultCallback<JsonResult> listener) {
        // newInfoCommand is used for every method here whose listener expects a JsonResult instead
        // of a Boolean.
        return newInfoCommand("ctrl/set_voice",
                new SetVoiceReqPayload(confirm, iden), listener);
    }

    @Override
    public Command queryStatus(int ipd, String user, final ResultCallback<JsonResult> listener) {
        return newInfoCommand("ctrl/set_mode",
                new ModePasswordReqPayload(ipd, user), listener);
    }

    @Override
    public Command setFlagAndQuery(boolean enabled, String user, ResultCallback<JsonResult> listener) {
        PasswordReqPayload param = new PasswordReqPayload(user);
        // enabled only selects the enable or disable path; the same PasswordReqPayload built from
        // user goes with either.
        return newInfoCommand(enabled ? "ctrl/enable_always_open"
                        : "ctrl/disable_always_open",
                param, listener);
    }

    @Override
    public Command setEnabledFor(boolean enabled, String user, ResultCallback<Boolean> listener) {
        PasswordReqPayload param = new PasswordReqPayload(user);
        // Same enable or disable choice as setFlagAndQuery, but reported through a Boolean
        // listener.
        return newBoolCommand(enabled ? "ctrl/enable_remote_unlock"
                        : "ctrl/disable_remote_unlock",
                param, listener);
    }

    @Override
    public Command queryWithKeys(String keyId, String encStr, String user, final ResultCallback<JsonResult> listener) {
        // The payload is built as (user, keyId, encStr), a different order from the method's
        // parameters.
        return newInfoCommand("ctrl/enable_threat_pwd",
                new ThreatPasswordReqPayload(user, keyId, encStr), listener);
    }

    @Override
    public Command queryByName(String user, ResultCallback<JsonResult> listener) {
        PasswordReqPayload param = new PasswordReqPayload(user);
        return newInfoCommand("ctrl/disable_threat_pwd", param, listener);
    }

    @Override
    public Command queryInfoByName(int power, String user, final ResultCallback<JsonResult> listener) {
        return newInfoCommand("ctrl/check_pwd",
                new UserPasswordReqPayload(user, power), listener);
    }

    @Override
    public Command sendRequest(JsonPayload request, final ResultCallback<JsonResult> listener) {
        // The caller's JsonPayload is sent unchanged, so its contents decide what the device
        // receives.
        return newInfoCommand("ctrl/modify_user", request, listener);
    }

    @Override
    public Command resetQuery(int cnt, String user, ResultCallback<JsonResult> listener) {
        // The payload receives (user, cnt), reversing this method's (cnt, user) order.
        return newInfoCommand("ctrl/del_user_pwd", new PrivilegePasswordReqPayload(user, cnt), listener);
    }

    @Override
    public Command enableString(int opt, String users, final ResultCallback<String> listener) {
        DeleteUserReqPayload payload = new DeleteUserReqPayload(users, opt);
        // The Boolean result is dropped: the caller's String listener always gets the code with
        // null, so only the code tells success from failure.
        return newBoolCommand("ctrl/del_user", payload, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (listener != null) listener.onResultCallback(code, null);
            }
        });
    }

    @Override
    public Command queryOption(int deletion, String arg, int shot, int delay, ResultCallback<JsonResult> listener) {
        VerifyFingerprintReqPayload param = new VerifyFingerprintReqPayload(arg, shot, delay);
        // deletion == 1 picks ctrl/del_user_fp and leaves timeout null; any other value, for
        // example 0, picks ctrl/add_user_fp and puts timeout 30 in the payload.
        String path = deletion == 1 ? "ctrl/del_user_fp" : "ctrl/add_user_fp";
        param.timeout = deletion == 1 ? null : 30;
        Command cmd = newInfoCommand(path, param, listener);
        // Resend interval and reply timeout are both raised to 40000 after construction, so they
        // apply to adding and deleting alike.
        cmd.setResendInterval(40000L);
        cmd.setReplyTimeout(40000L);
        return cmd;
    }

    @Override
    public Command queryPackageInfo(int code, String user, int cnt, ResultCallback<JsonResult> listener) {
        VerifyUserReqPayload param = new VerifyUserReqPayload(user, cnt);
        // Same selection as queryOption: code == 1 deletes with a null timeout, and any other
        // value adds with timeout 30.
        String path = code == 1 ? "ctrl/del_user_card" : "ctrl/add_user_card";
        param.timeout = code == 1 ? null : 30;
        Command cmd = newInfoCommand(path, param, listener);
        cmd.setResendInterval(40000L);
        cmd.setReplyTimeout(40000L);
        return cmd;
    }

    @Override
    public Command readNamedString(int level, String user, final ResultCallback<String> listener) {
        PasswordAuthReqPayload payload = new PasswordAuthReqPayload(user);
        // As in enableString, the Boolean is discarded and the String listener receives only the
        // code with null.
        return newBoolCommand("ctrl/cancel_input", payload, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (listener != null) listener.onResultCallback(code, null);
            }
        });
    }

    @Override
    public Command queryFlagged(boolean enabled, String user, final ResultCallback<JsonResult> listener) {
        LockAlarmReqPayload param = new LockAlarmReqPayload(user);
        // enabled picks the path; the same LockAlarmReqPayload built from user is sent either way.
        String path = enabled ? "ctrl/enable_lock_picked_alarm"
                : "ctrl/disable_lock_picked_alarm";
        return newInfoCommand(path, param, listener);
    }

    @Override
    public Command readProgress(final ResultCallback<Integer> listener) {
        // Reuses the inherited readStatus and reads its String result as JSON, so progress depends
        // entirely on that command's reply.
        return readStatus(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String result) {
                Integer progress = null;
                // Progress stays null when the code is not a success, when the key upgrd_status is
                // missing, or when the text does not parse as JSON; the original code is passed
                // through in every case.
                if (ResponseCodes.isSuccessCode(code)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.has("upgrd_status")) progress = json.getInt("upgrd_status");
                    } catch (JSONException e) {
                        Logs.debug("CoapApiV1", e.toString());
                    }
                }
                if (listener != null) listener.onResultCallback(code, progress);
            }
        });
    }
}

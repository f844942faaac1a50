/*
 * Declares the device command surface: every method but isSupported returns a Command and takes a
 * ResultCallback whose type parameter fixes what the caller gets back, a Boolean, String, Integer,
 * JsonResult, list, map or video playback result. Inputs are option values, device ids as strings,
 * arrays or lists, attributes, or a prebuilt JSON payload.
 */
package com.cydalin.spotmau.coredev.coap.interfaces;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.coap.message.VideoPlaybackResult;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;

import java.util.List;
import java.util.Map;

public interface CoapCommandApi {
    /**
     * Takes any prebuilt JsonPayload, so each request class in the message package can be sent
     * through it; the callback is typed as the JsonResult base, not a subtype.
     */
    Command sendPayload(com.cydalin.common.json.JsonPayload payload, ResultCallback<com.cydalin.common.json.JsonResult> callback);
    /**
     * Device ids come as an array here and in unsubscribeDevices, subscribeDevices and
     * queryMultiple, but as a List in listDevices, batchSubscribe and queryDeviceMap.
     */
    Command checkDevices(String[] deviceIds, ResultCallback<Boolean> callback);
    Command setDeviceOption(String optionName, int optionValue, ResultCallback<Boolean> callback);
    /**
     * Takes two node ids besides the option value and device string.
     */
    Command queryOption(int option_value, String device, int from_node_id, int to_node_id, ResultCallback<JsonResult> callback);
    /**
     * Has the same parameter and callback types as sendPayload, so the two are interchangeable to
     * the compiler.
     */
    Command sendRequest(com.cydalin.common.json.JsonPayload payload, ResultCallback<com.cydalin.common.json.JsonResult> callback);
    Command setMode(int option_value, int mode, ResultCallback<Boolean> callback);
    Command confirmAction(int option_value, int dp, ResultCallback<Boolean> callback);
    Command queryInfoByName(int option_value, String device, ResultCallback<JsonResult> callback);
    Command sendFileChunk(int option_value, String device, int count, int offset, ResultCallback<Boolean> callback);
    Command resetOption(int option_value, int dp, ResultCallback<Boolean> callback);
    Command resetFlag(int option_value, ResultCallback<Boolean> callback);
    Command setEnabled(int dp, ResultCallback<Boolean> callback);
    Command resetQuery(int option_value, String device, ResultCallback<JsonResult> callback);
    Command resetAll(ResultCallback<Boolean> callback);
    Command setSchedule(int option_value, int day, int idx, ResultCallback<Boolean> callback);
    Command unsubscribeDevices(String[] deviceIds, ResultCallback<Boolean> callback);
    Command setSwitch(int option_value, int state, ResultCallback<Boolean> callback);
    Command enableOption(int option_value, int dp, ResultCallback<Boolean> callback);
    Command enableFlag(int option_value, ResultCallback<Boolean> callback);
    Command enableString(int option_value, String val, ResultCallback<String> callback);
    Command enableAll(ResultCallback<Boolean> callback);
    Command resetString(String deviceId, ResultCallback<String> callback);
    Command stopAction(int option_value, ResultCallback<Boolean> callback);
    Command readNamedString(int option_value, String byte_val, ResultCallback<String> callback);
    Command readStatus(ResultCallback<String> callback);
    Command queryTaskResult(ResultCallback<JsonResult> callback);
    Command readToken(ResultCallback<String> callback);
    Command queryPackageInfo(int option_value, String deviceId, int idx, ResultCallback<com.cydalin.common.json.JsonResult> callback);
    Command reboot(ResultCallback<Boolean> callback);
    Command sendAuthorized(String appId, String createdAt, int devType, ResultCallback<Boolean> callback);
    /**
     * reqId, type and offset are all ints, so the compiler does not check their order.
     */
    Command startUpgrade(int option_value, int reqId, int type, int offset, ResultCallback<Boolean> callback);
    Command queryWithKeys(String deviceId, String key1, String key2, ResultCallback<JsonResult> callback);
    Command setNamedOption(String optionName, int optionValue, ResultCallback<Boolean> callback);
    Command listDevices(List<String> deviceIds, ResultCallback<List<Attribute>> callback);
    /**
     * timeout and reqId are both short, so swapping them still compiles; num is a byte.
     */
    Command openSession(String appId, short timeout, short reqId, String deviceId, byte num, ResultCallback<String> callback);
    Command finish(ResultCallback<Boolean> callback);
    Command getReady(ResultCallback<Boolean> callback);
    /**
     * Each task-control method from here to abortTask takes only a callback and reports a Boolean.
     */
    Command stopTask(ResultCallback<Boolean> callback);
    Command pauseTask(ResultCallback<Boolean> callback);
    Command resumeTask(ResultCallback<Boolean> callback);
    Command cancelTask(ResultCallback<Boolean> callback);
    Command retryTask(ResultCallback<Boolean> callback);
    Command abortTask(ResultCallback<Boolean> callback);
    Command queryStatus(int option_value, String val, ResultCallback<JsonResult> callback);
    /**
     * Takes a list of attributes, while sendDevicePayload takes one and listDevices hands
     * attributes back.
     */
    Command setDevices(List<Attribute> status, ResultCallback<Boolean> callback);
    Command checkReady(ResultCallback<Boolean> callback);
    Command readStringOption(int option_value, int dp, int mode, int idx, ResultCallback<String> callback);
    /**
     * setFlagAndQuery, setEnabledFor and queryFlagged share the boolean-and-user parameters and
     * differ only in name and result type.
     */
    Command setFlagAndQuery(boolean ready, String user, ResultCallback<JsonResult> callback);
    Command queryByName(String deviceId, ResultCallback<JsonResult> callback);
    Command verifyName(String username, ResultCallback<Boolean> callback);
    Command readShortValue(short timeout, ResultCallback<String> callback);
    Command setEnabledFor(boolean ready, String user, ResultCallback<Boolean> callback);
    Command queryDeviceInfo(int option_value, String deviceId, ResultCallback<com.cydalin.common.json.JsonResult> callback);
    Command subscribeDevices(int option_value, String[] deviceIds, ResultCallback<Boolean> callback);
    /**
     * The only callback typed as a map from String to String.
     */
    Command queryDeviceMap(List<String> deviceIds, ResultCallback<Map<String, String>> callback);
    Command sendDevicePayload(Attribute status, ResultCallback<com.cydalin.common.json.JsonResult> callback);
    Command queryFlagged(boolean ready, String user, ResultCallback<JsonResult> callback);
    Command lockDevice(ResultCallback<Boolean> callback);
    Command unlockDevice(ResultCallback<Boolean> callback);
    /**
     * The only callback that receives a VideoPlaybackResult.
     */
    Command queryBlock(String deviceId, int idx, ResultCallback<VideoPlaybackResult> callback);
    /**
     * Same narrow types as openSession but in another order: deviceId sits between timeout and
     * reqId, and the callback gets a list of strings.
     */
    Command batchSubscribe(List<String> deviceIds, String appId, short timeout, String deviceId, short reqId, byte num, ResultCallback<List<String>> callback);
    Command readString(String username, ResultCallback<String> callback);
    Command queryMultiple(String[] device, ResultCallback<com.cydalin.common.json.JsonResult> callback);
    /**
     * The only callback typed Integer.
     */
    Command readProgress(ResultCallback<Integer> callback);
    Command startTask(ResultCallback<Boolean> callback);
    Command clearFlag(int option_value, ResultCallback<Boolean> callback);
    /**
     * The only long parameter in the interface.
     */
    Command syncTime(long password, ResultCallback<Boolean> callback);
    Command shutdown(ResultCallback<Boolean> callback);
    Command fetchString(String device, ResultCallback<String> callback);
    /**
     * The only member returning a value directly instead of a Command.
     */
    boolean isSupported(int option_value);
}

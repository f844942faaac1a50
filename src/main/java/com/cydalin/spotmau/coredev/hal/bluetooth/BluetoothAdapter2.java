/*
 * Routes app commands to a device over an encrypted Bluetooth link and dispatches what the device
 * sends back. Commands enter through the two resolveAdapter overloads, which send only once
 * BluetoothManager has validated the link; both overloads report AdapterType.Bluetooth. Incoming
 * bytes arrive through the two onData callbacks. Cloud-bound replies are re-encoded and relayed
 * through GpbClient, responses go to the registered Filter, and attribute notifications go to
 * AdapterDispatcher. OTA and ops requests complete commands stored by addPendingCommand under
 * their URI, and one shared instance holds both the filter and that pending map.
 */
package com.cydalin.spotmau.coredev.hal.bluetooth;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.extend.PayloadHolder;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.callback.AdapterResolver;
import com.cydalin.spotmau.coredev.gpb.GpbClient;
import com.cydalin.spotmau.coredev.gpb.api.GpbApi;
import com.cydalin.spotmau.coredev.hal.AdapterType;

import java.util.HashMap;

public class BluetoothAdapter2 implements BluetoothManager.DataCallback, AdapterResolver, GpbApi.DataListener {
    /**
     * Receives each local response parsed in onData(byte[]); while it is null, responses are
     * logged and then dropped.
     */
    private AdapterResolver.Filter callback;

    /**
     * Holder idiom: the instance is built when Holder is first loaded, so creation is lazy and
     * happens once.
     */
    public static BluetoothAdapter2 getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final BluetoothAdapter2 INSTANCE = new BluetoothAdapter2();
    }

    private BluetoothAdapter2() {
    }

    public void setCallback(AdapterResolver.Filter callback) {
        this.callback = callback;
    }

    @Override
    public AdapterType resolveAdapter(Command cmd, ResultCallback<Reply> sink) {
        // Without a sink nothing is checked or sent, yet the caller still gets Bluetooth back.
        if (sink == null) {
            return AdapterType.Bluetooth;
        }
        if (!BluetoothManager.getInstance().isValidated()) {
            Logs.error("BluetoothTransferControl", "蓝牙未认证成功, connected=" + BluetoothManager.getInstance().isConnected());
            // An unvalidated link fails the command at once with code 19, carrying the command's
            // message id.
            sink.onResultCallback(19, new Reply(19, cmd.getMessageId()));
        } else {
            Logs.info("BluetoothTransferControl", "send=" + cmd);
            // The command's own type ordinal is the transport type, e.g. a NON command sends
            // Command.Type.NON.ordinal().
            sendBluetoothCommand(cmd, cmd.getType().ordinal(), sink);
        }
        return AdapterType.Bluetooth;
    }

    @Override
    public AdapterType resolveAdapter(Command cmd) {
        // On an unvalidated link this variant only logs, so the command is dropped without any
        // result.
        if (!BluetoothManager.getInstance().isValidated()) {
            Logs.error("BluetoothTransferControl", "蓝牙未认证成功, connected=" + BluetoothManager.getInstance().isConnected());
        } else {
            Logs.info("BluetoothTransferControl", "send=" + cmd);
            sendBluetoothCommand(cmd, Command.Type.NON.ordinal(), null);
        }
        return AdapterType.Bluetooth;
    }

    private void sendBluetoothCommand(Command cmd, int type, ResultCallback<Reply> sink) {
        // A null encoding aborts the send; only a caller that passed a sink learns of it, through
        // code 1050.
        if (cmd.encodeRequest() == null) {
            if (sink != null) {
                sink.onResultCallback(1050, new Reply(1050, cmd.getMessageId()));
            }
            Logs.error("BluetoothTransferControl", "sendBluetoothCommand: reply==null");
            return;
        }
        // encodeRequest is called again for the bytes; the sink is not passed on, and
        // sendEncrypted receives null.
        BluetoothManager.getInstance().sendEncrypted(cmd.encodeRequest(), type, null);
    }

    @Override
    public void onData(byte[] recx, String mac) {
        try {
            PayloadHolder holder = CoapProxy.getInstance().parseDeviceMessage(recx);

            String uriQuery = holder.getConnector().buildQueryString();
            // Only messages whose query carries "pi=" are handled; any other message, or one with
            // a null query, is ignored.
            if (uriQuery == null || !uriQuery.contains("pi=")) {
                return;
            }

            Logs.info("BluetoothTransferControl", "receive from #remote#" + mac + "-" + holder);
            // A blank command absorbs the parsed BLE response through handleReply and is then
            // itself sent to the device as NON.
            Command command = new Command.CommandBuilder().build();
            command.handleReply(CoapProxy.getInstance().parseBleResponse(recx));

            // Validation is checked after handleReply, so the response is still applied on an
            // unvalidated link; only the send is skipped.
            if (!BluetoothManager.getInstance().isValidated()) {
                Logs.error("BluetoothTransferControl", "蓝牙未认证成功, status=" + BluetoothManager.getInstance().isConnected());
                return;
            }
            sendBluetoothCommand(command, Command.Type.NON.ordinal(), null);
        } catch (Exception e) {
            // Parse and send failures are logged with the sender's MAC and swallowed, so nothing
            // propagates out of onData.
            Logs.error("BluetoothTransferControl", mac + " " + e);
        }
    }

    @Override
    public void onData(byte[] recv) {
        Logs.info("BluetoothTransferControl", "-------onBluetoothReceived ----");
        Reply reply = CoapProxy.getInstance().parseCmdResponse(recv);
        // Replies whose query holds "ti=event_recr" or "user_id=1" are relayed to the cloud and go
        // no further, even if they are responses.
        if (reply != null && !TextUtils.isEmpty(reply.uq)
                && (reply.uq.contains("ti=event_recr")
                || reply.uq.contains("user_id=1"))) {
            //转发蓝牙响应给云端
            Logs.info("BluetoothTransferControl", "onBluetoothReceived : send to cloud == " + reply);
            sendBluetoothProxyCommand(reply);
            return;
        }

        if (null != reply) {
            if (reply.isResponse) {
                Logs.info("BluetoothTransferControl", "onBluetoothReceived: local response == " + reply);
                // notify sink
                if (callback != null && !callback.accept(reply)) {
                    Logs.debug("BluetoothTransferControl", "no find cmd");
                }
            } else {
                // A request without a URI is dropped without a log.
                if (!TextUtils.isEmpty(reply.uri)) {//请求
                    if (CoapPath.V4_NOTIFY_DEV_ATTR.getPath().equals(reply.uri)) {
                        // 设备主动的通知
                        Logs.info("BluetoothTransferControl", "onBluetoothReceived: local XUI == " + reply);
                        // The notification is handed on as the raw bytes plus the reply id, not as
                        // the parsed Reply.
                        AdapterDispatcher.getInstance().receive(recv, reply.id, AdapterType.Bluetooth);
                        return;
                    }

                    Logs.info("BluetoothTransferControl", "onBluetoothReceived: local request == " + reply);
                    // OTA requests close the command pending for the previous step: OTA_OVER
                    // completes NTF_DEV_OTA, OPKG completes OTA_OVER, UPGRADE_END completes OPKG;
                    // completed entries are removed.
                    if (CoapPath.V4_DEV_OTA_OVER.getPath().equals(reply.uri)
                            && pendingCommands.get(CoapPath.V4_NTF_DEV_OTA.getPath()) != null) {
                        pendingCommands.get(CoapPath.V4_NTF_DEV_OTA.getPath()).handleReply(reply);
                        pendingCommands.remove(CoapPath.V4_NTF_DEV_OTA.getPath());
                        return;
                    }
                    if (CoapPath.V4_DEV_OTA_OPKG.getPath().equals(reply.uri)) {
                        if (pendingCommands.get(CoapPath.V4_DEV_OTA_OVER.getPath()) != null) {
                            pendingCommands.get(CoapPath.V4_DEV_OTA_OVER.getPath()).handleReply(reply);
                            pendingCommands.remove(CoapPath.V4_DEV_OTA_OVER.getPath());
                            return;
                        }
                        // With no OTA_OVER pending, each OPKG request goes to the pending OPKG
                        // command, which stays mapped and takes every package request until
                        // UPGRADE_END removes it.
                        if (pendingCommands.get(CoapPath.V4_DEV_OTA_OPKG.getPath()) != null) {
                            pendingCommands.get(CoapPath.V4_DEV_OTA_OPKG.getPath()).handleReply(reply);
                            return;
                        }
                    }
                    if (CoapPath.V4_DEV_OTA_UPGRADE_END.getPath().equals(reply.uri)
                            && pendingCommands.get(CoapPath.V4_DEV_OTA_OPKG.getPath()) != null) {
                        pendingCommands.get(CoapPath.V4_DEV_OTA_OPKG.getPath()).handleReply(reply);
                        pendingCommands.remove(CoapPath.V4_DEV_OTA_OPKG.getPath());
                        return;
                    }
                    // An OPS_NTF request completes and removes the pending OPS_DIS command.
                    if (CoapPath.V4_DEV_OPS_NTF.getPath().equals(reply.uri)
                            && pendingCommands.get(CoapPath.V4_DEV_OPS_DIS.getPath()) != null) {
                        pendingCommands.get(CoapPath.V4_DEV_OPS_DIS.getPath()).handleReply(reply);
                        pendingCommands.remove(CoapPath.V4_DEV_OPS_DIS.getPath());
                        return;
                    }
                    if (CoapPath.V4_DEV_OPS_NIFP.getPath().equals(reply.uri)) {
                        Command tempCommand = pendingCommands.get(CoapPath.V4_REQ_DEV_CGS_ULFS.getPath());
                        if (tempCommand != null) {
                            // The CGS_ULFS command stays pending: it is marked sent, its timeout
                            // set to 20000 ms, and the reply forwarded, so later NIFP requests
                            // reach it too.
                            tempCommand.markSent();
                            tempCommand.setTimeout(20000L);
                            pendingCommands.get(CoapPath.V4_REQ_DEV_CGS_ULFS.getPath()).forwardReply(reply);
                            return;
                        }
                    }
                    // Requests matching no rule, or whose pending command is absent, end here with
                    // a debug log.
                    Logs.debug("BluetoothTransferControl", "unknown bluetooth request !!! ");
                }
            }
        }
    }


    //转发给云端
    private void sendBluetoothProxyCommand(Reply reply) {
        // Relaying needs a connected cloud client; otherwise the reply is dropped with an error
        // log.
        if (!GpbClient.getInstance().isConnected()) {
            Logs.error("BluetoothTransferControl", "sendBluetoothProxyCommand: 未登录");
            return;
        }
        if (reply == null) {
            Logs.error("BluetoothTransferControl", "sendBluetoothProxyCommand: reply==null");
            return;
        }
        try {
            // The reply is re-encoded under its own message id; encode or send errors are only
            // logged at debug level.
            byte[] data = CoapProxy.getInstance().encodeDevCommand(reply.messageId, reply);
            GpbClient.getInstance().sendRaw(data);
        } catch (Exception e) {
            Logs.debug("BluetoothTransferControl", "sendBluetoothProxyCommand: err=" + e.toString());
        }
    }

    /**
     * Commands awaiting device-initiated requests, keyed by URI: one per URI, and a later add with
     * the same URI replaces the earlier one.
     */
    private HashMap<String, Command> pendingCommands = new HashMap<>();

    public void addPendingCommand(Command command) {
        pendingCommands.put(command.getUri(), command);
    }
}

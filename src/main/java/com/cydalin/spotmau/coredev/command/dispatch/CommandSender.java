/*
 * Takes commands from CommandQueue and sends them to a device over the adapter their type selects:
 * AdapterDispatcher or BluetoothAdapter2. In its constructor it registers itself with both
 * adapters, so their replies come back through accept. Every outcome reaches the queue's response
 * handler through deliverReply, including filter refusals, send errors and adapter replies. Each
 * path that does not produce a reply calls requeue on the command.
 */
package com.cydalin.spotmau.coredev.command.dispatch;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.callback.AdapterResolver;
import com.cydalin.spotmau.coredev.command.callback.ResultListener;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.bluetooth.AdapterDispatcher;
import com.cydalin.spotmau.coredev.hal.bluetooth.BluetoothAdapter2;

/**
 * 命令发送器<br/>
 */
public class CommandSender implements ResultListener, AdapterResolver.Filter {

	/**
	 * Set through onResponse when CommandQueue.init runs; accept and deliverReply need it.
	 */
	private CommandQueue queue;		// command queue;
	
	public CommandSender() {
		AdapterDispatcher dispatcher = AdapterDispatcher.getInstance();
		dispatcher.setReplyListener(this);
		
		BluetoothAdapter2 btAdapter = BluetoothAdapter2.getInstance();
		btAdapter.setCallback(this);
	}

	/**
	 * 取出Command下发到目标设备
	 * @param command
	 */
	@Override
	public void onCommand(final Command command) {
		// A command that fails its filter is never sent and gets a synthetic reply with code 1001
		// instead.
		if (!command.passesFilter()) {//下发命令检测过滤(过滤器)?
			Reply reply = new Reply(1001, command.getMessageId(), command.getDeviceId());
			deliverReply(command, reply);
			return;
		}
		AdapterResolver adapter = resolverFor(command);
		if (adapter != null) {
			command.markSent();
			try {
				// CON commands always wait for a callback reply. Other types wait only when
				// silent; see sendSilentOrQueue.
				switch (command.getType()) {
				case CON: 
					sendWithCallback(command, adapter);
					break;
				default:
					sendSilentOrQueue(command, adapter);
				}
			} catch (Exception e) {
				Logs.warn("CmdQueue", command.getMessageId() + " send err=" + e);
				// Any exception during sending becomes a reply with code -1, so the result handler
				// still sees an outcome.
				Reply reply = new Reply(-1, command.getMessageId(), command.getDeviceId());
				deliverReply(command, reply);
			}
		} else {
			Logs.warn("CmdQueue", "no appropriate sender");//没有适配的通道;
			// No resolver matched the adapter type (for example, None), so nothing is sent.
			command.requeue();
		}
	}

	/**
	 * 命令执行回复
	 * @param reply
	 */
	@Override
	public boolean accept(Reply reply) {
		// Returns false when the message id is no longer pending, for example after finish, cancel
		// or expiry removed it.
		Command command = queue.getCommand(reply.messageId);
		if (command == null) {
			Logs.warn("CmdQueue", "no cmd#" + reply.messageId);
			return false;
		}
		
		deliverReply(command, reply);
		return true;
	}

	private AdapterResolver resolverFor(Command command) {
		AdapterResolver resolver;
		final AdapterType adapterType = command.getAdapterType();
		switch (adapterType) {
		case Remote:
		case Auto:
		case LocalWifi:
			resolver = AdapterDispatcher.getInstance();
			break;
		case Bluetooth:
			resolver = BluetoothAdapter2.getInstance();
			break;
		default:
			resolver = null;
		}
		return resolver;
	}
	
	private void sendWithCallback(final Command command, AdapterResolver adapter) {
		ResultCallback<Reply> callback = new ResultCallback<Reply>() {
			@Override
			public void onResultCallback(int resultCode, Reply reply) {
				deliverReply(command, reply);
			}
		};
		// The adapter that actually handles the command sets the timeout. LocalWifi uses
		// replyTimeout, Bluetooth uses resendInterval and Remote uses deadline, each only when
		// positive. Otherwise the command keeps its current timeout.
		AdapterType adapterType = adapter.resolveAdapter(command, callback);
		switch (adapterType) {
		case LocalWifi:
			if (command.getReplyTimeout() > 0) {
				command.setTimeout(command.getReplyTimeout());
			}
			break;
		case Bluetooth:
			if (command.getResendInterval() > 0) {
				command.setTimeout(command.getResendInterval());
			}
			break;
		case Remote:
			if (command.getDeadline() > 0) {
				command.setTimeout(command.getDeadline());
			}
			break;
		case None:
		default:
			break;
		}
	}
	
	private void sendSilentOrQueue(final Command command, AdapterResolver adapter) {
		if (command.isSilent()) {
			sendWithCallback(command, adapter);
		} else {
			// Sent without a callback, and requeue is called at once, so no reply is delivered for
			// it here.
			adapter.resolveAdapter(command);
			command.requeue();
		}
	}

	private void deliverReply(Command command, Reply reply) {
		if (reply.isSuccess()) {
			// On success with raw bytes, the callback's newResPayload parses them. If there is no
			// parser or the parse returns null, an empty JsonResult is used, and the raw bytes are
			// always kept on the new payload.
			if (reply.payload != null && reply.payload.rawData != null) {
				JsonResult payload = null;
				if(command.getCallback()!=null && command.getCallback().newResPayload()!=null){
					payload = command.getCallback().newResPayload()
						.fromJson(reply.payload.rawData);
				}
				if (payload == null) {
					Logs.debug("CmdQueue", "cmd#" + command.getMessageId() + " no respayload");
					payload = new JsonResult();
				}
				payload.rawData = reply.payload.rawData;
				reply.payload = payload;
			}
		}
		queue.getResponseHandler().onResult(command, reply);
	}

	@Override
	public void onResponse(CommandQueue queue) {
		this.queue = queue;
	}

}

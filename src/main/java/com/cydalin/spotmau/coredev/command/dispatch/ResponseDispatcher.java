/*
 * Receives each command result from CommandSender and runs the command's reply or expiry callback
 * on the right thread. Results are dropped if the queue no longer holds the command. Cancelled
 * commands are only requeued, and timed-out ones get their expiry callback. For the rest,
 * handleError runs on the queue's pool to react to device error codes. As a CoapProxy listener it
 * also re-queries sensors after a CBox success that follows a 403 key expiry.
 */
package com.cydalin.spotmau.coredev.command.dispatch;

import android.os.Handler;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCallbacks;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.callback.CommandResultHandler;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.RemoteLink;
import com.cydalin.spotmau.dev.cbox.CBox;

import java.util.ArrayList;

/**
 * 命令执行结果处理中心<br/>
 */
public class ResponseDispatcher implements CoapCallbacks.ResultCallback, CommandResultHandler {
	/**
	 * Thread for confirmable commands' callbacks, supplied by the caller.
	 */
	private Handler handler;//命令应用线程执行器; 应用指定的线程;
	//等待恢复rtstatus的设备id集合;
	private ArrayList<String> pendingDeviceIds;

	public ResponseDispatcher(Handler handler) {
		this.handler = handler;
		this.pendingDeviceIds = new ArrayList<String>();
		
		CoapProxy.getInstance().addListener(this);//接收到命令实际执行结果;
	}

	/**
	 * 命令回复结果, 根命令回复错误码判断实施的命令, 并根据具体处理流程进行处理;
	 * @param command
	 * @param reply
	 */
	@Override
	public void onResult(final Command command, final Reply reply) {
		if (command == null || reply == null ) {//回复.
			return;
		}
		Logs.debug("DispatchResponse", "dispatch command--" + command);
		
		CommandQueue queue = command.getQueue();
		// The command is already finished, cancelled or expired in the queue, so it gets no second
		// callback.
		if (!queue.hasCommand(command.getMessageId())) {//队列中是否有该命令?
			return;
		}
		if (command.isCancelled()) {//命令是否已经取消?
			Logs.debug("DispatchResponse", "canceled command--" + command);
			command.requeue();
			return;
		}
		if (command.isTimedOut()) {//命令已经超时?
			Logs.debug("DispatchResponse", "expired command--" + command);
			complete(command, null, true);//complete命令处理, 若已经超时则调用命令超时处理接口, 否则调用命令回复返回接口;
			return;
		}
		//命令失败处理, 触发设备动作, 异步线程执行;
		queue.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				handleError(command, reply);
			}
		});
		complete(command, reply, false);
	}

	/**
	 * 命令处理结束代理
	 * @param command
	 * @param reply
	 * @param timeout
	 */
	private void complete(final Command command, final Reply reply, final boolean timeout) {
		// Either way, requeue runs after the callback on the same thread, so it always follows
		// handleReply or handleExpiry.
		if (command.isConfirmable()) {//交互式命令, 指定线程回调;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (timeout) {
						command.handleExpiry();
					} else {
						command.handleReply(reply);
					}
					command.requeue();
				}
			});
		} else {//非交互式命令，通道线程回调;
			command.getQueue().getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					if (timeout) {
						command.handleExpiry();
					} else {
						command.handleReply(reply);
					}
					command.requeue();
				}
			});
		}
	}

	/**
	 * 根据错误码判断设备是否需要重新获取公钥或重置远程连接状态;
	 * @param command
	 * @param reply
	 */
	private void handleError(Command command, Reply reply) {
		final String id = command.getDeviceId();
		final DeviceBase device = DeviceCenter.getInstance().getDevice(id);
		if (device == null) {
			Logs.warn("DispatchResponse", "should not been seen!");
			return;
		}
		switch (reply.errorCode) {
		case 403:	//CoAP公钥过期, 重新获取;
			// 403 is acted on only for COAP_V4 devices. 413 below has no version check.
			if (device.getCoapVer() != DeviceBase.COAP_V4) {
				break;
			}
			Logs.debug("DispatchResponse", "id#" + id + " key res expired!");
			if(device.category.parentType()==CategoryType.Sensor){
				pendingDeviceIds.add(id);	//若为传感器需要在更新公钥结束之后再查询一次实时数据;
			}
			CoapProxy.getInstance().onDeviceDisconnected(device);
			break;
		case 413:	//KEY过期, 重新谈判;
			Logs.debug("DispatchResponse", "id#" + id + " key res expired!");
			CoapProxy.getInstance().onDeviceDisconnected(device);
			break;
		case 604:	//远程连接未打开;
			RemoteLink remote = device.getRemoteChannel();
			if (remote != null) {
				remote.setConnectState(DeviceConnectState.Disconnected);//重置连接状态;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(DeviceBase device, String msg) {
		// Only a CBox success releases the pending sensors. Successes from other devices leave the
		// list untouched.
		if (pendingDeviceIds.isEmpty() || !(device instanceof CBox)) {
			return;
		}
		for (String pdid : pendingDeviceIds) {
			DeviceBase child = DeviceCenter.getInstance().getDevice(pdid);
			if (child != null) {
				child.queryRealTimeStatus(null);//查询实时数据;
			}
		}
		pendingDeviceIds.clear();
	}

	@Override
	public void onFailure(String data) {
	}

	@Override
	public void onResultCode(DeviceBase device, int resultCode, String data) {
	}

}

/*
 * Queues outgoing device commands, tracks them until they finish, are cancelled or time out, and
 * hands each one to the sink on a pool thread. Every public request becomes a Message handled on
 * one HandlerThread: code 0 dispatches, 1 cancels by filter, 2 expires timed-out commands and
 * schedules the next check, 3 removes a finished command. Pending commands live in
 * currentRequests, which is locked on every access because other threads read it. Call init before
 * start, and start before send.
 */
package com.cydalin.spotmau.coredev.command;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.command.callback.CommandResultHandler;
import com.cydalin.spotmau.coredev.command.callback.ResultListener;
import com.cydalin.spotmau.coredev.command.dispatch.SequenceCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 命令队列	<br/>
 * 入队列--分发执行--超时判断;
 */
public class CommandQueue {
	/**
	 * Receives each dispatched command on an executor thread; init also gives it this queue
	 * through onResponse.
	 */
	private ResultListener sink;	//命令执行器;
	private SequenceCounter counter;
	private CommandResultHandler responseHandler;	//命令执行结果接收器;
	private HandlerThread workerThread;	//命令入队线程(消息消费者);
	private Handler workerHandler;	//命令入队（消息生产者）;
	private volatile boolean started;	//队列是否开启;
	//发送中的命令;
	private final Map<Integer, Command> currentRequests = new HashMap<Integer,Command>();
	private ExecutorService executor = Executors.newCachedThreadPool();//命令实际执行线程;
	private Handler mainHandler = new Handler(Looper.getMainLooper());//主线程Handler
	//命令入队消息处理器;
	private Handler.Callback messageCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the worker thread, so dispatch, cancel, expiry and finish for this queue run
			// one at a time in arrival order.
			switch (msg.what) {
			case 0:	//入队;
				if (msg.obj instanceof Command) {
					dispatch((Command)msg.obj);
				}
				break;
			case 1:	//取消;
				if (msg.obj instanceof CommandFilter) {
					removeMatching((CommandFilter) msg.obj);
				}
				break;
			case 2:	//命令超时检测;
				// Expiring and then rescheduling keeps a 15 s check loop running for as long as
				// the worker looper lives.
				expireCommands();
				scheduleTimeout();
	            break;
			case 3:	//命令处理完毕;
				if (msg.obj instanceof Command) {
					finish((Command) msg.obj);
				}
				break;
			default:
				break;
			}
			return true;
		}
	};

	/**命令队列单例对象**/
	private static class Holder{
		private static final CommandQueue INSTANCE = new CommandQueue();
	}
	
	public static CommandQueue getInstance() {
		return Holder.INSTANCE;
	}
	
	private CommandQueue() {
	}
	
	/**
	 * Must run before start and send: onResponse hands this queue to the sink, and nextSequence
	 * and getResponseHandler need counter and responseHandler set here.
	 */
	public void init(ResultListener sink, CommandResultHandler responseHandler, SequenceCounter counter){

		this.sink=sink;
		this.sink.onResponse(this);
		this.responseHandler = responseHandler;
		this.counter = counter;
	}

	/** 启动消息队列 */
	public void start() {
		// Stopping first quits any earlier worker looper, so calling start twice does not leave
		// two threads running timeout checks.
		stop();
		workerThread = new HandlerThread("spotmauCmd");	//命令入队线程
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper(), messageCallback);//命令入队线程关联处理;
		synchronized (currentRequests) {
			currentRequests.clear();
		}
		started = true;
		scheduleTimeout();
	}

	/** 停止消息队列 */
	public void stop() {
		synchronized (currentRequests) {
			currentRequests.clear();
		}
		started = false;
		if (workerThread != null) {
			// Quitting the looper drops its pending messages, including the delayed timeout check,
			// which ends the check loop.
			workerThread.getLooper().quit();
			workerThread = null;
		}
	}

	/**
	 * 把命令投送到队列
	 * @param command
	 */
	public void send(Command command) {
		if (command == null) {
			return;
		}
		// Before start or after stop, the command is only logged and dropped, so no reply or
		// expiry callback ever arrives for it.
		if (!started) {
			Logs.error("CmdQueue","-cmdqueue not started*"+command);
			return;
		}
		// Lets ResponseDispatcher reach this queue later through command.getQueue().
		command.setQueue(this);
		if(sink!=null)
		{
			Logs.verbose("CmdQueue","cmdqueue.send--"+command);
			Message message = Message.obtain();
			message.obj = command;
			message.what = 0;
			if (workerHandler != null) {
				workerHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Removal goes through the worker thread, so it cannot overtake the dispatch of the same
	 * command.
	 */
	public void postFinish(Command command) {
		Message message = Message.obtain();
		message.obj = command;
		message.what = 3;
		if (workerHandler != null) {
			workerHandler.sendMessage(message);
		}
	}
	
	private void finish(Command command) {
		synchronized (currentRequests) {
			//命令在dispatch时放入缓存请求集合;
			Command isRemoved = currentRequests.get(command.getMessageId());
			currentRequests.remove(command.getMessageId());
			Logs.debug("CmdQueue", "finish:remove from currentRequsts:isRemoved="+(isRemoved==null?"null":isRemoved.toString()));
		}
	}
	
	/**
	 * 取消命令执行
	 * @param filter
	 */
	public void cancel(CommandFilter filter) {
		Message message = Message.obtain();
		
		message.obj = filter;
		message.what = 1;
		
		if (workerHandler != null) {
			workerHandler.sendMessage(message);
		}
	}
	
	/**
	 * 取消所有命令处理
	 */
	public void cancelAll() {
		Message message = Message.obtain();
		
		message.obj = new CommandFilter() {
			@Override
			public boolean matches(Command command) {
				return true;
			}
		};
		message.what = 1;
		
		if (workerHandler != null) {
			workerHandler.sendMessage(message);
		}
	}

	/**
	 * 取消所有Tag对应的命令处理
	 * @param tag
	 */
	public void cancelByTag(final Object tag) {
		// A null tag is rejected here because matches calls tag.equals.
		if (tag == null) {
			throw new IllegalArgumentException("Cannot cancelAll with a null tag");
		}
		
		cancel(new CommandFilter() {
			@Override
			public boolean matches(Command command) {
				return tag.equals(command.getTag());
			}
		});
	}
	
	private void removeMatching(CommandFilter filter) {
		synchronized (currentRequests) {
			final int mapSize = currentRequests.size();
			if (mapSize <= 0) {
				return;
			}
			
			// Matching ids are gathered first and removed after the loop, because removing entries
			// while iterating keySet would throw ConcurrentModificationException.
			ArrayList<Integer> removedList = new ArrayList<Integer>();
			Set<Integer> keys = currentRequests.keySet();
			for (Integer id : keys) {
				
				Command command = currentRequests.get(id);
				if (filter.matches(command)) {
					command.cancel();
					removedList.add(id);
				}
			}
			for (Integer id : removedList) {
				currentRequests.remove(id);
			}
		}
	}

	private void expireCommands() {
		synchronized(currentRequests) {
			final int mapSize = currentRequests.size();
			if (mapSize <= 0) {
				return;
			}
			
			ArrayList<Integer> outdated = new ArrayList<Integer>();
			Set<Integer> ids = currentRequests.keySet();
			for (Integer id : ids) {
				final Command command = currentRequests.get(id);
				// A timed-out command is cancelled, removed from the map, and its handleExpiry
				// runs off the worker thread. It runs on the main looper for confirmable commands
				// and on the pool for all others.
				if (command.isTimedOut()) {
					command.cancel();	//超时之后取消发送;
					outdated.add(id);	//加入到超时集合;
					if (command.isConfirmable()) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								command.handleExpiry();
							}
						});
					} else {
						executor.execute(new Runnable() {
							@Override
							public void run() {
								command.handleExpiry();
							}
						});
					}
				}
			}
			for (Integer id : outdated) {
				currentRequests.remove(id);
			}
		}
	}

	public Command getCommand(int id) {
		synchronized(currentRequests) {
			return currentRequests.get(id);
		}
	}
	
	public boolean hasCommand(int id) {
		synchronized(currentRequests) {
			return null != currentRequests.get(id);
		}
	}
	
	public ExecutorService getExecutor() {
		return executor;
	}
	
	public CommandResultHandler getResponseHandler() {
		return responseHandler;
	}

	private void scheduleTimeout() {
		Message message = Message.obtain();
		message.what = 2;
		if (workerHandler != null) {
			// The check runs every 15000 ms. A command that times out just after one check is only
			// noticed at the next, up to 15 s late.
			workerHandler.sendMessageDelayed(message, 1000 * 15);
		}
	}

	/** 命令加入请求队列**/
	private void dispatch(final Command command) {
		synchronized(currentRequests) {
			// The command is stored before the sink runs, so a reply that arrives quickly still
			// finds it through getCommand.
			currentRequests.put(command.getMessageId(), command);//加入到执行中命令集合;
		}
		executor.execute(new Runnable() {//命令在请求线程中发送, 避免阻塞当前命令请求线程;
			@Override
			public void run() {
				sink.onCommand(command);//从命令中获取目标对象并下发命令;参见CommandSender
			}});
	}

	/**
	 * Delegates to the counter given in init; calling it before init fails.
	 */
	public int nextSequence() {
		return counter.next();
	}
	
	/**下发命令过滤*/
	public interface CommandFilter {
		boolean matches(Command command);
	}

}

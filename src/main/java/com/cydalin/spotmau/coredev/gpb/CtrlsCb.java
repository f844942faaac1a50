/*
 * Keeps pending request contexts in one shared concurrent map keyed by string, so callers can
 * store a callback with its config and message and later look it up or remove it. getInstance
 * lazily creates the single map under a lock, and the put overloads wrap their arguments in a
 * RequestContext before storing it, replacing any context already under that key.
 */
package com.cydalin.spotmau.coredev.gpb;

import com.cydalin.spotmau.coredev.gpb.api.GpbApi.ResultCallback;
import com.cydalin.spotmau.coredev.gpb.bean.GpbMessage;
import com.cydalin.spotmau.coredev.gpb.communitcation.config.RequestConfig;
import com.cydalin.spotmau.coredev.gpb.task.RequestContext;

import java.util.concurrent.ConcurrentHashMap;

public class CtrlsCb extends ConcurrentHashMap<String, RequestContext> {
	
	private static CtrlsCb instance;

	private static final long serialVersionUID = 1L;
	
	private static Object lock = new Object();
	
	public static CtrlsCb getInstance() {
		
		// Every call takes the lock, so concurrent first calls cannot build two maps; later calls
		// return the same object.
		synchronized (lock) {

			if (instance == null) {
				instance = new CtrlsCb();
			}
			return instance;
		}

	}
	
	public CtrlsCb() {
		super();
	}

	public RequestContext put(String key,
			ResultCallback<GpbMessage> callback, RequestConfig config, GpbMessage msg) {
		// Returns the context previously stored under the key, or null if there was none, as
		// ConcurrentHashMap.put does; a null key throws NullPointerException.
		return this.put(key, new RequestContext(config, msg, callback));
	}
	
	public RequestContext put(String key, ResultCallback<GpbMessage> callback) {
		return this.put(key, new RequestContext(callback));
	}
	
	@Override
	public RequestContext remove(Object key) {
		return super.remove(key);			
	}
	
	
	@Override
	public void clear() {
		super.clear();
	}

}

/*
 * Connector contract: register a ConnectCallback, connect a node by type string, and stop; results
 * and completion come back through the callback.
 */
package com.cydalin.spotmau.coredev.api;

public interface DeviceConnector {
	void stop();
	
	void setCallback(ConnectCallback callback);
	
	void connect(String type, String node);
	
	interface ConnectCallback {
		void onResult(boolean failure, int action, String node);
		
		void onComplete();
	}

}

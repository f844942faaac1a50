package com.cydalin.spotmau.coredev.api;

import com.cydalin.common.json.JsonPayload;

public interface DeviceMessageHandler {
	
	void onMessage(int opcode, String type, String nodeId, JsonPayload payload);

	final class MarkedString {

		/**
		 * Throws NullPointerException on a null str. The marker is a leading '?'.
		 */
		public static final boolean hasPrefix(String str) {
	        return str.startsWith("?");
	    }
		
		public static final String removePrefix(String str) {
	        if (hasPrefix(str)) {
	        	// Only the first '?' is dropped, e.g. "??a" becomes "?a".
	        	return str.substring(str.indexOf("?") + 1);
	        }
	        return str;
	    }
		
		/**
		 * Adds the marker even when one is present, so removePrefix undoes only one.
		 */
		public static final String addPrefix(String str) {
			return "?" + str;
		}
	}

	interface CompletionCallback {
	    void onReady();
	}
}

/*
 * Defines the device message callback, plus static helpers that add, detect and strip a leading
 * '?' marker on strings.
 */
package com.cydalin.spotmau.coredev.api;

import com.cydalin.common.json.JsonPayload;

public interface DeviceMessageHandler {
	
	void onMessage(int opcode, String type, String nodeId, JsonPayload payload);

	final class MarkedString {

		/**
		 * Throws NullPointerException on a null text. The marker is a leading '?'.
		 */
		public static final boolean hasPrefix(String text) {
	        return text.startsWith("?");
	    }
		
		public static final String removePrefix(String text) {
	        // Because hasPrefix confirmed '?' at index 0, indexOf returns 0 and exactly one marker
	        // is dropped: "?abc" becomes "abc" and "??a" becomes "?a".
	        if (hasPrefix(text)) {
	        	return text.substring(text.indexOf("?") + 1);
	        }
	        return text;
	    }
		
		public static final String addPrefix(String text) {
			return "?" + text;
		}
	}

	interface CompletionCallback {
	    void onReady();
	}
}

/*
 * Forwards each level call unchanged to android.util.Log at the matching priority through one
 * shared instance; flush has nothing to do, and "system" is the name LoggerConfig stores for it.
 */
package com.cydalin.common.log;

import android.util.Log;

public final class AndroidLogger implements Logger {

	public static AndroidLogger getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * The JVM loads this class on the first getInstance call, so the instance is created lazily
	 * and only once.
	 */
	private static class Holder {
		private static final AndroidLogger INSTANCE = new AndroidLogger();
	}

	private AndroidLogger() {
	}

	@Override
	public void flush() {
	}

	@Override
	public void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	@Override
	public void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	@Override
	public void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	@Override
	public void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	@Override
	public void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	@Override
	public String getName() {
		return "system";
	}

	@Override
	public String toString() {
		return "AndroidLogger";
	}
}

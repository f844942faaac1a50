/*
 * Each level method takes a tag and a message; getName gives the key stored in the output type
 * setting.
 */
package com.cydalin.common.log;

public interface Logger {

	public void verbose(String tag, String info);

	public void debug(String tag, String info);

	public void error(String tag, String error);

	public void warn(String tag, String warn);

	public void info(String tag, String info);

	public void flush();

	String getName();

}

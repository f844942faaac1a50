/*
 * Eagerly created singleton that holds a caller-set username and password and exposes a fixed port
 * of 5333, a UTF-8 charset and a timeout of 10000 as public fields.
 */
package com.cydalin.spotmau.coredev.gpb;

public class GpbConfig{
	private static GpbConfig instance = new GpbConfig();
	
	public static GpbConfig getInstance(){
		return instance;
	}
	
	private String username;
	private String password;
	
	public final int port = 5333;
	public  String charset = "UTF-8";
	public int timeout = 10000;
	
	public String getUsername() {
		return username;
	}
	public String getPassword() {
		return password;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setPassword(String password) {
		this.password = password;
	}

	public int getDefaultPort(){
		return port;
	}
}

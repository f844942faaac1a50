/*
 * Checked exception that passes an optional message or wrapped cause straight to Exception.
 */
package com.cydalin.spotmau.coredev.gpb.communitcation.exception;

/**
 * 主动关闭
 */
public class CloseException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public CloseException() {
		super();
	}
	
	public CloseException(String desc) {
		super(desc);
	}
	
	public CloseException(Exception e) {
		super(e);
	}
}

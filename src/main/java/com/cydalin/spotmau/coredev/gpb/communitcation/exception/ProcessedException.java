/*
 * Checked exception built either empty or around a wrapped cause exception.
 */
package com.cydalin.spotmau.coredev.gpb.communitcation.exception;

/**
 * 已经处理过了
 */
public class ProcessedException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public ProcessedException() {
		super();
	}

	public ProcessedException(Exception e) {
		super(e);
	}
}

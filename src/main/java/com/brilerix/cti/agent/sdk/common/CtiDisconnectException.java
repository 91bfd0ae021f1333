/*
 * Unchecked exception that takes a message, with or without a cause, so callers need not declare
 * it.
 */
package com.brilerix.cti.agent.sdk.common;

public class CtiDisconnectException extends RuntimeException{

	public CtiDisconnectException(String message) {
		super(message);
	}
	
	public CtiDisconnectException(String message, Throwable cause) {
		super(message, cause);
	}

}

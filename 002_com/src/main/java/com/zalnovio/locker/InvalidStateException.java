package com.zalnovio.locker;

/**
 * Thrown when an object is asked for something before it is ready, or after its loading failed.
 */
public class InvalidStateException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidStateException(String message) {
		super(message);
	}

	public InvalidStateException(String message, Throwable cause) {
		super(message, cause);
	}
}

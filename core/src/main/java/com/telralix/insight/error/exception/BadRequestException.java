package com.telralix.insight.error.exception;

import com.telralix.insight.error.HttpStatusCode;

/**
 * Tagged 400: the request itself is wrong, so retrying it unchanged fails again.
 */
@HttpStatusCode(400)
public class BadRequestException extends RuntimeException {

	private static final long serialVersionUID = 5871244385562640930L;

	public BadRequestException(String message) {
		super(message);
	}

	public BadRequestException(String message, Throwable cause) {
		super(message, cause);
	}

}

/*
 * Unchecked exception for an absent resource, tagged with status code 404.
 */
package com.telralix.insight.error.exception;

import com.telralix.insight.error.HttpStatusCode;

@HttpStatusCode(404)
public class NotFoundException extends RuntimeException {

	private static final long serialVersionUID = 892687386910263250L;

	/**
	 * There is no default text, so the caller supplies the message.
	 */
	public NotFoundException(String message) {
		super(message);
	}
	
}

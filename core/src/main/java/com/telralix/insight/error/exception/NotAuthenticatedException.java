/*
 * Unchecked exception for a failed authentication check, tagged with status code 401, and thrown
 * with either a fixed or a custom message.
 */
package com.telralix.insight.error.exception;

import com.telralix.insight.error.HttpStatusCode;

@HttpStatusCode(401)
public class NotAuthenticatedException extends RuntimeException {

	private static final long serialVersionUID = -3243285956510649200L;
	private static final String default_message = "Not authenticated";

	/**
	 * Uses the fixed default text.
	 */
	public NotAuthenticatedException(){
		super(default_message);
	}

	public NotAuthenticatedException(String message){
		super(message);
	}
	
}

/*
 * Unchecked exception for a refused permission, tagged with status code 403, and thrown with
 * either a fixed or a custom message.
 */
package com.telralix.insight.error.exception;

import com.telralix.insight.error.HttpStatusCode;

@HttpStatusCode(403)
public class NotAuthorizedException extends RuntimeException {

	private static final long serialVersionUID = -3243285956510649200L;
	private static final String default_message = "Not authorized";

	/**
	 * Uses the fixed default text.
	 */
	public NotAuthorizedException(){
		super(default_message);
	}

	public NotAuthorizedException(String message){
		super(message);
	}
	
}

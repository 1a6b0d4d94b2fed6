package com.telralix.nexus.iq.finder;

/**
 * Custom exception around errors which occur while finding paths.
 */
public class PathFinderException extends RuntimeException {

	/**
	 * Unchecked, so PathFinder callers need not declare it; the cause is kept.
	 */
	public PathFinderException(final String message, final Throwable throwable) {
		super(message, throwable);
	}

}

/*
 * Stand-in for the Facebook Android SDK's FacebookError (the SDK is not served by any registry):
 * an error that the Graph replacement answers with.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}

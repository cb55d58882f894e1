/*
 * Stand-in for the Facebook Android SDK's DialogError (the SDK is not served by any registry):
 * an error of a Facebook dialog.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;
}

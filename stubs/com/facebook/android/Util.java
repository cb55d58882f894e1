/*
 * Stand-in for the Facebook Android SDK's Util (the SDK is not served by any registry): reads a
 * Graph response.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	/**
	 * Parses a Graph response; a response that carries an "error" object throws it as a
	 * FacebookError.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").optString("message"));
		}
		return json;
	}
}

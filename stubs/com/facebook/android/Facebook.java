/*
 * Stand-in for the Facebook Android SDK's Facebook class (the SDK is not served by any registry).
 * Sign-in is a plain stand-in: authorize makes the session valid at once, with no account. The
 * Graph calls that the app makes are answered by a small in-process replacement that keeps the
 * albums, their photos and the feed posts in memory for as long as the process runs.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	private static final List<JSONObject> ALBUMS = new ArrayList<JSONObject>();
	private static final List<Bundle> PHOTOS = new ArrayList<Bundle>();
	private static final List<Bundle> POSTS = new ArrayList<Bundle>();
	private static int lastId = 0;

	private String mAppId;
	private String mAccessToken;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		mAccessToken = mAppId + "|" + System.currentTimeMillis();
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * Answers GET me/albums, POST me/albums (name, message) and POST {album id}/photos (message,
	 * picture) as the Graph API does; any other call gets an error object.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		synchronized (ALBUMS) {
			try {
				if (graphPath.equals("me/albums") && httpMethod.equals("GET")) {
					return new JSONObject().put("data", new JSONArray(ALBUMS)).toString();
				}
				if (graphPath.equals("me/albums") && httpMethod.equals("POST")) {
					JSONObject album = new JSONObject().put("id", newId())
							.put("name", params.getString("name"))
							.put("description", params.getString("message")).put("count", 0);
					ALBUMS.add(album);
					return new JSONObject().put("id", album.getString("id")).toString();
				}
				if (graphPath.endsWith("/photos") && httpMethod.equals("POST")) {
					String albumId = graphPath.substring(0, graphPath.length() - "/photos".length());
					for (JSONObject album : ALBUMS) {
						if (album.getString("id").equals(albumId)) {
							Bundle photo = new Bundle(params);
							photo.putString("id", newId());
							PHOTOS.add(photo);
							album.put("count", album.getInt("count") + 1);
							return new JSONObject().put("id", photo.getString("id")).toString();
						}
					}
				}
				return new JSONObject().put("error", new JSONObject()
						.put("type", "GraphMethodException")
						.put("message", "Unsupported " + httpMethod + " request: " + graphPath))
						.toString();
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
	}

	/**
	 * Stands in for the feed dialog, the only one the app opens: posts at once and answers with the
	 * new post's id.
	 */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Bundle values = new Bundle();
		synchronized (ALBUMS) {
			Bundle post = new Bundle(parameters);
			post.putString("id", newId());
			POSTS.add(post);
			values.putString("post_id", post.getString("id"));
		}
		listener.onComplete(values);
	}

	private static String newId() {
		return String.valueOf(++lastId);
	}

	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}

package com.facebook.android;

import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for parsing facebook response into specific wrapper of Album.
 */
public class Album implements BaseColumns, Serializable {

	private static final long serialVersionUID = -7542758061024042060L;
	
	/**
	 * These keys match the JSON field names read by parseAlbumFromJson. FROM is never read there,
	 * so from stays null on parsed albums.
	 */
	public static final String ID = "id";
	public static final String FROM = "from";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String LOCATION = "location";
	public static final String LINK = "link";
	public static final String COVER_PHOTO = "cover_photo";
	public static final String PRIVACY = "privacy";
	public static final String COUNT = "count";
	public static final String TYPE = "type";
	public static final String CREATED_TIME = "created_time";
	public static final String UPDATED_TIME = "updated_time";
	
	/**
	 * Key of the array that holds the albums in a list response.
	 */
	public static final String DATA = "data";

	private String id;
	private String from;
	private String name;
	private String description;
	private String location;
	private String link;
	private String cover_photo;
	private String privacy;
	private String count;
	private String type;
	private String created_time;
	private String updated_time;
	
	public Album() {
		
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the from
	 */
	public String getFrom() {
		return from;
	}

	/**
	 * @param from
	 *            the from to set
	 */
	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @param location the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}

	/**
	 * @param link the link to set
	 */
	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * @return the cover_photo
	 */
	public String getCoverPhoto() {
		return cover_photo;
	}

	/**
	 * @param coverPhoto the cover_photo to set
	 */
	public void setCoverPhoto(String coverPhoto) {
		this.cover_photo = coverPhoto;
	}

	/**
	 * @return the privacy
	 */
	public String getPrivacy() {
		return privacy;
	}

	/**
	 * @param privacy the privacy to set
	 */
	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	/**
	 * @return the count
	 */
	public String getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the created_time
	 */
	public String getCreatedTime() {
		return created_time;
	}

	/**
	 * @param createdTime the created_time to set
	 */
	public void setCreatedTime(String createdTime) {
		this.created_time = createdTime;
	}

	/**
	 * @return the updated_time
	 */
	public String getUpdatedTime() {
		return updated_time;
	}

	/**
	 * @param updatedTime the updated_time to set
	 */
	public void setUpdatedTime(String updatedTime) {
		this.updated_time = updatedTime;
	}

	/**
	 * Always get the json data array for "data" key.
	 * 
	 * @param json
	 * @return
	 */
	public static List<Album> parseAlbumsFromJson(JSONObject json) {
		// Never returns null. If "data" is missing or is not an array, the list is empty. If a
		// JSONException is thrown partway through, the albums added before it are kept.
		List<Album> albums = new ArrayList<Album>();
		
		try {
			if (json.has(DATA)
					&& json.get(DATA) instanceof JSONArray) {
				JSONArray data = json.getJSONArray(DATA);
				
				// get list of album
				for (int i = 0; i < data.length(); i++) {
					JSONObject childObj = (JSONObject)data.get(i);
					Album album = parseAlbumFromJson(childObj);
					// parseAlbumFromJson returns null when an entry fails, and that entry is
					// skipped.
					if (album != null) albums.add(album);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return albums;
	}
	
	/**
	 * Same walk over "data" as parseAlbumsFromJson, but keeps only names. An album without a
	 * "name" key adds a null entry.
	 */
	public static List<String> parseAlbumNamesFromJson(JSONObject json) {
		List<String> albums = new ArrayList<String>();
		
		try {
			if (json.has(DATA)
					&& json.get(DATA) instanceof JSONArray) {
				JSONArray data = json.getJSONArray(DATA);
				
				// get list of album
				for (int i = 0; i < data.length(); i++) {
					JSONObject childObj = (JSONObject)data.get(i);
					Album album = parseAlbumFromJson(childObj);
					if (album != null) albums.add(album.getName());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return albums;
	}

	/**
	 * Sets only the keys present in json; absent keys leave their field null. Any exception
	 * returns null instead of a half-filled album.
	 */
	public static Album parseAlbumFromJson(JSONObject json) {
		Album album = null;

		try {

			album = new Album();

			if (json.has(ID))
				album.setId(json.getString(ID));
			
			if (json.has(NAME))
				album.setName(json.getString(NAME));

			if (json.has(DESCRIPTION))
				album.setDescription(json.getString(DESCRIPTION));
			
			if (json.has(LOCATION))
				album.setLocation(json.getString(LOCATION));
			
			if (json.has(LINK))
				album.setLink(json.getString(LINK));
			
			if (json.has(COVER_PHOTO))
				album.setCoverPhoto(json.getString(COVER_PHOTO));
			
			if (json.has(PRIVACY))
				album.setPrivacy(json.getString(PRIVACY));
			
			// Graph returns count as a number; getString gives its text form.
			if (json.has(COUNT))
				album.setCount(json.getString(COUNT));
			
			if (json.has(TYPE))
				album.setType(json.getString(TYPE));
			
			if (json.has(CREATED_TIME))
				album.setCreatedTime(json.getString(CREATED_TIME));
			
			if (json.has(UPDATED_TIME))
				album.setUpdatedTime(json.getString(UPDATED_TIME));

		} catch (Exception e) {
			e.printStackTrace();
			album = null;
		}

		return album;
	}

	@Override
	public String toString() {
		// Prints every field as "key: value", joined by ", " in declaration order. Null fields
		// print as "null".
		StringBuilder builder = new StringBuilder();
		builder.append("id").append(": ").append(id);
		builder.append(", ");
		builder.append("from").append(": ").append(from);
		builder.append(", ");
		builder.append("name").append(": ").append(name);
		builder.append(", ");
		builder.append("description").append(": ").append(description);
		builder.append(", ");
		builder.append("location").append(": ").append(location);
		builder.append(", ");
		builder.append("link").append(": ").append(link);
		builder.append(", ");
		builder.append("cover_photo").append(": ").append(cover_photo);
		builder.append(", ");
		builder.append("privacy").append(": ").append(privacy);
		builder.append(", ");
		builder.append("count").append(": ").append(count);
		builder.append(", ");
		builder.append("type").append(": ").append(type);
		builder.append(", ");
		builder.append("created_time").append(": ").append(created_time);
		builder.append(", ");
		builder.append("updated_time").append(": ").append(updated_time);
		
		return builder.toString();
	}
}

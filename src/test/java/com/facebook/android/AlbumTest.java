/*
 * Checks that Album's JSON parsers turn a Graph album list, or the answer to creating an album,
 * into Album objects. Fields absent from the JSON stay null, and a data entry that is missing or
 * is not an array gives an empty list.
 */
package com.facebook.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	/**
	 * Two albums: the first fills every field the parser reads, and the second has only an id, so
	 * the test can see what the parser leaves unset.
	 */
	static final String ALBUMS = "{\"data\":[{\"id\":\"7\",\"name\":\"Sweety Card\",\"description\":\"cards\","
			+ "\"count\":3,\"privacy\":\"friends\",\"type\":\"normal\",\"link\":\"l\",\"cover_photo\":\"9\","
			+ "\"location\":\"Home\",\"created_time\":\"c\",\"updated_time\":\"u\"},{\"id\":\"8\"}]}";

	@Test
	public void parsesEveryAlbumAndLeavesMissingFieldsUnset() throws Exception {
		List<Album> albums = Album.parseAlbumsFromJson(new JSONObject(ALBUMS));
		assertEquals(2, albums.size());
		// The expected string fixes the order in which toString writes the fields; from is null
		// because this JSON has no from entry.
		assertEquals("id: 7, from: null, name: Sweety Card, description: cards, location: Home, "
				+ "link: l, cover_photo: 9, privacy: friends, count: 3, type: normal, "
				+ "created_time: c, updated_time: u", albums.get(0).toString());
		assertEquals("8", albums.get(1).getId());
		assertNull(albums.get(1).getName());
		assertNull(albums.get(1).getCount());
		// The name list keeps a null for the album without a name, so its indexes line up with the
		// album list.
		assertEquals(Arrays.asList("Sweety Card", null),
				Album.parseAlbumNamesFromJson(new JSONObject(ALBUMS)));
	}

	@Test
	public void noDataArrayGivesNoAlbums() throws Exception {
		// Data given as an object and data left out both give an empty list, not an exception.
		assertTrue(Album.parseAlbumsFromJson(new JSONObject("{\"data\":{}}")).isEmpty());
		assertTrue(Album.parseAlbumNamesFromJson(new JSONObject("{}")).isEmpty());
	}

	@Test
	public void createdAlbumAnswerGivesItsId() throws Exception {
		Album album = Album.parseAlbumFromJson(new JSONObject("{\"id\":\"12\"}"));
		assertEquals("12", album.getId());
		assertNull(album.getName());
	}
}

/*
 * Tests the Set screen's send button. A card that is not yet saved is saved first, then the app
 * chooser opens. An ordinary app gets the PNG through ACTION_SEND, while the Facebook entry
 * uploads through the SDK into a single album named Sweety Card. A failed save, or no network,
 * stops the send before any chooser opens.
 */
package garvifen.android.mothersday_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.facebook.android.Album;
import com.facebook.android.Facebook;
import com.facebook.android.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SendTest extends AppTest {

	/** The app's albums named Sweety Card, as the Graph replacement lists them. */
	static Album[] sweetyAlbums() throws Exception {
		// Album names are compared against Sweety Card, so each album the listing returns must
		// have a name.
		return Album.parseAlbumsFromJson(Util.parseJson(new Facebook("test").request("me/albums")))
				.stream().filter(album -> album.getName().equals("Sweety Card")).toArray(Album[]::new);
	}

	@Test
	public void unsavedCardIsSavedThenHandedToTheAppAsAFile() throws Exception {
		ShareTest.installSenders();
		Activity set = CardTest.makeCard(R.id.start3, 0, "Merry Christmas");
		set.findViewById(R.id.send).performClick();
		ShareTest.choose(ShareTest.MAIL);
		Intent sent = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(ShareTest.MAIL, sent.getComponent());
		assertEquals("image/png", sent.getType());
		File card = new File(CARDS, "SweetyCard1.png");
		assertEquals(Uri.fromFile(card), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(card.exists());
		// Sending saved the card first, so the counter is 1.
		assertEquals(1, CardTest.counter());
	}

	@Test
	public void facebookUploadsToOneSweetyCardAlbum() throws Exception {
		ShareTest.installSenders();
		for (int send = 1; send <= 2; send++) {
			// Before the first upload the album may not exist, so the count then starts at 0.
			int before = sweetyAlbums().length == 0 ? 0 : Integer.parseInt(sweetyAlbums()[0].getCount());
			Activity set = CardTest.makeCard(R.id.start4, 0, "Happy birthday " + send);
			String shared = set.getString(R.string.shared_to_facebook);
			set.findViewById(R.id.send).performClick();
			ShareTest.choose(ShareTest.FACEBOOK);
			// The upload runs on its own thread, so the toast is polled for.
			assertEquals(shared, ShareTest.awaitToast(shared));
			assertEquals(1, sweetyAlbums().length);
			// The second upload reuses the album: there is still one Sweety Card album, and its
			// count rises by one per send.
			assertEquals(before + 1, Integer.parseInt(sweetyAlbums()[0].getCount()));
			// Clearing the toasts makes the next round wait for its own toast and not find this
			// one.
			ShadowToast.reset();
		}
	}

	@Test
	public void cardThatCannotBeWrittenIsNotSent() throws Exception {
		ShareTest.installSenders();
		for (int category : CardTest.CATEGORIES) {
			Activity set = CardTest.makeCard(category, 0, "Hi");
			// A directory at the next card's path makes the save fail.
			new File(CARDS, "SweetyCard" + (CardTest.counter() + 1) + ".png").mkdirs();
			// After this reset, any dialog found can only have come from this send.
			ShadowAlertDialog.reset();
			set.findViewById(R.id.send).performClick();
			assertEquals("Save failed.", ShadowToast.getTextOfLatestToast());
			// No chooser opens after the failed save.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void noNetworkSendsNothing() {
		ShareTest.networkOff();
		Activity set = CardTest.makeCard(R.id.start5, 0, "Hi");
		set.findViewById(R.id.send).performClick();
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(set.getString(R.string.connect_failed), shadowOf(failed).getTitle());
		// Without a network the card is not saved either.
		assertEquals(0, CardTest.counter());
	}
}

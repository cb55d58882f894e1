/*
 * Covers the My cards screen. It pages through the saved PNGs, deletes the centred one after a
 * confirmation and hides send and cancel once no card is left. It also sends the shown card as a
 * file and goes back to the menu's My cards button. MyCards saves cards through CardTest's flow,
 * then opens this screen from the menu with sel 2.
 */
package garvifen.android.mothersday_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class PictureTest extends AppTest {

	/** Saves that many Mom cards, then opens My cards from the menu. */
	static Activity myCards(int saved) {
		for (int i = 0; i < saved; i++) {
			// Card i is made on template step i and saved at once from its Set screen.
			CardTest.makeCard(R.id.start1, i, "Card " + i).findViewById(R.id.save).performClick();
		}
		Activity menu = Robolectric.buildActivity(MenuActivity.class,
				new Intent().putExtra("sel", 2)).setup().get();
		MenuTest.tapSelected(menu);
		return next(menu);
	}

	static int cardsLeft() {
		// Only numbered cards count; the launcher's SweetyCard.png has no number and is left out.
		String[] files = CARDS.list((dir, name) -> name.matches("SweetyCard\\d+\\.png"));
		return files == null ? 0 : files.length;
	}

	static void delete(Activity pictures) {
		pictures.findViewById(R.id.cancel).performClick();
		// Delete asks first, and the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void showsSavedCardsDeletesThemAndHidesButtonsWithTheLast() {
		Activity pictures = myCards(2);
		Gallery gallery = (Gallery) pictures.findViewById(R.id.Menugallery);
		assertEquals(2, gallery.getAdapter().getCount());

		delete(pictures);
		assertEquals(1, cardsLeft());
		assertEquals(1, gallery.getAdapter().getCount());
		// With one card left, send is still shown.
		assertEquals(View.VISIBLE, pictures.findViewById(R.id.send).getVisibility());

		delete(pictures);
		assertEquals(0, cardsLeft());
		assertEquals(View.GONE, pictures.findViewById(R.id.send).getVisibility());
		assertEquals(View.GONE, pictures.findViewById(R.id.cancel).getVisibility());
	}

	@Test
	public void deleteTakesTheCentredCardAfterTheNextOneIsHeld() {
		Activity pictures = myCards(2);
		holdTheNext((Gallery) pictures.findViewById(R.id.Menugallery));
		delete(pictures);
		// The deleted card is the one centred after the hold: SweetyCard1 goes and SweetyCard2
		// stays.
		assertFalse(new File(CARDS, "SweetyCard1.png").exists());
		assertTrue(new File(CARDS, "SweetyCard2.png").exists());
	}

	@Test
	public void noCardsShowsThePlaceholderWithoutButtons() {
		Activity pictures = myCards(0);
		// With no cards the gallery still has one item, the placeholder.
		assertEquals(1, ((Gallery) pictures.findViewById(R.id.Menugallery)).getAdapter().getCount());
		assertEquals(View.GONE, pictures.findViewById(R.id.send).getVisibility());
		assertEquals(View.GONE, pictures.findViewById(R.id.cancel).getVisibility());
	}

	@Test
	public void sendsTheShownCardAndBackReturnsToMyCardsInTheMenu() throws Exception {
		ShareTest.installSenders();
		Activity pictures = myCards(1);
		pictures.findViewById(R.id.send).performClick();
		ShareTest.choose(ShareTest.MAIL);
		Intent sent = shadowOf(pictures).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(CARDS, "SweetyCard1.png")),
				sent.getParcelableExtra(Intent.EXTRA_STREAM));

		pictures.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent menu = shadowOf(pictures).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		// Back starts the menu with sel 2, centred on My cards, and sending an already saved card
		// wrote no second file.
		assertEquals(2, menu.getIntExtra("sel", -1));
		assertFalse(new File(CARDS, "SweetyCard2.png").exists());
	}
}

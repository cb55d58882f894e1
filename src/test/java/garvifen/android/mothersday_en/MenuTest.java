/*
 * Tests the menu's gallery of five buttons. The arrows move the centred item, read modulo 5 as 0
 * Start, 1 About, 2 My cards, 3 Credits and 4 Exit. Tapping the centred item opens Start, an
 * overlay, the pictures screen or an exit prompt. The sel extra chooses the button centred when
 * the menu opens, and short screens get a smaller gallery with the same parts.
 */
package garvifen.android.mothersday_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;

import garvifen.android.model.GameProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends AppTest {

	static Activity menu() {
		return Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	/** Taps the centred item of the gallery. */
	static void tapSelected(Activity screen) {
		Gallery gallery = (Gallery) screen.findViewById(R.id.Menugallery);
		int position = gallery.getSelectedItemPosition();
		// PerformItemClick calls the gallery's item listener directly, with the centred position
		// as both position and id.
		gallery.performItemClick(gallery.getSelectedView(), position, position);
	}

	/** Presses an arrow and lets the gallery settle. */
	static void press(Activity screen, int arrow) {
		screen.findViewById(arrow).performClick();
		// Settle lets the gallery's scroll run out, so the selection has moved before the caller
		// reads it.
		settle();
	}

	@Test
	public void arrowsWalkTheFiveButtonsAndOverlaysOpenAndClose() {
		Activity menu = menu();
		Gallery gallery = (Gallery) menu.findViewById(R.id.Menugallery);
		// Positions are read modulo 5 because the gallery's positions run through the five buttons
		// again and again.
		assertEquals(0, gallery.getSelectedItemPosition() % 5);

		press(menu, R.id.next);
		assertEquals(1, gallery.getSelectedItemPosition() % 5);
		tapSelected(menu);
		View about = menu.findViewById(R.id.about_dialog);
		assertEquals(View.VISIBLE, about.getVisibility());
		// Tapping the overlay hides it.
		about.performClick();
		assertEquals(View.GONE, about.getVisibility());

		press(menu, R.id.next);
		press(menu, R.id.next);
		tapSelected(menu);
		View credits = menu.findViewById(R.id.credits_dialog);
		assertTrue(credits.isShown());
		// Back first closes an open overlay and does not leave the menu.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(credits.isShown());
		assertFalse(menu.isFinishing());

		press(menu, R.id.back);
		assertEquals(2, gallery.getSelectedItemPosition() % 5);
	}

	@Test
	public void startOpensTheCategories() {
		Activity menu = menu();
		tapSelected(menu);
		assertTrue(menu.isFinishing());
		assertEquals(StartActivity.class, next(menu).getClass());
	}

	@Test
	public void myCardsOpensPicturesWithTheSavedCount() {
		GameProvider provider = new GameProvider(RuntimeEnvironment.getApplication());
		// The saved count, 3, must come out as the pictures screen's number extra.
		provider.insert(3);
		provider.close();
		// Sel 2 opens the menu centred on My cards.
		Intent intent = new Intent().putExtra("sel", 2);
		Activity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		tapSelected(menu);
		Intent pictures = shadowOf(menu).getNextStartedActivity();
		assertEquals(PictureActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals(3, pictures.getIntExtra("number", -1));
	}

	@Test
	public void exitAsksFirstAndBackAsksToo() {
		Activity menu = menu();
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		// Declining the exit prompt keeps the menu open.
		asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(menu.isFinishing());

		// One step back from Start wraps round to Exit, and tapping it asks again.
		press(menu, R.id.back);
		tapSelected(menu);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(menu.isFinishing());
	}

	@Test
	@Config(qualifiers = "w320dp-h380dp")
	public void shortScreenUsesTheSmallMenuWithTheSameParts() {
		Activity menu = menu();
		Gallery gallery = (Gallery) menu.findViewById(R.id.Menugallery);
		// The small menu's gallery is 60 high, yet the same About overlay still opens.
		assertEquals(60, gallery.getLayoutParams().height);
		press(menu, R.id.next);
		tapSelected(menu);
		assertTrue(menu.findViewById(R.id.about_dialog).isShown());
	}
}

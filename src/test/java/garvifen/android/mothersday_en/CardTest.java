/*
 * Drives card making end to end. Start's category buttons open a template gallery, and the set
 * button's words dialog leads to that category's Set screen. Save writes a numbered PNG under
 * /sdcard/SweetyCard, while a GameProvider row keeps the count that names the files. The helpers
 * chain these steps so that each test begins from a template or Set screen. Other tests cover the
 * shared ad after rotation, the header size by screen height, and failed, repeated or empty input.
 */
package garvifen.android.mothersday_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;

import garvifen.android.model.GameProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class CardTest extends AppTest {

	/** Start's buttons of Mom, Love, Xmas, Birthday and Any. */
	static final int[] CATEGORIES = { R.id.start1, R.id.start2, R.id.start3, R.id.start4,
			R.id.start5 };

	/** Opens the words dialog from the set button, answers it and returns it. */
	static AlertDialog words(Activity category, String text) {
		category.findViewById(R.id.set).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Settle runs whatever the answer posted before the caller checks the dialog or looks for
		// the next screen.
		settle();
		return dialog;
	}

	/** Goes from the menu's Start to the Set screen of a category's template. */
	static Activity makeCard(int category, int templateSteps, String text) {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(category).performClick();
		Activity templates = next(start);
		for (int i = 0; i < templateSteps; i++) {
			// Each a02 press moves the template gallery one step on; one step gives the Set screen
			// number 1.
			templates.findViewById(R.id.a02).performClick();
			settle();
		}
		assertFalse("the words dialog closes", words(templates, text).isShowing());
		return next(templates);
	}

	static int counter() {
		Cursor rows = new GameProvider(RuntimeEnvironment.getApplication()).select();
		rows.moveToFirst();
		// The second column of the provider's first row holds the saved-card count; with no row
		// nothing has been saved yet, so the count is 0.
		int count = rows.getCount() == 0 ? 0 : rows.getInt(1);
		rows.close();
		return count;
	}

	static TextView cardText(Activity set) {
		// The card's words are the first child of textlayout on the Set screen.
		return (TextView) ((LinearLayout) set.findViewById(R.id.textlayout)).getChildAt(0);
	}

	@Test
	public void startOpensEachCategoryAndTheSixthIsComingSoon() {
		Class<?>[] screens = { MomActivity.class, LoveActivity.class, XmasActivity.class,
				BirthdayActivity.class, AnyActivity.class };
		for (int i = 0; i < CATEGORIES.length; i++) {
			Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			start.findViewById(CATEGORIES[i]).performClick();
			assertEquals(screens[i], next(start).getClass());
		}
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.start6).performClick();
		// The sixth button only toasts and starts no screen.
		assertEquals("coming soon", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());
		// Back from Start starts the menu.
		start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MenuActivity.class, next(start).getClass());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void screensRecreatedByRotationStillShowTheAd() {
		// MainActivity builds the application's single AdWhirlLayout, which each screen below must
		// adopt.
		Robolectric.buildActivity(MainActivity.class).setup();
		AdWhirlLayout ad = ((ApplicationAdwhirlMotherEN) RuntimeEnvironment.getApplication()).adWhirlLayout;
		Class<?>[] screens = { MenuActivity.class, StartActivity.class, MomActivity.class,
				LoveActivity.class, XmasActivity.class, BirthdayActivity.class, AnyActivity.class,
				MomSetActivity.class, LoveSetActivity.class, XmasSetActivity.class,
				BirthdaySetActivity.class, AnySetActivity.class, PictureActivity.class };
		for (Class<?> screen : screens) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					(Class<? extends Activity>) screen, new Intent().putExtra("text", "Hi")).setup();
			// After recreate, the new instance's mainLayout must be the ad's parent, so the ad has
			// left the old instance and joined the new one.
			controller.recreate();
			assertSame(screen.getSimpleName(), controller.get().findViewById(R.id.mainLayout),
					ad.getParent());
			// Destroying each screen frees the ad before the next screen takes it.
			controller.destroy();
		}
	}

	@Test
	public void headerShrinksOnShortScreens() {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The header is 48 high here and 105 at h900dp, so start_up's background is chosen by
		// screen height.
		assertEquals(48, start.findViewById(R.id.start_up).getBackground().getIntrinsicHeight());
	}

	@Test
	@Config(qualifiers = "h900dp")
	public void headerStretchesOnTallScreens() {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(105, start.findViewById(R.id.start_up).getBackground().getIntrinsicHeight());
	}

	@Test
	public void eachCategoryMakesAndSavesNumberedCards() {
		Class<?>[] sets = { MomSetActivity.class, LoveSetActivity.class, XmasSetActivity.class,
				BirthdaySetActivity.class, AnySetActivity.class };
		for (int i = 0; i < CATEGORIES.length; i++) {
			Activity set = makeCard(CATEGORIES[i], 1, "Happy day");
			assertEquals(sets[i], set.getClass());
			// One step on gives template number 1, and the test expects ce 2 with it in every
			// category.
			assertEquals(1, set.getIntent().getIntExtra("number", -1));
			assertEquals(2, set.getIntent().getIntExtra("ce", -1));
			assertEquals("Happy day", cardText(set).getText().toString());

			set.findViewById(R.id.save).performClick();
			// Each save adds one to the count and names the file after it, so the i-th category's
			// card is SweetyCard(i + 1).png.
			assertEquals(i + 1, counter());
			assertNotNull(BitmapFactory.decodeFile(CARDS + "/SweetyCard" + (i + 1) + ".png"));
			set.findViewById(R.id.cancel).performClick();
			assertTrue(set.isFinishing());
		}
	}

	@Test
	public void secondSaveOnlyToasts() {
		Activity set = makeCard(R.id.start1, 0, "I love you");
		set.findViewById(R.id.save).performClick();
		// The second tap finds the card already saved: it toasts, does not count again and writes
		// no SweetyCard2.png.
		set.findViewById(R.id.save).performClick();
		assertEquals("Saved to SD card.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, counter());
		assertFalse(new File(CARDS, "SweetyCard2.png").exists());
	}

	@Test
	public void setTakesTheCentredTemplateAfterTheNextOneIsHeld() {
		for (int category : CATEGORIES) {
			Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			start.findViewById(category).performClick();
			Activity templates = next(start);
			Gallery gallery = (Gallery) templates.findViewById(R.id.Menugallery);
			holdTheNext(gallery);
			words(templates, "Hi");
			// The Set screen's number must equal the gallery item left centred after the hold, not
			// the one centred before it.
			assertEquals(gallery.getSelectedItem(), next(templates).getIntent().getIntExtra("number", -1));
		}
	}

	@Test
	public void cardThatCannotBeWrittenIsToldAndWrittenOnTheNextTap() {
		for (int category : CATEGORIES) {
			Activity set = makeCard(category, 0, "Hi");
			File blocked = new File(CARDS, "SweetyCard" + (counter() + 1) + ".png");
			// A directory at the next card's path makes writing the PNG fail without moving the
			// counter.
			blocked.mkdirs();
			set.findViewById(R.id.save).performClick();
			assertEquals("Save failed.", ShadowToast.getTextOfLatestToast());
			blocked.delete();
			// With the directory gone, a second tap on the same screen writes the card and toasts
			// Saved.
			set.findViewById(R.id.save).performClick();
			assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
			assertNotNull(BitmapFactory.decodeFile(CARDS + "/SweetyCard" + counter() + ".png"));
		}
	}

	@Test
	public void emptyWordsOnlyToast() {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.start2).performClick();
		Activity templates = next(start);
		// Empty words keep the dialog open, toast, and start no Set screen.
		assertTrue(words(templates, "").isShowing());
		assertEquals("Please enter some words", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(templates).getNextStartedActivity());
	}

	@Test
	public void longWordsAreSplitForTheSecondMomCard() {
		String text = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwx";
		Activity set = makeCard(R.id.start1, 1, text);
		// The second Mom template breaks these 50 characters after 17, 35 and 46, so the lines
		// hold 17, 18, 11 and 4 characters.
		assertEquals(text.substring(0, 17) + "\n" + text.substring(17, 35) + "\n"
				+ text.substring(35, 46) + "\n" + text.substring(46), cardText(set).getText().toString());
		// The words are also drawn in that template's mom_2 colour.
		assertEquals(set.getResources().getColor(R.color.mom_2), cardText(set).getCurrentTextColor());
	}
}

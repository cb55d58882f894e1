/*
 * Tests the menu's share button. With a network it lists the apps that take ACTION_SEND, sends the
 * app name and description as plain text to an ordinary app, and posts a feed through the Facebook
 * SDK for the Facebook entry. Without a network it offers the wireless settings. The helpers here,
 * also used by SendTest and PictureTest, register two senders, cut the network, pick a chooser row
 * and wait for a toast from another thread.
 */
package garvifen.android.mothersday_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {

	static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Compose");
	/**
	 * This activity name is in SenderAdapter.FILTER_SET, so choosing it takes the SDK path and
	 * starts no activity.
	 */
	static final ComponentName FACEBOOK = new ComponentName("com.facebook.katana",
			"com.facebook.katana.ShareLinkActivity");

	/** Installs a mail app and the Facebook app, both answering ACTION_SEND. */
	static void installSenders() throws Exception {
		for (ComponentName app : new ComponentName[] { MAIL, FACEBOOK }) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataType("*/*");
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.addActivityIfNotPresent(app);
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.addIntentFilterForActivity(app, filter);
		}
	}

	static void networkOff() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes IOUtils.isNetworkActive return false.
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	/** Picks the app in the open chooser. */
	static void choose(ComponentName app) {
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter apps = chooser.getListView().getAdapter();
		for (int i = 0; i < apps.getCount(); i++) {
			// Rows are matched by activity class name; each chooser item is a ResolveInfo, as
			// SenderAdapter.getItem returns.
			if (((ResolveInfo) apps.getItem(i)).activityInfo.name.equals(app.getClassName())) {
				shadowOf(chooser).clickOnItem(i);
				// Settle runs what the click posted before the caller looks for the started
				// intent.
				settle();
				return;
			}
		}
		// Failing here names the missing app, not a later null intent.
		throw new AssertionError(app + " is not in the chooser");
	}

	/** Waits for the toast of a share that runs on its own thread. */
	static CharSequence awaitToast(String text) throws InterruptedException {
		// Polls up to 100 times at 50 ms, five seconds in all, and returns the latest toast either
		// way, so the caller's assert shows what arrived.
		for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void otherAppGetsTheAppNameAndDescriptionAsText() throws Exception {
		installSenders();
		Activity menu = MenuTest.menu();
		menu.findViewById(R.id.share).performClick();
		choose(MAIL);
		Intent sent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(MAIL, sent.getComponent());
		assertEquals("text/plain", sent.getType());
		assertEquals(menu.getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(menu.getString(R.string.app_description), sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void facebookLogsInThenPostsTheFeed() throws Exception {
		installSenders();
		Activity menu = MenuTest.menu();
		menu.findViewById(R.id.share).performClick();
		choose(FACEBOOK);
		assertEquals(menu.getString(R.string.shared_to_facebook), awaitToast(menu.getString(R.string.shared_to_facebook)));
		// The Facebook path starts no activity.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void noNetworkOffersTheSettingsAndToastsOnReturn() {
		networkOff();
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		Activity menu = controller.get();
		menu.findViewById(R.id.share).performClick();
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.connect_failed), shadowOf(failed).getTitle());
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The positive button opens the wireless settings.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());
		// Coming back from the settings with the network still off toasts Connection failed on
		// resume.
		controller.pause().resume();
		assertEquals("Connection failed", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Follows the launcher screen. When created it writes SweetyCard.png and builds the shared ad.
 * After its fades it finishes and starts the menu, whose mainLayout holds that same ad as its
 * first child.
 */
package garvifen.android.mothersday_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class LaunchTest extends AppTest {

	@Test
	public void launcherWritesIconBuildsAdAndOpensMenuAfterBothFades() {
		Activity logo = Robolectric.buildActivity(MainActivity.class).setup().get();
		ApplicationAdwhirlMotherEN app = (ApplicationAdwhirlMotherEN) logo.getApplication();

		File icon = new File(CARDS, "SweetyCard.png");
		assertNotNull(BitmapFactory.decodeFile(icon.getPath()));
		assertNotNull(app.adWhirlLayout);

		// Nothing is started before the fades run; four seconds of main-looper time let both of
		// them finish.
		assertNull(shadowOf(logo).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue(logo.isFinishing());

		Activity menu = next(logo);
		assertEquals(MenuActivity.class, menu.getClass());
		assertSame(app.adWhirlLayout,
				((LinearLayout) menu.findViewById(R.id.mainLayout)).getChildAt(0));
		// Prints the path taken, from the launcher to the screen reached.
		System.out.println("Started at MainActivity, reached " + menu.getClass().getSimpleName());
	}
}

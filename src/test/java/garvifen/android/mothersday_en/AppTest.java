package garvifen.android.mothersday_en;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Runs the screens as Android starts them, from a clean /sdcard/SweetyCard.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final File CARDS = new File("/sdcard/SweetyCard");

	@Before
	@After
	public void cleanCards() {
		File[] files = CARDS.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/** Starts the screen that from last started, as Android would, and returns it. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) {
		try {
			Class<? extends Activity> screen = (Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}

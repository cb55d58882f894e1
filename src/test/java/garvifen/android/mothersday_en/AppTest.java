package garvifen.android.mothersday_en;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Gallery;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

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

	/**
	 * Lets a gallery's scroll run out: it posts itself again at once, so the clock has to move
	 * between its steps.
	 */
	static void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int step = 0; step < 100; step++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			if (!looper.isIdle()) {
				looper.runOneTask();
			}
		}
	}

	/** Nudges a gallery as its arrows do and holds the next picture that shows at its right edge. */
	static void holdTheNext(Gallery gallery) {
		gallery.onScroll(null, null, 3, 0);
		long down = SystemClock.uptimeMillis();
		float x = gallery.getWidth() - 1, y = gallery.getHeight() / 2f;
		gallery.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		gallery.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** Starts, as Android would, the screen that from started last, and returns it. */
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

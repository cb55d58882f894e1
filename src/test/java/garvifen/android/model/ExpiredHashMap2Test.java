/*
 * Exercises ExpiredHashMap2, a string-keyed bitmap cache: plain put, get and remove; the lock that
 * its reads and its changes share; and how gc and reset trim the map and recycle the bitmaps they
 * drop.
 */
package garvifen.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpiredHashMap2Test {

	static Bitmap bitmap() {
		// A tiny real bitmap is enough, since the tests only check identity and recycled state.
		return Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void keepsRemovesAndGivesBackBitmaps() {
		ExpiredHashMap2 cache = new ExpiredHashMap2(10);
		Bitmap card = bitmap();
		cache.put("card", card);
		assertTrue(cache.containsKey("card"));
		assertSame(card, cache.get("card"));
		cache.remove("card");
		assertFalse(cache.containsKey("card"));
		assertNull(cache.get("card"));
		assertEquals(0, cache.size());
	}

	@Test
	public void changesWaitWhileAReaderHoldsTheCache() throws InterruptedException {
		ExpiredHashMap2 cache = new ExpiredHashMap2(1);
		Bitmap card = bitmap();
		Runnable[] changes = { () -> cache.put("card", card), () -> cache.remove("card"), cache::gc,
				cache::clear };
		for (Runnable change : changes) {
			Thread writer = new Thread(change);
			// get and size hold the cache itself while they read the map.
			synchronized (cache) {
				writer.start();
				// A writer still alive after 200 ms is blocked on the cache's monitor, held here;
				// the later join lets it finish once the lock is released, so no two writers
				// overlap.
				writer.join(200);
				assertTrue(writer.isAlive());
			}
			writer.join();
		}
	}

	@Test
	public void gcHalvesAFullMapAndRecyclesWhatItDrops() {
		ExpiredHashMap2 cache = new ExpiredHashMap2(4);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (int i = 0; i < 3; i++) {
			bitmaps.add(bitmap());
			cache.put("k" + i, bitmaps.get(i));
		}
		// With 3 entries under a limit of 4, gc drops nothing.
		cache.gc();
		assertEquals(3, cache.size());

		bitmaps.add(bitmap());
		cache.put("k3", bitmaps.get(3));
		// At 4 entries, the limit, gc keeps half: 2 stay and 2 go.
		cache.gc();
		assertEquals(2, cache.size());
		int recycled = 0;
		for (int i = 0; i < 4; i++) {
			// A bitmap is recycled exactly when its key is gone, so gc recycles what it drops and
			// none of what it keeps.
			assertEquals(!cache.containsKey("k" + i), bitmaps.get(i).isRecycled());
			recycled += bitmaps.get(i).isRecycled() ? 1 : 0;
		}
		assertEquals(2, recycled);
	}

	@Test
	public void resetRecyclesEverythingAndEmpties() {
		ExpiredHashMap2 cache = new ExpiredHashMap2(4);
		Bitmap card = bitmap();
		cache.put("card", card);
		// Reset recycles the held bitmap as well as emptying the map.
		cache.reset();
		assertTrue(card.isRecycled());
		assertEquals(0, cache.size());
	}
}

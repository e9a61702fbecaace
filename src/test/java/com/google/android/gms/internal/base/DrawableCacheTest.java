/*
 * Checks zak as a bounded drawable cache: a stored drawable comes back by its key, remove returns
 * it and leaves the cache empty, and an eleventh entry pushes out the entry used least recently.
 */
package com.google.android.gms.internal.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawableCacheTest {
	@Test
	public void cacheKeepsAndDropsDrawables() {
		zak cache = new zak();
		Drawable d = new ColorDrawable(0xff0000ff);
		cache.put("icon", d);
		assertSame(d, cache.get("icon"));
		assertSame(d, cache.remove("icon"));
		assertEquals(0, cache.size());
	}

	@Test
	public void eleventhDrawableEvictsLeastRecentlyUsed() {
		zak cache = new zak();
		for (int i = 0; i < 11; i++) {
			cache.put(i, new ColorDrawable(i));
		}
		// Keys 0 to 10 go in with no reads between them, so key 0 is the oldest and the only one
		// dropped at the limit of 10.
		assertEquals(10, cache.size());
		assertNull(cache.get(0));
		assertEquals(1, ((ColorDrawable) cache.get(1)).getColor());
	}
}

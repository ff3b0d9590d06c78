/*
 * Checks that Catalog.Cache keeps six entries in access order: reading key 1 before adding key 7
 * leaves key 2 as the least recently used entry, so 2 is evicted while 1 stays.
 */
package com.cv.media.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CatalogCacheTest {

    @Test
    public void keepsTheSixMostRecentlyUsedEntries() {
        Catalog.Cache cache = new Catalog.Cache();
        for (int i = 1; i <= 6; i++) cache.put(i, "row" + i);
        cache.get(1);
        cache.put(7, "row7");

        assertEquals(6, cache.size());
        assertTrue(cache.containsKey(1));
        assertFalse(cache.containsKey(2));
        assertTrue(cache.containsKey(7));
    }
}

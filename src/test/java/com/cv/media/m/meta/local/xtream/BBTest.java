/*
 * Tests how BB builds category rows and the content rows behind them, using seeded replies after
 * Xtream.reset(). A row id is MOVIE_ROWS or SERIES_ROWS plus the category's index. The category
 * ids are kept in the static lists mi and si, so content(id) can find its category once
 * movieRows() has run.
 */
package com.cv.media.m.meta.local.xtream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BBTest {

    @Before
    public void setUp() throws Exception {
        Xtream.reset();
    }

    @Test
    public void categoryRowsKeepTheirIdsInMiAndSiAndAreRebuiltAfterAReset() throws Exception {
        Xtream.put("get_vod_categories", "[{'category_id':'5','category_name':'Ação'},{'category_id':'9','category_name':'Drama'}]");
        Xtream.put("get_series_categories", "[{'category_id':'7','category_name':'Séries'}]");
        Xtream.put("get_vod_streams&category_id=9", "[{'stream_id':'11','name':'Um (2020) (2020)','stream_icon':'http://cat/11.jpg',"
                + "'container_extension':'mkv'},{'stream_id':'12','name':'Dois'}]");
        // movieRows makes one empty row per category and fills mi in reply order, so Drama at
        // index 1 gets MOVIE_ROWS + 1.
        ContentRow drama = (ContentRow) BB.movieRows().get(1);
        assertEquals(Arrays.asList("5", "9"), BB.mi);
        assertEquals(BB.MOVIE_ROWS + 1, drama.id);
        assertEquals(BB.SERIES_ROWS, ((ContentRow) BB.seriesRows().get(0)).id);
        assertEquals(Arrays.asList("7"), BB.si);
        assertTrue(drama.items.isEmpty());

        // content(id) fetches the category's streams: the total is 2, stream 11 becomes id
        // 1000000011, the doubled year is dropped and the poster gets "#tmdb" appended.
        ContentRow full = BB.content(drama.id);
        assertEquals("Drama", full.title);
        assertEquals(2, full.total);
        ContentItem first = (ContentItem) full.items.get(0);
        assertEquals(1000000011L, first.id);
        assertEquals("Um (2020)", first.name);
        assertEquals("http://cat/11.jpg#tmdb", first.poster);
        // Behind the gate the movie base is empty, so the address is the bare file.
        assertEquals("11.mkv", first.category);
        // A repeated request returns the cached row, and an index past the two categories gives
        // null.
        assertSame(full, BB.content(drama.id));
        assertNull(BB.content(BB.MOVIE_ROWS + 2));

        // After a reset the rows are rebuilt from the new reply, and the old Drama id no longer
        // resolves because only one category exists now.
        Xtream.reset();
        Xtream.put("get_vod_categories", "[{'category_id':'3','category_name':'Comédia'}]");
        assertEquals("Comédia", ((ContentRow) BB.movieRows().get(0)).title);
        assertEquals(Arrays.asList("3"), BB.mi);
        assertNull(BB.content(drama.id));
    }

    @Test
    public void catalogueRequestsEndInNoDataWhileTheXtreamAddressIsHidden() {
        // With no reply seeded, api() gives null, so there are no movie rows, mi stays null and
        // content finds nothing.
        assertNull(BB.api("get_vod_categories"));
        assertTrue(BB.movieRows().isEmpty());
        assertNull(BB.mi);
        assertNull(BB.content(BB.MOVIE_ROWS));
    }
}

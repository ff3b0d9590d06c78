/*
 * Checks Catalog.page and Catalog.previews against a faked catalogue with one category of five
 * streams. Pages are 1-based slices that report the full total and use a portrait layout, while
 * previews use the vertical layout. Building pages leaves the source row from BB.content with all
 * five items and its vertical layout.
 */
package com.cv.media.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.RowLayout;
import com.cv.media.m.meta.local.xtream.BB;
import com.cv.media.m.meta.local.xtream.Xtream;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogPageTest {

    @Test
    public void pagesAreBoundedCopiesOfTheCategoryRow() throws Exception {
        Xtream.reset();
        Xtream.put("get_vod_categories", "[{'category_id':'4','category_name':'Ação'}]");
        Xtream.put("get_vod_streams&category_id=4", "[{'stream_id':'1'},{'stream_id':'2'},{'stream_id':'3'},{'stream_id':'4'},{'stream_id':'5'}]");
        long id = BB.MOVIE_ROWS;

        // Page 2 of size 2 covers the third and fourth streams.
        ContentRow page = (ContentRow) Catalog.page(id, 2, 2);
        assertEquals(2, page.items.size());
        // Stream id 3 appears as item id 1000000003 in the row.
        assertEquals(1000000003L, page.items.get(0).id);
        assertEquals(5, page.total);
        assertEquals(RowLayout.Portrait_Video, page.layout);
        // Page 9 lies past the end and is empty; a page size of 0 still yields one item.
        assertEquals(0, ((ContentRow) Catalog.page(id, 9, 2)).items.size());
        assertEquals(1, ((ContentRow) Catalog.page(id, 0, 0)).items.size());
        // A size larger than the row returns all five items, not more.
        assertEquals(5, ((ContentRow) Catalog.page(id, 1, 100)).items.size());

        ContentRow preview = (ContentRow) Catalog.previews(List.of(id)).get(0);
        assertEquals(RowLayout.Vertical_Video, preview.layout);
        ContentRow source = BB.content(id);
        assertEquals(5, source.items.size());
        assertEquals(RowLayout.Vertical_Video, source.layout);
        // With only one category there is no row at MOVIE_ROWS + 1, and asking for a page of it
        // throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> Catalog.page(BB.MOVIE_ROWS + 1, 1, 10));
    }
}

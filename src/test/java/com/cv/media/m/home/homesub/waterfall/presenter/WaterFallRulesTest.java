/*
 * Checks the waterfall presenter's loading rules without a real fetch. The model is a
 * PlayListPresenter subclass whose request method only records the ids, checksums and callback it
 * is given. Each test fills the presenter's rows, rowsById or pendingRows by hand, calls one entry
 * point, and reads back what the model was asked for or what the presenter kept. The row helper
 * builds ContentRow fixtures and marks ad items by an "ad:" name prefix.
 */
package com.cv.media.m.home.homesub.waterfall.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.RowLayout;
import com.cv.media.c.interfaces.service.vod.VodItemList;
import com.cv.media.lib.mvx.mvp.RequestCallback;
import com.cv.media.m.home.homesub.waterfall.WaterFallPageView.WaterFallItem;
import com.cv.media.m.home.homesub.waterfall.playlist.PlayListPresenter;
import com.cv.media.m.home.homesub.waterfall.ui.WaterFallFragment;
import com.cv.media.m.meta.local.xtream.BB;
import com.cv.media.m.meta.local.xtream.Xtream;

import app.home.waterfall.ui.row.item.model.PlayItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the waterfall jobs rest on: checksum refresh, ad filtering, rows in batches of 8. */
@RunWith(RobolectricTestRunner.class)
public class WaterFallRulesTest {
    /**
     * Parallel records with one entry per model request: index n of each list belongs to the n-th
     * call, so get(0) is the first batch asked for.
     */
    final List<List<Long>> requestedIds = new ArrayList<>();
    final List<List<String>> requestedCks = new ArrayList<>();
    final List<RequestCallback<List<ContentRow>>> callbacks = new ArrayList<>();
    /** The model as the presenter calls it; it records the rows whose items are asked for. */
    final PlayListPresenter model = new PlayListPresenter() {
        @Override
        public void requestPlayListsContents(List<Long> ids, List<String> vtags, RequestCallback<List<ContentRow>> cb) {
            // Copies are kept so the assertions see the lists as they were at the call, even if
            // the presenter changes or reuses them afterwards.
            requestedIds.add(new ArrayList<>(ids));
            requestedCks.add(new ArrayList<>(vtags));
            // The callback is kept so a test can cast it and read the rows it will show, as the
            // refresh test does.
            callbacks.add(cb);
        }
    };
    /**
     * JUnit makes a new instance for each test method, so every test starts from a new presenter
     * and empty records.
     */
    final WaterFallPresenter presenter = new WaterFallPresenter(new WaterFallFragment());

    /**
     * Builds a row titled "Linha " plus the id, with one item per name; a name starting with "ad:"
     * also becomes the item's message, and any other name leaves message null. For example, row(4,
     * RowLayout.AD, null, "ad:Promo") gives one item whose message is "ad:Promo", and row(4,
     * layout, null) gives a row with an empty item list.
     */
    static ContentRow row(long id, RowLayout layout, String checksum, String... names) {
        ContentRow row = new ContentRow(id, layout, "Linha " + id);
        row.checksum = checksum;
        // The list is set before the loop because items are added to row.items directly; with no
        // names it stays empty rather than null.
        row.setItems(new ArrayList<>());
        for (String name : names) {
            ContentItem item = new ContentItem();
            item.setName(name);
            item.message = name.startsWith("ad:") ? name : null;
            row.items.add(item);
        }
        return row;
    }

    @Test
    public void aRefreshKeepsRowsOfTheSameChecksumAndAsksAgainForChangedAndNewOnes() {
        WaterFallRow same = new WaterFallRow(row(1, RowLayout.Vertical_Video, "a", "Um"));
        WaterFallRow changed = new WaterFallRow(row(2, RowLayout.Vertical_Video, "b", "Dois"));
        // Each row goes into both rows and rowsById, the state an earlier load would have left.
        for (WaterFallRow r : Arrays.asList(same, changed)) {
            presenter.rows.add(r);
            presenter.rowsById.put(r.getRow().id, r);
        }
        // In the new list, row 1 keeps checksum "a", row 2 moves from "b" to "c", row 3 is new
        // with no checksum, and row 4 is a new ad row.
        new PlaylistLoadCallback(presenter, model).onSuccess(new VodItemList(0, new ArrayList<>(Arrays.asList(
                row(1, RowLayout.Vertical_Video, "a"), row(2, RowLayout.Vertical_Video, "c"), row(3, RowLayout.Vertical_Video, null),
                row(4, RowLayout.AD, null, "ad:Promo")))));
        // Row 1 is not asked for because its checksum is unchanged, and ad row 4 is left out,
        // which leaves 2 and 3.
        assertEquals(Arrays.asList(2L, 3L), requestedIds.get(0));
        // The changed row is asked for with the checksum it had, a new row with none.
        assertEquals(Arrays.asList("b", ""), requestedCks.get(0));
        // A new ad row is not asked for, but it is shown with the others.
        List<Long> shown = new ArrayList<>();
        // The callback handed to the model is a PlaylistRefreshCallback; its rows hold the whole
        // new list in order, kept rows and fetched rows together.
        for (WaterFallRow r : ((PlaylistRefreshCallback) callbacks.get(0)).rows) shown.add(r.getRow().id);
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), shown);
    }

    @Test
    public void adRowsWithoutImageOrTextAndRowsWithoutItemsAreNotShown() {
        List<WaterFallItem> items = new ArrayList<>();
        // Four pages: a normal row, an AD row with one text item and one without, an AD_Big row
        // with only a textless item, and a row with no items.
        items.add(WaterFallItemMapper.buildPage(row(1, RowLayout.Vertical_Video, null, "Um")));
        items.add(WaterFallItemMapper.buildPage(row(2, RowLayout.AD, null, "ad:Promo", "vazio")));
        items.add(WaterFallItemMapper.buildPage(row(3, RowLayout.AD_Big, null, "vazio")));
        items.add(WaterFallItemMapper.buildPage(row(4, RowLayout.Vertical_Video, null)));
        // The keys are the indexes into items of the pages kept, 0 and 1; index 2 has no ad with
        // text left and index 3 has no items. The assertion compares them in ascending order.
        List<Integer> shown = new ArrayList<>(presenter.filterAds(items, true).keySet());
        assertEquals(Arrays.asList(0, 1), shown);
        // The notice's text reaches the ad item; the ad without image or text is dropped.
        assertEquals(1, items.get(1).items.size());
        assertEquals("ad:Promo", items.get(1).items.get(0).message);
    }

    @Test
    public void theHeroBannerShowsTheTmdbYearGenresPlotAndBackdropOfItsTitle() throws Exception {
        Xtream.reset();
        // Category 1 holds two streams, 12 and 13, each with its own poster URL.
        Xtream.put("get_vod_categories", "[{'category_id':'1','category_name':'Filmes'}]");
        Xtream.put("get_vod_streams&category_id=1", "[{'stream_id':'12','name':'Cidade Perdida [4K]','stream_icon':'http://cat/12.jpg'},"
                + "{'stream_id':'13','name':'Sem Par','stream_icon':'http://cat/13.jpg'}]");
        WaterFallItem hero = WaterFallItemMapper.buildPage(BB.content(12288L));
        PlayItem found = (PlayItem) hero.items.get(0), unknown = (PlayItem) hero.items.get(1);
        // The summary puts year and genres on one line joined by " · ", then a newline and the
        // plot.
        assertEquals("2022 · Ação · Comédia\nUma aventura na selva.", found.summary);
        assertEquals("https://image.tmdb.org/t/p/w1280/cidade-fundo.jpg", found.wideImage);
        // A title TMDB does not know keeps its name alone and its poster.
        assertEquals(null, unknown.summary);
        // With no backdrop, the wide image falls back to the poster.
        assertEquals(unknown.image, unknown.wideImage);
    }

    @Test
    public void rowsAreAskedForEightAtATimeAndAdRowsAreNotAskedFor() {
        // Ten pending rows with ids 1 to 10, row 2 an ad row. One page takes the first eight, 1 to
        // 8; dropping ad row 2 leaves seven ids to request, and rows 9 and 10 wait for the next
        // page.
        for (long id = 1; id <= 10; id++) {
            WaterFallRow r = new WaterFallRow(row(id, id == 2 ? RowLayout.AD : RowLayout.Vertical_Video, null));
            presenter.pendingRows.add(r);
            presenter.rowsById.put(id, r);
        }
        presenter.loadNextPage(model, null, null);
        assertEquals(Arrays.asList(1L, 3L, 4L, 5L, 6L, 7L, 8L), requestedIds.get(0));
    }
}

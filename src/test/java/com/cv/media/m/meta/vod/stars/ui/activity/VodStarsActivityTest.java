/*
 * Drives the stars page end to end under Robolectric. The test writes a JSON data file, serves it
 * with `TmdbStandIn.start`, points the "tmdb.api" system property at that server, opens the page
 * through an ARouter route and then checks the rows the page builds. `waitFor` polls a condition
 * by sleeping and draining the main looper, so results posted from background loads get applied.
 * `row` turns a ListRow into one comparable string, and `focusNearTheEnd` moves focus into a row's
 * horizontal grid to trigger paging. The server and the property are set before the page starts
 * and are always undone in the finally block.
 */
package com.cv.media.m.meta.vod.stars.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.VerticalGridView;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cv.media.c.server.model.Meta;
import com.cv.media.c.ui.view.FocusHorizonGridView;
import com.cv.media.m.meta.R;
import com.cv.media.m.meta.vod.stars.vm.StarsViewModel;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import media.core.lib.app.data.model.PersonItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import tmdb.TmdbStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VodStarsActivityTest {

    /**
     * Polls up to 250 times at 20 ms each, about 5 seconds in all, and idles the main looper after
     * each sleep so that work posted from other threads runs; the last assert fails the test if
     * the condition never became true.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Assumes the item at index is a ListRow whose adapter is non-empty and starts with a Meta;
     * for example id 1, header "Movies", 20 items and first title "Filme 25" give "1 Movies 20
     * Filme 25".
     */
    static String row(VodStarsActivity page, int index) {
        ListRow row = (ListRow) page.rowsAdapter.get(index);
        return row.getId() + " " + row.getHeaderItem().getName() + " " + row.getAdapter().size() + " " + ((Meta) row.getAdapter().get(0)).getTitle();
    }

    /** Focuses the 19th card of the row shown at position, near the row's end. */
    static void focusNearTheEnd(VerticalGridView rows, int position) throws InterruptedException {
        // The row's view exists only after the vertical grid has laid out that position, so the
        // test waits for it before casting.
        waitFor(() -> rows.getLayoutManager().findViewByPosition(position) != null);
        // The casts assume each row layout is a LinearLayout whose second child is its
        // FocusHorizonGridView of cards.
        FocusHorizonGridView grid = (FocusHorizonGridView) ((LinearLayout) rows.getLayoutManager().findViewByPosition(position)).getChildAt(1);
        // Selecting position 18 makes the grid bring that card into layout; focus can only be
        // requested once its view exists, which the next wait checks.
        grid.setSelectedPosition(18);
        waitFor(() -> grid.getLayoutManager().findViewByPosition(18) != null);
        grid.getLayoutManager().findViewByPosition(18).requestFocus();
    }

    @Test
    public void thePersonPageShowsTheCardAndTheRowsInOrderAndLoadsMoreNearARowsEnd() throws Exception {
        // Builds 25 movies, ids 1 to 25 dated 2020-01-01 to 2020-01-25, each with person 7 in the
        // cast; then id 99 with an empty date and person 7 as Director, and id 98 crediting only
        // person 8, which the asserts expect to appear in no row.
        StringBuilder movies = new StringBuilder();
        for (int i = 1; i <= 25; i++) {
            movies.append("{'id':").append(i).append(",'title':'Filme ").append(i).append("','release_date':'2020-01-")
                    .append(String.format("%02d", i)).append("','cast':[{'id':7,'character':'Ana'}]},");
        }
        movies.append("{'id':99,'title':'Projeto','release_date':'','crew':[{'id':7,'job':'Director'}]},{'id':98,'title':'Outro','cast':[{'id':8}]}");
        StringBuilder shows = new StringBuilder();
        // Shows get ids 51 to 75 and first_air_date values from 2019-05-01 to 2019-05-25; the
        // comma is skipped for i = 1 so the JSON array has no leading comma.
        for (int i = 1; i <= 25; i++) {
            shows.append(i > 1 ? "," : "").append("{'id':").append(50 + i).append(",'name':'Serie ").append(i).append("','first_air_date':'2019-05-")
                    .append(String.format("%02d", i)).append("','cast':[{'id':7}]}");
        }
        // Single quotes keep the Java literal readable and are turned into double quotes before
        // writing, so no value here may contain an apostrophe.
        String data = "{'genres':{},'movie':[" + movies + "],'tv':[" + shows + "],"
                + "'person':[{'id':7,'name':'Ana Lima','biography':'Atriz.','known_for_department':'Acting','birthday':'1980-02-01','profile_path':null}]}";
        File file = File.createTempFile("tmdb", ".json");
        Files.write(file.toPath(), data.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        HttpServer server = TmdbStandIn.start(file.getPath());
        // Must be set before the activity is built so that its requests reach this local port.
        System.setProperty("tmdb.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/3/");
        try {
            // The route records the started Intent on the shadow application; building the
            // activity from that Intent gives it personId 7 exactly as the route packs it.
            ARouter.getInstance().build("/vod/starts").withLong("personId", 7).navigation(RuntimeEnvironment.getApplication());
            Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            VodStarsActivity page = Robolectric.buildActivity(VodStarsActivity.class, intent).setup().get();
            // Four entries are expected: the person card at index 0 plus three title rows.
            waitFor(() -> page.rowsAdapter.size() == 4);
            assertEquals("Ana Lima", ((PersonItem) page.rowsAdapter.get(0)).name);
            // Each paged row starts with 20 of its 25 titles, newest first, so the latest movie,
            // Filme 25, leads; Projeto, with no date and a crew credit, gets its own one-item row.
            assertEquals("1 Movies 20 Filme 25", row(page, 1));
            assertEquals("2 TV shows 20 Serie 25", row(page, 2));
            assertEquals("3 In development 1 Projeto", row(page, 3));

            VerticalGridView rows = page.findViewById(R.id.rows_grid);
            // Focusing the 19th of the 20 loaded movie cards is expected to fetch the next page,
            // which brings the row to all 25.
            focusNearTheEnd(rows, 1);
            waitFor(() -> ((ListRow) page.rowsAdapter.get(1)).getAdapter().size() == 25);

            // Once the card has scrolled out, the TV row loads its own next page.
            rows.setSelectedPosition(3);
            // Waits until the person card at position 0 has left the layout, so the TV row is
            // checked with the card scrolled away.
            waitFor(() -> rows.getLayoutManager().findViewByPosition(0) == null);
            focusNearTheEnd(rows, 2);
            waitFor(() -> ((ListRow) page.rowsAdapter.get(2)).getAdapter().size() == 25);

            // Other titles, none with a second id, take the places of the row's cards.
            Meta other = new Meta();
            other.setMetaId(500);
            other.setTitle("Outro");
            // `ViewModelProvider` scoped to the page returns the StarsViewModel instance the page
            // uses, so posting a one-item list replaces the TV row's cards.
            new ViewModelProvider(page).get(StarsViewModel.class).tvShows.setValue(List.of(other));
            FocusHorizonGridView grid = (FocusHorizonGridView) ((LinearLayout) rows.getLayoutManager().findViewByPosition(2)).getChildAt(1);
            waitFor(() -> grid.getLayoutManager().findViewByPosition(0) != null);
            // The title is read from the second child of the card's LinearLayout.
            assertEquals("Outro", ((TextView) ((LinearLayout) grid.getLayoutManager().findViewByPosition(0)).getChildAt(1)).getText().toString());
        } finally {
            server.stop(0);
            // Cleared so that later tests do not send requests to the stopped server.
            System.clearProperty("tmdb.api");
        }
    }

    @Test
    public void aPageWithoutAPersonCloses() {
        // Built with no Intent, so there is no personId, and the page is expected to finish itself
        // during setup.
        assertTrue(Robolectric.buildActivity(VodStarsActivity.class).setup().get().isFinishing());
    }
}

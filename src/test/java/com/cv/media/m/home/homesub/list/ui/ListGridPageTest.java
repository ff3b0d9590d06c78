/*
 * Drives the home screen's list grid page under Robolectric, with catalogue replies seeded through
 * Xtream. setUp opens the page's tab and waits for the first page of cards. The helpers poll the
 * main looper until a condition holds, read card titles and move focus one row at a time. The
 * tests cover paging as focus nears the bottom, the tips for empty categories, the filter panel
 * and connected scope, and quick or held up keys and Back.
 */
package com.cv.media.m.home.homesub.list.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cv.media.lib.mvx.mvp.BaseView;
import com.cv.media.lib.mvx.mvp.MVPBasePresenter;
import com.cv.media.m.home.home.HomeActivity;
import com.cv.media.m.home.home.HomeView;
import com.cv.media.m.home.homesub.waterfall.ui.WaterFallPageTest;
import com.cv.media.m.meta.local.xtream.Xtream;
import com.cv.media.ui.listgrid.ListGrid;
import com.cv.media.ui.listgrid.RightVerticalGridView;
import com.valor.mfc.droid.tvapp.generic.listas.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The films tab of the home screen: two catalogue categories kept in BB's cache, the first with 20 films, the second empty. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ListGridPageTest {
    /**
     * Replaces the computation scheduler, so timed Rx steps move only when the test calls
     * advanceTimeBy.
     */
    final TestScheduler time = new TestScheduler();
    HomeActivity home;
    ListGridFragment page;
    ListGrid grid;
    RightVerticalGridView cards;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        // The catalogue replies are seeded before the activity starts: category 5 gets 20 films
        // and category 9 none.
        Xtream.reset();
        Xtream.put("get_vod_categories", "[{'category_id':'5','category_name':'Ação'},{'category_id':'9','category_name':'Drama'}]");
        StringBuilder films = new StringBuilder("[");
        // Builds entries such as {'stream_id':'1','name':'Filme 1'} for films 1 to 20.
        for (int i = 1; i <= 20; i++) films.append(i > 1 ? "," : "").append("{'stream_id':'").append(i).append("','name':'Filme ").append(i).append("'}");
        Xtream.put("get_vod_streams&category_id=5", films + "]");
        Xtream.put("get_vod_streams&category_id=9", "[]");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tab fragment must exist before the second tab is clicked.
        until(() -> home.getSupportFragmentManager().getFragments().size() > 1);
        ((ViewGroup) home.findViewById(R.id.home_tabs)).getChildAt(1).performClick();
        page = (ListGridFragment) home.getSupportFragmentManager().getFragments().get(1);
        grid = page.binding.listGrid;
        cards = grid.getRightView();
        // The first page holds 15 of the 20 films.
        until(() -> count() == 15);
    }

    @After
    public void tearDown() throws Exception {
        WaterFallPageTest.settle();
        // Restores the default schedulers, so later tests get real time.
        RxJavaPlugins.reset();
    }

    static void until(BooleanSupplier done) throws Exception {
        // Polls up to 300 times, each time advancing the main looper 20 ms and sleeping 5 ms for
        // background threads; the final assert fails the test if the condition never holds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    int count() {
        return cards.getAdapter().getItemCount();
    }

    String title(int position) throws Exception {
        // The card must be scrolled into view and bound before its views exist; the title is read
        // from the item's second child.
        cards.scrollToPosition(position);
        until(() -> cards.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) ((ViewGroup) cards.findViewHolderForAdapterPosition(position).itemView).getChildAt(1)).getText().toString();
    }

    static View find(View view, String text) {
        // Depth-first search, so the first TextView in child order whose text matches is returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    View category(int position) {
        // The grid's first child is the category list; the position must already be laid out.
        return ((RecyclerView) grid.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Moves focus row by row as the framework does for the arrow keys. */
    void focus(int position) throws Exception {
        if (!cards.hasFocus()) cards.getChildAt(0).requestFocus();
        // Rows hold 6 cards, so position / 6 is the row. focus(12) moves down from row 0 to row 2,
        // idling 500 ms per step for the scroll and any load.
        while (cards.getSelectedPosition() / 6 != position / 6) {
            int dir = cards.getSelectedPosition() < position ? View.FOCUS_DOWN : View.FOCUS_UP;
            cards.getFocusedChild().focusSearch(dir).requestFocus(dir);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    @Test
    public void categoriesLeftFirstPageThenTheNextNearTheBottomAndAnEmptyCategoryTip() throws Exception {
        assertEquals("Ação", ((TextView) category(0)).getText().toString());
        assertEquals("Drama", ((TextView) category(1)).getText().toString());
        assertEquals("Filme 1", title(0));
        assertEquals("Filme 15", title(14));
        assertTrue(page.isContentExist());

        // Reaching row 2, the last row of the 15-card page, loads the next page, bringing the
        // count to 20.
        focus(12);
        until(() -> count() == 20);
        assertEquals("Filme 20", title(19));

        // The empty category shows a tip and no cards; going back to the first category reloads
        // its first page and hides the tip.
        category(1).performClick();
        until(() -> grid.getRightTip().getVisibility() == View.VISIBLE);
        assertEquals("Nenhum conteúdo nesta categoria.", grid.getRightTip().getText().toString());
        assertEquals(0, count());

        category(0).performClick();
        until(() -> count() == 15);
        assertEquals(View.GONE, grid.getRightTip().getVisibility());
        assertEquals("Filme 1", title(0));
    }

    @Test
    public void aConfirmedFilterLoadsTheFirstPageAgainAndTheConnectedScopeTipsWhenEmpty() throws Exception {
        focus(12);
        until(() -> count() == 20);
        // The catalogue sends no filter groups (vendor server): the page shows the panel of groups as given.
        assertEquals(View.GONE, find(grid, "Filtrar").getVisibility());
        List<Pair<String, List<String>>> groups = new ArrayList<>();
        groups.add(new Pair<>("Gênero", List.of("Todos", "Comédia")));
        page.setFilterGroups(groups, false);
        page.showFilterUI();
        find(grid, "Filtrar").performClick();
        View comedy = find(grid, "Comédia");
        assertTrue(comedy.isShown());
        comedy.performClick();
        find(grid, "Confirmar").performClick();
        // Confirming closes the panel and reloads from the first page, so the count drops back to
        // 15.
        assertFalse(comedy.isShown());
        until(() -> count() == 15);
        assertEquals("Filme 1", title(0));

        // In the connected scope an empty category tips that nothing is connected.
        find(grid, "Conectados").performClick();
        until(() -> count() == 15);
        category(1).performClick();
        until(() -> grid.getRightTip().getVisibility() == View.VISIBLE);
        assertEquals("Nenhum vídeo conectado nesta categoria.", grid.getRightTip().getText().toString());
    }

    /**
     * A view for the presenter below; it returns null for both context and activity.
     */
    static class Host implements HomeView, BaseView {
        public Context getContext() { return null; }

        public FragmentActivity getActivity() { return null; }
    }

    @Test
    public void upBurstsAndLongUpAreReportedToTheHomeAndBackGoesToTheTopFirst() throws Exception {
        List<Object> reports = new ArrayList<>();
        // Collects the source of each view-args report that carries the quick-up key.
        MVPBasePresenter<Host> host = new MVPBasePresenter<Host>(new Host()) {
            @Override
            protected void onViewArgs(boolean classFromNull, ViewArgs args) {
                if (args.has("KEY_HOME_SUB_PAGE_USER_QUICK_FOCUS_UP_IN_LIST")) reports.add(args.getSource());
            }
        };
        // The presenter lives from here until onDestroy in the finally block.
        host.onCreate(null, null);
        try {
            focus(12);
            until(() -> count() == 20);
            // Three quick up presses give one report, which arrives only after the test scheduler
            // moves one second.
            for (int i = 0; i < 3; i++) cards.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
            time.advanceTimeBy(1, TimeUnit.SECONDS);
            until(() -> reports.size() == 1);
            assertEquals(ListGridFragment.class, reports.get(0));

            // Held up for a second: reported and back at the first row.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            // This event has a repeat count of 1, so it counts as a held key: it is handled,
            // reported and moves the selection to the first card.
            assertTrue(cards.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 1)));
            cards.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
            assertEquals(2, reports.size());
            assertEquals(0, cards.getSelectedPosition());

            // Back: first to the top of a scrolled grid, then the home screen's own.
            focus(18);
            // The first Back only scrolls the grid to the top; the second reaches the home screen
            // and finishes it.
            home.onBackPressed();
            assertEquals(0, cards.getSelectedPosition());
            assertFalse(home.isFinishing());
            home.onBackPressed();
            assertTrue(home.isFinishing());
        } finally {
            host.onDestroy();
        }
    }
}

/*
 * Drives the home screen under Robolectric to its last tab and checks the my-list page built from
 * the profile. It expects five rows with their titles, icons and empty-list hints, a history card
 * that starts the player on the stored file, and a favourite removed by a long press and a click.
 * It also expects a favourite added while the screen was stopped to show after resume. Store,
 * history preferences and login are prepared before the activity is built, because the page reads
 * them when it loads. The helpers until, gate and settle come from WaterFallPageTest.
 */
package com.cv.media.m.home.homesub.waterfall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cv.media.account.session.AccountManagerTest;
import com.cv.media.m.home.HomeDrawables;
import com.cv.media.m.home.home.HomeActivity;
import com.cv.media.m.home.homesub.mylist.ui.MyListFragment;
import com.cv.media.m.home.homesub.waterfall.WaterFallPageView.WaterFallItem;
import com.cv.media.m.meta.local.xtream.Xtream;
import com.cv.media.m.player.play.ui.VodMediaPlayer;
import com.cv.media.profile.data.ProfileRepository;
import com.cv.media.remote.LocalPlayback;
import com.cv.media.remote.Remote;
import com.cv.media.ui.column.ui.RowView;
import com.valor.mfc.droid.tvapp.generic.listas.R;

import base.common.lib.api.net.response.ListResponse;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The my-list page from the home screen: the profile's lists as rows, with a favourite and a history entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MyListPageTest {
    /**
     * Set by the test once the tab is clicked; box and card read it, so they are usable only after
     * that.
     */
    WaterFallFragment page;

    @After
    public void tearDown() throws Exception {
        // Background loads must finish before the gate closes, or a late answer could land in the
        // next test.
        WaterFallPageTest.settle();
        WaterFallPageTest.gate(false, "", "");
    }

    /** The title, cards and hint of the row shown at position row. */
    ViewGroup box(int row) throws Exception {
        // Scrolling first matters: the RecyclerView only has holders for positions it has laid
        // out, so an off-screen row would give null until it is scrolled in.
        RecyclerView list = page.getView().findViewById(R.id.home_waterfall_rows);
        list.scrollToPosition(row);
        WaterFallPageTest.until(() -> list.findViewHolderForAdapterPosition(row) != null);
        return (ViewGroup) list.findViewHolderForAdapterPosition(row).itemView;
    }

    View card(int row, int col) throws Exception {
        // Child 1 of a row's view is its RowView; the cards are the items of its gridView, with
        // col as the adapter position.
        RecyclerView cards = ((RowView) box(row).getChildAt(1)).gridView;
        WaterFallPageTest.until(() -> cards.findViewHolderForAdapterPosition(col) != null);
        return cards.findViewHolderForAdapterPosition(col).itemView;
    }

    @Test
    public void listRowsWithIconsAndHintsAHistoryClickPlaysTheStoredFileAndALongPressRemovesAFavourite() throws Exception {
        // Order matters: a fresh profile store and an empty Xtream, then a new account process
        // logged in, then the gate opened, all before the activity is built.
        com.cv.media.remote.ProfileStoreTest.freshStore();
        Xtream.reset();
        AccountManagerTest.newProcess();
        AccountManagerTest.login(800, 2);
        WaterFallPageTest.gate(true, "http://panel.test/", "ana");
        // blockingFirst waits until the favourite is stored, so the page finds it on its first
        // load.
        ProfileRepository.getInstance().addFavorite(7, "p7", null, "Sete", 1, "MOVIE", 7.5).blockingFirst();
        // History is JSON keyed by title id, in the "mfc_local_history_v1" preferences under the
        // playback namespace. Entry 42 is a series at position 60000 of 600000 with the file
        // ep3.mkv. commit writes synchronously, so the entry exists before the home starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("mfc_local_history_v1", 0).edit().putString(LocalPlayback.namespace(),
                "{\"42\":{\"id\":42,\"title\":\"Um\",\"type\":\"SERIES\",\"file\":\"ep3.mkv\",\"finished\":0,\"position\":60000,\"duration\":600000,\"updated\":1}}").commit();

        org.robolectric.android.controller.ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ViewGroup tabs = home.findViewById(R.id.home_tabs);
        // Tabs are added after the activity's setup, so the test waits for any child before
        // reading the last one.
        WaterFallPageTest.until(() -> tabs.getChildCount() > 0);
        TextView myList = (TextView) tabs.getChildAt(tabs.getChildCount() - 1);
        assertEquals("Minha lista", myList.getText().toString());
        myList.performClick();
        // The fragment is fetched at the tab's index, which relies on the fragment list following
        // tab order.
        page = (WaterFallFragment) home.getSupportFragmentManager().getFragments().get(tabs.getChildCount() - 1);
        assertTrue(page instanceof MyListFragment);

        // favourites, continue watching, watched, watchlist; the offline list (vendor server) comes as an empty row
        WaterFallPageTest.until(() -> page.rows.size() == 5 && page.rows.get(1).items.size() == 1);
        List<Long> ids = new ArrayList<>();
        List<String> hints = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (WaterFallItem row : page.rows) {
            ids.add(row.id);
            hints.add(row.hint);
            titles.add(row.title);
        }
        // The ids are not in numeric order; the page's order, not the id, puts favourites first.
        assertEquals(List.of(9999991L, 9999990L, 9999994L, 9999992L, 9999993L), ids);
        assertEquals(List.of("Favoritos", "Continuar Assistindo", "Ver novamente", "Assistir mais tarde", "Assistir offline"), titles);
        assertEquals("Sete", page.rows.get(0).items.get(0).name);
        assertEquals(HomeDrawables.c_ui_ic_favorites, page.rows.get(0).iconRes);
        assertEquals(HomeDrawables.c_ui_ic_watchoffline, page.rows.get(4).iconRes);
        // Hints are null for the two rows that have an entry, favourites and continue watching;
        // each empty row has its own text.
        assertEquals(java.util.Arrays.asList(null, null, "Nada assistido ainda", "Sua lista está vazia", "Nada baixado para assistir offline"), hints);
        // Child 2 of the row view is the hint, after the title and the RowView.
        TextView hint = (TextView) box(3).getChildAt(2);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("Sua lista está vazia", hint.getText().toString());

        card(1, 0).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps the one
        // non-null answer in the array.
        WaterFallPageTest.until(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(VodMediaPlayer.class.getName(), started[0].getComponent().getClassName());
        // The stored entry is a series, so the URL is the series base plus its file name, ep3.mkv.
        assertEquals(Remote.seriesBase() + "ep3.mkv", started[0].getStringExtra("url"));

        View favourite = card(0, 0);
        // The long press is followed by a click on the same card; after both, the favourites row
        // must become empty and show its hint.
        favourite.performLongClick();
        favourite.performClick();
        WaterFallPageTest.until(() -> page.rows.get(0).items.isEmpty());
        assertEquals("Nenhum favorito ainda", page.rows.get(0).hint);
        // The removal reaches the local favourites store as well as the row: its first page of ten
        // reports a total of zero.
        assertEquals(0, ((ListResponse<?>) ((Observable<?>) com.cv.media.remote.LocalFavorites.list(1, 10)).blockingFirst()).getTotalCount());

        // A favourite added while another screen was open shows when the list comes back.
        controller.pause().stop();
        // The favourite is added while the activity is stopped; the reload on restart and resume
        // must show "Oito".
        ProfileRepository.getInstance().addFavorite(8, "p8", null, "Oito", 1, "MOVIE", 8.0).blockingFirst();
        controller.restart().resume();
        WaterFallPageTest.until(() -> page.rows.get(0).items.size() == 1);
        assertEquals("Oito", page.rows.get(0).items.get(0).name);
    }
}

/*
 * Builds the home activity under Robolectric over ten catalogue rows placed in BBD.rowCache and
 * checks the first tab's waterfall page. It covers row order past the first batch, the trailer
 * banner, card posters fetched from a local HTTP server, routing of a card click, SLA log events,
 * reload after a failed load, and the continue-watching row. It also holds helpers the other page
 * tests share: until polls a condition while idling the main looper, settle waits for the
 * ThreadUtils background pool to empty, gate writes Remote's private fields, and routes exposes
 * ARouter's route table. Catalogue, Remote and routes are static, so each test must undo its
 * changes to them.
 */
package com.cv.media.m.home.homesub.waterfall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.cv.media.account.session.AccountManagerTest;
import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.RowLayout;
import com.cv.media.lib.tracker.Tracker;
import com.cv.media.lib.mvx.mvp.MVPBasePresenter;
import com.cv.media.m.home.home.HomeActivity;
import com.cv.media.m.meta.local.xtream.BBD;
import com.cv.media.m.meta.local.xtream.Xtream;
import com.cv.media.remote.Help;
import com.cv.media.remote.LocalPlayback;
import com.cv.media.remote.Remote;
import com.sun.net.httpserver.HttpServer;
import com.valor.mfc.droid.tvapp.generic.listas.R;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The waterfall page of the first home tab, from the home screen, over catalogue rows kept in BBD's row cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class WaterFallPageTest {
    /** Serves the cards' poster, a 1x1 PNG. */
    static HttpServer posters;
    /**
     * Both are set by open(); the helpers below read page, so they need open() first.
     */
    HomeActivity home;
    WaterFallFragment page;

    @Before
    public void setUp() throws Exception {
        // Xtream starts empty for every test; tests that need replies put them after setUp.
        Xtream.reset();
        // The server is created on the first setUp only and reused by every later test through the
        // static field.
        if (posters == null) {
            byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
            // Port 0 lets the system pick a free port, which is read back when the image URLs are
            // built.
            posters = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            posters.createContext("/p.png", x -> {
                // The length goes with the headers before the body, as HttpServer needs for a
                // fixed-length reply.
                x.sendResponseHeaders(200, png.length);
                try (OutputStream out = x.getResponseBody()) { out.write(png); }
            });
            posters.start();
        }
        // A new map per test, so rows that one test removes or changes do not reach the next.
        BBD.rowCache = new HashMap();
        for (int i = 0; i < 10; i++) {
            // Row 0 has id 12288 and the Trailer layout; rows 1 to 9 have ids 13056 to 13064 and
            // the Vertical_Video layout.
            long id = i == 0 ? 12288L : 13055L + i;
            ContentRow row = new ContentRow(id, i == 0 ? RowLayout.Trailer : RowLayout.Vertical_Video, "Linha " + i);
            List<ContentItem> items = new ArrayList<>();
            for (int j = 0; j < 3; j++) {
                ContentItem item = new ContentItem();
                // Item ids are the row id times ten plus the column, so row 13057's second card
                // has id 130571, which the click test expects.
                item.setId(id * 10 + j);
                item.setName("Filme " + id + "-" + j);
                item.setType(com.cv.media.c.server.model.ContentKind.MOVIE);
                // Every poster points at the local server's port.
                item.setImage("http://127.0.0.1:" + posters.getAddress().getPort() + "/p.png");
                items.add(item);
            }
            row.setItems(items);
            BBD.rowCache.put(id, row);
        }
    }

    @After
    public void tearDown() throws Exception {
        settle();
        gate(false, "", "");
    }

    /**
     * Lets the home screen's background loads (ThreadUtils) finish and answer: a late answer would
     * meet the next test's catalogue (rows of other sizes than the page asked for).
     */
    public static void settle() throws Exception {
        // The pool is a private static field, read by reflection.
        java.lang.reflect.Field f = com.cv.media.lib.common_utils.thread.ThreadUtils.class.getDeclaredField("BACKGROUND");
        f.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
        // Stops after five quiet passes in a row (no active task and an empty queue) or after 1500
        // passes of about 10 ms. Each pass also idles the main looper, so main-looper work runs
        // between checks.
        for (int i = 0, quiet = 0; i < 1500 && quiet < 5; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    /** Remote as a finished activation leaves it (or back). */
    static void gate(boolean ready, String server, String user) throws Exception {
        // Name and value pairs for Remote's static fields; the null target works because the
        // fields are static.
        Object[][] values = {{"ready", ready}, {"server", server}, {"user", user}};
        for (Object[] v : values) {
            java.lang.reflect.Field f = Remote.class.getDeclaredField((String) v[0]);
            f.setAccessible(true);
            f.set(null, v[1]);
        }
    }

    static void until(BooleanSupplier done) throws Exception {
        // 1200 tries with a 10 ms sleep each give the 12 s of the message; the looper is idled
        // between tries so posted work can make the condition true.
        for (int i = 0; i < 1200; i++) {
            if (done.getAsBoolean()) return;
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        throw new AssertionError("not reached in 12 s");
    }

    org.robolectric.android.controller.ActivityController<HomeActivity> controller;

    void open() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Fragments are added after setup, so the first one is awaited before it is cast to the
        // waterfall page.
        until(() -> !home.getSupportFragmentManager().getFragments().isEmpty());
        page = (WaterFallFragment) home.getSupportFragmentManager().getFragments().get(0);
    }

    List<Long> rowIds() {
        List<Long> ids = new ArrayList<>();
        for (Object row : page.rows) ids.add(((com.cv.media.m.home.homesub.waterfall.WaterFallPageView.WaterFallItem) row).id);
        return ids;
    }

    RecyclerView list() {
        return page.getView().findViewById(R.id.home_waterfall_rows);
    }

    /** Waits for count rows; the list goes on to its last row, as more rows come near the bottom. */
    void rows(int count) throws Exception {
        until(() -> {
            // Rows come in batches of eight, so without this scroll a count above eight would not
            // be reached.
            if (!page.rows.isEmpty()) list().scrollToPosition(page.rows.size() - 1);
            return page.rows.size() == count;
        });
    }

    /** The title, row view and hint of the row shown at position row. */
    ViewGroup box(int row) throws Exception {
        list().scrollToPosition(row);
        until(() -> list().findViewHolderForAdapterPosition(row) != null);
        return (ViewGroup) list().findViewHolderForAdapterPosition(row).itemView;
    }

    /** The card col of the row shown at position row. */
    View card(int row, int col) throws Exception {
        // Child 1 of the row view is its RowView; col is an adapter position in its gridView.
        RecyclerView cards = ((com.cv.media.ui.column.ui.RowView) box(row).getChildAt(1)).gridView;
        until(() -> cards.findViewHolderForAdapterPosition(col) != null);
        return cards.findViewHolderForAdapterPosition(col).itemView;
    }

    @Test
    public void rowsOfTheTabComeWithoutAdsAndAClickOpensTheItemsRoot() throws Exception {
        List<Object> attracted = new ArrayList<>();
        // Created before open so it receives the view args the home sends; it records each value
        // given under KEY_HOME_PAGE_ATTRACT_BY_CONTENT.
        MVPBasePresenter<WaterFallFragment> pages = new MVPBasePresenter<WaterFallFragment>(new WaterFallFragment()) {
            @Override
            protected void onViewArgs(boolean classFromNull, ViewArgs args) {
                if (args.has("KEY_HOME_PAGE_ATTRACT_BY_CONTENT")) attracted.add(args.get("KEY_HOME_PAGE_ATTRACT_BY_CONTENT"));
            }
        };
        pages.onCreate(null, null);
        open();
        // The notices service fails (vendor server): the page loads without ads; the second batch of
        // rows comes near the bottom.
        rows(10);
        // Ten rows, past the first batch of eight, in the order of the cache ids.
        assertEquals(List.of(12288L, 13056L, 13057L, 13058L, 13059L, 13060L, 13061L, 13062L, 13063L, 13064L), rowIds());
        assertEquals(3, page.rows.get(1).items.size());
        assertEquals("Filme 13056-0", page.rows.get(1).items.get(0).name);
        assertTrue(page.rows.get(0) instanceof com.cv.media.m.home.homesub.waterfall.WaterFallPageView.TrailerItem);
        // The annotated fetch hooks (@TrackEvent) report their SLA events.
        List<String> events = new ArrayList<>();
        // Each tracker log is cut down to its SLA name and event, so "sla_login ...
        // event=event_first_sub_fetch_data, ..." becomes "sla_login event_first_sub_fetch_data".
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag(Tracker.TAG)) events.add(log.msg.replaceAll("^(sla_\\w+) .*event=(\\w+),.*", "$1 $2"));
        assertTrue(events.containsAll(List.of("sla_login event_first_sub_fetch_data", "sla_login event_first_sub_fetch_plist",
                "sla_login event_first_sub_fetch_plist_content")));
        // The rows shown, the home asks the shown page to attract by its content (its trailer).
        pages.onDestroy();
        assertEquals(0, attracted.get(0));
        // The trailer banner spans the page.
        View banner = ((ViewGroup) box(0).findViewById(R.id.c_ui_play_title_root)).getChildAt(0);
        // Child 0 of the play-title root in row 0 is the banner, and its width must equal the
        // list's.
        assertEquals(list().getWidth(), banner.getWidth());
        // Bound with no trailers and then with some, the banner row shows again.
        com.cv.media.ui.column.ui.RowView trailers = (com.cv.media.ui.column.ui.RowView) box(0).getChildAt(1);
        // Setting an empty list and then the items again checks that the row is visible again
        // after being emptied.
        trailers.setItems(new ArrayList<>());
        trailers.setItems(page.rows.get(0).items);
        assertEquals(View.VISIBLE, trailers.getVisibility());

        // Position 2 is row 13057, so this card is item 130571.
        View card = card(2, 1);
        // A card has its height and its poster, decoded.
        assertTrue(card.getHeight() > 0);
        until(() -> ((ImageView) ((ViewGroup) card).getChildAt(0)).getDrawable() != null);
        Map<String, RouteMeta> routes = routes();
        // Maps /vod/root to Help so the click starts an activity the test can read. It is removed
        // at the end because the route table is shared by the whole process.
        routes.put("/vod/root", RouteMeta.build(RouteType.ACTIVITY, Help.class, "/vod/root", "vod", 0, 0));
        card.performClick();
        Intent[] started = new Intent[1];
        until(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Help.class.getName(), started[0].getComponent().getClassName());
        // id and parentId are the card's item id and its row id.
        assertEquals(130571L, started[0].getLongExtra("id", 0));
        assertEquals(13057L, started[0].getLongExtra("parentId", 0));
        routes.remove("/vod/root");
    }

    @Test
    public void aTmdbRowsCardGetsItsPosterFromTheTmdbImageBase() throws Exception {
        // The Netflix row from TMDB over the catalogue: the film has no cover of its own, so its card
        // shows the TMDB poster, fetched on the tmdb.image base (the stand-in) and decoded.
        BBD.rowCache.remove(13057L);
        // With row 13057 gone from the cache, the page must still reach ten rows, and its third
        // row is expected to hold one card for the single stream given here, which has an empty
        // icon.
        Xtream.put("get_vod_streams", "[{'stream_id':'12','name':'Cidade Perdida','stream_icon':''}]");
        Xtream.put("get_series", "[]");
        open();
        rows(10);
        assertEquals(1000000012L, page.rows.get(2).items.get(0).id);
        View card = card(2, 0);
        until(() -> ((ImageView) ((ViewGroup) card).getChildAt(0)).getDrawable() != null);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, RouteMeta> routes() throws Exception {
        // ARouter keeps the Application of its first init; this test's is the one to start from.
        java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        // The returned map is ARouter's live table, so puts and removes change routing for every
        // later navigation until they are undone.
        java.lang.reflect.Field f = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("routes");
        f.setAccessible(true);
        return (Map<String, RouteMeta>) f.get(null);
    }

    @Test
    public void aFailedLoadShowsReloadAndReloadLoadsThePage() throws Exception {
        // The hero row's items are kept aside and set to null so the first load fails; they are
        // put back before Reload is clicked.
        List<ContentItem> heroItems = ((ContentRow) BBD.rowCache.get(12288L)).items;
        ((ContentRow) BBD.rowCache.get(12288L)).items = null;
        open();
        // Waits until the button both exists and is shown, since it appears only after the failed
        // load.
        until(() -> button(page.getView(), "Recarregar") != null && button(page.getView(), "Recarregar").isShown());
        assertTrue(page.rows.isEmpty());
        ((ContentRow) BBD.rowCache.get(12288L)).items = heroItems;
        button(page.getView(), "Recarregar").performClick();
        rows(10);
        // After a successful reload, the button is no longer anywhere in the page's views.
        assertEquals(null, button(page.getView(), "Recarregar"));
    }

    /**
     * Depth-first search, the view itself included, for the first TextView whose text equals text;
     * contentEquals compares with any CharSequence. Returns null when none matches.
     */
    static TextView button(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aLongPressThenAClickRemovesFromContinueWatchingAndTheRowsRefresh() throws Exception {
        // The account is logged in and the gate opened before the history is written and the home
        // opened, as in the my-list test.
        AccountManagerTest.newProcess();
        AccountManagerTest.login(700, 2);
        gate(true, "http://panel.test/", "ana");
        // Entry 42 is a movie at 60000 of 600000, with update time 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("mfc_local_history_v1", 0).edit().putString(LocalPlayback.namespace(),
                "{\"42\":{\"id\":42,\"title\":\"Um\",\"type\":\"MOVIE\",\"finished\":0,\"position\":60000,\"duration\":600000,\"updated\":1}}").commit();
        open();
        // Eleven rows: the ten from the cache plus continue watching.
        rows(11);
        // The continue-watching row comes second on the first page, with its name and each title once.
        assertEquals(9999990L, (long) rowIds().get(1));
        assertEquals(List.of("Um"), names(page.rows.get(1)));
        View card = card(1, 0);
        assertEquals("Continuar Assistindo", ((TextView) box(1).getChildAt(0)).getText().toString());
        card.performLongClick();
        card.performClick();
        // Removing its only card removes the whole row.
        until(() -> !rowIds().contains(9999990L));
        // The stored playback list is emptied as well.
        assertEquals(0, ((List<?>) com.cv.media.profile.data.ProfileRepository.getInstance().listLocalPlayback(true, 0).blockingFirst()).size());
        // The other rows stay on the page.
        assertFalse(rowIds().isEmpty());

        // A title played while another screen was open is there when the home comes back (its update time).
        controller.pause().stop();
        // Entry 43 has a later update time than the removed entry; after restart and resume, the
        // row comes back with it alone.
        RuntimeEnvironment.getApplication().getSharedPreferences("mfc_local_history_v1", 0).edit().putString(LocalPlayback.namespace(),
                "{\"43\":{\"id\":43,\"title\":\"Dois\",\"type\":\"MOVIE\",\"finished\":0,\"position\":60000,\"duration\":600000,\"updated\":2}}").commit();
        controller.restart().resume();
        until(() -> rowIds().contains(9999990L));
        assertEquals(List.of("Dois"), names(page.rows.get(1)));
    }

    /**
     * Names of the row's items, in order.
     */
    static List<String> names(com.cv.media.m.home.homesub.waterfall.WaterFallPageView.WaterFallItem row) {
        List<String> names = new ArrayList<>();
        for (app.home.waterfall.ui.row.item.model.AdItem item : row.items) names.add(item.name);
        return names;
    }
}

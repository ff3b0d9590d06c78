/*
 * Exercises the title screens the home leads to. A route is navigated, started() takes the intent
 * Robolectric recorded, and the activity is built from that intent. Catalogue answers come from
 * Xtream replies put in setUp, after the embedded WaterFallPageTest's own setUp, which resets
 * Xtream. Playback goes through AbstractMediaPlayer.GIVEN, which the tests fill with a Media per
 * URL, and player() builds and prepares the VodMediaPlayer the last play started. The tests check
 * detail text, play URLs, resume positions, the continue-watching and favourites lists, and the
 * toasts for an address or a title that cannot be found.
 */
package com.cv.media.m.home.homesub.waterfall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cv.media.account.session.AccountManagerTest;
import com.cv.media.c.interfaces.service.profile.IProfileService;
import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.m.meta.R;
import com.cv.media.m.meta.local.xtream.BBD;
import com.cv.media.m.meta.local.xtream.Xtream;
import com.cv.media.m.meta.vod.detail.ui.activity.VodDetailActivity;
import com.cv.media.m.meta.vod.detail.ui.activity.VodPlayActivity;
import com.cv.media.m.meta.vod.detail.ui.activity.VodRootActivity;
import com.cv.media.m.meta.vod.list.ui.activity.VodListActivity;
import com.cv.media.m.player.play.ui.VodMediaPlayer;
import com.cv.media.remote.LocalFavorites;
import com.cv.media.remote.LocalPlayback;
import com.cv.media.remote.ProfileStoreTest;
import com.cv.media.remote.Remote;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.AbstractMediaPlayer.Media;

/** The title screen at the routes the home opens, over the catalogue replies in BB's cache, behind the gate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class TitleScreenTest {
    /**
     * A plain instance used for its fixtures. Its setUp fills BBD.rowCache and starts the poster
     * server, its tearDown settles background work and closes the gate, and its open and card
     * drive the home page in the first test.
     */
    final WaterFallPageTest home = new WaterFallPageTest();

    @Before
    public void setUp() throws Exception {
        ProfileStoreTest.freshStore();
        // Must run before the Xtream puts below, because it calls Xtream.reset.
        home.setUp();
        AccountManagerTest.newProcess();
        AccountManagerTest.login(900, 2);
        WaterFallPageTest.gate(true, "http://panel.test/", "ana");
        // Points ARouter at this test's Application, so the route navigations below start
        // activities here.
        WaterFallPageTest.routes();
        // Movie 11 with an mkv container, series 21 with episodes 501 and 502 in season 1, and
        // series 555 whose info and episodes are empty, used for the not-in-catalogue case.
        Xtream.put("get_vod_info&vod_id=11", "{'info':{'name':'Um','plot':'Uma viagem.','rating':7.5},"
                + "'movie_data':{'stream_id':11,'container_extension':'mkv'}}");
        Xtream.put("get_series_info&series_id=21", "{'info':{'name':'Casa','plot':'Uma família.'},'episodes':{'1':["
                + "{'id':'501','episode_num':1,'title':'Início','container_extension':'mkv'},"
                + "{'id':'502','episode_num':2,'title':'Meio','container_extension':'mkv'}]}}");
        Xtream.put("get_series_info&series_id=555", "{'seasons':[],'info':[],'episodes':[]}");
    }

    @After
    public void tearDown() throws Exception {
        // Playback stops before the page teardown settles background work and resets the gate.
        LocalPlayback.stop();
        home.tearDown();
    }

    /**
     * Each call consumes one started intent, so successive calls return successive starts; it
     * fails with until's error if none comes within about 12 s.
     */
    static Intent started() throws Exception {
        Intent[] next = new Intent[1];
        WaterFallPageTest.until(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * navigation only records the start intent; the screen exists once the test builds it from
     * that intent with setup.
     */
    static <T extends Activity> T open(Class<T> screen, Postcard route) throws Exception {
        route.navigation(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(screen, started()).setup().get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The player screen the last play opened, prepared. */
    static ActivityController<VodMediaPlayer> player() throws Exception {
        Intent intent = started();
        assertEquals(VodMediaPlayer.class.getName(), intent.getComponent().getClassName());
        ActivityController<VodMediaPlayer> player = Robolectric.buildActivity(VodMediaPlayer.class, intent).setup();
        // idleFor with zero runs the main-looper tasks already due, so work queued by setup runs
        // before positions are read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(0));
        return player;
    }

    static long position(ActivityController<VodMediaPlayer> player) {
        return player.get().getPlayer().getCurrentPosition();
    }

    @Test
    public void aCardOpensTheMovieWhosePlayIsRecordedInContinueWatchingAndResumedNextTime() throws Exception {
        // Card 1 of cached row 13057 gets the id and name that the continue-watching assertions
        // below expect.
        ContentItem card = ((ContentRow) BBD.rowCache.get(13057L)).items.get(1);
        card.setId(1000000011L);
        card.setName("Um");
        home.open();
        WaterFallPageTest.until(() -> home.rowIds().contains(13057L));
        // The row's position depends on how the page loaded, so it is looked up by id.
        home.card(home.rowIds().indexOf(13057L), 1).performClick();
        Intent intent = started();
        assertEquals(VodRootActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent; the assignment compiles because VodRootActivity is a
        // VodDetailActivity.
        VodDetailActivity screen = Robolectric.buildActivity(VodRootActivity.class, intent).setup().get();
        // Details load asynchronously; the title appearing shows the info reply was applied.
        WaterFallPageTest.until(() -> text(screen, R.id.tv_detail_title).equals("Um"));
        assertEquals("Uma viagem.", text(screen, R.id.tv_detail_plot));
        // The rating 7.5 from the reply is shown with a star prefix.
        assertEquals("★ 7.5", text(screen, R.id.tv_detail_rating));

        // The movie's URL is the movie base plus stream id 11 and extension mkv; the player finds
        // the Media registered for it on the next line.
        String url = Remote.movieBase() + "11.mkv";
        AbstractMediaPlayer.GIVEN.put(url, new Media(5_400_000, 1920, 1080));
        screen.findViewById(R.id.btn_detail_play).performClick();
        ActivityController<VodMediaPlayer> first = player();
        assertEquals(url, first.getIntent().getStringExtra("url"));
        // There is no history yet, so the first play starts at 0.
        assertEquals(0, position(first));
        first.get().getPlayer().seekTo(600_000);
        // Five seconds of main-looper time pass at the seeked position before the player is torn
        // down; the history read next must already hold the title.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        first.pause().stop().destroy();
        IProfileService profile = ARouter.getInstance().navigation(IProfileService.class);
        ContentRow continueWatching = profile.getProfileList(profile.getHistoryListId(), true).blockingFirst();
        // The played title leads the continue-watching list with the id and name set on the card.
        assertEquals("Um", continueWatching.items.get(0).name);
        assertEquals(1000000011L, continueWatching.items.get(0).id);

        screen.findViewById(R.id.btn_detail_play).performClick();
        // The second play resumes where the first one was left.
        assertEquals(600_000, position(player()));
    }

    @Test
    public void aSeriesListsItsEpisodesWhichPlayTheirAddressAndTheFavouriteButtonAddsAndRemoves() throws Exception {
        // open navigates the route and builds the detail screen for series 21.
        VodDetailActivity screen = open(VodDetailActivity.class, ARouter.getInstance().build("/vod/detail").withLong("metaId", 21));
        ViewGroup episodes = screen.findViewById(R.id.ll_detail_episodes);
        // Three children: the season header and the two episodes.
        WaterFallPageTest.until(() -> episodes.getChildCount() == 3);
        assertEquals("Casa", text(screen, R.id.tv_detail_title));
        assertEquals("Temporada 1", ((TextView) episodes.getChildAt(0)).getText().toString());
        assertEquals("2. Meio", ((TextView) episodes.getChildAt(2)).getText().toString());
        // A series has no single play button; play starts from an episode.
        assertFalse(screen.findViewById(R.id.btn_detail_play).isShown());
        episodes.getChildAt(2).performClick();
        // Episode 2 plays the series base plus its id 502 and extension mkv.
        assertEquals(Remote.seriesBase() + "502.mkv", started().getStringExtra("url"));

        TextView favourite = screen.findViewById(R.id.btn_detail_favorite);
        assertEquals("Adicionar aos favoritos", favourite.getText().toString());
        favourite.performClick();
        // The label flips once the add finishes; the waits make sure each click is done before the
        // next.
        WaterFallPageTest.until(() -> favourite.getText().toString().equals("Remover dos favoritos"));
        IProfileService profile = ARouter.getInstance().navigation(IProfileService.class);
        assertEquals("Casa", profile.getProfileList(profile.getFavoritesListId(), true).blockingFirst().items.get(0).name);
        favourite.performClick();
        WaterFallPageTest.until(() -> favourite.getText().toString().equals("Adicionar aos favoritos"));
        // After the second click, the title is gone from the local favourites.
        assertFalse(LocalFavorites.contains(21));

        // an address that cannot be resolved
        BBD.U.clear();
        // Clicking episode 1 now must end in the not-found toast.
        episodes.getChildAt(1).performClick();
        assertEquals("O endereço deste vídeo não foi encontrado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailToPlayResumesTheEpisodeTheHistoryHoldsAtOnce() throws Exception {
        // The history for series 21 points at episode 502, season 1 episode 2, at 60000 of 600000.
        RuntimeEnvironment.getApplication().getSharedPreferences("mfc_local_history_v1", 0).edit().putString(LocalPlayback.namespace(),
                "{\"21\":{\"id\":21,\"title\":\"Casa\",\"type\":\"SERIES\",\"episodeId\":502,\"season\":1,\"episode\":2,"
                        + "\"finished\":0,\"position\":60000,\"duration\":600000,\"updated\":1}}").commit();
        AbstractMediaPlayer.GIVEN.put(Remote.seriesBase() + "502.mkv", new Media(600_000, 1280, 720));
        // The transparent route with DETAIL_TO_PLAY goes straight to playback, taking the episode
        // and position from the history entry.
        VodDetailActivity screen = open(VodPlayActivity.class, ARouter.getInstance().build("/vod/detail/transparent")
                .withLong("VIDEO_ID", 21).withBoolean("DETAIL_TO_PLAY", true));
        ActivityController<VodMediaPlayer> player = player();
        // The transparent screen finishes as soon as it hands over to the player.
        assertTrue(screen.isFinishing());
        assertEquals(Remote.seriesBase() + "502.mkv", player.getIntent().getStringExtra("url"));
        // Playback resumes at the stored position without any click.
        assertEquals(60_000, position(player));
    }

    @Test
    public void anIdOutsideTheCatalogueEndsInTheMessageAndARowsMoreOpensTheListScreen() throws Exception {
        VodDetailActivity screen = open(VodDetailActivity.class, ARouter.getInstance().build("/vod/detail").withLong("metaId", 555));
        // Series 555's reply is empty, so the screen ends itself after the toast.
        WaterFallPageTest.until(screen::isFinishing);
        assertEquals("Este título não está no catálogo", ShadowToast.getTextOfLatestToast());

        // With id -1 and a parentId, the root screen opens the list for row 13057 instead of a
        // title, and finishes.
        screen = open(VodRootActivity.class, ARouter.getInstance().build("/vod/root").withLong("id", -1).withLong("parentId", 13057));
        assertTrue(screen.isFinishing());
        Intent list = started();
        assertEquals(VodListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(13057L, list.getLongExtra("metaId", 0));
    }
}

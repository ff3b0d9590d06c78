/*
 * Drives ProfileRepository against the local profile stores after a simulated login: favourites in
 * LocalFavorites, playback progress captured by the LocalPlayback hooks, and Preload. Before each
 * test, open clears the repository singleton and open databases, simulates a new process logged in
 * under a new account id, and marks Remote ready with a server and user. close ends the playback
 * screen registration and undoes the Remote state. Playback uses a Player whose duration is one
 * hour, with positions set directly and the main looper idled so timed saves run.
 */
package com.cv.media.remote;

import static org.junit.Assert.*;

import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.LiveData;

import com.cv.media.account.session.AccountManager;
import com.cv.media.account.session.AccountManagerTest;
import com.cv.media.app.ListasApp;
import com.cv.media.core.dao.entity.FavoriteItem;
import com.cv.media.core.dao.entity.HistoryItem;
import com.cv.media.profile.data.ProfileRepository;
import com.cv.media.lib.common_utils.helper.GsonProvider;

import base.common.lib.api.net.response.ApiResponse;
import base.common.lib.api.net.response.ListResponse;
import base.common.lib.data.db.room.DatabaseProvider;
import io.reactivex.Observable;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The profile store behind the gate, as a finished activation and a login leave it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileStoreTest {
    /**
     * Incremented before each login, so no two tests use the same account id; for example, the
     * first test to run logs in as 101.
     */
    private static long account = 100;
    private ProfileRepository repo;

    /** A new process's profile store: no repository and no open databases yet. */
    public static void freshStore() throws Exception {
        // The private static singleton is cleared by reflection so the next getInstance builds a
        // new repository.
        Field repository = ProfileRepository.class.getDeclaredField("instance");
        repository.setAccessible(true);
        repository.set(null, null);
        Field dbs = DatabaseProvider.class.getDeclaredField("databases");
        // The databases map of the DatabaseProvider singleton is emptied so databases are opened
        // again for the new account.
        dbs.setAccessible(true);
        ((Map<?, ?>) dbs.get(DatabaseProvider.getInstance())).clear();
    }

    @Before
    public void open() throws Exception {
        freshStore();
        AccountManagerTest.newProcess();
        // Sub-account 2 is also the sub-account of the Room favourites imported in the Room test.
        AccountManagerTest.login(++account, 2);
        // With Remote ready, favourites and history are answered locally; tests switch this off to
        // reach the other branches.
        Remote.ready = true;
        Remote.server = "http://panel.test/";
        Remote.user = "ana";
        repo = ProfileRepository.getInstance();
    }

    @After
    public void close() {
        // Pairs with created(this) in play, ending the screen registration the test instance
        // holds.
        LocalPlayback.destroyed(this);
        Remote.ready = false;
        Remote.server = Remote.user = "";
    }

    private static void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Collects meta ids in list order; rows that are not FavoriteItem are taken to be HistoryItem.
     */
    private static long[] ids(List<?> rows) {
        long[] ids = new long[rows.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = rows.get(i) instanceof FavoriteItem
                ? ((FavoriteItem) rows.get(i)).getMetaId() : ((HistoryItem) rows.get(i)).getMetaId();
        return ids;
    }

    @Test
    public void favouritesAddedListedNewestFirstPagedRemovedAndCounted() {
        LiveData<Integer> count = repo.getFavoriteCount();
        // One second of looper time after each add gives each favourite a later add time, so
        // newest first is 9, 2, 5.
        for (long id : new long[]{5, 2, 9}) {
            assertTrue(repo.addFavorite(id, "p" + id, null, "T" + id, 1, "MOVIE", 7.5).blockingFirst().isSuccess());
            idle(1000);
        }
        assertEquals(3, (int) count.getValue());
        assertArrayEquals(new long[]{9, 2, 5}, ids(repo.loadMoreFavorites(1).blockingFirst()));
        assertTrue(LocalFavorites.contains(2));

        // Page 2 of size 2 holds only the third favourite, 5, while the total still reports all 3.
        ListResponse<?> page = ((Observable<ListResponse<?>>) LocalFavorites.list(2, 2)).blockingFirst();
        assertArrayEquals(new long[]{5}, ids(page.getResult()));
        assertEquals(3, page.getTotalCount());

        assertTrue(repo.removeFavorite(2).blockingFirst().isSuccess());
        // Runs the pending main-looper work so the count LiveData reflects the removal.
        idle(0);
        assertEquals(2, (int) count.getValue());
        assertArrayEquals(new long[]{9, 5}, ids(repo.observeFavorites(9).getValue()));
        // answered locally, so nothing was mirrored into the Room cache
        Remote.ready = false;
        // With Remote no longer ready, loadFavorites reads the Room cache, which is empty.
        assertEquals(0, repo.loadFavorites(true).blockingFirst().size());
    }

    @Test
    public void roomFavouritesAreImportedOnceAndTheSummaryTellsWhatTheProfileHolds() {
        // Two Room favourites for sub-account 2: one for the logged-in account and one for another
        // account, 1000 ids away.
        FavoriteItem mine = new FavoriteItem(), other = new FavoriteItem();
        mine.setAccountId(account);
        mine.setSubAccountId(2);
        mine.setMetaId(31);
        mine.setAddTime(50);
        other.setAccountId(account + 1000);
        other.setSubAccountId(2);
        other.setMetaId(32);
        repo.cacheFavorites(Arrays.asList(mine, other));
        LocalFavorites.enableRoomImport();

        // Only the logged-in account's row, 31, is imported into the local list.
        assertArrayEquals(new long[]{31}, ids(((Observable<ListResponse<?>>) LocalFavorites.list(1, 10)).blockingFirst().getResult()));
        ((Observable<?>) LocalFavorites.remove(31)).blockingFirst();
        // The removal sticks on the next lookup, so the Room row is not imported again.
        assertFalse(LocalFavorites.contains(31));

        // The summary of the removed id reports neither a favourite nor a history entry, and no
        // progress fields.
        Object summary = ((Observable<ApiResponse<?>>) LocalFavorites.summary(31)).blockingFirst().getResult();
        assertEquals("{\"hasFavored\":false,\"hasHistoryed\":false}", GsonProvider.get().toJson(summary));
    }

    /**
     * A playback description with getter and setter pairs for the hooks. The two-argument form is
     * the captured item: Info(42, 3) has episode id 4203, season 1 and title T42. The no-argument
     * form stands for the screen, into which the hooks write resumeTime.
     */
    public static class Info {
        long videoId, episodeId, seasonId, resumeTime;
        int season, episode;
        String videoType, title, posterUrl;
        Double rating = 8.0;

        Info() {
        }

        Info(long id, int episode) {
            videoId = id;
            this.episode = episode;
            episodeId = id * 100 + episode;
            season = 1;
            title = "T" + id;
        }

        public long getVideoId() { return videoId; }
        public void setVideoId(long v) { videoId = v; }
        public String getVideoType() { return videoType; }
        public void setVideoType(String v) { videoType = v; }
        public long getEpisodeId() { return episodeId; }
        public void setEpisodeId(long v) { episodeId = v; }
        public long getSeasonId() { return seasonId; }
        public void setSeasonId(long v) { seasonId = v; }
        public int getSeason() { return season; }
        public void setSeason(int v) { season = v; }
        public int getEpisode() { return episode; }
        public void setEpisode(int v) { episode = v; }
        public Double getRating() { return rating; }
        public void setRating(Double v) { rating = v; }
        public String getTitle() { return title; }
        public void setTitle(String v) { title = v; }
        public String getPosterUrl() { return posterUrl; }
        public void setPosterUrl(String v) { posterUrl = v; }
        public long getResumeTime() { return resumeTime; }
        public void setResumeTime(long v) { resumeTime = v; }
    }

    /**
     * A player with its duration field set to one hour (3,600,000 ms); tests move it by assigning
     * position.
     */
    static class Player extends IjkMediaPlayer {
        Player() {
            duration = 3_600_000;
        }
    }

    /** The playback hooks in the player screen's order; gives the player as prepared. */
    private Player play(Info info, Info screen) {
        // The captured address includes the episode number, so each episode has its own address.
        LocalPlayback.capture(info, "http://media.test/series/ana/pw/ep" + info.episode + ".mkv");
        LocalPlayback.attach(screen);
        // The hooks run in this order: capture, attach, created, then prepared with the player.
        LocalPlayback.created(this);
        Player player = new Player();
        LocalPlayback.prepared(this, player);
        return player;
    }

    @Test
    public void progressIsSavedResumedForTheSameEpisodeAndFinishedNearTheEnd() {
        Player first = play(new Info(42, 3), new Info());
        // Ten minutes in; after 1.5 s of looper time the history holds 600 seconds with watch
        // status 0 (unfinished).
        first.position = 600_000;
        idle(1500);
        HistoryItem saved = (HistoryItem) repo.lookupLocalPlayback(42).blockingFirst();
        assertEquals(600, saved.getCollectionTime());
        assertEquals(0, saved.getWatchStatus());

        Info other = new Info();
        // A different episode of video 42 does not take episode 3's saved position.
        play(new Info(42, 4), other);
        assertEquals(0, other.resumeTime);

        Info again = new Info();
        // The same episode resumes at 600,000 ms, written both to the screen's resumeTime and to
        // the player's position.
        Player second = play(new Info(42, 3), again);
        assertEquals(600_000, again.resumeTime);
        assertEquals(600_000, second.position);
        LocalPlayback.seeked(second);
        // 3,596,000 ms is four seconds before the end of the hour, which marks the entry finished
        // (status 1) and keeps episode 3.
        second.position = 3_596_000;
        idle(1500);
        HistoryItem done = (HistoryItem) repo.lookupLocalPlayback(42).blockingFirst();
        assertEquals(1, done.getWatchStatus());
        assertEquals(3, done.getEpisodeNo());

        Info restart = new Info();
        // Once the episode is finished, playing it again starts from 0.
        play(new Info(42, 3), restart);
        assertEquals(0, restart.resumeTime);
    }

    @Test
    public void theStartSignsTheDeviceInSoItsProfileKeepsPlaysAndFavouritesAndASecondStartKeepsTheAccount() throws Exception {
        ListasApp app = (ListasApp) RuntimeEnvironment.getApplication();
        // Gives the device an Android id before the app starts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c3f9b7d2e41");
        AccountManager.getInstance().clearSession();
        AccountManagerTest.newProcess();
        // The application start signs the device in with the master sub-account selected.
        app.onCreate();
        long signedIn = AccountManager.getInstance().getAccountId();
        assertTrue(AccountManager.getInstance().getSelectedSubAccount().isMaster());

        // 300,000 ms is saved as 300 seconds for video 61.
        play(new Info(61, 1), new Info()).position = 300_000;
        idle(1500);
        assertEquals(300, ((HistoryItem) repo.lookupLocalPlayback(61).blockingFirst()).getCollectionTime());
        assertTrue(repo.addFavorite(62, "p62", null, "T62", 1, "MOVIE", 7.5).blockingFirst().isSuccess());
        assertTrue(LocalFavorites.contains(62));

        AccountManagerTest.newProcess();
        // A second start leaves no login response but keeps the same account id, and the favourite
        // saved before is still there.
        app.onCreate();
        assertNull(AccountManager.getInstance().getLoginResponse());
        assertEquals(signedIn, AccountManager.getInstance().getAccountId());
        assertTrue(LocalFavorites.contains(62));
    }

    @Test
    public void historyIsListedByFinishedPagedRemovedAndClearedThroughTheRepository() {
        // Three plays: 120 s, one second before the end (finished) and 30 s. They are a second
        // apart, so the newest comes first.
        play(new Info(50, 1), new Info()).position = 120_000;
        idle(1500);
        play(new Info(51, 1), new Info()).position = 3_599_000;
        idle(1500);
        play(new Info(52, 1), new Info()).position = 30_000;
        idle(1500);
        LiveData<Integer> unfinished = repo.observeLocalPlaybackCount(0);
        // Unfinished entries list newest first as 52, 50; the finished list holds only 51.
        assertArrayEquals(new long[]{52, 50}, ids((List<?>) repo.listLocalPlayback(true, 0).blockingFirst()));
        assertArrayEquals(new long[]{51}, ids((List<?>) repo.listLocalPlayback(false, 1).blockingFirst()));
        // Page 1 of size 20 holds the two unfinished entries; page 2 is empty.
        assertArrayEquals(new long[]{52, 50}, ids((List<?>) repo.pageLocalPlayback(1, 20).blockingFirst()));
        assertEquals(0, ((List<?>) repo.pageLocalPlayback(2, 20).blockingFirst()).size());
        Object summary = ((Observable<ApiResponse<?>>) LocalFavorites.summary(52)).blockingFirst().getResult();
        // The summary carries the saved progress in seconds with season and episode numbers.
        assertEquals("{\"hasFavored\":false,\"hasHistoryed\":true,\"collectionTime\":30,\"seasonNo\":1,\"episodeNo\":1}",
                GsonProvider.get().toJson(summary));

        // After removing 50, one unfinished entry remains and LocalPlayback.pending() holds one
        // entry.
        assertTrue(((ApiResponse<?>) repo.removePlayback(50).blockingFirst()).isSuccess());
        idle(0);
        assertEquals(1, (int) unfinished.getValue());
        assertEquals(1, LocalPlayback.pending().size());
        // Clearing with 1 empties the finished list.
        repo.clearLocalPlayback(1);
        assertEquals(0, ((List<?>) repo.listLocalPlayback(false, 1).blockingFirst()).size());
    }

    @Test
    public void aFailedCommitRestoresTheFavourites() throws Exception {
        // Favourite 7 is saved before the preference file is broken, so its removal is the write
        // that fails.
        repo.addFavorite(7, null, null, "T", 1, "MOVIE", 0).blockingFirst();
        File dir = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
        for (File file : dir.listFiles()) {
            // Only the local favourites preference files are broken; the migration file is left
            // alone.
            if (!file.getName().startsWith("local_favorites_") || file.getName().contains("migration")) continue;
            // the store can no longer be written: its file is now a folder
            assertTrue(file.delete() && new File(file, "x").mkdirs() && new File(file.getPath() + ".bak").createNewFile());
        }
        try {
            // The failed save surfaces as a RuntimeException whose cause has the message checked
            // below. Favourite 7 is still present afterwards.
            repo.removeFavorite(7).blockingFirst();
            fail();
        } catch (RuntimeException e) {
            assertEquals("Could not save local favorites", e.getCause().getMessage());
        }
        assertTrue(LocalFavorites.contains(7));
    }

    @Test
    public void withoutGateOrProfileNothingIsKeptLocallyAndServerCallsSaySo() {
        String vendor = "needs the vendor profile server, which is not available";
        try {
            // The watchlist is never kept locally, so even with Remote ready the call ends in the
            // vendor error.
            repo.addWatchlistItem(1, null, null, "T", 1, "MOVIE", 0).blockingFirst();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("addWatchlist " + vendor, e.getMessage());
        }
        // With no sub-account selected and Remote not ready, the local store is inactive. Its add
        // and count return null, and the playback namespace is null.
        AccountManager.getInstance().selectSubAccount(null);
        assertFalse(LocalFavorites.isActive());
        Remote.ready = false;
        assertNull(LocalFavorites.add(new FavoriteItem()));
        assertNull(LocalFavorites.count());
        assertNull(LocalPlayback.namespace());
        assertFalse(LocalFavorites.contains(7));
        try {
            // Without the local store, favourites fall through to the vendor error, and a history
            // lookup fails with "No local history".
            repo.addFavorite(7, null, null, "T", 1, "MOVIE", 0).blockingFirst();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("addFavorite " + vendor, e.getMessage());
        }
        try {
            repo.lookupLocalPlayback(7).blockingFirst();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("No local history", e.getMessage());
        }
    }

    @Test
    public void preloadObservesTheCurrentProfileAndStartsAtMostOneLoadEveryThirtySeconds() throws Exception {
        // lastRun is a private static, reset by reflection so the first run is not held back by a
        // run from an earlier test.
        Field last = Preload.class.getDeclaredField("lastRun");
        last.setAccessible(true);
        last.setLong(null, 0);
        Preload.favorites = null;
        Preload.run();
        // The load completes off the calling thread, so the test polls for up to 10 s for
        // favorites to be set.
        long until = System.currentTimeMillis() + 10_000;
        while (Preload.favorites == null && System.currentTimeMillis() < until) Thread.sleep(10);
        assertNotNull(Preload.favorites);

        Preload.favorites = null;
        // A second run right after the first starts no load, so favorites is still null 300 ms
        // later.
        Preload.run();
        Thread.sleep(300);
        assertNull(Preload.favorites);
    }
}

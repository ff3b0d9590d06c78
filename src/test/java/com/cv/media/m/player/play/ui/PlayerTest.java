/*
 * Drives VodMediaPlayer under Robolectric. `AbstractMediaPlayer.GIVEN` maps each URL to the
 * duration, video size and tracks the player reports. Before each test,
 * `AccountManagerTest.newProcess` runs, a fresh account logs in, and Remote's private static
 * ready, server and user fields are set by reflection; after each test LocalPlayback is stopped
 * and the fields are reset. `play` captures a PlayInfo in LocalPlayback, starts playback with
 * `BB.play` and builds the screen from the Intent that call started. Tests then move the player
 * and the main looper clock with `idle(ms)` and check saved progress, history, tracker and report
 * logs, subtitle and audio choice through EmbSub, and the list adapters.
 */
package com.cv.media.m.player.play.ui;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cv.media.account.session.AccountManagerTest;
import com.cv.media.c.interfaces.service.settings.ISettingsService;
import com.cv.media.c.server.model.CloudDo;
import com.cv.media.c.server.model.PlayInfo;
import com.cv.media.core.dao.entity.HistoryItem;
import com.cv.media.lib.tracker.Tracker;
import com.cv.media.m.meta.local.xtream.BB;
import com.cv.media.m.meta.local.xtream.BBD;
import com.cv.media.m.player.PlayerIds;
import com.cv.media.m.player.PlayerDrawables;
import com.cv.media.m.player.reportlog.ReportDialogFragment;
import com.cv.media.player.play.dialog.CloudSourceAdapter;
import com.cv.media.player.play.dialog.ResolutionAdapter;
import com.cv.media.remote.LocalPlayback;
import com.cv.media.remote.Remote;

import base.core.app.common.storage.prefs.AppPrefs;

import io.reactivex.Observable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import tv.danmaku.ijk.media.exo.IjkExoMediaPlayer;
import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;
import tv.danmaku.ijk.media.player.AbstractMediaPlayer.Media;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/** The player screen behind the gate, on the stand-in player engine. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Incremented before each login, so each test logs in with a new account id: 501, then 502,
     * and so on.
     */
    private static long account = 500;
    /**
     * Key into GIVEN; the saved progress entry stores only its last path segment, ep3.mkv.
     */
    private static final String URL = "http://media.test/series/ana/pw/ep3.mkv";

    @Before
    public void open() throws Exception {
        AccountManagerTest.newProcess();
        AccountManagerTest.login(++account, 2);
        gate(true, "http://panel.test/", "ana");
        // One hour (3,600,000 ms) at 1920×800 with four tracks at indexes 0 to 3: English audio,
        // Portuguese text, English text and Portuguese audio; ijkplayer's track type 2 is audio
        // and 3 is timed text, which is why selections below read back 2 or 3.
        AbstractMediaPlayer.GIVEN.put(URL, new Media(3_600_000, 1920, 800, new IjkTrackInfo(2, "eng"),
                new IjkTrackInfo(3, "por"), new IjkTrackInfo(3, "eng"), new IjkTrackInfo(2, "por")));
        // Cleared so that index 0 in the log assertions is the first entry written by this test.
        ShadowLog.clear();
    }

    @After
    public void close() throws Exception {
        LocalPlayback.stop();
        gate(false, "", "");
    }

    /** Remote as a finished activation leaves it (or as before one). */
    private static void gate(boolean ready, String server, String user) throws Exception {
        // The fields are private and static, so they are set with a null receiver; renaming any of
        // them makes getDeclaredField throw and fails every test at setup.
        for (Object[] value : new Object[][] {{"ready", ready}, {"server", server}, {"user", user}}) {
            java.lang.reflect.Field field = Remote.class.getDeclaredField((String) value[0]);
            field.setAccessible(true);
            field.set(null, value[1]);
        }
    }

    private static void idle(long ms) {
        // Moves the looper's clock forward by ms and runs the delayed tasks that fall due, such as
        // progress saves over the 5000 ms steps below.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The subtitle settings, put into the settings service's store (AppPrefs). */
    private static void settings(boolean subtitles, String language) {
        // Written before the screen opens so that the player reads them when it prepares.
        AppPrefs.getInstance().putBoolean("subtitle_enabled", subtitles);
        AppPrefs.getInstance().putString("subtitle_language", language);
    }

    /** capture, then BB.play: the screen it opens, prepared. */
    private static ActivityController<VodMediaPlayer> play(int episode) {
        // Video 42, season 1 and episode 3 show up in the tracker event as content_id 42#S1#E3;
        // episodeId is 4200 plus the episode, for example 4203.
        PlayInfo info = new PlayInfo();
        info.setVideoId(42);
        info.setSeason(1);
        info.setEpisode(episode);
        info.setEpisodeId(4200 + episode);
        info.setTitle("Show");
        info.setVideoType("SERIES");
        // Must come before `BB.play`, so that the screen opened for URL is tied to this PlayInfo.
        LocalPlayback.capture(info, URL);
        BB.play(URL, "Show", "p.jpg");
        return screen();
    }

    private static ActivityController<VodMediaPlayer> screen() {
        // `getNextStartedActivity` consumes the Intent it returns, so each call to `screen` has to
        // follow exactly one start.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<VodMediaPlayer> screen = Robolectric.buildActivity(VodMediaPlayer.class, intent).setup();
        // Runs the posted tasks so that the player is prepared before tests read its position or
        // tracks.
        idle(0);
        return screen;
    }

    private static AbstractMediaPlayer player(ActivityController<VodMediaPlayer> screen) {
        return (AbstractMediaPlayer) screen.get().player;
    }

    private static JSONObject stored() {
        // Assumes at least one pending entry exists.
        return (JSONObject) LocalPlayback.pending().get(0);
    }

    /**
     * Minimal row with only an id, handed to `LocalPlayback.openHistory`.
     */
    public static class Row {
        long id;

        Row(long id) {
            this.id = id;
        }
    }

    @Test
    public void aStreamPlaysWithItsProgressSavedThenReplaysFromHistoryAtThatPointAndTheEndMarksItFinished() throws Exception {
        settings(false, null);
        ActivityController<VodMediaPlayer> first = play(3);
        assertEquals("Show", first.get().R.videoInfo.getTitle());
        // After seeking to 600,000 ms and 5 s of looper time, the saved entry records 600,000 and
        // the file name ep3.mkv.
        player(first).seekTo(600_000);
        idle(5000);
        assertEquals(600_000, stored().getLong("position"));
        assertEquals("ep3.mkv", stored().getString("file"));

        // a playback without an id, opened over it, neither resumes at its point nor saves over it
        LocalPlayback.capture(new PlayInfo(), URL);
        BB.play(URL, "Clip", "p.jpg");
        ActivityController<VodMediaPlayer> clip = screen();
        assertEquals(0, player(clip).getCurrentPosition());
        player(clip).seekTo(100_000);
        idle(5000);
        assertEquals(600_000, stored().getLong("position"));

        // Destroying the first screen writes a play_exit tracker event with the title's fields;
        // the 1920×800 stream is reported as R+1080p.
        first.pause().stop().destroy();
        String exit = ShadowLog.getLogsForTag(Tracker.TAG).get(0).msg;
        assertTrue(exit, exit.startsWith("play_exit {ttid=42, season=1, episode=3, title=Show, video_type=SERIES, content_id=42#S1#E3"));
        assertTrue(exit, exit.contains("play_status=exit, resolution=R+1080p"));
        clip.pause().stop().destroy();

        // another episode of the same title starts from the beginning
        ActivityController<VodMediaPlayer> next = play(4);
        assertEquals(0, player(next).getCurrentPosition());
        player(next).seekTo(900_000);
        idle(5000);
        next.pause().stop().destroy();

        String file = Remote.seriesBase() + "ep3.mkv";
        // The replay URL is built from `Remote.seriesBase()`, so it gets its own GIVEN entry at
        // 1280×720 in order to prepare.
        AbstractMediaPlayer.GIVEN.put(file, new Media(3_600_000, 1280, 720));
        // The first pair of rows gets false; the second gets true and starts the replay screen
        // read on the next line.
        assertFalse(LocalPlayback.openHistory(new Row(12544), new Row(42)));
        assertTrue(LocalPlayback.openHistory(new Row(9_999_990), new Row(42)));
        ActivityController<VodMediaPlayer> replay = screen();
        assertEquals(file, replay.getIntent().getStringExtra("url"));
        // The replay opens ep3.mkv yet resumes at 900,000, the point last saved from episode 4.
        assertEquals(900_000, player(replay).getCurrentPosition());

        // Seeking to the full duration ends playback: the screen finishes, the pending list
        // empties and history keeps 3,600 (the duration in seconds) as collection time and episode
        // 4.
        player(replay).seekTo(3_600_000);
        idle(0);
        assertTrue(replay.get().isFinishing());
        assertEquals(0, LocalPlayback.pending().size());
        HistoryItem done = ((Observable<List<HistoryItem>>) LocalPlayback.list(1)).blockingFirst().get(0);
        assertEquals(3_600, done.getCollectionTime());
        assertEquals(4, done.getEpisodeNo());
    }

    @Test
    public void embeddedSubtitlesAreListedPickedShownAndTurnedOff() {
        settings(false, null);
        ActivityController<VodMediaPlayer> screen = play(3);
        AbstractMediaPlayer player = player(screen);
        View root = screen.get().getWindow().getDecorView();
        Spinner spinner = (Spinner) root.findViewWithTag("embsub");
        TextView text = root.findViewById(PlayerIds.m_player_subtitle);
        // Text tracks keep the order of their indexes (Portuguese at 1, English at 2), and
        // language codes are shown as Portuguese display names.
        assertEquals(Arrays.asList("Português", "Inglês"), Arrays.asList(EmbSub.uiNames()));
        assertEquals(2, spinner.getAdapter().getCount());
        // -1 means no text track is selected, since the subtitle setting is off.
        assertEquals(-1, player.getSelectedTrack(3));

        // Spinner entry 1, Inglês, maps to text track index 2.
        spinner.setSelection(1);
        idle(0);
        assertEquals(2, player.getSelectedTrack(3));
        assertTrue(((com.cv.media.m.player.subtitle.view.SlideSwitch) root.findViewById(PlayerIds.pure_player_sub_switch)).getState());
        // The {\an8} tag and the <i> markup are removed and \N becomes a newline, giving
        // "Hi\nthere!".
        player.showText("{\\an8}Hi\\Nthere<i>!</i>");
        idle(0);
        assertEquals("Hi\nthere!", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());

        // Turning the switch off hides later text and leaves EmbSub inactive.
        root.findViewById(PlayerIds.pure_player_sub_switch).performClick();
        player.showText("gone");
        idle(0);
        assertEquals(View.GONE, text.getVisibility());
        assertFalse(EmbSub.isActive());
    }

    @Test
    public void theSubtitleLanguageSettingPicksATrackWhenOneAppearsWithinTheRetries() {
        settings(true, "pt");
        // The service reports subtitles as on, from the stored flag just written.
        assertTrue(ARouter.getInstance().navigation(ISettingsService.class).subtitleEnabled(false));
        // At first only an audio track exists, so there is nothing to select.
        AbstractMediaPlayer.GIVEN.put(URL, new Media(3_600_000, 640, 480, new IjkTrackInfo(2, "eng")));
        AbstractMediaPlayer player = player(play(3));
        idle(3000);
        assertFalse(EmbSub.isActive());
        // Swapping in media with eng and "pob" text tracks; within 1.5 s a retry selects index 2,
        // so "pob" matches the "pt" setting.
        player.media = new Media(3_600_000, 640, 480, new IjkTrackInfo(2, "eng"), new IjkTrackInfo(3, "eng"),
                new IjkTrackInfo(3, "pob"));
        idle(1500);
        assertTrue(EmbSub.isActive());
        assertEquals(2, player.getSelectedTrack(3));

        // no track in the language at all: 8 tries, then it gives up
        settings(true, "ja");
        player = player(play(3));
        idle(15_000);
        assertFalse(EmbSub.isActive());
        assertEquals(8, EmbSub.retries);
    }

    @Test
    public void audioTracksAreListedAndPickedByNameAndTheRealResolutionAdded() throws Exception {
        settings(false, null);
        AbstractMediaPlayer player = player(play(3));
        // EmbSub and BBD share the same player object.
        assertSame(BBD.player, EmbSub.player);
        JSONArray audio = new JSONObject(BBD.playSrc()).getJSONArray("result");
        assertEquals("Português", audio.getJSONObject(1).getString("audioName"));
        // Audio names follow track order: English at index 0, Portuguese at index 3.
        assertEquals(Arrays.asList("Inglês", "Português"), BBD.audioNames);
        assertTrue(EmbSub.pickAudio("Português"));
        // Picking Português selects audio track 3; Francês has no track, so the pick returns
        // false.
        assertEquals(3, player.getSelectedTrack(2));
        assertEquals("Português", EmbSub.audioSel());
        assertFalse(EmbSub.pickAudio("Francês"));
        assertTrue(BBD.pick("Inglês"));
        // After `BBD.pick("Inglês")` this query reads back 0.
        assertEquals(0, player.getSelectedTrack(257));

        // the Exo engine, behind a proxy: its own text track names, forced ones passed over by the setting
        IjkExoMediaPlayer exo = new IjkExoMediaPlayer();
        exo.media = new Media(1, 3840, 2160, new IjkTrackInfo(3, "Inglês (forçada)"), new IjkTrackInfo(3, "Inglês"));
        settings(true, "en");
        // `attach` is given a MediaPlayerProxy, yet EmbSub.player ends up as the wrapped exo
        // instance.
        EmbSub.attach(new MediaPlayerProxy(exo));
        assertSame(exo, EmbSub.player);
        // With the setting "en", preparing selects index 1, "Inglês", rather than index 0, "Inglês
        // (forçada)".
        EmbSub.onPrepared();
        assertEquals(1, exo.getSelectedTrack(259));
        assertTrue(EmbSub.pickAudio("Português"));
        assertEquals(1, exo.getSelectedTrack(257));

        JSONArray rez = new JSONArray();
        // A 3840×2160 stream adds a "4K" entry with one xtream cloud; 640×480 is named "480p".
        EmbSub.addRez(rez);
        assertEquals("{\"name\":\"4K\",\"clouds\":[{\"site\":\"xtream\"}]}", rez.getJSONObject(0).toString());
        assertEquals("480p", EmbSub.rezName(640, 480));
    }

    @Test
    public void theResolutionAndCloudSourceListsAreBound() {
        ActivityController<VodMediaPlayer> screen = play(3);
        FrameLayout parent = new FrameLayout(screen.get());
        ResolutionAdapter resolutions = new ResolutionAdapter(screen.get());
        // " 1080p " is expected to show trimmed; position 0 starts selected, and position 1 binds
        // with the unselected background.
        resolutions.setItems(Arrays.asList(" 1080p ", "720p"));
        List<String> clicked = new ArrayList<>();
        resolutions.setItemClickListener((view, name) -> clicked.add(name));
        ResolutionAdapter.ResolutionViewHolder row = resolutions.onCreateViewHolder(parent, 0);
        resolutions.onBindViewHolder(row, 0);
        TextView label = row.itemView.findViewById(PlayerIds.btn_text);
        assertEquals("1080p", label.getText().toString());
        assertTrue(label.isSelected());
        resolutions.onBindViewHolder(row, 1);
        assertFalse(label.isSelected());
        assertEquals(PlayerDrawables.m_player_bg_vod_dialog_item_unselected,
                Shadows.shadowOf(label.getBackground()).getCreatedFromResId());
        // Clicking the label reports "720p" to the listener and makes it the selected item.
        label.performClick();
        assertEquals(Arrays.asList("720p"), clicked);
        assertEquals("720p", resolutions.getSelectedItem());

        CloudSourceAdapter sources = new CloudSourceAdapter(screen.get());
        // The alias "home" is shown with a trailing colon next to the file name; passing null
        // sources afterwards gives a count of 0.
        sources.setSources(Arrays.asList(new CloudDo("xtream", "a1", "home", 7, "r1", "ep3.mkv")));
        View item = sources.getView(0, null, parent);
        assertEquals("home:", ((TextView) item.findViewById(PlayerIds.ItemCloud)).getText().toString());
        assertEquals("ep3.mkv", ((TextView) item.findViewById(PlayerIds.ItemFile)).getText().toString());
        ImageView icon = item.findViewById(PlayerIds.ImageManager);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(icon.getDrawable());
        sources.setSources(null);
        assertEquals(0, sources.getCount());
    }

    @Test
    public void aReportCarriesThePlaybackAsItStandsWhenSent() {
        settings(false, null);
        ActivityController<VodMediaPlayer> screen = play(3);
        VodMediaPlayer activity = screen.get();
        ((BasePresenter<?>) activity.R).getCallback("notifyOnReportListener").call(true);
        idle(0);
        ReportDialogFragment dialog = (ReportDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("report");
        // These changes come after the dialog opens, yet the report carries them: account a2
        // "work", resource r2, cid 8, position 60000, multiSource true for two clouds, and the
        // subtitle Português from `choose(1)`.
        activity.R.cloudList = Arrays.asList(new CloudDo("xtream", "a1", "home", 7, "r1", "ep3.mkv"),
                new CloudDo("xtream", "a2", "work", 8, "r2", "ep3b.mkv"));
        activity.R.currentCloud = activity.R.cloudList.get(1);
        EmbSub.choose(1);
        activity.player.seekTo(60_000);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        String report = ShadowLog.getLogsForTag("MFC_PLAYER").get(0).msg;
        assertTrue(report, report.endsWith("{\"log\":{\"ttid\":\"42\",\"acct\":\"a2\",\"acctAlias\":\"work\",\"resId\":\"r2\","
                + "\"resName\":\"ep3b.mkv\",\"cid\":8,\"episode\":3,\"season\":1,\"currentPosition\":60000,"
                + "\"duration\":3600000,\"multiSource\":true},\"subtitle\":{\"name\":\"Português\"}}"));

        // With the info, cloud and subtitle cleared, the report falls back to "" and -1,
        // multiSource false and no subtitle key; the menu key reopens the dialog.
        activity.R.videoInfo = null;
        activity.R.currentCloud = null;
        activity.R.cloudList = null;
        EmbSub.choose(0);
        screen.get().onKeyDown(android.view.KeyEvent.KEYCODE_MENU, null);
        idle(0);
        dialog = (ReportDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("report");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MFC_PLAYER");
        assertTrue(logs.get(logs.size() - 1).msg.endsWith("{\"log\":{\"ttid\":\"\",\"acct\":\"\",\"acctAlias\":\"\",\"resId\":\"\","
                + "\"resName\":\"\",\"cid\":-1,\"episode\":-1,\"season\":-1,\"currentPosition\":60000,"
                + "\"duration\":3600000,\"multiSource\":false}}"));
    }
}

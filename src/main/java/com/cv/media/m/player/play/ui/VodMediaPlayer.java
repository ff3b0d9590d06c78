/*
 * Builds the playback screen from the intent's extras, then drives one IjkMediaPlayer from
 * prepareAsync to release, recording times and status on the PlayPresenter along the way. The play
 * info is passed to LocalPlayback.attach before the ttid and the resume position J are read from
 * it. The player's listeners are set before prepareAsync, so onPrepared reaches this activity. The
 * presenter R, the player and the static BBD.player are shared state. onDestroy writes the end
 * time, audio language and resolution into the presenter's video info before the presenter's own
 * onDestroy runs.
 */
package com.cv.media.m.player.play.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cv.media.c.server.model.PlayInfo;
import com.cv.media.lib.common_utils.helper.GsonProvider;
import com.cv.media.m.meta.local.xtream.BBD;
import com.cv.media.m.player.PlayerIds;
import com.cv.media.m.player.PlayerLayouts;
import com.cv.media.m.player.subtitle.view.SlideSwitch;
import com.cv.media.player.play.service.PlayPresenter;
import com.cv.media.remote.LocalPlayback;

import common.report.ReportIssue;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player screen: plays the intent's "url" (with "title" and "poster") on the player engine and
 * runs LocalPlayback's hooks in the order it needs (LocalPlayback.capture ran before BB.play opened
 * the screen): attach, created, prepared, seeked, completed, destroyed. It hosts the embedded
 * subtitle spinner (tag "embsub", EmbSub) and shows the text EmbSub posts to uiHandler (36871).
 */
public class VodMediaPlayer extends FragmentActivity implements PlayView, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnCompletionListener {
    /** The presenter (LocalPlayback clears the start position through it: R.v.J). */
    PlayPresenter R;
    /** Where to start once the player is ready; LocalPlayback sets it to 0 when it resumes itself. */
    long J;
    IMediaPlayer player;
    private TextView subtitle;

    /** The subtitle renderer: message 36871 carries the text to show (empty clears it). */
    public final Handler uiHandler = new Handler(Looper.getMainLooper(), msg -> {
        // Returning false for other message codes lets the Handler's own handleMessage receive
        // them.
        if (msg.what != 36871) return false;
        String text = msg.getData().getString("key_subtitle_text");
        subtitle.setText(text);
        // The view is visible only when the show flag is set and the text is non-empty; a null
        // text also hides it, because isEmpty treats null as empty.
        subtitle.setVisibility(msg.getData().getBoolean("key_is_show_subtitle_view") && !TextUtils.isEmpty(text)
                ? View.VISIBLE : View.GONE);
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PlayerLayouts.m_player_activity);
        subtitle = findViewById(PlayerIds.m_player_subtitle);
        // SlideSwitch flips its state before its click listeners run, so getState here already
        // returns the new value.
        findViewById(PlayerIds.pure_player_sub_switch).setOnClickListener(
                v -> EmbSub.fromSwitch(v, ((SlideSwitch) v).getState()));
        PlayInfo info = new PlayInfo();
        info.setTitle(getIntent().getStringExtra("title"));
        info.setPosterUrl(getIntent().getStringExtra("poster"));
        LocalPlayback.attach(info);
        // The ttid is the video id as text; for example, id 42 gives "42".
        info.setTtid(String.valueOf(info.getVideoId()));
        J = info.getResumeTime();
        LocalPlayback.created(this);
        R = new PlayPresenter(this);
        // The info object goes onto the presenter, so onDestroy can later record the audio
        // language and resolution in it.
        R.videoInfo = info;
        R.onCreate(savedInstanceState, getIntent().getExtras());

        player = new IjkMediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnCompletionListener(this);
        EmbSub.setView(this);
        EmbSub.attach(player);
        // BBD.player points at this screen's player until onDestroy clears it.
        BBD.player = player;
        // The prepare start is taken just before the data source is set, so it covers opening the
        // stream as well as preparing it.
        R.prepareStartTime = SystemClock.elapsedRealtime();
        player.setDataSource(getIntent().getStringExtra("url"));
        player.prepareAsync();
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        LocalPlayback.prepared(this, mp);
        // Seeks only to a position strictly inside the media. For example, J 90000 with a duration
        // of 120000 seeks; J 0, or J at or past the end, starts from the beginning.
        if (J > 0 && J < mp.getDuration()) mp.seekTo(J);
        // J is zeroed, so a later onPrepared does not seek to the old position again.
        J = 0;
        mp.start();
        R.playStartTime = SystemClock.elapsedRealtime();
        EmbSub.bind(getWindow().getDecorView());
        EmbSub.onPrepared();
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        LocalPlayback.seeked(mp);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        LocalPlayback.completed(this, mp);
        // Because "completed" is set before finish, onDestroy's default "exit" applies only when
        // playback did not reach the end.
        R.playStatus = "completed";
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the menu key opens a report; every other key keeps the default handling.
        if (keyCode != KeyEvent.KEYCODE_MENU) return super.onKeyDown(keyCode, event);
        R.reportListener.onReport(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        R.playEndTime = SystemClock.elapsedRealtime();
        if (R.playStatus == null) R.playStatus = "exit";
        R.videoInfo.setAudioLanguage(EmbSub.audioSel());
        // The resolution is recorded only once the player reports a video height above 0.
        if (player.getVideoHeight() > 0) R.videoInfo.setResolution(EmbSub.rezName(player.getVideoWidth(), player.getVideoHeight()));
        R.onDestroy();
        LocalPlayback.destroyed(this);
        player.release();
        // The chained assignment clears both BBD.player and EmbSub.player, and only while this
        // screen's player is still the registered one, so a newer screen's player is left alone.
        if (BBD.player == player) BBD.player = EmbSub.player = null;
        super.onDestroy();
    }

    @Override
    public IMediaPlayer getPlayer() {
        return player;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onReportRequested() {
        Log.i("MFC_PLAYER", "report dialog open");
    }

    @Override
    public void onReportIssue(ReportIssue reportIssue) {
        // The report is serialized to JSON and logged; nothing is sent anywhere.
        Log.w("MFC_PLAYER", "report not sent, it needs the vendor report server, which is not available: "
                + GsonProvider.get().toJson(reportIssue));
    }
}

package com.cv.media.m.meta.vod.detail.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.cv.media.c.interfaces.service.vod.IMetaService;
import com.cv.media.c.server.model.PlayInfo;
import com.cv.media.core.dao.entity.FavoriteItem;
import com.cv.media.core.dao.entity.HistoryItem;
import com.cv.media.lib.mvx.base.BaseActivity;
import com.cv.media.m.meta.R;
import com.cv.media.m.meta.local.xtream.BB;
import com.cv.media.m.meta.local.xtream.BBD;
import com.cv.media.profile.data.ProfileRepository;
import com.cv.media.remote.LocalPlayback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The title's screen (/vod/detail with metaId; /vod/root with id; /vod/detail/transparent with
 * VIDEO_ID or id): name, poster, rating and plot from BBD.route's answer to the media detail path,
 * a play button for a movie or each season's episodes (the episode path) for a series, and the
 * favourite button over the profile's favourites. A play resolves the address through
 * LocalPlayback, starts its history (capture) and opens the player (BB.play). DETAIL_TO_PLAY plays
 * at once (the episode the history holds, from its stored position) and closes. Without a title
 * (id -1: a row's "more") the row parentId opens in the list screen.
 */
@Route(path = "/vod/detail")
public class VodDetailActivity extends BaseActivity {
    long id;
    JSONObject meta;
    final List<JSONObject> episodes = new ArrayList<>();
    boolean favored;
    private Disposable load;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        id = extras.getLong("metaId", extras.getLong("VIDEO_ID", extras.getLong("id", -1)));
        if (id == -1) {
            ARouter.getInstance().navigation(IMetaService.class)
                    .openPlaylist(extras.getLong("parentId", -1), null, null, null, null, null, null, extras);
            finish();
            return;
        }
        setContentView(R.layout.m_meta_vod_detail);
        boolean toPlay = extras.getBoolean("DETAIL_TO_PLAY");
        load = Observable.fromCallable(this::read)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> {
                    if (toPlay) playNow();
                    else show();
                }, e -> {
                    message(getString(R.string.vod_detail_not_found));
                    finish();
                });
    }

    /** The title from the media detail path and, for a series, each season's episodes. */
    Boolean read() throws Exception {
        String detail = BBD.route("/api/media/detail/v1?videoId=" + id);
        if (detail == null) throw new IllegalStateException("not in the catalogue: " + id);
        meta = new JSONObject(detail).getJSONObject("result");
        JSONArray seasons = meta.optJSONArray("seasons");
        for (int i = 0; seasons != null && i < seasons.length(); i++) {
            String page = BBD.route("/api/media/episode/v2?seriesId=" + id + "&seasonId="
                    + seasons.getJSONObject(i).optLong("seasonId") + "&pageId=1");
            JSONArray items = page == null ? new JSONArray() : new JSONObject(page).getJSONArray("result");
            for (int k = 0; k < items.length(); k++) episodes.add(items.getJSONObject(k));
        }
        return true;
    }

    void show() {
        ((TextView) findViewById(R.id.tv_detail_title)).setText(meta.optString("title"));
        ((TextView) findViewById(R.id.tv_detail_plot)).setText(meta.optString("plot"));
        double rating = meta.optDouble("rating", 0);
        if (rating > 0) ((TextView) findViewById(R.id.tv_detail_rating)).setText(String.format(Locale.ROOT, "★ %.1f", rating));
        if (!meta.optString("poster").isEmpty()) {
            Glide.with(this).load(meta.optString("poster")).into((ImageView) findViewById(R.id.iv_detail_poster));
        }
        JSONArray seasons = meta.optJSONArray("seasons");
        if (seasons == null) {
            Button play = findViewById(R.id.btn_detail_play);
            play.setVisibility(View.VISIBLE);
            play.setOnClickListener(v -> play(info(null)));
            play.requestFocus();
        }
        LinearLayout list = findViewById(R.id.ll_detail_episodes);
        for (int i = 0; seasons != null && i < seasons.length(); i++) {
            JSONObject season = seasons.optJSONObject(i);
            TextView header = new TextView(this);
            header.setText(season.optString("title"));
            list.addView(header);
            for (JSONObject episode : episodes) {
                if (episode.optInt("season") != season.optInt("seasonNo")) continue;
                Button button = new Button(this);
                button.setText(episode.optInt("episode") + ". " + episode.optString("title"));
                button.setOnClickListener(v -> play(info(episode)));
                list.addView(button);
            }
        }
        Button favorite = findViewById(R.id.btn_detail_favorite);
        ProfileRepository.getInstance().observeFavorites(id).observe(this, items -> {
            favored = false;
            for (FavoriteItem item : items) favored |= item.getMetaId() == id;
            favorite.setText(favored ? R.string.vod_detail_favorite_remove : R.string.vod_detail_favorite_add);
        });
        favorite.setOnClickListener(v -> favorite());
    }

    /** Adds or removes the title in the profile's favourites; the button follows the list. */
    void favorite() {
        ProfileRepository repo = ProfileRepository.getInstance();
        Observable<?> change = favored ? repo.removeFavorite(id)
                : repo.addFavorite(id, meta.optString("poster"), meta.optString("backdrop"), meta.optString("title"),
                        1, meta.optString("metaType"), meta.optDouble("rating", 0));
        change.observeOn(AndroidSchedulers.mainThread()).subscribe(done -> { }, e -> message(e.getMessage()));
    }

    /** What is played: the movie, or one episode of the series. */
    PlayInfo info(JSONObject episode) {
        PlayInfo info = new PlayInfo();
        info.setVideoId(id);
        info.setVideoType(meta.optString("metaType"));
        info.setTitle(meta.optString("title"));
        info.setPosterUrl(meta.optString("poster"));
        info.setRating(meta.optDouble("rating", 0));
        if (episode != null) {
            info.setEpisodeId(episode.optLong("metaId"));
            info.setSeasonId(episode.optLong("seasonId"));
            info.setSeason(episode.optInt("season"));
            info.setEpisode(episode.optInt("episode"));
        }
        return info;
    }

    void play(PlayInfo info) {
        String url = LocalPlayback.resolve(info);
        if (url == null) {
            message(getString(R.string.vod_detail_no_address));
            return;
        }
        LocalPlayback.capture(info, url);
        BB.play(url, info.getTitle(), info.getPosterUrl());
    }

    /** DETAIL_TO_PLAY: the movie, or the episode the history holds (else the first one); then closes. */
    void playNow() {
        JSONObject episode = episodes.isEmpty() ? null : episodes.get(0);
        try {
            HistoryItem last = (HistoryItem) ProfileRepository.getInstance().lookupLocalPlayback(id).blockingFirst();
            for (JSONObject e : episodes) {
                if (e.optLong("season") == last.getSeasonNo() && e.optLong("episode") == last.getEpisodeNo()) episode = e;
            }
        } catch (RuntimeException noHistory) {
            // no history of the title: its first episode
        }
        play(info(episode));
        finish();
    }

    void message(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        if (load != null) load.dispose();
        super.onDestroy();
    }
}

/*
 * Starts a background thread that calls a fixed series of loaders and keeps four of the results in
 * static volatile fields, with at most one start every 30 seconds. Each step has its own try block
 * that swallows any Throwable, so a failure skips only that step. Results of the other steps are
 * discarded, and the thread is not kept or joined.
 */
package com.cv.media.remote;

import com.cv.media.core.profile.ProfileSession;
import com.cv.media.profile.data.ProfileRepository;
import com.cv.media.m.meta.local.xtream.BB;
import com.cv.media.m.meta.local.xtream.BBD;

import io.reactivex.functions.Consumer;

/** Loads playback, favourites, profile and catalogue data on a background thread. */
public final class Preload {
    // Favourites and playback history results, kept for later use.
    static volatile Object favorites;
    static volatile Object favoriteCount;
    static volatile Object history;
    static volatile Object historyCount;

    /**
     * Millisecond time of the last accepted start; the initial 0 lets the first call through,
     * because the current time is far above 30000.
     */
    private static volatile long lastRun = 0;

    private Preload() {
    }

    /** Runs at most once every 30 seconds. */
    public static void run() {
        long now = System.currentTimeMillis();
        // For example, a call at t+29999 ms after a start returns, and one at t+30000 starts a new
        // thread.
        if (now - lastRun < 30_000) {
            return;
        }
        lastRun = now;
        new Thread(new Runnable() { public void run() {
            try { history = LocalPlayback.observe(0, false); } catch (Throwable ignored) { }
            try { historyCount = LocalPlayback.observe(0, true); } catch (Throwable ignored) { }
            try { favoriteCount = LocalFavorites.count(); } catch (Throwable ignored) { }
            try { favorites = LocalFavorites.observe(ProfileSession.getInstance().getSubAccountId()); } catch (Throwable ignored) { }
            // Both callbacks given here ignore their argument, so neither result of this load is
            // used.
            try {
                ProfileRepository.getInstance()
                        .loadMoreFavorites(1)
                        .subscribe(new Consumer<Object>() { @Override public void accept(Object result) { } },
                           new Consumer<Object>() { @Override public void accept(Object result) { } });
            } catch (Throwable ignored) { }
            // Only the calls matter here; their return values are dropped.
            try { BB.movieRows(); BB.seriesRows(); BBD.latest(); } catch (Throwable ignored) { }
            try { Tmdb.animeSet(); } catch (Throwable ignored) { }
        } }).start();
    }
}

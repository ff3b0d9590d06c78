/*
 * Removes one favorite by id from a local store and then from the profile repository, blocking on
 * each step. It then posts a RowsRefresher to the main thread so the presenter reloads its rows.
 * Each step swallows its own failure, so a failed local removal still lets the other two steps
 * run.
 */
package com.cv.media.m.home.homesub.favorites;

import android.os.Handler;
import android.os.Looper;

import com.cv.media.profile.data.ProfileRepository;
import com.cv.media.m.home.homesub.waterfall.presenter.WaterFallPresenter;
import com.cv.media.remote.LocalFavorites;

import io.reactivex.Observable;

public class FavDel implements Runnable {
        final  WaterFallPresenter presenter;
        final long favoriteId;

        public FavDel(WaterFallPresenter presenter, long favoriteId) {
            this.presenter = presenter;
            this.favoriteId = favoriteId;
        }

        @Override
        public void run() {
            try {
                LocalFavorites.enableRoomImport();
                Object removal = LocalFavorites.remove(favoriteId);
                // remove may return null; a non-null result is treated as an Observable and
                // blocked on until its first value arrives.
                if (removal != null) {
                    ((Observable) removal).blockingFirst();
                }
            } catch (Throwable ignored) {
            }
            try {
                ProfileRepository.getInstance().removeFavorite(favoriteId).blockingFirst();
            } catch (Throwable ignored) {
            }
            try {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new RowsRefresher(presenter));
            } catch (Throwable ignored) {
            }
        }
}

/*
 * Reloads a presenter's rows on the main thread. accept lets the object act as an RxJava Consumer:
 * it ignores the emitted value and posts this object to the main looper. run then calls
 * refreshRows and swallows any failure.
 */
package com.cv.media.m.home.homesub.favorites;

import android.os.Handler;
import android.os.Looper;

import com.cv.media.m.home.homesub.waterfall.presenter.WaterFallPresenter;

import io.reactivex.functions.Consumer;

public class RowsRefresher implements Consumer, Runnable {
        final  WaterFallPresenter presenter;

        public RowsRefresher(WaterFallPresenter presenter) {
            this.presenter = presenter;
        }


        @Override
        public void accept(Object ignore) {
            new Handler(Looper.getMainLooper()).post(this);
        }


        @Override
        public void run() {
            try {
                presenter.refreshRows();
            } catch (Throwable ignored) {
            }
        }
    }

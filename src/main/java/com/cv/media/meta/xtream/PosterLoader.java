package com.cv.media.meta.xtream;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.cv.media.m.meta.local.xtream.BB;

import java.io.InputStream;

/**
 * Glide's loader of http images, joined to the poster hooks: the URL fetched is BBP.urlG's (the
 * TMDB poster of a tagged key), on the TMDB image base that BB.tmdb sets, and the stream goes
 * through BBP.wrap (the band on subtitled posters). ListasApp puts it in Glide's registry in place of Glide's own.
 */
public final class PosterLoader implements ModelLoader<GlideUrl, InputStream> {
    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(model.getCacheKey()), new Fetcher(model));
    }

    @Override
    public boolean handles(GlideUrl model) {
        return true;
    }

    static final class Fetcher implements DataFetcher<InputStream> {
        final GlideUrl model;
        HttpUrlFetcher http;

        Fetcher(GlideUrl model) {
            this.model = model;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            http = new HttpUrlFetcher(new GlideUrl(BB.tmdb(BBP.urlG(model))), 2500);
            http.loadData(priority, new DataCallback<InputStream>() {
                @Override
                public void onDataReady(InputStream data) {
                    callback.onDataReady(BBP.wrap(model, data));
                }

                @Override
                public void onLoadFailed(Exception e) {
                    callback.onLoadFailed(e);
                }
            });
        }

        @Override
        public void cleanup() {
            if (http != null) http.cleanup();
        }

        @Override
        public void cancel() {
            if (http != null) http.cancel();
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }

    public static final class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
            return new PosterLoader();
        }

        @Override
        public void teardown() {
        }
    }
}

/*
 * Resolves trailer URLs into playable stream URLs through the meta service and keeps them in a
 * static map keyed by the original URL. preloadTrailers filters its list on the calling thread,
 * then resolves the rest in one background task. restoreFromCache only logs the error and, given a
 * context, shows it as a toast.
 */
package com.cv.media.player.play.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cv.media.c.interfaces.service.play.IPlayService;
import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.IMetaService;
import com.cv.media.lib.common_utils.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The play service: trailer streams resolved once, in the background, before a preview plays. */
@Route(path = "/play/service")
public class PlayService implements IPlayService {
    /**
     * Static and concurrent, because the background task writes to it while other threads may read
     * it, and every instance shares it.
     */
    static final Map<String, String> TRAILERS = new ConcurrentHashMap<>();

    @Override
    public void preloadTrailers(List items) {
        List<String> urls = new ArrayList<>();
        for (Object item : items) {
            String url = ((ContentItem) item).trailerUrl;
            // Empty URLs and already-resolved ones are skipped; a URL repeated within one list is
            // added twice, because only the map is checked.
            if (!TextUtils.isEmpty(url) && !TRAILERS.containsKey(url)) urls.add(url);
        }
        // When nothing is left to resolve, no background task is started.
        if (urls.isEmpty()) return;
        ThreadUtils.runAsync(() -> {
            for (String url : urls) {
                String best = ARouter.getInstance().navigation(IMetaService.class).resolveUrl(url);
                // A null result leaves the URL out of the map, so a later preload tries it again.
                if (best != null) TRAILERS.put(url, best);
            }
        });
    }

    /** Offline copies come with the offline list from the vendor profile server: the play ends in an error that says so. */
    @Override
    public void restoreFromCache(Context context, String cacheId) {
        String error = "offline copy " + cacheId + " needs the vendor profile server, which is not available";
        Log.e("PlayService", error);
        // The toast needs a context; the log line is written either way.
        if (context != null) Toast.makeText(context, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void init(Context context) {
    }
}

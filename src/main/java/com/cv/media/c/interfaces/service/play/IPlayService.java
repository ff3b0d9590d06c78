package com.cv.media.c.interfaces.service.play;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.List;

/** The play service, found through ARouter. */
public interface IPlayService extends IProvider {
    /** Resolves the trailers of these items (ContentItem) ahead of their preview. */
    void preloadTrailers(List items);

    /** Plays the offline copy kept under this cache id. */
    void restoreFromCache(Context context, String cacheId);
}

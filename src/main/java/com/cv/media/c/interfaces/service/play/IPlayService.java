package com.cv.media.c.interfaces.service.play;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.List;

/** The play service, found through ARouter. */
public interface IPlayService extends IProvider {
    /** Resolves the trailers of these items (ContentItem) ahead of their preview. */
    void preloadTrailers(List items);
}

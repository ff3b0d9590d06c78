/*
 * Hands a list of UI configs to the service's toUiConfigs, which filters them, refreshes the
 * shared UI-config cache and returns the tabs, for use as an RxJava map step.
 */
package com.cv.media.meta.xtream;

import com.cv.media.c.interfaces.service.vod.SectionTab;
import com.cv.media.core.http.entity.UiConfig;

import io.reactivex.functions.Function;

import java.util.List;

class UiConfigMapper implements Function<List<UiConfig>, List<SectionTab>> {

    final MetaServiceImpl service;

    UiConfigMapper(MetaServiceImpl service) {
        this.service = service;
    }

    @Override
    public List<SectionTab> apply(List<UiConfig> tabConfigs) {
        return service.toUiConfigs(tabConfigs);
    }

}

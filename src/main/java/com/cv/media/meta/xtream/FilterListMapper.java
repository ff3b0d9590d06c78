/*
 * Converts a page of server filter definitions into filter groups for an RxJava map step, giving
 * each group a leading "all" choice before copying its type name, search template and options.
 */
package com.cv.media.meta.xtream;

import com.cv.media.c.interfaces.service.vod.FilterGroup;
import com.cv.media.c.server.model.ServerFilterItem;
import com.cv.media.core.http.entity.FilterDto;
import com.cv.media.core.net.response.PagedResult;
import com.cv.media.lib.common_utils.provider.AppContext;
import com.cv.media.m.meta.R;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

class FilterListMapper implements Function<PagedResult<FilterDto>, List<FilterGroup>> {
    final MetaServiceImpl service;

    FilterListMapper(MetaServiceImpl service) {
        this.service = service;
    }

    @Override
    public List<FilterGroup> apply(PagedResult<FilterDto> result) {
        List<FilterGroup> filterList = new ArrayList<>();
        for (FilterDto filter : result.getResults()) {
            // The "all" choice carries an empty value, which buildFilterString in the service
            // treats as no selection by skipping entries whose value is empty.
            ServerFilterItem all = new ServerFilterItem();
            all.setName(AppContext.getAppContext().getString(R.string.vod_filter_all));
            all.setValue("");
            // Index 0 puts the "all" choice ahead of the options the server sent.
            filter.getFilterDatas().add(0, all);

            final FilterGroup f = new FilterGroup();
            f.setFilterTypeName(filter.getFilterTypeName());
            f.setFilterTypeSearch(filter.getFilterTypeSearch());
            f.setFilterDatas(filter.getFilterDatas());
            filterList.add(f);
        }
        return filterList;
    }
}

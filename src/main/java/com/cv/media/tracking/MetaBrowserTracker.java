/*
 * Meta browser SLA tracker, which reports the playlist videos and media detail API paths as one
 * group under its private meta API event key.
 */
package com.cv.media.tracking;

import java.util.Arrays;
import java.util.List;

public class MetaBrowserTracker extends ApiSlaTracker{

    private static String EVENT_META_API = "event_meta_api";

    @Override
    String slaName() {
        return "sla_meta_browser";
    }

    @Override
    List<ApiGroup> relatedApiGroup() {
        return Arrays.asList(
                new ApiGroup(Arrays.asList("/api/playlist/videos/v1", "/api/media/detail/v1"), EVENT_META_API));
    }
}

package com.cv.media.tracking;

import java.util.List;

/** API paths whose calls an SLA reports under one event name. */
public class ApiGroup {
    final List<String> apis;
    final String event;

    public ApiGroup(List<String> apis, String event) {
        this.apis = apis;
        this.event = event;
    }
}

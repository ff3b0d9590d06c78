package com.cv.media.c.server.model;

/** A module's settings from the account server: its name and the guide layer's next action. */
public class ModuleConfig {
    private String module;
    private String guideLayerAction;

    public String getModule() { return module; }
    public String getGuideLayerAction() { return guideLayerAction; }
}

package com.cv.media.c.server.model;

import java.util.ArrayList;
import java.util.List;

/** The module settings the account server hands out, found by module name. */
public class ModuleConfigs {
    private final List<ModuleConfig> configs = new ArrayList<>();

    /** The config of the module, or null. */
    public ModuleConfig find(String module) {
        for (ModuleConfig config : configs) if (module.equals(config.getModule())) return config;
        return null;
    }
}

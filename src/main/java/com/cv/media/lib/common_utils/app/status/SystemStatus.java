/*
 * getLoadStates builds a new list on each call from ActivityManager's memory snapshot, adding
 * LOW_MEMORY when the system reports itself low on memory; an empty list means none of these
 * checks found load.
 */
package com.cv.media.lib.common_utils.app.status;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The device's load: what work such as previews should give way to. */
public final class SystemStatus {
    public enum SystemLoadState { IO_BUSY, LOW_MEMORY }

    private SystemStatus() {
    }

    public static List<SystemLoadState> getLoadStates(Context context) {
        List<SystemLoadState> states = new ArrayList<>();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        if (memory.lowMemory) states.add(SystemLoadState.LOW_MEMORY);
        return states;
    }
}

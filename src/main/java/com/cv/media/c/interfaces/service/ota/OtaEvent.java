package com.cv.media.c.interfaces.service.ota;

/** One step or result of an update check, as the OTA service reports it. */
public class OtaEvent {
    /** The error the check ended in. */
    public final Throwable error;

    public OtaEvent(Throwable error) {
        this.error = error;
    }
}

/*
 * Receives each OtaEvent that the OTA service reports for an update check.
 */
package com.cv.media.c.interfaces.service.ota;

public interface OtaListener {
    void onOtaEvent(OtaEvent event);
}

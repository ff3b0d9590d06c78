package com.cv.media.c.interfaces.service.ota;

/** One step or result of an update check, as the OTA service reports it. */
public class OtaEvent {
}

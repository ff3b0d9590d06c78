package com.cv.media.c.server.model;

/** An age certificate of a title. */
public class Certificate {
    private String certificate;

    public String getCertificate() { return certificate; }
}

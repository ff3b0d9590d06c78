package com.cv.media.account.session;

/** The kid flavor; the tree names nothing that sets it apart from the default flavor. */
public class KidFlavorStrategy extends MfcFlavorStrategy {
}

package com.cv.media.account.session;

/**
 * The default flavor. The tree names no id, pages or switches of its own, so it behaves as the
 * HOT flavor, whose store database it already shares.
 */
public class MfcFlavorStrategy extends HotFlavorStrategy {
}

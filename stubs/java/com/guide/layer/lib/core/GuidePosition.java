/*
 * Stand-in for the onboarding-guide library com.guide.layer.lib.core (served on no registry):
 * only the members the app calls.
 */
package com.guide.layer.lib.core;

/** Where the guide sits against its anchor view. */
public enum GuidePosition {
    TOP
}

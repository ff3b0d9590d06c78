/*
 * Stand-in for the onboarding-guide library com.guide.layer.lib.core (served on no registry):
 * only the members the app calls.
 */
package com.guide.layer.lib.core;

/** Told when the guide's next button is pressed and when the guide goes away. */
public interface GuideCallback {
    void onNext();

    void onDismiss(boolean isTimeout);
}

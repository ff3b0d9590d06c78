/*
 * Checks LoadingPanel's percentage text against the Robolectric main-looper clock. The text starts
 * at 0% when the panel is shown and climbs with time while it stays visible, holding at 95%.
 * Showing the panel again starts from 0%, and no time passed while it is gone moves the text.
 */
package com.cv.media.remote;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LoadingPanelTest {

    /**
     * Reads the panel's second child, the text view holding the percentage and the waiting
     * message.
     */
    private static String text(LoadingPanel panel) {
        return ((TextView) panel.getChildAt(1)).getText().toString();
    }

    /**
     * Advances the paused main looper by the given time, running any updates the panel has posted.
     */
    private static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void climbsWhileShownStopsWhenHiddenAndRestartsFromZero() {
        LoadingPanel panel = new LoadingPanel(RuntimeEnvironment.getApplication());
        panel.setVisibility(View.VISIBLE);
        assertEquals("0% \u00b7 Aguarde um instante", text(panel));

        idle(100);
        // After 100 ms of looper time the text shows 3%.
        assertEquals("3% \u00b7 Aguarde um instante", text(panel));
        idle(60_000);
        // After a further minute the text holds at 95% and never reaches 100%.
        assertEquals("95% \u00b7 Aguarde um instante", text(panel));

        panel.setVisibility(View.GONE);
        // Hiding and showing again resets the count to 0%.
        panel.setVisibility(View.VISIBLE);
        assertEquals("0% \u00b7 Aguarde um instante", text(panel));
        panel.setVisibility(View.GONE);
        // While the panel is gone, a second of looper time leaves the text at 0%.
        idle(1_000);
        assertEquals("0% \u00b7 Aguarde um instante", text(panel));
    }
}

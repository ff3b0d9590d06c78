/*
 * Exercises RightVerticalGridBox and its RightVerticalGridView under Robolectric: the near-end
 * report as focus nears the last cell, batches of up keys timed on an RxJava test clock, held keys
 * offered as long keys, the bottom report, and the back-to-top and progress rows that the box
 * reveals by shrinking the grid. setUp puts a focusable view left of a 400x600 box, fills 20 cells
 * 100 px high and focuses the grid. Tests then move focus with focus searches and advance two
 * clocks: the Rx TestScheduler for key batching and the main looper for layout and animations.
 */
package com.cv.media.ui.listgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RightVerticalGridTest {

    /**
     * Each cell is a focusable TextView 100 px high, so the 600 px grid shows six rows at a time;
     * onBindCell only sets its text.
     */
    static class Cells extends ListGridAdapter<Integer, RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView v = new TextView(parent.getContext());
            v.setFocusable(true);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(v) { };
        }

        @Override
        protected void onBindCell(RecyclerView.ViewHolder holder, Integer cell) {
            ((TextView) holder.itemView).setText("item " + cell);
        }
    }

    /** Records the reports; long keys are consumed when consumeLong is set. */
    static class Log implements RightVerticalGridView.Listener {
        /**
         * Each report in the order received; onNearEnd is counted separately in nearEnd instead.
         */
        final List<String> events = new ArrayList<>();
        boolean consumeLong;
        int nearEnd;

        public void onNearEnd() { nearEnd++; }
        public void onKeyBatch() { events.add("keyBatch"); }
        /**
         * d is the time the key has been held in milliseconds, as the expected "long 20 1000"
         * shows; the return value tells the grid whether the key is consumed.
         */
        public boolean onLongKey(int keyCode, long d) { events.add("long " + keyCode + " " + d); return consumeLong; }
        public void onBottomReached() { events.add("bottom"); }
    }

    /**
     * Replaces the computation scheduler from setUp on, so RxJava timers in the grid fire only
     * when advanceTimeBy is called.
     */
    final TestScheduler time = new TestScheduler();
    RightVerticalGridBox box;
    RightVerticalGridView grid;
    Cells cells = new Cells();
    Log log = new Log();
    View left;

    @Before
    public void setUp() {
        // Installed before the box is made, so a computation scheduler taken at construction is
        // already the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        box = new RightVerticalGridBox(activity, null);
        grid = box.getRv();
        grid.setAdapter(cells);
        grid.addListener(log);
        FrameLayout root = new FrameLayout(activity);
        left = new View(activity);
        left.setFocusable(true);
        // The focusable 100 px view left of the box gives focus somewhere to go outside the grid,
        // as the up-key test needs.
        root.addView(left, new FrameLayout.LayoutParams(100, 600));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(400, 600);
        lp.leftMargin = 100;
        root.addView(box, lp);
        activity.setContentView(root);
        // true for the first batch; the later call with false adds cells 20 to 39 after these,
        // since that test then reaches position 36.
        cells.setCells(range(0, 20), true);
        // Lets the first layout run before focus is requested.
        idle(100);
        grid.requestFocus();
    }

    @After
    public void tearDown() {
        // Restores the default schedulers so the test clock does not leak into other tests.
        RxJavaPlugins.reset();
    }

    static List<Integer> range(int from, int to) {
        List<Integer> l = new ArrayList<>();
        for (int i = from; i < to; i++) l.add(i);
        return l;
    }

    static void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    boolean key(int action, int code) {
        // A plain press or release, with repeat count 0.
        return box.dispatchKeyEvent(new KeyEvent(action, code));
    }

    boolean repeat(int code) {
        // Repeat count 1 marks the auto-repeat that a held key sends.
        return box.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 1));
    }

    /** Moves focus row by row as the framework does for the arrow keys. */
    void scrollTo(int position) {
        // Loops until the selection lands there, so a position with no cell would never end it.
        // The 500 ms idle lets each scroll and focus change settle before the next step.
        while (grid.getSelectedPosition() != position) {
            int dir = grid.getSelectedPosition() < position ? View.FOCUS_DOWN : View.FOCUS_UP;
            grid.getFocusedChild().focusSearch(dir).requestFocus(dir);
            idle(500);
        }
    }

    @Test
    public void nearEndIsReportedOncePerBatchOfData() {
        // Expected: nothing at position 5, one report on reaching the last of 20 cells, none when
        // coming back to 19 with the same data; after 20 more cells arrive, 24 is not near the new
        // end but 36 is.
        scrollTo(5);
        assertEquals(0, log.nearEnd);
        scrollTo(19);
        assertEquals(1, log.nearEnd);
        scrollTo(12);
        scrollTo(19);
        assertEquals(1, log.nearEnd);

        cells.setCells(range(20, 40), false);
        scrollTo(24);
        assertEquals(1, log.nearEnd);
        scrollTo(36);
        assertEquals(2, log.nearEnd);
    }

    @Test
    public void upKeyBurstsOfThreeWithinOneSecondAreReportedWhileFocused() {
        scrollTo(10);
        // Three up presses while the grid holds focus, then one second of Rx time and a short
        // looper idle: one keyBatch.
        for (int i = 0; i < 3; i++) key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(10);
        assertEquals(Collections.singletonList("keyBatch"), log.events);

        // Two presses in the second fall short of a batch.
        for (int i = 0; i < 2; i++) key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(10);
        assertEquals(1, log.events.size());

        // With focus on the left view, three up keys sent straight to the grid are not counted.
        left.requestFocus();
        for (int i = 0; i < 3; i++) grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(10);
        assertEquals(1, log.events.size());
    }

    @Test
    public void keysHeldForASecondAreOfferedAsLongKeys() {
        int down = KeyEvent.KEYCODE_DPAD_DOWN;
        // a short press is no long key
        key(KeyEvent.ACTION_DOWN, down);
        idle(500);
        key(KeyEvent.ACTION_UP, down);
        assertEquals(Collections.emptyList(), log.events);

        // not consumed: the repeat at one second goes on to the grid and the release is offered again
        List<KeyEvent> reached = new ArrayList<>();
        // ArrayList.add returns true, so the listener records every event that reaches the grid
        // and never intercepts.
        grid.setOnKeyInterceptListener(e -> !reached.add(e));
        key(KeyEvent.ACTION_DOWN, down);
        idle(1000);
        // Not consumed, so the repeat returns false, and reached holds both the down and this
        // repeat.
        assertFalse(repeat(down));
        assertEquals(2, reached.size());
        idle(200);
        key(KeyEvent.ACTION_UP, down);
        // 20 is KEYCODE_DPAD_DOWN; the long key is offered at the repeat after 1000 ms and again
        // at the release after 1200 ms.
        assertEquals(List.of("long 20 1000", "long 20 1200"), log.events);

        // consumed: later repeats and the release are not offered
        log.events.clear();
        log.consumeLong = true;
        key(KeyEvent.ACTION_DOWN, down);
        idle(1000);
        // Consumed, so the repeat returns true, and neither the repeat 500 ms later nor the
        // release adds a report.
        assertTrue(repeat(down));
        idle(500);
        repeat(down);
        key(KeyEvent.ACTION_UP, down);
        assertEquals(List.of("long 20 1000"), log.events);

        // a press released on another view times no later press
        log.events.clear();
        key(KeyEvent.ACTION_DOWN, down);
        idle(2000);
        // Expected: two seconds held with no repeat event offer nothing, and the release after
        // this second down is not a long key either.
        key(KeyEvent.ACTION_DOWN, down);
        key(KeyEvent.ACTION_UP, down);
        assertEquals(Collections.emptyList(), log.events);
    }

    @Test
    public void downFromTheLastRowReportsTheBottomAndRevealsBackToTop() {
        // Child 2 of the box is the back-to-top row; child 1 is the progress bar.
        View backToTop = box.getChildAt(2);
        scrollTo(10);
        // Above the last row the down search stays inside the grid, reaching the cell tagged 11,
        // and reports nothing.
        View inner = grid.getFocusedChild().focusSearch(View.FOCUS_DOWN);
        assertEquals(11, inner.getTag(ListGridAdapter.POSITION_TAG));
        assertTrue(log.events.isEmpty());

        scrollTo(19);
        View last = grid.getFocusedChild();
        // On the last cell the down search keeps focus where it is and reports the bottom, but
        // back-to-top stays at height 0 until it is allowed.
        assertEquals(last, last.focusSearch(View.FOCUS_DOWN));
        assertEquals(List.of("bottom"), log.events);
        idle(1000);
        assertEquals(0, backToTop.getHeight());

        box.setAllowShowBackToTopUI(true);
        last.focusSearch(View.FOCUS_DOWN);
        // Once it is allowed, the up key after the bottom is expected to be consumed; when the
        // animation ends the row is 100 px and the grid 600 - 100 = 500.
        assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        idle(1000);
        assertEquals(100, backToTop.getHeight());
        assertEquals(500, grid.getHeight());
        assertEquals(View.VISIBLE, backToTop.getVisibility());
        assertTrue(((ViewGroup) backToTop).getChildAt(0).isFocusableInTouchMode());

        // scrolling up hides it again
        grid.scrollBy(0, -50);
        idle(1000);
        assertEquals(0, backToTop.getHeight());
        assertEquals(600, grid.getHeight());
        assertEquals(View.INVISIBLE, backToTop.getVisibility());

        // shown again as its hide starts, it turns back
        box.setBackToTopVisible(true);
        idle(1000);
        box.setBackToTopVisible(false);
        // Hiding and then showing again before the hide has run must end shown at full height.
        box.setBackToTopVisible(true);
        idle(1000);
        assertEquals(100, backToTop.getHeight());
    }

    @Test
    public void progressBarIsRevealedByShrinkingTheGridAndHiddenByGrowingIt() {
        View progress = box.getChildAt(1);
        // The bar takes 46 px, leaving the grid 600 - 46 = 554; hiding gives the grid back its 600
        // and leaves the bar INVISIBLE at height 0.
        box.setProgressVisible(true);
        idle(1000);
        assertEquals(46, progress.getHeight());
        assertEquals(554, grid.getHeight());
        assertEquals(View.VISIBLE, progress.getVisibility());

        box.setProgressVisible(false);
        idle(1000);
        assertEquals(0, progress.getHeight());
        assertEquals(600, grid.getHeight());
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // asked for again as its hide starts, it turns back
        box.setProgressVisible(true);
        idle(1000);
        box.setProgressVisible(false);
        box.setProgressVisible(true);
        idle(1000);
        assertEquals(46, progress.getHeight());

        // asked for before the box's first layout, it shows once the box is laid out
        RightVerticalGridBox fresh = new RightVerticalGridBox(box.getContext(), null);
        fresh.getRv().setAdapter(new Cells());
        fresh.setProgressVisible(true);
        ((ViewGroup) box.getParent()).addView(fresh, new FrameLayout.LayoutParams(400, 600));
        idle(1000);
        assertEquals(46, fresh.getChildAt(1).getHeight());
    }
}

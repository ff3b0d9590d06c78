/*
 * Extends the leanback vertical grid to report navigation events to registered listeners. Up-key
 * presses feed an event stream that is cut into 1000 ms windows, and three or more presses in one
 * window fire onKeyBatch. The hold time of every key is tracked, so presses of 1000 ms or more
 * reach onLongKey, first on repeats and then on release. After the adapter reports data, the first
 * idle scroll that shows an item at or past 80% of the list fires onNearEnd. Moving focus down
 * from the last row fires onBottomReached.
 */
package com.cv.media.ui.listgrid;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.cv.media.lib.common_utils.callback.Callback;
import com.cv.media.lib.common_utils.rx.EventPublisher;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class RightVerticalGridView extends VerticalGridView {

    private final ArrayList<Listener> listeners = new ArrayList<>();
    EventPublisher<Integer> keyPressSubject = new EventPublisher<>();
    int keyPressCount = 0;
    Disposable subscription;
    long pressStartTime;
    long pressDuration;
    /**
     * timeoutMs / delayMs gives the number of short windows (10) after which observing stops;
     * throttleMs is the window length, and minCount is the number of up presses per window that
     * make a batch.
     */
    final int timeoutMs = 5000;
    final int delayMs = 500;
    final int minCount = 3;
    final int throttleMs = 1000;
    /**
     * Set by the adapter's data callback and cleared when onNearEnd fires, so onNearEnd fires at
     * most once per data delivery.
     */
    boolean loadPending = false;

    public RightVerticalGridView(Context context) {
        super(context);

        disableItemAnimator();
    }

    public RightVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        disableItemAnimator();
    }

    private void disableItemAnimator() {
        setItemAnimator(null);
    }

    /**
     * Counts each window with fewer than minCount keys, empty windows included, and a full window
     * does not reset the count. At 10 such windows, about 10 s with 1000 ms windows, the
     * subscription is disposed and the next up press starts a new one.
     */
    private boolean shouldProcess(List<Integer> keys) {
        if (keys.size() >= minCount) {
            return true;
        }

        keyPressCount++;
        if (keyPressCount >= (timeoutMs / delayMs)) {
            if (subscription != null) {
                subscription.dispose();
                subscription = null;
                keyPressCount = 0;
            }
        }
        return false;
    }

    private void onKeyBatch(List<Integer> keys) {
        // Fires only while the grid or one of its children has focus; the key codes themselves are
        // not passed on.
        if (listeners.isEmpty() || !hasFocus()) {
            return;
        }

        for (Listener listener : listeners) {
            listener.onKeyBatch();
        }
    }

    /**
     * buffer collects up-key codes in 1000 ms windows, so three up presses within one window fire
     * onKeyBatch on the main thread. shouldProcess runs on the main thread too, where the
     * subscription is started.
     */
    private void startKeyObserving() {
        keyPressCount = 0;
        subscription =
                keyPressSubject
                        .asObservable()
                        .buffer(throttleMs, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(this::shouldProcess)
                        .subscribe(this::onKeyBatch);
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (listeners == null) {
            return;
        }

        // Example: with 50 items the threshold is (int)(49 * 0.8) = 39, so listeners fire once the
        // position tag on the last laid-out child is 39 or more.
        if (state == RecyclerView.SCROLL_STATE_IDLE && getChildCount() > 0 && loadPending) {
            int itemCount = Objects.requireNonNull(getAdapter()).getItemCount();
            int lastChildIdx = (int) getChildAt(getChildCount() - 1).getTag(ListGridAdapter.POSITION_TAG);
            int threshold = (int) ((itemCount - 1) * 0.8);
            if (lastChildIdx >= threshold) {
                loadPending = false;
                for (Listener listener : listeners) {
                    listener.onNearEnd();
                }
            }
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                // Observing starts with the first up press, and starts again after shouldProcess
                // has disposed it.
                if (subscription == null) {
                    startKeyObserving();
                }
                keyPressSubject.publish(event.getKeyCode());
            }

            // Press timing applies to every key, not only up, and starts again with each first
            // press. Once a held key reaches 1000 ms, a repeat that a listener consumes stops
            // reaching super.
            if (pressStartTime <= 0 || event.getRepeatCount() == 0) {
                pressStartTime = SystemClock.elapsedRealtime();
                pressDuration = 0;
            } else if (pressDuration >= 0) {
                pressDuration = SystemClock.elapsedRealtime() - pressStartTime;

                // once the press duration reaches a threshold, allow each listener to consume the long-key event
                // and stop subsequent processing if a listener has consumed the event.
                if (pressDuration >= 1000) {
                    boolean consumed = false;
                    if (!listeners.isEmpty()) {
                        for (Listener l : listeners) {
                            // Listeners are asked in the order they were added, and the first one
                            // to return true ends the loop.
                            consumed = l.onLongKey(event.getKeyCode(), pressDuration);
                            if (consumed) {
                                break;
                            }
                        }
                    }
                    if (consumed) {
                        // -1 marks the press as consumed. Later repeats skip the duration update,
                        // and the release computes a duration of 0, so no listener is called again
                        // for this press.
                        pressDuration = -1;
                        return true;
                    }
                }
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            long pressedDuration = (pressStartTime > 0 && pressDuration >= 0) ? SystemClock.elapsedRealtime() - pressStartTime : 0;
            pressStartTime = 0;
            // A release after 1000 ms or more gives listeners one more onLongKey with the full
            // hold time, unless a repeat was already consumed.
            if (pressedDuration >= 1000) {
                for (Listener l : listeners) {
                    if (l.onLongKey(event.getKeyCode(), pressedDuration)) {
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View v = super.focusSearch(focused, direction);
        // Handled here only for a down search that super could not move away from the focused
        // view, and only when listeners exist; every other search returns super's result.
        if (direction != FOCUS_DOWN || v != focused || listeners.isEmpty()) {
            return v;
        }

        View lastChild = getChildAt(getChildCount() - 1);
        View currentChild = getFocusedChild();
        // If the focused child reaches the bottom of the last laid-out child, listeners get
        // onBottomReached and focus stays put; otherwise focus jumps to the last laid-out child.
        if (currentChild != null && currentChild.getBottom() >= lastChild.getBottom()) {
            for (Listener listener : listeners) {
                listener.onBottomReached();
            }
        } else {
            return lastChild;
        }

        return v;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        ListGridAdapter oldAdapter = (ListGridAdapter) getAdapter();
        // The old adapter's callback is cleared first, so it no longer sets loadPending for this
        // grid.
        if (oldAdapter != null) {
            oldAdapter.setDataCallback(null);
        }

        // Any adapter other than ListGridAdapter is rejected, even though the old adapter's
        // callback has already been removed.
        if (!(adapter instanceof ListGridAdapter)) {
            throw new RuntimeException("use correct adapter");
        }

        ListGridAdapter gridAdapter = (ListGridAdapter) adapter;
        gridAdapter.setDataCallback(new Callback<Object>() {
            @Override
            public void call(Object data) {
                loadPending = true;
            }
        });
        super.setAdapter(adapter);
    }

    public interface Listener {
        void onNearEnd();

        void onKeyBatch();

        boolean onLongKey(int keyCode, long pressDuration);

        void onBottomReached();
    }
}

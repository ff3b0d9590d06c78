/*
 * Wraps a grid in a frame with two bars along the bottom, a loading spinner and a back-to-top
 * button, which slide in by shrinking the grid. Both bars start at zero height. At the first
 * layout the grid's height is captured and one animator per bar is built from it. On each frame an
 * animator sets its bar's height, takes that much off the grid, and lays both out directly.
 * setProgressVisible and setBackToTopVisible start or reverse these animators, and key events are
 * swallowed while either one runs. The grid's bottom-reached callback shows the back-to-top bar
 * and scrolling up hides it, but only when allowBackToTop is set.
 */
package com.cv.media.ui.listgrid;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cv.media.c.ui.R;
import com.cv.media.c.ui.button.UIButton;
import com.cv.media.lib.common_utils.display.DisplayUtil;

import java.lang.reflect.Method;

public class RightVerticalGridBox extends FrameLayout {

    private final ProgressBar progressBar;
    private final FrameLayout backToTopContainer;
    private final RightVerticalGridView gridView;
    private ValueAnimator progressAnimator;
    private ValueAnimator backToTopAnimator;
    /**
     * These hold the requested state, not what is on screen. Before the first layout they are all
     * that is kept, and onLayout then starts the animator for any bar requested as shown.
     */
    private boolean progressShown = false;
    private boolean backToTopShown = false;

    /**
     * Gates only the automatic show on bottom-reached and the hide on scrolling up; direct calls
     * to setBackToTopVisible are not checked against it.
     */
    boolean allowBackToTop = false;

    public RightVerticalGridBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        // createGridView can be overridden to supply another grid. It runs inside this
        // constructor, before the bars below are created, which the listeners allow for because
        // they only read the bars when called back.
        gridView = createGridView();
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only an upward scroll hides the bar, and only once it has some height and no
                // animation is running, so scrolling up during a show does not cut it short.
                if (dy < 0 && allowBackToTop && backToTopContainer.getHeight() > 0 && !backToTopAnimator.isRunning()) {
                    setBackToTopVisible(false);
                }
            }

        });

        // Of the four callbacks only onBottomReached acts; onLongKey returns false so long presses
        // fall through to the grid's normal key handling.
        gridView.addListener(new RightVerticalGridView.Listener() {
            @Override
            public void onBottomReached() {
                if (allowBackToTop) {
                    setBackToTopVisible(true);
                }
            }

            @Override
            public void onNearEnd() {
            }

            @Override
            public void onKeyBatch() {

            }

            @Override
            public boolean onLongKey(int keyCode, long duration) {
                return false;
            }
        });

        // allow focus to move out of the grid in both directions
        try {
            Method method = gridView.getLayoutManager().getClass().getDeclaredMethod("setFocusOutAllowed", boolean.class, boolean.class);
            method.setAccessible(true);
            method.invoke(gridView.getLayoutManager(), true, true);
        } catch (Exception e) {
            // If the layout manager has no such method, the error is printed and the grid keeps
            // its default focus rules.
            e.printStackTrace();
        }

        progressBar = new ProgressBar(getContext());

        // updateProgressFrame turns indeterminate mode on and off together with visibility, so the
        // spinner only animates while its bar has height.
        progressBar.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.c_ui_progress_loading_circle_draw));

        UIButton btnBackToTop = new UIButton(getContext());
        // Not focusable at first; updateBackToTopFrame makes it focusable in touch mode only while
        // the bar is visible.
        btnBackToTop.setFocusable(false);
        btnBackToTop.setTextWithIcons(getContext().getString(R.string.c_ui_backtotop), ResourcesCompat.getDrawable(getResources(), R.drawable.c_ui_backtotop_grey, null), null, null);
        LayoutParams btnBackToTopLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnBackToTopLP.gravity = Gravity.CENTER_HORIZONTAL;

        backToTopContainer = new FrameLayout(getContext());
        // The 24 dp above and 8 dp below the button fit inside the 100 dp that the back-to-top
        // animator grows the container to.
        backToTopContainer.setPadding(0, DisplayUtil.dpToPx(getContext(), 24), 0, DisplayUtil.dpToPx(getContext(), 8));
        backToTopContainer.addView(btnBackToTop, btnBackToTopLP);

        addChildViews();
    }

    private void addChildViews() {

        LayoutParams gridViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(gridView, gridViewLp);

        // 46 dp wide and zero high, centred at the bottom; the progress animator grows it to 46 dp
        // high, making it square.
        LayoutParams progressBarLp = new LayoutParams(DisplayUtil.dpToPx(getContext(), 46), 0);
        progressBarLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        addView(progressBar, progressBarLp);

        // Full width and zero high at the bottom, so nothing shows until its animator runs.
        LayoutParams backToTopLp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        backToTopLp.gravity = Gravity.BOTTOM;
        addView(backToTopContainer, backToTopLp);
    }

    private void createAnimators() {

        // Captured once, so every frame of both animators works from the grid's height at the
        // first layout, and later size changes of this box are not picked up.
        final int rvHeight = gridView.getHeight();

        // Example: at a density of 2 the spinner grows to 92 px, so a 1000 px grid ends at 908 px.
        progressAnimator = ValueAnimator.ofInt(0, DisplayUtil.dpToPx(getContext(), 46));
        progressAnimator.addUpdateListener(animation -> updateProgressFrame(rvHeight, animation));

        backToTopAnimator = ValueAnimator.ofInt(0, DisplayUtil.dpToPx(getContext(), 100));
        backToTopAnimator.addUpdateListener(animation -> updateBackToTopFrame(rvHeight, animation));
    }

    private void updateProgressFrame(int rvHeightStart, ValueAnimator animation) {
        int progressHeight = (int) animation.getAnimatedValue();
        int rvHeight = rvHeightStart - progressHeight;

        // Setting the layout params keeps the new sizes through later layout passes, while the
        // direct layout calls make them show on this frame without waiting for one.
        gridView.getLayoutParams().height = rvHeight;
        progressBar.getLayoutParams().height = progressHeight;

        gridView.layout(gridView.getLeft(), gridView.getTop(), gridView.getRight(), gridView.getTop() + rvHeight);
        // Anchored at its current bottom, so the spinner grows upward from the box's bottom edge.
        progressBar.layout(progressBar.getLeft(), progressBar.getBottom() - progressHeight, progressBar.getRight(), progressBar.getBottom());

        // Visibility flips only when the height crosses zero: at 0 the spinner is hidden and
        // stopped, and above 0 it is shown and spinning.
        if (progressHeight == 0 && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setIndeterminate(false);
        } else if (progressHeight > 0 && progressBar.getVisibility() == View.INVISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }
    }

    private void updateBackToTopFrame(int rvHeightStart, ValueAnimator animation) {
        int backToTopHeight = (int) animation.getAnimatedValue();
        int rvHeight = rvHeightStart - backToTopHeight;

        gridView.getLayoutParams().height = rvHeight;
        backToTopContainer.getLayoutParams().height = backToTopHeight;

        gridView.layout(gridView.getLeft(), gridView.getTop(), gridView.getRight(), gridView.getTop() + rvHeight);

        // Unlike the spinner, the container is measured again on each frame so that its button is
        // laid out within the new height.
        backToTopContainer.measure(View.MeasureSpec.makeMeasureSpec(backToTopContainer.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(backToTopHeight, View.MeasureSpec.EXACTLY));
        backToTopContainer.layout(backToTopContainer.getLeft(), backToTopContainer.getBottom() - backToTopHeight, backToTopContainer.getRight(), backToTopContainer.getBottom());

        // The button can take focus in touch mode only while the bar has height, and loses that
        // again once the bar collapses to 0.
        if (backToTopHeight == 0 && backToTopContainer.getVisibility() == View.VISIBLE) {
            backToTopContainer.setVisibility(View.INVISIBLE);
            backToTopContainer.getChildAt(0).setFocusableInTouchMode(false);
        } else if (backToTopHeight > 0 && backToTopContainer.getVisibility() == View.INVISIBLE) {
            backToTopContainer.setVisibility(View.VISIBLE);
            backToTopContainer.getChildAt(0).setFocusableInTouchMode(true);
        }
    }

    protected RightVerticalGridView createGridView() {
        return new RightVerticalGridView(getContext());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key is consumed while either bar animates, so focus does not move while the grid's
        // height is being changed frame by frame.
        if (progressAnimator.isRunning() || backToTopAnimator.isRunning()) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    public RightVerticalGridView getRv() {
        return gridView;
    }

    /**
     * Repeating the current state does nothing. A show or hide request reverses from the current
     * frame if the bar is mid-animation the other way, and a hide does nothing if the bar is
     * already collapsed. Before the first layout only the state is kept.
     */
    public void setBackToTopVisible(boolean show) {
        if (backToTopAnimator == null) {
            backToTopShown = show;
            return;
        }

        if (show && !backToTopShown) {

            // An animator that has started but is not yet running is cancelled, so the start below
            // begins again from height 0.
            if (backToTopAnimator.isStarted() && !backToTopAnimator.isRunning()) {
                backToTopAnimator.cancel();
            }

            // If a hide is still running, reverse turns it around from its current height instead
            // of jumping back to 0.
            if (!backToTopAnimator.isRunning()) {
                backToTopAnimator.start();
            } else {
                backToTopAnimator.reverse();
            }
        } else if (!show && backToTopShown) {
            // A hide that comes before the animator is running just cancels it. Otherwise the hide
            // reverses from the current frame, and a bar already at height 0 with nothing running
            // is left alone.
            if (backToTopAnimator.isStarted() && !backToTopAnimator.isRunning()) {
                backToTopAnimator.cancel();
            } else if (backToTopContainer.getHeight() > 0 || backToTopAnimator.isRunning()) {
                backToTopAnimator.reverse();
            }
        }

        backToTopShown = show;
    }

    /**
     * Follows the same rules as setBackToTopVisible, driving the spinner animator and checking the
     * spinner's height.
     */
    public void setProgressVisible(boolean show) {
        if (progressAnimator == null) {
            progressShown = show;
            return;
        }

        if (show && !progressShown) {

            if (progressAnimator.isStarted() && !progressAnimator.isRunning()) {
                progressAnimator.cancel();
            }

            if (!progressAnimator.isRunning()) {
                progressAnimator.start();
            } else {
                progressAnimator.reverse();
            }
        } else if (!show && progressShown) {
            if (progressAnimator.isStarted() && !progressAnimator.isRunning()) {
                progressAnimator.cancel();
            } else if (progressBar.getHeight() > 0 || progressAnimator.isRunning()) {
                progressAnimator.reverse();
            }
        }

        progressShown = show;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super lays the children out first, so the grid already has its height when
        // createAnimators reads it.
        super.onLayout(changed, left, top, right, bottom);

        // The animators are created at the first layout, because the grid has no height before
        // then. A bar asked for before then is shown now.
        if (progressAnimator == null || backToTopAnimator == null) {
            createAnimators();
            if (progressShown) progressAnimator.start();
            if (backToTopShown) backToTopAnimator.start();
        }
    }

    public void setAllowShowBackToTopUI(boolean allowShowBackToTopUI) {
        this.allowBackToTop = allowShowBackToTopUI;
    }
}

/*
 * Hosts a home sub-page inside a HomeSubRootContainer and switches it between loading, reload and
 * content states. configUI hides every child of the container, adds the reload and loading
 * placeholders and remembers the first child as the content. showLoading and showReload then
 * toggle the two placeholder groups, and showContent removes them for good. A pre-draw listener
 * polls isContentExist and reports first sight to the presenter once. The stored visibility hint,
 * together with onStart and onStop, decides when the spinner animates, and the open methods route
 * bundles to ARouter paths.
 */
package com.cv.media.m.home.homesub;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.bumptech.glide.Glide;
import com.cv.media.c.ui.button.UIButton;
import com.cv.media.ui.column.ui.ColumnSpecificImageView;
import com.cv.media.c.ui.textview.RegularTextView;
import com.cv.media.lib.common_utils.callback.Callback;
import com.cv.media.lib.common_utils.display.DisplayUtil;
import com.cv.media.lib.mvx.mvp.MVPBaseFragment;
import com.cv.media.m.home.HomeDrawables;
import com.cv.media.m.home.HomeStrings;
import com.cv.media.remote.LoadingPanel;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHomeSubPageFragment extends MVPBaseFragment
        implements HomeSubPageView, ViewTreeObserver.OnPreDrawListener {

    /**
     * Position of this page among the home sub-pages; the presenter uses it to pick this page's
     * entry from the lists the home view sends.
     */
    private int displayIndex;
    private long contentId;
    private View contentView;
    // Whether the page is visible to the user.
    private volatile boolean visible = false;
    /**
     * Both lists are filled in configUI and are emptied by showContent, so later toggles find
     * nothing to show.
     */
    private final List<View> loadingViews = new ArrayList<>();
    private final List<View> reloadViews = new ArrayList<>();
    /**
     * Set to null by showContent, which is why onStart and onStop check it; showReload and
     * showLoading use it directly, so they rely on configUI having run and showContent not yet
     * having run.
     */
    private ProgressBar loadingBar;

    // Checked before each draw until the page shows content.
    protected abstract boolean isContentExist();

    @Override
    public void setUserVisibleHint(boolean visible) {
        // The stored flag is what isVisibleToUser returns, and it gates the spinner in showLoading
        // and the tagging and animation in onStart.
        this.visible = visible;
        super.setUserVisibleHint(visible);
    }

    @Override
    public boolean isVisibleToUser() {
        return visible;
    }

    @Override
    public void showReload() {
        for (View view : loadingViews) {
            view.setVisibility(View.INVISIBLE);
        }

        for (View view : reloadViews) {
            view.setVisibility(View.VISIBLE);
        }

        // Leaving indeterminate mode stops the spinner's animation while the reload views are up.
        loadingBar.setIndeterminate(false);
    }

    @Override
    public void showLoading() {
        for (View view : reloadViews) {
            view.setVisibility(View.INVISIBLE);
        }

        for (View view : loadingViews) {
            view.setVisibility(View.VISIBLE);
        }

        // A hidden page does not animate; onStart turns the animation on once the page is visible.
        if (isVisibleToUser()) {
            loadingBar.setIndeterminate(true);
        }
    }

    @Override
    public void showContent() {
        ViewGroup rootView = (ViewGroup) getView();
        // The views are copied to a local list first so the fields can be cleared before the views
        // are taken out of the layout.
        List<View> removeViews = new ArrayList<>();
        removeViews.addAll(reloadViews);
        removeViews.addAll(loadingViews);

        reloadViews.clear();
        loadingViews.clear();
        loadingBar = null;

        for (View view : removeViews) {
            view.setVisibility(View.INVISIBLE);
            // removeViewInLayout takes the view out without requesting a new layout pass.
            rootView.removeViewInLayout(view);
        }

        // This is the container's first child, captured in configUI before the placeholders were
        // added.
        contentView.setVisibility(View.VISIBLE);
    }

    /** Back pressed on the home screen while this page is shown: the answer (true: handled) goes to callback. */
    public void backPressed(Callback<Boolean> callback) {
        // The default answer is false; a page that consumes back overrides handleBackPressed and
        // passes true to the callback.
        handleBackPressed(callback);
    }

    /** A page that handles back itself overrides this; by default back is not handled. */
    protected void handleBackPressed(Callback<Boolean> callback) {
        callback.call(false);
    }

    @Override
    public int getDisplayIndex() {
        return displayIndex;
    }

    @Override
    public void notifyClickReload(Callback callback) {
        // Each notify method hands this page and the callback to HomeSubNotifier.
        HomeSubNotifier.notifyClickReload(this, callback);
    }

    @Override
    public void notifyToItemBottom(Callback callback) {
        HomeSubNotifier.notifyToItemBottom(this, callback);
    }

    @Override
    public void notifyCloseToItemBottom(Callback callback) {
        HomeSubNotifier.notifyCloseToItemBottom(this, callback);
    }

    @Override
    public void notifyUserQuickToBrowseUp(Callback callback) {
        HomeSubNotifier.notifyUserQuickToBrowseUp(this, callback);
    }

    @Override
    public void notifyUserFirstSightWhenContentExist(Callback callback) {
        HomeSubNotifier.notifyUserFirstSightWhenContentExist(this, callback);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void onReloadClick(View v) {
        // The name must match the branch in the presenter's createCallback that runs reload().
        callPresenter("notifyClickReload");
    }

    @Override
    public void configUI(View view) {
        // Removed again in onPreDraw once content exists.
        getView().getViewTreeObserver().addOnPreDrawListener(this);
        // The view must be a HomeSubRootContainer whose child at index 0 is the page content.
        HomeSubRootContainer rootContainer = (HomeSubRootContainer) view;
        ColumnSpecificImageView reloadIcon = new ColumnSpecificImageView(getContext());
        reloadIcon.setId(View.generateViewId());
        reloadIcon.setGlideRequest(Glide.with(this).load(HomeDrawables.home_page_fail));
        // 189 dp square, centred horizontally and 169 dp from the top; each dp value is converted
        // to pixels for this screen.
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dpToPx(getContext(), 189),
                DisplayUtil.dpToPx(getContext(), 189));
        iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconLayoutParams.topMargin = DisplayUtil.dpToPx(getContext(), 169);
        reloadIcon.setLayoutParams(iconLayoutParams);

        UIButton reloadBtn = new UIButton(getContext());
        reloadBtn.setTag("KEY_HOME_PAGE_IGNORE_FOCUS_FRAME_KEY");
        reloadBtn.setTextWithIcons(
                getString(HomeStrings.home_reload), null, null, null);
        RelativeLayout.LayoutParams reloadBtnLayoutParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dpToPx(getContext(), 163),
                DisplayUtil.dpToPx(getContext(), 40));
        reloadBtnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The BELOW rule needs the generated id set above, or the button has no anchor.
        reloadBtnLayoutParams.addRule(RelativeLayout.BELOW, reloadIcon.getId()); // align iconView
        reloadBtnLayoutParams.topMargin = DisplayUtil.dpToPx(getContext(), 49);
        reloadBtn.setLayoutParams(reloadBtnLayoutParams);
        reloadBtn.setOnClickListener(btn -> onReloadClick(btn));

        reloadViews.add(reloadIcon);
        reloadViews.add(reloadBtn);

        // The spinner uses the circle drawable from HomeDrawables as its indeterminate drawable.
        loadingBar = new ContentLoadingProgressBar(getContext());
        loadingBar.setId(View.generateViewId());
        loadingBar.setIndeterminateDrawable(
                androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), HomeDrawables.c_ui_progress_loading_circle_draw));
        RelativeLayout.LayoutParams loadingViewLayoutParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dpToPx(getContext(), 46),
                DisplayUtil.dpToPx(getContext(), 46));
        loadingViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loadingViewLayoutParams.topMargin = DisplayUtil.dpToPx(getContext(), 231);
        loadingBar.setLayoutParams(loadingViewLayoutParams);

        TextView loadingText = new RegularTextView(getContext());
        loadingText.setId(View.generateViewId());
        loadingText.setText(getString(HomeStrings.home_loading));
        loadingText.setTextSize(15f);
        RelativeLayout.LayoutParams loadingTextViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingTextViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The text sits 104 dp below the bar, anchored to the bar's generated id.
        loadingTextViewLayoutParams.addRule(RelativeLayout.BELOW, loadingBar.getId()); // align loadingBar
        loadingTextViewLayoutParams.topMargin = DisplayUtil.dpToPx(getContext(), 104);
        loadingText.setLayoutParams(loadingTextViewLayoutParams);

        View loadingPanel = new LoadingPanel(getContext());
        RelativeLayout.LayoutParams loadingPanelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingPanelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        loadingPanel.setLayoutParams(loadingPanelParams);

        // Only the panel goes into loadingViews, so only it is toggled by showLoading and removed
        // by showContent.
        loadingViews.add(loadingPanel);

        // Read before addView, which appends; an empty container would otherwise give a
        // placeholder here.
        contentView = rootContainer.getChildAt(0);

        rootContainer.addView(reloadIcon);
        rootContainer.addView(reloadBtn);
        rootContainer.addView(loadingPanel);

        // Every child, the content included, starts hidden until one of the show methods runs.
        for (int i = 0; i < rootContainer.getChildCount(); i++) {
            rootContainer.getChildAt(i).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void openVodDetail(Bundle bundle) {
        ARouter.getInstance()
                .build("/vod/detail/transparent")
                .with(bundle)
                .navigation();

    }

    @Override
    public void openProfile(Bundle bundle) {
        // The profile route navigates with the fragment's context; the detail and root routes use
        // ARouter's default.
        ARouter.getInstance()
                .build("/profile/p_profile")
                .with(bundle)
                .navigation(getContext());

    }

    @Override
    public void openVodRoot(Bundle bundle) {
        ARouter.getInstance()
                .build("/vod/root")
                .with(bundle)
                .navigation();
    }

    public long getContentId() {
        return contentId;
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    public void setDisplayIndex(int displayIndex) {
        this.displayIndex = displayIndex;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    @Override
    public boolean onPreDraw() {
        // Runs before every frame until content exists; removing the listener first makes the
        // presenter hear about first sight only once. Returning true lets the frame draw.
        if (isContentExist()) {
            getView().getViewTreeObserver().removeOnPreDrawListener(this);
            callPresenter("notifyUserFirstSightWhenContentExist");
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        View layout = getView();

        // Mark the root view with the page class and its display index.
        if (isVisibleToUser() && layout != null) {
            layout.setTag(301989888, getClass());
            layout.setTag(318767104, displayIndex);
        }
        // A local copy is used for the null check because showContent can null the field.
        ProgressBar loadingBar = this.loadingBar;
        if (isVisibleToUser()) {
            if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
                this.loadingBar.setIndeterminate(true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        ProgressBar loadingBar = this.loadingBar;
        // Stops the animation on every stop, whatever the visibility hint, so a background page
        // does not keep animating.
        if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
            this.loadingBar.setIndeterminate(false);
        }
    }
}

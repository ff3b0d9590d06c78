/*
 * Shows one person's page: a person card followed by rows of their movies, TV shows and
 * in-development titles. loadPerson reads the person id from the intent and asks StarsViewModel to
 * load it; observeViewModel routes each LiveData to a bind method, where bindPerson rebuilds the
 * adapters around the person item and buildRow creates or diff-updates one row per list. Focusing
 * a row's grid asks the view model for more items of that row, and the matching End flags then
 * switch that grid's load-more off. A custom FocusManager draws the focus frame and animation
 * except on menu, read-more and vertical-grid views.
 */
package com.cv.media.m.meta.vod.stars.ui.activity;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.VerticalGridView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cv.media.c.server.model.Award;
import com.cv.media.c.server.model.Meta;
import com.cv.media.tracking.ActivityPageTracker;
import com.cv.media.c.ui.drawer.DrawerHelper;
import com.cv.media.c.ui.drawer.MenuItemView;
import com.cv.media.c.ui.view.FocusHorizonGridView;
import com.cv.media.lib.common_utils.display.DisplayUtil;
import com.cv.media.lib.mvx.mvvm.MVVMBaseActivity;
import com.cv.media.lib.ui.focus.FocusManager;
import com.cv.media.m.meta.BR;
import com.cv.media.m.meta.R;
import com.cv.media.m.meta.databinding.StarDetailBinding;
import com.cv.media.m.meta.vod.stars.vm.StarsViewModel;
import com.cv.media.m.meta.common.item.MetaNavigator;
import com.cv.media.m.meta.common.item.presenter.ColumnPresenter;
import com.cv.media.m.meta.common.person.ui.presenter.GridHeaderPresenter;
import com.cv.media.m.meta.common.person.ui.presenter.GridPresenter;
import com.cv.media.m.meta.common.person.ui.presenter.PersonPresenter;
import com.cv.media.m.meta.vod.utils.VodDialogs;
import com.cv.media.m.meta.vod.view.PersonInfoView;
import com.cv.media.c.ui.column.leanback.ColumnItemListener;

import media.core.lib.app.data.model.PersonItem;
import media.core.lib.app.ui.focus.FocusAnimation;
import media.core.lib.app.ui.focus.FocusBackground;
import com.base.lib.common.widget.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@Route(path = "/vod/starts")
public class VodStarsActivity extends MVVMBaseActivity<StarsViewModel, StarDetailBinding> {

    private static final String TAG = VodStarsActivity.class.getSimpleName();
    FocusManager focusManager;
    FocusBackground focusBackground;
    FocusAnimation focusAnimation;

    /**
     * Item adapters of the three rows; each stays null until its first non-empty list arrives and
     * is reset by bindPerson.
     */
    ArrayObjectAdapter moviesRow;
    ArrayObjectAdapter tvShowsRow;
    ArrayObjectAdapter inDevelopmentRow;
    /**
     * Grids remembered when they gain focus, so the End observers can toggle load-more on them;
     * null until then.
     */
    FocusHorizonGridView moviesGrid;
    FocusHorizonGridView tvShowsGrid;
    FocusHorizonGridView inDevelopmentGrid;

    ItemBridgeAdapter mainAdapter = new ItemBridgeAdapter();
    /**
     * Award and biography clicks open dialogs built from the data the presenter passes in.
     */
    PersonPresenter personPresenter =
            new PersonPresenter(
                    new PersonPresenter.Listener() {
                        @Override
                        public void onAwardsClick(Set<Award> awards) {
                            showAwardList(
                                    VodStarsActivity.this.getString(R.string.vod_person_award_list_title),
                                    buildAwardList(awards));
                        }

                        @Override
                        public void onBiographyClick(String biography) {
                            showBiography(
                                    VodStarsActivity.this.getString(R.string.vod_starts_biography_title),
                                    biography);
                        }
                    });

    GridPresenter gridPresenter =
            new GridPresenter(
                    new FocusHorizonGridView.OnFocusListener() {
                        @Override
                        public void onGridFocused(FocusHorizonGridView gridView) {
                            // find the row holding the focused grid and load more items for it
                            try {
                                // Scans the rows currently laid out, finds the one whose view
                                // holds the focused grid and whose item is a ListRow, and uses its
                                // row id (1 movies, 2 TV shows, 3 in development, as set in
                                // buildRow) to record the grid and request the next page.
                                for (int i = 0; i < binding.rowsGrid.getChildCount(); i++) {
                                    int position = binding.rowsGrid.getChildAdapterPosition(binding.rowsGrid.getChildAt(i));
                                    if (gridView.getParent() == binding.rowsGrid.getChildAt(i) && rowsAdapter.get(position) instanceof ListRow) {
                                        ListRow row = ((ListRow) rowsAdapter.get(position));
                                        if (row.getId() == 1) {
                                            moviesGrid = gridView;
                                            viewModel.loadMoreMovies();
                                        }
                                        if (row.getId() == 2) {
                                            tvShowsGrid = gridView;
                                            viewModel.loadMoreTvShows();
                                        }
                                        if (row.getId() == 3) {
                                            inDevelopmentGrid = gridView;
                                            viewModel.loadMoreInDevelopment();
                                        }
                                    }
                                }
                            }catch (Exception ex){}
                        }
                    });
    /**
     * PersonItem entries render with the person presenter and ListRow entries with the grid
     * presenter, so rowsAdapter can mix the card and the rows.
     */
    ClassPresenterSelector presenterSelector =
            new ClassPresenterSelector()
                    .addClassPresenter(PersonItem.class, personPresenter)
                    .addClassPresenter(ListRow.class, gridPresenter);
    ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(presenterSelector);

    /**
     * Two Metas count as the same when metaId matches, or when both have the same metaId2 other
     * than 0 (no second id). Contents use the same test, so
     * an item whose id matches is never rebound.
     */
    private final DiffCallback<Meta> diffCallback =
            new DiffCallback<Meta>() {

                @Override
                public boolean areItemsTheSame(Meta oldItem, Meta newItem) {
                    // Example: ids 5 and 6 with metaId2 77 on both count as the same item; with
                    // metaId2 0 on both they differ.
                    return oldItem.getMetaId() == newItem.getMetaId()
                            || (oldItem.getMetaId2() != 0 && oldItem.getMetaId2() == newItem.getMetaId2());
                }

                @Override
                public boolean areContentsTheSame(Meta oldItem, Meta newItem) {
                    return oldItem.getMetaId() == newItem.getMetaId()
                            || (oldItem.getMetaId2() != 0 && oldItem.getMetaId2() == newItem.getMetaId2());
                }
            };

    @Override
    protected int getVariableId() {
        return BR.viewModel;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_star_detail;
    }

    /**
     * Builds focus visuals, attaches the navigation drawer and gives grid rows a header presenter.
     */
    @Override
    public void configUI(View mRootLayout) {
        super.configUI(mRootLayout);
        initFocus();
        DrawerHelper.setup(this, -1, false);

        gridPresenter.setHeaderPresenter(new GridHeaderPresenter());
    }

    @Override
    protected void initData() {
        // Observers are registered before the load request is sent.
        observeViewModel();
        setupPlaceholder();
        loadPerson();
    }

    private void setupPlaceholder() {}

    private void loadPerson() {
        // A missing extra reads as -1, so a missing or non-positive id closes the screen without
        // loading.
        long personId = getIntent().getLongExtra("personId", -1);
        if (personId <= 0) {
            finish();
            return;
        }
        viewModel.load(personId);

        // The person id also becomes the page tracking parameter and tracking id.
        addTrackingParam(ActivityPageTracker.PAGE_ID_KEY, personId);

        setTrackingId(personId);
    }

    private void bindPerson(PersonItem personItem) {
        // A null person closes the screen instead of showing an empty page.
        if (personItem == null) {
            finish();
            return;
        }
        // Fresh adapters replace the old ones, so each person emission starts from a list holding
        // only the card; clearing the row fields makes the next lists create new rows instead of
        // diffing into adapters no longer shown.
        mainAdapter = new ItemBridgeAdapter();
        rowsAdapter = new ArrayObjectAdapter(presenterSelector);
        moviesRow = null;
        tvShowsRow = null;
        inDevelopmentRow = null;
        // The card sits at index 0, which buildRow relies on when it inserts the movies row at
        // index 1.
        rowsAdapter.add(0, personItem);
        mainAdapter.setAdapter(rowsAdapter);
        binding.rowsGrid.setAdapter(mainAdapter);
        FocusHighlightHelper.setupHeaderItemFocusHighlight(
                mainAdapter,
                false);
    }

    private void bindMovies(List result) {
        // The returned adapter is kept, so the first non-empty list creates the row and later
        // lists diff into it; an empty or null list sets the field back to null.
        moviesRow = buildRow(R.string.vod_movies, moviesRow, result);
    }

    private void bindTvShows(List result) {
        tvShowsRow = buildRow(R.string.vod_tv_shows, tvShowsRow, result);
    }

    private void bindInDevelopment(List result) {
        inDevelopmentRow = buildRow(R.string.vod_in_development, inDevelopmentRow, result);
    }

    /**
     * The End flag is inverted: true turns load-more off. Before the grid is first focused the
     * flag has no effect.
     */
    private void setMoviesLoadMore(Boolean loadMore) {
        if (moviesGrid != null) {
            moviesGrid.setLoadMoreEnable(!loadMore);
        }
    }

    private void setTvShowsLoadMore(Boolean loadMore) {
        if (tvShowsGrid != null) {
            tvShowsGrid.setLoadMoreEnable(!loadMore);
        }
    }

    private void setInDevelopmentLoadMore(Boolean loadMore) {
        if (inDevelopmentGrid != null) {
            inDevelopmentGrid.setLoadMoreEnable(!loadMore);
        }
    }

    /**
     * The rowsAdapter parameter is the row's own item adapter and shadows the field;
     * this.rowsAdapter is the outer list of card and rows. title is a string resource id and
     * selects which row to create.
     */
    private synchronized ArrayObjectAdapter buildRow(
            int title, ArrayObjectAdapter rowsAdapter, List<Meta> metas) {
        // Null or empty lists create or update nothing and return null.
        if (metas == null || metas.size() == 0) {
            return null;
        }
        if (rowsAdapter == null) {
            HeaderItem header = new HeaderItem(getString(title));
            if (title == R.string.vod_movies) {
                rowsAdapter =
                        new ArrayObjectAdapter(
                                new ColumnPresenter(
                                        new ColumnItemListener() {
                                            @Override
                                            public void onItemClick(Object item) {
                                                MetaNavigator.open(VodStarsActivity.this, (Meta) item);
                                            }
                                        }));
                rowsAdapter.addAll(0, metas);
                // Movies go right after the person card at index 1 with row id 1.
                this.rowsAdapter.add(1, new ListRow(1, header, rowsAdapter));
            }
            if (title == R.string.vod_tv_shows) {
                rowsAdapter =
                        new ArrayObjectAdapter(
                                new ColumnPresenter(
                                        new ColumnItemListener() {
                                            @Override
                                            public void onItemClick(Object item) {
                                                MetaNavigator.open(VodStarsActivity.this, (Meta) item);
                                            }
                                        }));
                rowsAdapter.addAll(0, metas);
                // TV shows go before the in-development row when it exists: with [card, movies, in
                // development] the size is 3, so the row is inserted at 2, giving [card, movies,
                // TV shows, in development]; otherwise they are appended.
                if (inDevelopmentRow != null) {
                    this.rowsAdapter.add(this.rowsAdapter.size() - 1, new ListRow(2, header, rowsAdapter));
                } else {
                    this.rowsAdapter.add(new ListRow(2, header, rowsAdapter));
                }
            }
            if (title == R.string.vod_in_development) {
                rowsAdapter =
                        new ArrayObjectAdapter(
                                new ColumnPresenter(
                                        new ColumnItemListener() {

                                            @Override
                                            public void onItemClick(Object item) {
                                                MetaNavigator.open(VodStarsActivity.this, (Meta) item);
                                            }
                                        }));
                rowsAdapter.addAll(0, metas);
                // The in-development row is appended; a later TV shows row is inserted before it,
                // so it stays last.
                this.rowsAdapter.add(new ListRow(3, header, rowsAdapter));
            }
        } else {
            // An existing row is updated in place through diffCallback instead of being rebuilt.
            rowsAdapter.setItems(metas, diffCallback);
        }

        return rowsAdapter;
    }

    private void showBiography(String title, String biography) {
        VodDialogs.show(
                this, title, false, new PersonInfoView(this, biography), null);
    }

    private void showAwardList(String title, List<Pair<String, String>> awards) {
        VodDialogs.show(
                this, title, false, new PersonInfoView(this, awards), null);
    }

    /**
     * Each award becomes a pair of its year as text and its event, category and organizer joined
     * by two spaces, in the set's iteration order.
     */
    private List<Pair<String, String>> buildAwardList(Set<Award> awards) {
        List<Pair<String, String>> list = new ArrayList<>();
        for (Award a : awards) {
            list.add(
                    new Pair<>(
                            "" + a.getYear(), a.getEvent() + "  " + a.getCategory() + "  " + a.getOrganized()));
        }
        return list;
    }

    private void initFocus() {
        focusBackground = new FocusBackground(this);
        // The frame stroke is one dp converted to pixels for this display.
        focusBackground.setStrokeWidth(DisplayUtil.dpToPx(this, 1));
        focusAnimation = new FocusAnimation(this);
        focusAnimation.attachBackground(focusBackground);
        focusManager =
                new FocusManager(this) {
                    // Menu items, the read-more button and vertical grids get no frame or
                    // animation; any other focused view gets both installed again, since
                    // onFocusSearch clears them when focus moves to those views.
                    @Override
                    public void onFocusGained(View currentFocus) {
                        //focus view no item and readMore
                        if (currentFocus instanceof MenuItemView
                                || currentFocus.getId() == R.id.tv_person_readMore
                                || currentFocus instanceof VerticalGridView) {
                            //do nothing
                        } else {
                            focusManager.setBackground(focusBackground);
                            focusBackground.setStrokeWidth(1f);
                            focusManager.setFocusedAnimation(focusAnimation);
                        }
                    }

                    // Tells the drawer about every focus move before deciding, and returns the
                    // next view unchanged so the normal focus search result stands.
                    @Override
                    public View onFocusSearch(View currentFocus, View nextFocus) {
                        DrawerHelper.onFocusChanged(VodStarsActivity.this, currentFocus, nextFocus);
                        //focus view no item
                        if (nextFocus instanceof MenuItemView
                                || nextFocus.getId() == R.id.tv_person_readMore
                                || nextFocus instanceof VerticalGridView) {
                            focusManager.setBackground(null);
                            focusManager.setFocusedAnimation(null);
                        }
                        return nextFocus;
                    }
                };
        focusManager.attach(this);
    }

    private void observeViewModel() {
        // The loading flag shows or dismisses the shared loading dialog.
        viewModel.getLoading()
                .observe(
                        this,
                        loading -> {
                            if (loading) {
                                LoadingDialog.show(this);
                            } else {
                                LoadingDialog.dismiss();
                            }
                        });
        viewModel.person.observe(this, this::bindPerson);
        viewModel.movies.observe(this, this::bindMovies);
        viewModel.tvShows.observe(this, this::bindTvShows);
        viewModel.inDevelopment.observe(this, this::bindInDevelopment);
        // End flags go to the load-more setters of the grids recorded in onGridFocused.
        viewModel.moviesEnd.observe(this, this::setMoviesLoadMore);
        viewModel.tvShowsEnd.observe(this, this::setTvShowsLoadMore);
        viewModel.inDevelopmentEnd.observe(this, this::setInDevelopmentLoadMore);
    }
}

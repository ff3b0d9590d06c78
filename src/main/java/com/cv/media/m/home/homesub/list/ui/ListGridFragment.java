/*
 * Hosts a list grid view and connects it to a ListGridPresenter in both directions: grid events
 * reach the presenter by method name through callPresenter, and the presenter pushes categories,
 * cells, filters and tips back through the ListGridView methods. The binding is created in
 * configUI, so every other method that touches it needs configUI to have run first. The grid's
 * right view is registered with the MyListManager singleton in configUI and unregistered in
 * onDestroy. The grid is switched active in onStart and inactive in onStop.
 */
package com.cv.media.m.home.homesub.list.ui;

import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;

import com.cv.media.lib.common_utils.callback.Callback;
import com.cv.media.lib.mvx.mvp.MVPBasePresenter;
import com.cv.media.m.home.HomeLayoutRes;
import com.cv.media.m.home.HomeStrings;
import com.cv.media.m.home.homesub.BaseHomeSubPageFragment;
import com.cv.media.m.home.homesub.list.ListGridNotifier;
import com.cv.media.m.home.homesub.list.ListGridView;
import com.cv.media.m.home.homesub.list.presenter.ListGridPresenter;
import com.cv.media.m.home.homesub.mylist.ui.MyListManager;
import com.cv.media.m.home.databinding.ListGridBinding;
import com.cv.media.c.server.model.ServerFilterItem;
import com.cv.media.ui.listgrid.ListGridCell;
import com.cv.media.ui.listgrid.ListGridItem;
import com.cv.media.ui.listgrid.ListGridListener;
import com.cv.media.ui.listgrid.ListGridOrientation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListGridFragment extends BaseHomeSubPageFragment implements ListGridView {

    /**
     * Assigned in configUI and null before it runs.
     */
    ListGridBinding binding;

    @Override
    public int getLayoutRes() {
        return HomeLayoutRes.home_v_home_sub_listgrid;
    }

    @Override
    protected MVPBasePresenter createPresenter() {
        return new ListGridPresenter(this);
    }

    @Override
    public void configUI(View view) {
        super.configUI(view);
        binding = ListGridBinding.bind(view);
        // Each callback except onClickFilter goes through callPresenter with a method-name string
        // plus the callback's argument, if it has one. onClickFilter opens the filter panel
        // locally without involving the presenter.
        binding.listGrid.setListener(new ListGridListener() {
            @Override
            public void onCloseToItemBottom() {
                callPresenter("notifyCloseToItemBottom");
            }

            @Override
            public void onToItemBottom() {
                callPresenter("notifyToItemBottom");
            }

            @Override
            public void onConfirmFilter(List<Integer> filter) {
                /*选择了筛选*/
                callPresenter("notifyConfirmFilter", filter);
            }

            @Override
            public void onClickItem(int position) {
                callPresenter("notifyClickItem", position);
            }

            @Override
            public void onCancelFilter() {
                /*取消筛选*/
                callPresenter("notifyCancelFilter");
            }

            @Override
            public void onClickFilter() {
                binding.listGrid.showFilterPanel();
            }

            @Override
            public void onClickFilterBtn() {
                callPresenter("notifyClickFilterBtn");
            }

            @Override
            public void onClickShowAll() {
                /*显示所有内容*/
                callPresenter("notifyClickShowAll");
            }

            @Override
            public void onClickShowConnect() {
                /*显示已连接内容*/
                callPresenter("notifyClickShowConnect");
            }

            @Override
            public void onUserQuickToBrowseUp() {
                /*用户快速向上移动*/
                callPresenter("notifyUserQuickToBrowseUp");
            }

            @Override
            public void onClickCategory(int position) {
                callPresenter("notifyClickCategory", position);
            }
        });
        // Paired with the detach in onDestroy, which passes the same right view, so the manager
        // does not keep a view whose fragment is gone.
        MyListManager.getInstance().attach(binding.listGrid.getRightView());
    }

    @Override
    protected void handleBackPressed(Callback<Boolean> callback) {
        // When isAdded() is false the callback is never invoked.
        if (!isAdded()) {
            return;
        }
        // Sends a synthetic back press to the grid as a separate down and up event, so the grid
        // gets the chance to consume back before the page does.
        boolean down = binding.listGrid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        boolean up = binding.listGrid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back counts as handled if the grid consumed either half of the press. Only when it
        // consumed neither does the base class decide.
        if (down | up) {
            callback.call(true);
            return;
        }
        super.handleBackPressed(callback);
    }

    @Override
    public void setFilterConditions(List<String> fc) {
        binding.listGrid.setFilterCondition(fc);
    }

    @Override
    public void showFilterUI() {
        binding.listGrid.setFilterUIVisible(true);
    }

    @Override
    public void updateItems(List<ListGridCell> items, boolean refresh) {
        // An empty list hides the grid with INVISIBLE, which keeps its layout space, and skips
        // setCells. The cells set earlier stay in the grid while it is hidden.
        if (items.isEmpty()) {
            binding.listGrid.setVisibility(View.INVISIBLE);
        } else {
            binding.listGrid.setVisibility(View.VISIBLE);
            binding.listGrid.setCells(items, refresh);
        }
    }

    @Override
    public void onDestroy() {
        MyListManager.getInstance().detach(binding.listGrid.getRightView());
        super.onDestroy();
    }

    @Override
    protected boolean isContentExist() {
        // The page counts as having content when the right view has child views or a tip is
        // showing, so an empty-category tip alone still counts.
        return binding.listGrid.getRightView().getChildCount() > 0 || binding.listGrid.getRightTip().getVisibility() == View.VISIBLE;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The grid is activated only when isAdded() holds, but onStop always deactivates it.
        if (isAdded()) {
            binding.listGrid.setActive(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        binding.listGrid.setActive(false);
    }

    @Override
    public void disableFilter() {
        binding.listGrid.setFilterEnable(false);
    }

    @Override
    public void onFilterShown() {
    }

    @Override
    public void hideFilterUI() {
        binding.listGrid.setFilterUIVisible(false);
    }

    @Override
    public void showNoConnectTip() {
        binding.listGrid.setTip(getString(HomeStrings.c_ui_no_connected_video));
    }

    @Override
    public void enableFilter() {
        binding.listGrid.setFilterEnable(true);
    }

    @Override
    public void setFilterGroups(List<Pair<String, List<String>>> filterGroups, boolean isTvShow) {
        // Turns each (group name, option names) pair into two results: an ordered list of group
        // names, and a map from group name to ServerFilterItems that have only their name set.
        // Example: [("Genre", ["Drama", "Comedy"])] gives ["Genre"] and {"Genre": [Drama,
        // Comedy]}. A duplicated group name appears twice in the list, but the map keeps only the
        // options of the last such group.
        HashMap<String, List<ServerFilterItem>> filterStrings = new HashMap<>();
        List<String> filterGroupsString = new ArrayList<>();
        for (int i = 0; i < filterGroups.size(); i++) {
            List<ServerFilterItem> filters = new ArrayList<>();
            for (String filterName : filterGroups.get(i).second) {
                ServerFilterItem filter = new ServerFilterItem();
                filter.setName(filterName);
                filters.add(filter);
            }
            filterGroupsString.add(filterGroups.get(i).first);
            filterStrings.put(filterGroups.get(i).first, filters);
        }

        binding.listGrid.setFilterGroups(filterGroupsString, filterStrings, isTvShow);
    }

    @Override
    public void onFilterHidden() {
    }

    @Override
    public void resetList() {
        binding.listGrid.reset();
    }

    @Override
    public void clearList() {
        binding.listGrid.clearList();
    }

    @Override
    public void clearTip() {
        binding.listGrid.clearTip();
    }

    @Override
    public void showPortraitItems(List<ListGridItem> categories, int selectedCategory, boolean hasMore) {
        binding.listGrid.setSelectedCategory(selectedCategory);
        binding.listGrid.setItems(categories, ListGridOrientation.PORTRAIT, hasMore);
        // Only the portrait path sets a tip for an empty category. It is set after setItems.
        if (categories.isEmpty()) {
            binding.listGrid.setTip("Nenhum conte\u00fado nesta categoria.");
        }
    }

    @Override
    public void showLandscapeItems(List<ListGridItem> categories, int selectedCategory, boolean hasMore) {
        binding.listGrid.setSelectedCategory(selectedCategory);
        binding.listGrid.setItems(categories, ListGridOrientation.LANDSCAPE, hasMore);
    }

    @Override
    public void selectLeftCategory(int selectCategory) {
        binding.listGrid.setLeftSelected(selectCategory);
    }

    @Override
    public void notifyCancelFilter(Callback callback) {
        // Each notify method hands this view and the callback to the matching ListGridNotifier
        // call.
        ListGridNotifier.cancelFilter(this, callback);
    }

    @Override
    public void notifyClickCategory(Callback callback) {
        ListGridNotifier.clickCategory(this, callback);
    }

    @Override
    public void notifyClickFilterBtn(Callback callback) {
        ListGridNotifier.clickFilterBtn(this, callback);
    }

    @Override
    public void notifyClickItem(Callback callback) {
        ListGridNotifier.clickItem(this, callback);
    }

    @Override
    public void notifyClickShowAll(Callback callback) {
        ListGridNotifier.clickShowAll(this, callback);
    }

    @Override
    public void notifyClickShowConnect(Callback callback) {
        ListGridNotifier.clickShowConnect(this, callback);
    }

    @Override
    public void notifyConfirmFilter(Callback callback) {
        ListGridNotifier.confirmFilter(this, callback);
    }
}

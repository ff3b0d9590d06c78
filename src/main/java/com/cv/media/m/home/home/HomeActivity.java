/*
 * Loads the home sections from IMetaService off the main thread, then builds one page fragment and
 * one clickable title per section. Pages are first added capped at CREATED so their presenters
 * exist, are sent the id and title lists, and are then allowed to resume, with every page except
 * the shown one hidden. All talk with the pages goes through MVPBasePresenter.sendToView to
 * presenters whose view is a HomeSubPageView: the shown index on each switch, the time on restart,
 * and an attract request once the shown page reports its data. The pages list and shown index are
 * shared by showSections, show and onBackPressed.
 */
package com.cv.media.m.home.home;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cv.media.c.interfaces.service.vod.IMetaService;
import com.cv.media.c.interfaces.service.vod.SectionTab;
import com.cv.media.lib.mvx.base.BaseActivity;
import com.cv.media.lib.mvx.mvp.MVPBasePresenter;
import com.cv.media.m.home.HomeLayoutRes;
import com.cv.media.m.home.homesub.BaseHomeSubPageFragment;
import com.cv.media.m.home.homesub.HomeSubPageView;
import com.cv.media.m.home.homesub.list.ui.ListGridFragment;
import com.cv.media.m.home.homesub.mylist.ui.MyListFragment;
import com.cv.media.m.home.homesub.waterfall.ui.WaterFallFragment;
import com.valor.mfc.droid.tvapp.generic.listas.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The home screen: a page per home section (IMetaService), each told its display index, content
 * id and title (view args), one of them shown; the section titles above switch between them.
 */
@Route(path = "/home/home")
public class HomeActivity extends BaseActivity implements HomeView {
    /**
     * Kept in section order, so a page's position here equals its display index, which shown and
     * show(index) rely on.
     */
    final List<BaseHomeSubPageFragment> pages = new ArrayList<>();
    /**
     * Starts at 0, so the first section is the one shown first.
     */
    int shown;
    /** Hears the pages: once the shown page's rows are shown, it is asked to attract by its content (its trailer). */
    final MVPBasePresenter<HomeView> pageMessages = new MVPBasePresenter<HomeView>(this) {
        @Override
        protected void onViewArgs(boolean classFromNull, ViewArgs viewArgs) {
            // Only an Integer equal to shown matches; a missing key or another page's index gives
            // false. For example, with shown 2, a success report of 2 sends the attract request.
            if (Integer.valueOf(shown).equals(viewArgs.get("KEY_HOME_SUB_PAGE_DATA_SUCCESS"))) {
                // Reaches every live presenter whose view is a HomeSubPageView; the value names
                // the page meant.
                sendToView(HomeSubPageView.class, new ViewArgs(HomeView.class).put("KEY_HOME_PAGE_ATTRACT_BY_CONTENT", shown));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(HomeLayoutRes.home_activity);
        // The service is looked up by interface through ARouter. The fetch runs on an io thread
        // and showSections on the main thread, since it touches views and fragments. An error is
        // only printed, which leaves the screen with no pages.
        Observable<List<SectionTab>> sections = ARouter.getInstance().navigation(IMetaService.class).fetchHomeSections();
        sections.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showSections, Throwable::printStackTrace);
        // Registers pageMessages among the live presenters so that sendToView reaches it; the
        // arguments are null.
        pageMessages.onCreate(null, savedInstanceState);
    }

    /** Back at the front: the pages' update time has come. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Each return from the stopped state sends the pages the current wall-clock time.
        MVPBasePresenter.sendToView(HomeSubPageView.class, new MVPBasePresenter.ViewArgs(HomeView.class)
                .put("KEY_HOME_SUB_PAGE_UPDATE_TIME_COME", System.currentTimeMillis()));
    }

    @Override
    protected void onDestroy() {
        // Taken out of the live list so that later broadcasts no longer reach this screen.
        pageMessages.onDestroy();
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    /** The page of a section. */
    static BaseHomeSubPageFragment createPage(SectionTab tab) {
        // Unknown layouts fall back to the waterfall page.
        switch (tab.layout) {
            case LAYOUT_LEFT_LIST_RIGHT_GRID:
                return new ListGridFragment();
            case LAYOUT_MY_LIST:
                return new MyListFragment();
            case LAYOUT_WATERFALL:
            default:
                return new WaterFallFragment();
        }
    }

    /** The shown page answers back first (e.g. the list grid closes its filter panel). */
    @Override
    public void onBackPressed() {
        // Before the sections arrive, or when none came, there is no page to ask.
        if (pages.isEmpty()) {
            super.onBackPressed();
            return;
        }
        // The page answers through the callback; only an unhandled back reaches the default.
        pages.get(shown).backPressed(handled -> {
            if (!handled) super.onBackPressed();
        });
    }

    void showSections(List<SectionTab> tabs) {
        List<Long> ids = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        LinearLayout bar = findViewById(R.id.home_tabs);
        FragmentTransaction created = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            SectionTab tab = tabs.get(i);
            // Section ids arrive as strings and are sent to the pages as Longs.
            ids.add(Long.parseLong(tab.id));
            titles.add(tab.title);
            BaseHomeSubPageFragment page = createPage(tab);
            page.setDisplayIndex(i);
            page.setContentId(ids.get(i));
            // Only the page at shown starts with a visible hint. Its presenter is still null here,
            // so MVPBaseFragment skips onShown.
            page.setUserVisibleHint(i == shown);
            pages.add(page);
            // The CREATED cap runs each page's onCreate, which creates its presenter and adds it
            // to the live list, but holds back the views until the lists below have been sent.
            created.add(R.id.home_pages, page).setMaxLifecycle(page, Lifecycle.State.CREATED);
            TextView title = new TextView(this);
            title.setText(tab.title);
            title.setFocusable(true);
            // These values are pixels, not density-scaled.
            title.setPadding(24, 12, 24, 12);
            // The lambda needs an effectively final copy of i; clicking title n calls show(n).
            int index = i;
            title.setOnClickListener(v -> show(index));
            bar.addView(title);
        }
        // commitNow makes every presenter live before the broadcast; on the main thread sendToView
        // delivers at once.
        created.commitNow();
        // The pages' presenters take their content id and title from these lists (onViewArgs).
        MVPBasePresenter.sendToView(HomeSubPageView.class, new MVPBasePresenter.ViewArgs(HomeView.class)
                .put("KEY_HOME_SUB_PAGE_LIST_ID", ids).put("KEY_HOME_SUB_PAGE_LIST_TITLE_KEY", titles));
        FragmentTransaction started = getSupportFragmentManager().beginTransaction();
        for (BaseHomeSubPageFragment page : pages) {
            // Lifting the cap lets each page create its view and resume, with only the shown one
            // left visible.
            started.setMaxLifecycle(page, Lifecycle.State.RESUMED);
            if (page.getDisplayIndex() != shown) started.hide(page);
        }
        started.commitNow();
        display();
    }

    void show(int index) {
        // Clicking the current title does nothing.
        if (index == shown) return;
        BaseHomeSubPageFragment old = pages.get(shown), page = pages.get(index);
        shown = index;
        // Applied at once, before the visible hints change.
        getSupportFragmentManager().beginTransaction().hide(old).show(page).commitNow();
        old.setUserVisibleHint(false);
        // MVPBaseFragment then calls onShown on the new page's presenter.
        page.setUserVisibleHint(true);
        display();
    }

    /** Tells the pages which one is shown: its neighbours preload. */
    void display() {
        // Sent after showSections and after each switch; for example, clicking the third title
        // sends 2.
        MVPBasePresenter.sendToView(HomeSubPageView.class, new MVPBasePresenter.ViewArgs(HomeView.class)
                .put("KEY_HOME_SUB_PAGE_DISPLAY", shown));
    }
}

/*
 * Shows a playlist's rows as a left menu and the chosen row's titles in a five-column grid. open
 * starts the screen with the list's metaId, title and background image, plus the Meta's extra
 * strings and an optional bundle. onCreate fetches the list through IMetaService on an io thread.
 * showMenu turns each ContentRow into a Meta menu entry and chooses the one named by
 * defaultSelectedItem. choose fetches page 1 of the row's titles, and a title click opens
 * /vod/root with the chosen row as parentId.
 */
package com.cv.media.m.meta.vod.list.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.IMetaService;
import com.cv.media.c.interfaces.service.vod.VodItemList;
import com.cv.media.c.server.model.Meta;
import com.cv.media.lib.mvx.base.BaseActivity;
import com.cv.media.m.meta.R;
import com.cv.media.m.meta.common.item.presenter.ColumnPresenter;
import com.cv.media.m.meta.list.menu.left.adapter.LeftMenuAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * The meta list screen: the list (playlist) it was opened for, under a list layout key. Its rows
 * make the left menu; choosing one (first the default one) shows that category's titles, the meta
 * service's first page of the row, and a title opens /vod/root as the home's cards do.
 */
public class VodListActivity extends BaseActivity {
    /**
     * The most titles one fetch asks for. choose always requests page 1, so a row shows at most
     * this many titles.
     */
    static final int PAGE = 60;
    private LeftMenuAdapter menuAdapter;
    private TextView content;
    private Disposable load, page;
    /**
     * The grid's adapter. A card's click casts its item back to Meta, which holds because
     * showTitles adds only Meta objects.
     */
    private final ArrayObjectAdapter titles = new ArrayObjectAdapter(new ColumnPresenter(item -> openTitle((Meta) item)));
    /**
     * The id of the row picked by the last choose, passed as parentId when a title opens.
     */
    private long chosenRow;

    public static void open(Context context, String uiKey, Meta meta, Bundle bundle) {
        Intent intent = new Intent(context, VodListActivity.class)
                .putExtra("uiKey", uiKey)
                .putExtra("metaId", meta.getMetaId())
                .putExtra("title", meta.getTitle())
                .putExtra("backgroundImage", meta.getBackgroundImage())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The Meta's extras are put after the fixed extras, so an extra with the same key replaces
        // the fixed one. The bundle is put last and overrides both.
        if (meta.getExtra() != null) {
            for (Map.Entry<String, String> extra : meta.getExtra().entrySet()) intent.putExtra(extra.getKey(), extra.getValue());
        }
        if (bundle != null) intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_meta_vod_list);
        TextView title = findViewById(R.id.tv_title);
        title.setText(getIntent().getStringExtra("title"));
        content = findViewById(R.id.tv_content);
        RecyclerView menu = findViewById(R.id.rv_left_menu);
        menu.setLayoutManager(new LinearLayoutManager(this));
        // A menu click gives back the Meta entry built in showMenu. The position is not used.
        menuAdapter = new LeftMenuAdapter(this, (target, position) -> choose((Meta) target));
        menu.setAdapter(menuAdapter);
        VerticalGridView grid = findViewById(R.id.vg_titles);
        grid.setNumColumns(5);
        grid.setAdapter(new ItemBridgeAdapter(titles));
        // Fetches the list's rows off the main thread. On failure the error message takes the
        // place of the content text.
        load = ARouter.getInstance().navigation(IMetaService.class)
                .fetchPlaylistItems(getIntent().getLongExtra("metaId", 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> showMenu((VodItemList) list), e -> content.setText(((Throwable) e).getMessage()));
    }

    /** Each row of the list becomes a menu entry with its title and logos. */
    private void showMenu(VodItemList list) {
        List<Meta> entries = new ArrayList<>();
        for (Object item : list.items) {
            ContentRow row = (ContentRow) item;
            Meta meta = new Meta();
            meta.setMetaId(row.id);
            meta.setTitle(row.title);
            meta.setLogo(row.logo);
            meta.setLogo2(row.logo2);
            entries.add(meta);
        }
        menuAdapter.setData(entries);
        // NumberUtils.toInt gives 0 for a null or unparsable value, so without defaultSelectedItem
        // the first entry is chosen. A negative or too-large index chooses nothing.
        int chosen = NumberUtils.toInt(getIntent().getStringExtra("defaultSelectedItem"));
        if (chosen >= 0 && chosen < entries.size()) choose(entries.get(chosen));
    }

    /** Shows the row's name and the meta service's first page of its titles. */
    private void choose(Meta row) {
        content.setText(row.getTitle());
        chosenRow = row.getMetaId();
        // The old titles are cleared at once. The pending fetch is disposed so the previous row's
        // result cannot be added after this row's titles.
        titles.clear();
        if (page != null) page.dispose();
        // Deferred: the page is built when fetched, off the main thread, and its failure is shown.
        page = Observable.defer(() -> ARouter.getInstance().navigation(IMetaService.class)
                        .fetchFilteredPage(getIntent().getLongExtra("metaId", 0), row.getMetaId(), 1, PAGE, null, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showTitles((ContentRow) result), e -> content.setText(((Throwable) e).getMessage()));
    }

    /**
     * Adds each ContentItem to the grid as a Meta with its id, type, name and poster. Because
     * choose cleared the grid, it shows only this row's page.
     */
    private void showTitles(ContentRow row) {
        for (ContentItem item : row.items) {
            Meta meta = new Meta();
            meta.setMetaId(item.id);
            meta.setMetaType(item.type);
            meta.setTitle(item.name);
            meta.setPoster(item.poster);
            titles.add(meta);
        }
    }

    /** Opens the title's root screen with the arguments the home's cards give it. */
    private void openTitle(Meta title) {
        Bundle args = new Bundle();
        args.putLong("parentId", chosenRow);
        args.putLong("id", title.getMetaId());
        // The type goes in as a Serializable, the same way the home's cards pass it.
        args.putSerializable("type", title.getMetaType());
        ARouter.getInstance().build("/vod/root").with(args).navigation();
    }

    @Override
    protected void onDestroy() {
        // Stops the list fetch and any page fetch still running, so no result reaches the views of
        // a destroyed screen.
        load.dispose();
        if (page != null) page.dispose();
        super.onDestroy();
    }
}

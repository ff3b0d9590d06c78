package com.cv.media.m.meta.vod.list.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.IMetaService;
import com.cv.media.c.interfaces.service.vod.VodItemList;
import com.cv.media.c.server.model.Meta;
import com.cv.media.lib.mvx.base.BaseActivity;
import com.cv.media.m.meta.R;
import com.cv.media.m.meta.list.menu.left.adapter.LeftMenuAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The meta list screen: the list (playlist) it was opened for, under a list layout key. Its rows
 * make the left menu; choosing one shows that category.
 */
public class VodListActivity extends BaseActivity {
    private LeftMenuAdapter menuAdapter;
    private TextView content;
    private Disposable load;

    public static void open(Context context, String uiKey, Meta meta, Bundle bundle) {
        Intent intent = new Intent(context, VodListActivity.class)
                .putExtra("uiKey", uiKey)
                .putExtra("metaId", meta.getMetaId())
                .putExtra("title", meta.getTitle())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
        menuAdapter = new LeftMenuAdapter(this, (target, position) -> content.setText(((Meta) target).getTitle()));
        menu.setAdapter(menuAdapter);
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
    }

    @Override
    protected void onDestroy() {
        load.dispose();
        super.onDestroy();
    }
}

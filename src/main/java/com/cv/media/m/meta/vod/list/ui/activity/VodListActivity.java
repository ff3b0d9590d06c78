package com.cv.media.m.meta.vod.list.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cv.media.c.server.model.Meta;
import com.cv.media.lib.mvx.base.BaseActivity;

/** The meta list screen: the list (playlist) it was opened for, under a list layout key. */
public class VodListActivity extends BaseActivity {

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
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        setContentView(title);
    }
}

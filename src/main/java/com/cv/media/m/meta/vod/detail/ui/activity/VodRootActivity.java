package com.cv.media.m.meta.vod.detail.ui.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

/** Route /vod/root, where the home's cards lead (id, type, parentId): the title's screen, or a row's titles. */
@Route(path = "/vod/root")
public class VodRootActivity extends VodDetailActivity {
}

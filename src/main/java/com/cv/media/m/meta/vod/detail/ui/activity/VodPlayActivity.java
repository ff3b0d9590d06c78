package com.cv.media.m.meta.vod.detail.ui.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

/** Route /vod/detail/transparent (VIDEO_ID, DETAIL_TO_PLAY; or id from my list): the title's screen. */
@Route(path = "/vod/detail/transparent")
public class VodPlayActivity extends VodDetailActivity {
}

/*
 * Turns one content row from the service into a waterfall page row. buildPage chooses a row model
 * and an item factory from the row's layout, and trims the row with limitItems for every layout
 * except the two ad layouts. It then runs each content item through the factory and then
 * fillBasicInfo, and adds the result to the row model's item list. limitItems writes the trimmed
 * list back into the ContentRow it is given, so the caller's row is shortened too. summary builds
 * the fallback description that trailer rows use.
 */
package com.cv.media.m.home.homesub.waterfall.presenter;

import android.text.TextUtils;

import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.RowLayout;
import com.cv.media.c.server.model.ContentKind;
import com.cv.media.m.home.homesub.waterfall.WaterFallPageView;
import com.cv.media.meta.xtream.BBP;

import app.home.waterfall.ui.row.item.model.AdBannerRow;
import app.home.waterfall.ui.row.item.model.AdItem;
import app.home.waterfall.ui.row.item.model.AdVideoRow;
import app.home.waterfall.ui.row.item.model.CharacterItem;
import app.home.waterfall.ui.row.item.model.CelebItem;
import app.home.waterfall.ui.row.item.model.HorizontalVideoItem;
import app.home.waterfall.ui.row.item.model.KidsHorizontalItem;
import app.home.waterfall.ui.row.item.model.KidsTrailerItem;
import app.home.waterfall.ui.row.item.model.KidsVerticalItem;
import app.home.waterfall.ui.row.item.model.PlayItem;
import app.home.waterfall.ui.row.item.model.PlayListItem;
import app.home.waterfall.ui.row.item.model.ProgressItem;
import app.home.waterfall.ui.row.item.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

class WaterFallItemMapper {
    /**
     * The switch sets pageItem and factory together, and the loop after it needs both. A
     * Landscape_VideoSet row, for example, is first remapped to Horizontal_Video, so it gets a
     * HorizontalVideoItem row.
     */
    static WaterFallPageView.WaterFallItem buildPage(ContentRow row) {
        WaterFallPresenter.ItemFactory factory;
        WaterFallPageView.WaterFallItem pageItem = null;
        // 竖版视频和进度行按竖版视频展示，横版合集按横版视频展示
        RowLayout layout = row.layout;
        if (layout == RowLayout.Portrait_Video || layout == RowLayout.Progress) {
            layout = RowLayout.Vertical_Video;
        } else if (layout == RowLayout.Landscape_VideoSet) {
            layout = RowLayout.Horizontal_Video;
        }
        switch (layout){
            case Trailer:
                pageItem = new WaterFallPageView.TrailerItem(PlayItem.class);
                // Each limited layout uses the same cap of 15 items. limitItems has to run before
                // the mapping loop, because the loop reads row.items after limitItems may have
                // replaced it.
                limitItems(row, pageItem, 15);
                factory = src -> {
                    PlayItem item = new PlayItem();
                    item.score = src.score;
                    // The hero's TMDB backdrop and facts (BBD.enrich) stand in where the row brings none.
                    item.wideImage = src.wideImage != null ? src.wideImage : BBP.hero(src.key);
                    // A trailer without its own summary gets one built from its years, genres and
                    // plot, and that can still be null.
                    item.summary = src.summary != null ? src.summary : summary(src);
                    item.duration = src.duration;
                    item.playUrls = src.playUrls;

                    return item;
                };
                break;

            case Progress:
                pageItem = new WaterFallPageView.WaterFallItem(ProgressItem.class);
                limitItems(row, pageItem, 15);
                factory = src -> {
                    ProgressItem item = new ProgressItem();
                    item.progress = src.progress;
                    // Season and episode numbers are copied only for series, season or episode
                    // kinds. A movie's progress item keeps the defaults.
                    if (src.getKind() != null && (src.getKind() == ContentKind.SERIES || src.getKind() == ContentKind.SEASON || src.getKind() == ContentKind.EPISODE)) {
                        item.seasonNumber = src.seasonNumber;
                        item.episodeNumber = src.episodeNumber;
                    }
                    return item;
                };
                break;

            case Vertical_Video:
                pageItem = new WaterFallPageView.WaterFallItem(VideoItem.class);
                limitItems(row, pageItem, 15);
                factory = src -> {
                    VideoItem item = new VideoItem();
                    item.score = src.score;
                    item.label = src.label;
                    List<String> playUrls = src.playUrls;
                    // An item counts as playable only when it has at least one play URL. A null
                    // list and an empty list both give false.
                    item.playable = (playUrls != null && !playUrls.isEmpty());
                    return item;
                };
                break;

            case Horizontal_Video:
                pageItem = new WaterFallPageView.WaterFallItem(HorizontalVideoItem.class);
                limitItems(row, pageItem, 15);
                factory = src -> {
                    HorizontalVideoItem item = new HorizontalVideoItem();
                    item.score = src.score;
                    item.label = src.label;
                    List<String> playUrls = src.playUrls;
                    item.playable = (playUrls != null && !playUrls.isEmpty());
                    return item;
                };
                break;

            case PlayList:
                pageItem = new WaterFallPageView.WaterFallItem(PlayListItem.class);
                limitItems(row, pageItem, 15);
                // The factory returns a bare item. Its name, title, image and id come only from
                // fillBasicInfo in the loop below.
                factory = src -> {
                    PlayListItem item = new PlayListItem();
                    return item;
                };
                break;

            case Vertical_Celebs:
                pageItem = new WaterFallPageView.WaterFallItem(CelebItem.class);
                limitItems(row, pageItem, 15);
                factory = src -> {
                    CelebItem item = new CelebItem();
                    return item;
                };
                break;

            case Kids_Horizontal:
                pageItem = new WaterFallPageView.WaterFallItem(KidsHorizontalItem.class);
                limitItems(row, pageItem, 15);
                factory = src -> {
                    KidsHorizontalItem item = new KidsHorizontalItem();
                    item.score = src.score;
                    item.label = src.label;
                    item.badge = src.badge;
                    return item;
                };
                break;

            case Kids_Vertical:
                pageItem = new WaterFallPageView.WaterFallItem(KidsVerticalItem.class);
                limitItems(row, pageItem, 15);
                factory = src -> {
                    KidsVerticalItem item = new KidsVerticalItem();
                    item.score = src.score;
                    item.label = src.label;
                    item.badge = src.badge;
                    return item;
                };
                break;

            case Character:
                pageItem = new WaterFallPageView.WaterFallItem(CharacterItem.class);
                limitItems(row, pageItem, 15);
                factory = src -> {
                    CharacterItem item = new CharacterItem();
                    return item;
                };
                break;

            case Kids_Trailer:
                pageItem = new WaterFallPageView.TrailerItem(KidsTrailerItem.class);
                limitItems(row, pageItem, 15);
                factory = src -> {
                    KidsTrailerItem item = new KidsTrailerItem();
                    item.score = src.score;
                    // Unlike the Trailer case, these fields are copied as they are, with no
                    // backdrop or summary fallback.
                    item.wideImage = src.wideImage;
                    item.summary = src.summary;
                    item.duration = src.duration;
                    item.playUrls = src.playUrls;
                    item.badge = src.badge;

                    return item;
                };
                break;

            case AD:
                // The ad layouts skip limitItems, so every item in the row is mapped and hasMore
                // is not set here.
                pageItem = new WaterFallPageView.WaterFallItem(AdBannerRow.class);
                factory = src -> {
                    AdBannerRow bannerItem = new AdBannerRow();
                    bannerItem.image = src.wideImage;
                    bannerItem.message = src.message;

                    return bannerItem;
                };
                break;

            case AD_Big:
                pageItem = new WaterFallPageView.WaterFallItem(AdVideoRow.class);
                factory = src -> {
                    AdVideoRow videoRow = new AdVideoRow();
                    videoRow.image = src.wideImage;
                    videoRow.message = src.message;

                    return videoRow;
                };
                break;

            default: factory = null;break;
        }

        pageItem.title = row.title;
        pageItem.id = row.id;

        // Items are mapped in row order, and each factory item is passed to fillBasicInfo before
        // it is added.
        for (ContentItem src : row.items) {
            AdItem item = factory.createItem(src);
            // This runs after the factory, so any name, title or image the factory already set is
            // kept.
            fillBasicInfo(src, item);
            pageItem.items.add(item);
        }

        return pageItem;
    }

    /** Year and genres on a line, the plot below; null when the item has none of them. */
    private static String summary(ContentItem src) {
        // Years come before genres in the joined line. For example, years [2019], genres [Drama,
        // Crime] and plot "P" give "2019 · Drama · Crime" then a newline then "P".
        List<Object> facts = new ArrayList<>();
        if (src.years != null) facts.addAll(src.years);
        if (src.genres != null) facts.addAll(src.genres);
        String line = TextUtils.join(" · ", facts);
        // With no plot, an empty fact line returns null instead of an empty string.
        if (src.plot == null) return line.isEmpty() ? null : line;
        return line.isEmpty() ? src.plot : line + "\n" + src.plot;
    }

    /**
     * Fills only the fields the factory left null, but always overwrites id with the source id.
     */
    private static AdItem fillBasicInfo(ContentItem source, AdItem item)
    {
        if (item.name == null) {
            // An empty or null name falls back to the title. For example, name "" and title "Up"
            // gives name "Up", and the next block gives title "Up" as well.
            item.name = TextUtils.isEmpty(source.name) ? source.title : source.name;
        }
        if (item.title == null)
        {
            item.title = TextUtils.isEmpty(source.title) ? source.name : source.title;
        }

        if (item.image == null) {
            item.image = source.image;
        }

        item.id = source.id;
        return item;
    }

    /**
     * Sets hasMore when the row has more than limit items either locally or on the server. It
     * never sets hasMore back to false.
     */
    private static void limitItems(ContentRow row, WaterFallPageView.WaterFallItem item, int limit) {
        // 实际获取的数据多于limit时截断，并标记还有更多
        if (row.items.size() > limit) {
            // The row's list is replaced by a subList view of its first limit items. For example,
            // 20 items with a limit of 15 leave 15 items and set hasMore.
            row.items = row.items.subList(0, limit);
            item.hasMore = true;
        } else {
            // 服务器返回的总数大于limit
            if (row.total > limit) {
                item.hasMore = true;
            }
        }
    }
}

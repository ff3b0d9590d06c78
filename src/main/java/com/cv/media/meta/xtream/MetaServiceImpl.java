/*
 * Serves VOD metadata to the app by turning server playlist, meta, subtitle and UI-config
 * responses into display rows, items and tabs. Static maps of playlists, metas, first-meta types
 * and UI configs are shared by all objects; the mapper classes fill them through cacheDetail,
 * cacheDetailPage and cacheMetas, and getMeta and getPlaylist read them. init stores this object
 * as the one getInstance returns. In admin mode the row builders block on a subtitle-settings
 * request to attach subtitle levels to each item. Several fetch methods wrap results from
 * LocalXtream or Catalog rather than calls to the API client.
 */
package com.cv.media.meta.xtream;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.TextUtils;
import com.cv.media.base.log.AppLogger;
import com.cv.media.c.dao.hotkey.entity.HotKeyEntry;
import com.cv.media.c.interfaces.service.settings.ISettingsService;
import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.FilterGroup;
import com.cv.media.c.interfaces.service.vod.IMetaService;
import com.cv.media.c.interfaces.service.vod.ContentScope;
import com.cv.media.c.interfaces.service.vod.MetaItem;
import com.cv.media.c.interfaces.service.vod.RowLayout;
import com.cv.media.c.interfaces.service.vod.SectionLayout;
import com.cv.media.c.interfaces.service.vod.SectionTab;
import com.cv.media.c.interfaces.service.vod.SubtitleLevel;
import com.cv.media.c.interfaces.service.vod.TagItem;
import com.cv.media.c.interfaces.service.vod.VodItemList;
import com.cv.media.c.server.model.Certificate;
import com.cv.media.c.server.model.ContentKind;
import com.cv.media.c.server.model.LevelEntry;
import com.cv.media.c.server.model.ListItem;
import com.cv.media.c.server.model.ListType;
import com.cv.media.c.server.model.Meta;
import com.cv.media.c.server.model.MetaTag;
import com.cv.media.c.server.model.Placement;
import com.cv.media.c.server.model.PlayInfo;
import com.cv.media.c.server.model.PlayRequest;
import com.cv.media.c.server.model.ServerFilterItem;
import com.cv.media.c.server.model.SubtitleSetting;
import com.cv.media.c.server.model.TagType;
import com.cv.media.core.http.api.ApiClient;
import com.cv.media.core.http.entity.Playlist;
import com.cv.media.core.http.entity.PlaylistPage;
import com.cv.media.core.http.entity.PlaylistResult;
import com.cv.media.core.http.entity.UiConfig;
import com.cv.media.core.stream.StreamResolver;
import com.cv.media.lib.common_utils.provider.AppContext;
import com.cv.media.m.meta.logic.ui.list.layout.UiLayoutKey;
import com.cv.media.m.meta.vod.detail.AdminMode;
import com.cv.media.m.meta.vod.list.ui.activity.VodListActivity;
import com.cv.media.remote.Catalog;

import base.common.lib.api.net.response.ApiResponse;
import base.common.lib.api.net.response.ItemResponse;
import base.common.lib.api.net.response.ListResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@Route(path = "/meta/s_module")
public class MetaServiceImpl implements IMetaService {
    /**
     * Set only by init, so getInstance returns null until init has run and afterwards the last
     * object it ran on.
     */
    private static MetaServiceImpl instance;

    /**
     * All four caches are static plain HashMaps shared by every object; entries are overwritten by
     * id and never removed, except that toUiConfigs clears this one and refills it under a single
     * key.
     */
    private static final HashMap<String, List<UiConfig>> uiConfigCache = new HashMap<>();
    private static final HashMap<Long, Meta> metaCache = new HashMap<>();
    private static final HashMap<Long, Playlist> playlistCache = new HashMap<>();
    /**
     * Maps a playlist id to the type of the first meta in that playlist's most recently cached
     * result.
     */
    private static final HashMap<Long, ContentKind> metaTypeCache = new HashMap<>();

    /**
     * Stores the playlist under playlistId and each meta under its own meta id; a null result is
     * ignored, and a null or empty metas list leaves the meta and type caches unchanged for that
     * playlist.
     */
    void cacheDetail(long playlistId, PlaylistResult result) {
        if (Objects.nonNull(result)) {
            if (Objects.nonNull(result.getPlaylist())) playlistCache.put(playlistId, result.getPlaylist());
            if (Objects.nonNull(result.getMetas()) && result.getMetas().size() > 0) {
                // Only the first meta's type is recorded, e.g. metas typed [PLAYLIST, MOVIE] store
                // PLAYLIST for the playlist.
                metaTypeCache.put(playlistId, result.getMetas().get(0).getMetaType());
                for (Meta meta : result.getMetas()) metaCache.put(meta.getMetaId(), meta);
            }
        }
    }

    /**
     * Applies the same caching rules as cacheDetail to the paged response type.
     */
    void cacheDetailPage(long playlistId, PlaylistPage page) {
        if (Objects.nonNull(page)) {
            if (Objects.nonNull(page.getPlaylist())) playlistCache.put(playlistId, page.getPlaylist());
            if (Objects.nonNull(page.getMetas()) && page.getMetas().size() > 0) {
                metaTypeCache.put(playlistId, page.getMetas().get(0).getMetaType());
                for (Meta meta : page.getMetas()) metaCache.put(meta.getMetaId(), meta);
            }
        }
    }

    void cacheMetas(List<Meta> metas) {
        if (Objects.nonNull(metas) && metas.size() > 0) {
            for (Meta meta : metas) metaCache.put(meta.getMetaId(), meta);
        }
    }

    /**
     * Keeps tags that have content and are visible in the current mode, turning text tags with a
     * known placement into TagItems; returns null rather than an empty list when none qualify, and
     * the row builders store that null directly as the item's tags.
     */
    List<TagItem> toTagList(List<MetaTag> metaTags) {
        List<TagItem> tags = new ArrayList<>();
        for (MetaTag metaTag : metaTags) {
            // Tags whose acl is adminMode, matched ignoring case, are dropped unless admin mode is
            // enabled.
            if ("adminMode".equalsIgnoreCase(metaTag.getAcl()) && !AdminMode.isEnabled()) continue;
            if (TextUtils.isEmpty(metaTag.getContent())) continue;

            // The position is converted for every tag that has content, whatever its type. A null
            // position converts to null.
            TagItem.TagPosition position = toTagPosition(metaTag.getPosition());
            if (TagType.TAG_TXT == metaTag.getType() && position != null) {
                TagItem item = new TagItem();
                // The rating flag is set only for the data type DATA_TYPE_RATING, matched ignoring
                // case.
                if ("DATA_TYPE_RATING".equalsIgnoreCase(metaTag.getDataType())) item.setRating(true);
                else item.setRating(false);
                item.setText(metaTag.getContent());
                item.setPosition(position);
                tags.add(item);
            } else if (TagType.TAG_CMD == metaTag.getType()) {
                if ("showLinked".equals(metaTag.getContent())) {
                }
            }
        }
        return tags.size() > 0 ? tags : null;
    }

    /**
     * Returns null when the page or its metas list is missing, which VideoListMapper turns into a
     * stream error; the page's playlist must be non-null, since only the page and its metas are
     * checked here.
     */
    ContentRow buildPlaylistModel(long playlistId, PlaylistPage result, int total) {
        if (result == null || result.getMetas() == null) return null;
        List<Meta> metaList = result.getMetas();
        Map<String, List<SubtitleLevel>> levelsCache = null;
        // Subtitle levels are fetched only in admin mode with at least one meta; blockingFirst
        // waits on the calling thread for the network result, and any failure leaves the levels
        // map null so items get no levels.
        if (AdminMode.isEnabled() && metaList != null && metaList.size() > 0) {
            try {
                levelsCache = fetchSubtitleLevelMap(metaList).blockingFirst();
            } catch (Exception e) {
                levelsCache = null;
            }
        }
        ContentRow mPlaylistModel = new ContentRow();
        List<ContentItem> listItems = new ArrayList<>();
        if (metaList != null && metaList.size() > 0) {
            for (int i = 0; i < metaList.size(); i++) {
                ContentItem listItem = new ContentItem();
                listItem.setId(metaList.get(i).getMetaId());
                listItem.setId2(metaList.get(i).getMetaId2());
                listItem.setCertificates(getCertificateList(metaList.get(i).getCertificates()));
                listItem.setBackdrop(metaList.get(i).getBackdrop());
                listItem.setName(metaList.get(i).getTitle());
                listItem.setPoster(metaList.get(i).getPoster());
                // Only a linked value of exactly 1 counts as linked.
                listItem.setLinked(metaList.get(i).getLinked() == 1);
                listItem.setRating(metaList.get(i).getRating() + "");
                listItem.setAudioLanguages(metaList.get(i).getAudioLanguageList());
                listItem.setSubtitles(metaList.get(i).getSubtitleList());
                listItem.setExtra(metaList.get(i).getExtra());
                listItem.detail().setTags(toTagList(metaList.get(i).getTags()));
                // findSubtitleLevels gives null when the levels map is null or empty, so outside
                // admin mode every item gets null levels.
                listItem.detail().setSubtitleLevels(findSubtitleLevels(levelsCache, metaList.get(i).getMetaId()));

                listItem.setType(metaList.get(i).getMetaType());
                if (metaList.get(i).getTrailerList() != null && metaList.get(i).getTrailerList().size() > 0) {
                    if (!TextUtils.isEmpty(metaList.get(i).getTrailerList().get(0).getKey())) {
                        listItem.setTrailerKey(metaList.get(i).getTrailerList().get(0).getKey());
                        listItem.setTrailerSource(metaList.get(i).getTrailerList().get(0).getSource());
                    }
                }
                listItems.add(listItem);
            }
        }

        // A first meta of type PLAYLIST gives the whole row the landscape set layout; any other
        // first type, or no metas, gives the portrait video layout.
        if (metaList != null && metaList.size() > 0 && ContentKind.PLAYLIST == metaList.get(0).getMetaType()) {//表示是list + Image item
            mPlaylistModel.setLayout(RowLayout.Landscape_VideoSet);
        } else mPlaylistModel.setLayout(RowLayout.Portrait_Video);

        // Status 99 disables the row; a null or any other status enables it.
        if (result.getPlaylistStatus() != null && 99 == result.getPlaylistStatus()) {
            mPlaylistModel.state.enabled = false;
        } else mPlaylistModel.state.enabled = true;

        mPlaylistModel.setId(playlistId);
        mPlaylistModel.setTitle(result.getPlaylist().getTitle());
        // Only a canFilter value of exactly 1 allows filtering.
        mPlaylistModel.setCanFilter(result.getPlaylist().getCanFilter() == 1);
        // The total comes from the caller rather than from the page, so it can exceed the number
        // of items built here.
        mPlaylistModel.total = total;
        Log.d("mPlaylistModel", "------>" + mPlaylistModel.getId() + "" + "/" + mPlaylistModel.total);

        mPlaylistModel.setChecksum(result.getPlaylist().getChecksum());
        mPlaylistModel.setItems(listItems);
        return mPlaylistModel;
    }

    /**
     * Builds a row from a batch result. Unlike buildPlaylistModel it takes the row id from the
     * playlist's own meta id, copies each meta's plot and adds up to five genre names; the
     * playlist must be non-null, because its fields are read without a check.
     */
    ContentRow buildBatchPlaylistModel(PlaylistResult result, int total) {
        Playlist playlist = result.getPlaylist();
        List<Meta> metas = result.getMetas();

        ContentRow playlistModel = new ContentRow();
        List<ContentItem> contentItems = new ArrayList<>();
        Map<String, List<SubtitleLevel>> levelsCache = null;
        // Subtitle levels follow the same rule as in buildPlaylistModel: only in admin mode with
        // metas, and a failed request means no levels.
        if (AdminMode.isEnabled() && metas != null && metas.size() > 0) {
            try {
                levelsCache = fetchSubtitleLevelMap(metas).blockingFirst();
            } catch (Exception e) {
                levelsCache = null;
            }
        }

        playlistModel.setId(playlist.getMetaId());
        playlistModel.setTitle(playlist.getTitle());
        playlistModel.setCanFilter(playlist.getCanFilter() == 1);
        playlistModel.setChecksum(playlist.getChecksum());
        playlistModel.total = total;

        if (metas != null && metas.size() > 0) {
            for (Meta m : metas) {
                ContentItem contentItem = new ContentItem();
                contentItem.setType(m.getMetaType());
                contentItem.setId(m.getMetaId());
                contentItem.setId2(m.getMetaId2());
                contentItem.setName(m.getTitle());
                contentItem.setBackdrop(m.getBackdrop());
                contentItem.setAudioLanguages(m.getAudioLanguageList());
                contentItem.setSubtitles(m.getSubtitleList());
                contentItem.setPlot(m.getPlot());
                contentItem.setPoster(m.getPoster());
                contentItem.setCertificates(getCertificateList(m.getCertificates()));
                contentItem.setLinked(m.getLinked() == 1);
                contentItem.setRating(m.getRating() + "");
                contentItem.setExtra(m.getExtra());
                contentItem.detail().setTags(toTagList(m.getTags()));
                contentItem.detail().setSubtitleLevels(findSubtitleLevels(levelsCache, m.getMetaId()));
                if (m.getTrailerList() != null && m.getTrailerList().size() > 0 && !TextUtils.isEmpty(m.getTrailerList().get(0).getKey())) {
                    contentItem.setTrailerKey(m.getTrailerList().get(0).getKey());
                    contentItem.setTrailerSource(m.getTrailerList().get(0).getSource());
                }
                // At most the first five genres are kept, e.g. seven genres give five names; a
                // meta with a null or empty genre list never has setGenres called.
                if (m.getGenres() != null && m.getGenres().size() > 0) {
                    List<String> genres = new ArrayList<>();
                    for (int i = 0; i < Math.min(m.getGenres().size(), 5); i++) {
                        String genre = m.getGenres().get(i).getName();
                        genres.add(genre);
                    }
                    contentItem.setGenres(genres);
                }
                contentItems.add(contentItem);
            }
        }
        // The layout and the status-99 rule match buildPlaylistModel.
        if (metas != null && metas.size() > 0 && ContentKind.PLAYLIST == metas.get(0).getMetaType()) {//表示是list + Image item
            playlistModel.setLayout(RowLayout.Landscape_VideoSet);
        } else playlistModel.setLayout(RowLayout.Portrait_Video);

        if (result.getPlaylistStatus() != null && 99 == result.getPlaylistStatus()) {
            playlistModel.state.enabled = false;
        } else {
            playlistModel.state.enabled = true;
        }

        playlistModel.setItems(contentItems);

        return playlistModel;
    }

    /**
     * Joins the chosen filters into one string: every "$" in a group's search template is replaced
     * by the chosen value and ";" is appended, e.g. template "genre=$" with value "7" gives
     * "genre=7;". Groups whose chosen value is empty are skipped, so choosing nothing gives "",
     * and the order follows the map's key order.
     */
    private String buildFilterString(Map<FilterGroup, ServerFilterItem> map) {
        AppLogger.d("MetaManager", "------>filterMap = " + map);
        String filterString = "";
        for (FilterGroup filterGroup : map.keySet()) {
            if (!TextUtils.isEmpty(map.get(filterGroup).getValue())) {
                filterString += filterGroup.getFilterTypeSearch().replace("$", map.get(filterGroup).getValue()) + ";";
            }
        }
        AppLogger.d("MetaManager", "------>mFilterString = " + filterString);
        return filterString;
    }

    /**
     * Copies each meta into a MetaItem; the kind is found by the name of the meta's type constant,
     * so valueOf throws if MetaItem.Kind has no constant with that name.
     */
    private List<MetaItem> toMetaItems(List<Meta> metas) {
        List<MetaItem> items = new ArrayList<>();
        for (Meta meta : metas) {
            MetaItem item = new MetaItem();
            item.setId(meta.getMetaId());
            item.setId2(meta.getMetaId2());
            item.setKind(MetaItem.Kind.valueOf(meta.getMetaType().name()));
            item.setTitle(meta.getTitle());
            item.setBackdrop(meta.getBackdrop());
            item.setPoster(meta.getPoster());
            item.setRating(meta.getRating());
            item.setLinked(meta.getLinked());
            item.setReleaseDate(meta.getReleaseDate());
            item.setLastAirDate(meta.getLastAirDate());
            item.setPreviewTrailer(meta.getPreviewTrailer());
            item.setRuntime(meta.getRuntime());
            item.setLastConnectedTime(meta.getLastConnectedTime());
            items.add(item);
        }
        return items;
    }

    /**
     * Builds one row per meta in the response, treating each meta as a section header that
     * supplies the row's id, layout, title, logos and checksum; a null result gives a list with no
     * rows.
     */
    VodItemList buildHomeSectionList(ItemResponse<PlaylistResult> result) {
        VodItemList vodList = new VodItemList();
        List<ContentRow> models = new ArrayList<>();
        List<Meta> metas = new ArrayList<>();

        if (Objects.nonNull(result.getResult())) {
            // When a result is present its metas list must be non-null, because addAll does not
            // accept null.
            metas.addAll(result.getResult().getMetas());
        }

        if (metas.size() > 0) {
            for (int i = 0; i < metas.size(); i++) {
                ContentRow model = new ContentRow();
                model.setId(metas.get(i).getMetaId());
                // parseLayout gives null for an empty or unknown layout name, so the row's layout
                // can stay null.
                model.setLayout(parseLayout(metas.get(i).getLayout()));
                model.setTitle(metas.get(i).getTitle());
                model.setLogo(metas.get(i).getLogo());
                model.setLogo2(metas.get(i).getLogo2());
                model.setChecksum(metas.get(i).getChecksum());
                // Advertisement lists with extras can override the layout by imageSize: SMALL
                // gives AD, BIG gives AD_Big, and any other value keeps the parsed layout.
                if (ListType.ADVERTISEMENT_LIST == metas.get(i).getListType() && metas.get(i).getExtra() != null) {//广告位
                    if ("SMALL".equalsIgnoreCase(metas.get(i).getExtra().get("imageSize"))) {
                        model.setLayout(RowLayout.AD);
                    } else if ("BIG".equalsIgnoreCase(metas.get(i).getExtra().get("imageSize"))) {
                        model.setLayout(RowLayout.AD_Big);
                    }
                    if (!TextUtils.isEmpty(metas.get(i).getExtra().get("ads"))) {
                        List<ContentItem> sectionItems = new ArrayList<>();
                        // The ads extra is a comma-separated list of ids, each becoming an item
                        // with only its id set; e.g. "12,34" gives items 12 and 34, and a
                        // non-numeric id makes Long.valueOf throw NumberFormatException.
                        String[] adIds = metas.get(i).getExtra().get("ads").split(",");
                        for (int j = 0; j < adIds.length; j++) {
                            ContentItem sectionItem = new ContentItem();
                            sectionItem.setId(Long.valueOf(adIds[j]));
                            sectionItems.add(sectionItem);
                        }
                        model.setItems(sectionItems);
                    }
                }

                // A listTypeName of PLAYLIST_HISTORY, ignoring case, marks the row as history
                // whatever its list type.
                if (Objects.nonNull(metas.get(i).getExtra()) && metas.get(i).getExtra().containsKey("listTypeName")) {
                    if ("PLAYLIST_HISTORY".equalsIgnoreCase(metas.get(i).getExtra().get("listTypeName"))) {
                        model.setHistory(true);
                    }
                }

                // The enabled flag comes from the one shared result's status, so every row built
                // from a response gets the same value.
                if (result.getResult() != null && result.getResult().getPlaylistStatus() != null && 99 == result.getResult().getPlaylistStatus()) {
                    model.state.enabled = false;
                } else {
                    model.state.enabled = true;
                }
                models.add(model);
            }
        }
        vodList.setItems(models);
        return vodList;
    }

    /**
     * Drops null configs and configs with a null or empty title, caches the rest under one key
     * after clearing the cache, then turns each into a tab. Configs whose uiKey parseUiKey does
     * not know are left out of the tabs but remain in the cache.
     */
    List<SectionTab> toUiConfigs(List<UiConfig> tabs) {
        List<UiConfig> filtered = new ArrayList<>();
        for (UiConfig cfg : tabs) {
            if (Objects.nonNull(cfg) && Objects.nonNull(cfg.getTitle()) && !cfg.getTitle().isEmpty()) {
                filtered.add(cfg);
            }
        }
        uiConfigCache.clear();
        uiConfigCache.put("key_list_ui_config", filtered);
        List<SectionTab> tabConfigList = new ArrayList<>();
        for (UiConfig cfg : filtered) {
            SectionLayout layout = parseUiKey(cfg.getUiKey());
            if (Objects.isNull(layout)) continue;

            SectionTab tab = new SectionTab();
            tab.setLayout(layout);
            tab.setUiVal(cfg.getUiVal());
            tab.setOnlyInAdmin(cfg.getUiOnlyInAdmin() == 1);
            tab.setTitle(cfg.getTitle());
            tab.setBackground(cfg.getBackgroundImage());
            tab.setUpdateInterval(cfg.getUpdateInterval());
            // A logo that is set but does not start with "http" is treated as an image path and
            // appended to a fixed resize-service address; an absolute URL, a null logo or an empty
            // logo passes through unchanged. logo2 follows the same rule.
            if (Objects.nonNull(cfg.getLogo()) && !cfg.getLogo().isEmpty() && !cfg.getLogo().startsWith("http")) {
                tab.setLogo("https://images.example/api/resize/v1?imagePath=" + cfg.getLogo());
            } else {
                tab.setLogo(cfg.getLogo());
            }
            if (Objects.nonNull(cfg.getLogo2()) && !cfg.getLogo2().isEmpty() && !cfg.getLogo2().startsWith("http")) {
                tab.setLogo2("https://images.example/api/resize/v1?imagePath=" + cfg.getLogo2());
            } else {
                tab.setLogo2(cfg.getLogo2());
            }
            tabConfigList.add(tab);
        }
        return tabConfigList;
    }

    /**
     * Looks up levels by the meta id written as a decimal string, matching how
     * fetchSubtitleLevelMap keys them; returns null when the map is null or empty or when admin
     * mode is off.
     */
    private List<SubtitleLevel> findSubtitleLevels(Map<String, List<SubtitleLevel>> subCache, long metaId) {
        if (Objects.isNull(subCache) || subCache.size() == 0) return null;
        if (!AdminMode.isEnabled()) return null;
        return subCache.get(String.valueOf(metaId));
    }

    /**
     * Only these seven placements map to a position. Any other value returns null, and toTagList
     * then drops that text tag, as it does for a null p.
     */
    private TagItem.TagPosition toTagPosition(Placement p) {
        if (p == null) return null;
        switch (p) {
            case TL:
                return TagItem.TagPosition.TOP_LEFT;
            case TM:
                return TagItem.TagPosition.TOP_MIDDLE;
            case TR:
                return TagItem.TagPosition.TOP_RIGHT;
            case ML:
                return TagItem.TagPosition.MIDDLE_LEFT;
            case MM:
                return TagItem.TagPosition.MIDDLE_MIDDLE;
            case MR:
                return TagItem.TagPosition.MIDDLE_RIGHT;
            case BM:
                return TagItem.TagPosition.BOTTOM_MIDDLE;
            default:
                return null;
        }
    }

    /**
     * Collects the certificate text of each map value in the map's key order; returns null, not an
     * empty list, for a null or empty map.
     */
    List<String> getCertificateList(Map<String, Certificate> certificateMap) {
        if (certificateMap == null || certificateMap.size() == 0) return null;
        List<String> certificates = new ArrayList<>();
        for (String key : certificateMap.keySet()) {
            certificates.add(certificateMap.get(key).getCertificate());
        }
        return certificates;
    }

    public static MetaServiceImpl getInstance() {
        return instance;
    }

    /**
     * 获取字幕数据转换为map
     */
    private Observable<HashMap<String, List<SubtitleLevel>>> fetchSubtitleLevelMap(List<Meta> metas) {
        // Gathers all meta ids into one list and sends a single request with them comma-joined,
        // e.g. ids 5 and 9 go as "5,9", then maps the response to subtitle levels keyed by vms id
        // as a string.
        return Observable.fromIterable(metas)
                .map(new Function<Meta, Long>() {
                    @Override
                    public Long apply(Meta meta) {
                        return meta.getMetaId();
                    }
                })
                .toList()
                .toObservable()
                .flatMap(new Function<List<Long>, ObservableSource<ListResponse<SubtitleSetting>>>() {
                    @Override
                    public ObservableSource<ListResponse<SubtitleSetting>> apply(final List<Long> ids) {
                        String idsString = StringUtils.join(ids, ",");
                        return ApiClient.instance().getSubtitleSettings(idsString, null, null);
                    }
                })
                .map(new Function<ListResponse<SubtitleSetting>, HashMap<String, List<SubtitleLevel>>>() {
                    @Override
                    public HashMap<String, List<SubtitleLevel>> apply(ListResponse<SubtitleSetting> result) {
                        // A null response becomes an error, which blockingFirst rethrows and the
                        // row builders catch, leaving the levels out.
                        if (Objects.isNull(result)) {
                            Log.d("MetaManager", "------>getSubtitlesSettingV2 result is null");
                            throw new RuntimeException("dataList result is null");
                        }
                        HashMap<String, List<SubtitleLevel>> levelCache = new HashMap<>();
                        for (SubtitleSetting sub : result.getResult()) {
                            List<SubtitleLevel> levels = new ArrayList<>();
                            if (sub.getLevelList() != null && sub.getLevelList().size() > 0) {
                                List<LevelEntry> levEntries = sub.getLevelList();
                                for (LevelEntry entry : levEntries) {
                                    // Each level entry adds at most one value: level "A+" with
                                    // status 2 gives AllMatch_A and status 1 gives PartMatch_A,
                                    // level "B" likewise gives AllMatch_B or PartMatch_B, and
                                    // other levels or statuses add nothing.
                                    if ("A+".equals(entry.getLevel())) {
                                        if (2 == entry.getStatus()) {
                                            levels.add(SubtitleLevel.AllMatch_A);
                                        } else if (1 == entry.getStatus())
                                            levels.add(SubtitleLevel.PartMatch_A);
                                    }
                                    if ("B".equals(entry.getLevel())) {
                                        if (2 == entry.getStatus()) {
                                            levels.add(SubtitleLevel.AllMatch_B);
                                        } else if (1 == entry.getStatus())
                                            levels.add(SubtitleLevel.PartMatch_B);
                                    }
                                }
                            }
                            // Settings that produced no levels get no map entry, so
                            // findSubtitleLevels returns null for their metas.
                            if (levels.size() > 0) {
                                levelCache.put(String.valueOf(sub.getVmsId()), levels);
                            }
                        }
                        return levelCache;
                    }
                });
    }

    /**
     * Defaults to MOVIE only while the type cache is empty; once it holds any entry, an uncached
     * playlist id gives null.
     */
    private ContentKind getMetaType(long playlistId) {
        ContentKind mMetaType = ContentKind.MOVIE;
        if (metaTypeCache != null && metaTypeCache.size() > 0) {
            mMetaType = metaTypeCache.get(playlistId);
        }
        return mMetaType;
    }


    /**
     * Matches the server's layout name ignoring case; an empty or unrecognised name gives null.
     */
    private RowLayout parseLayout(String layout) {
        if (TextUtils.isEmpty(layout)) return null;
        AppLogger.d("MetaManager", "------>parseMfcPlaylistLayout layout = " + layout);
        if (layout.equalsIgnoreCase("trailer_layout")) {
            return RowLayout.Trailer;
        } else if (layout.equalsIgnoreCase("progress_layout")) {
            return RowLayout.Progress;
        } else if (layout.equalsIgnoreCase("vertical_video_layout")) {
            return RowLayout.Vertical_Video;
        } else if (layout.equalsIgnoreCase("horizontal_video_layout")) {
            return RowLayout.Horizontal_Video;
        } else if (layout.equalsIgnoreCase("playlist_layout")) {
            return RowLayout.PlayList;
        } else if (layout.equalsIgnoreCase("vertical_celes_layout")) {
            return RowLayout.Vertical_Celebs;
        } else if (layout.equalsIgnoreCase("kids_horizontal_video_layout")) {
            return RowLayout.Kids_Horizontal;
        } else if (layout.equalsIgnoreCase("kids_vertical_video_layout")) {
            return RowLayout.Kids_Vertical;
        } else if (layout.equalsIgnoreCase("character_layout")) {
            return RowLayout.Character;
        } else if (layout.equalsIgnoreCase("Kids_trailer_layout")) {
            return RowLayout.Kids_Trailer;
        }
        return null;
    }

    /**
     * Only the masonry and traditional keys are known, matched by enum name ignoring case;
     * anything else, including null, gives null, and toUiConfigs then skips that tab.
     */
    private SectionLayout parseUiKey(String uiKey) {
        AppLogger.d("MetaManager", "------>parseUiKeyMfc uiKey = " + uiKey);
        if (UiLayoutKey.masonry_layout.name().equalsIgnoreCase(uiKey)) {
            return SectionLayout.LAYOUT_WATERFALL;
        } else if (UiLayoutKey.traditional_layout.name().equalsIgnoreCase(uiKey)) {
            return SectionLayout.LAYOUT_LEFT_LIST_RIGHT_GRID;
        } else {
            AppLogger.d("MetaManager", "------>Configured uiKey is illegal...");
            return null;
        }
    }

    /**
     * Fetches a page of metas and rewraps it: the status fields go into the new response's
     * constructor and each paging field is copied across, so only the type of the result list
     * changes.
     */
    @Override
    public Observable<ListResponse<MetaItem>> fetchMetaList(String detailId, int sortType, int keyword, int pageNo) {
        return ApiClient.instance()
                .getMetas(detailId, sortType, keyword, pageNo)
                .map(new Function<ListResponse<Meta>, ListResponse<MetaItem>>() {
                    @Override
                    public ListResponse<MetaItem> apply(ListResponse<Meta> pagedResponse) {
                        List<MetaItem> items = toMetaItems(pagedResponse.getResult());
                        ListResponse<MetaItem> result = new ListResponse<>(
                                pagedResponse.getRetCode(),
                                pagedResponse.getErrCode(),
                                pagedResponse.getMessage());
                        result.setResult(items);
                        result.setCount(pagedResponse.getCount());
                        result.setPageId(pagedResponse.getPageId());
                        result.setPageNo(pagedResponse.getPageNo());
                        result.setPageSize(pagedResponse.getPageSize());
                        result.setTotalCount(pagedResponse.getTotalCount());
                        return result;
                    }
                });
    }

    /**
     * Returns the resolver's best URL, or null when resolving throws, so callers must handle null.
     */
    @Override
    public String resolveUrl(String url) {
        try {
            return StreamResolver.resolve(url).getBestUrl();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isValidUrl(String url) {
        return StreamResolver.isValid(url);
    }

    /**
     * Each subscription starts a new getTags request, and the upstream disposable is handed to the
     * subscriber, so disposing the returned stream disposes that request.
     */
    @Override
    public Observable<ListResponse<HotKeyEntry>> fetchTags() {
        // Forwards the API stream's events to the subscriber
        return Observable.wrap(new ObservableSource<ListResponse<HotKeyEntry>>() {
            @Override
            public void subscribe(Observer<? super ListResponse<HotKeyEntry>> observer) {
                ApiClient.instance()
                        .getTags()
                        .subscribe(new Observer<ListResponse<HotKeyEntry>>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                observer.onSubscribe(disposable);
                            }

                            @Override
                            public void onNext(ListResponse<HotKeyEntry> result) {
                                observer.onNext(result);
                            }

                            @Override
                            public void onError(Throwable e) {
                                observer.onError(e);
                            }

                            @Override
                            public void onComplete() {
                                observer.onComplete();
                            }
                        });
            }
        });
    }


    @Override
    public void init(Context context) {
        instance = this;
    }

    @Override
    public Observable<ListResponse<PlayInfo>> getPlayInfo(long metaId, PlayRequest req, String userKind) {
        return ApiClient.instance().getPlayInfo(metaId, req, userKind);
    }

    /**
     * Opens the list screen with a playlist meta built from the arguments, returning without
     * opening for a negative id; orientation, spaceOption and indexInRow go into extras as
     * displayType, selectedItem and defaultSelectedItem.
     */
    @Override
    public void openPlaylist(long metaId, String metaTitle, String backgroundImage, String orientation, String spaceOption, String indexInRow, String indexRow, Bundle bundle) {
        Meta m = new Meta();
        m.setMetaId(metaId);
        if (m.getMetaId() < 0) {
            return;
        }
        m.setMetaType(ContentKind.PLAYLIST);
        m.setBackgroundImage(backgroundImage);
        m.setTitle(metaTitle);
        m.setDisplayType(orientation);
        Map<String, String> extra = new HashMap<>();
        extra.put("displayType", orientation);
        extra.put("selectedItem", spaceOption);
        extra.put("defaultSelectedItem", indexInRow);
        m.setExtra(extra);
        VodListActivity.open(AppContext.getContext(), UiLayoutKey.MOVIE_HOME.name(), m, bundle);
    }

    @Override
    public Observable<ApiResponse> fetchSections(String detailId, Integer sectionId, Integer pageNo, String mediaKind) {
        return ApiClient.instance().getSections(detailId, sectionId, pageNo, mediaKind);
    }

    /**
     * The subtitle-enabled flag and audio language are read from the settings service, found
     * through the router on each call, and added to the request.
     */
    @Override
    public Observable<ListResponse<ListItem>> fetchSubtitleSettings(long subtitleLanguageId, int subtitleLevel, int audioLanguageId, String tmdbId) {
        return ApiClient.instance()
                .getList(subtitleLanguageId, subtitleLevel, audioLanguageId, tmdbId, ARouter.getInstance().navigation(ISettingsService.class).subtitleEnabled(true), ARouter.getInstance().navigation(ISettingsService.class).audioLanguage());
    }

    public Observable<ItemResponse<PlaylistPage>> fetchPlaylistPage(long playlistId, int pageNo, int pageSize) {
        return ApiClient.instance().getPlaylistPage(playlistId, pageNo, pageSize);
    }

    /**
     * Returns the cached meta for an id, or null when none has been cached.
     */
    public Meta getMeta(long id) {
        Meta mMeta = null;
        if (metaCache != null && metaCache.size() > 0) {
            mMeta = metaCache.get(id);
        }
        return mMeta;
    }

    /**
     * Returns the cached playlist for an id, or null when none has been cached.
     */
    public Playlist getPlaylist(long playlistId) {
        Playlist mPlaylist = null;
        if (playlistCache != null && playlistCache.size() > 0) {
            mPlaylist = playlistCache.get(playlistId);
        }
        return mPlaylist;
    }

    @Override
    public Observable fetchPlaylistRows(long id, List items, List extras, int count, ContentScope query) {
        // Emits the rows LocalXtream gives for these items as a single value.
        return Observable.just(LocalXtream.rowsFor(items));
    }

    /** The rows of a tab as the media server would send them: fresh rows, their items fetched apart. */
    @Override
    public Observable fetchPlaylistItems(long id) {
        List rows = new ArrayList<>();
        for (Object o : LocalXtream.listFor(id).items) {
            // Each copy keeps the row's id, layout, title, total and checksum but gets a new empty
            // item list, so filling the returned rows leaves the rows held by LocalXtream
            // unchanged.
            ContentRow r = (ContentRow) o, copy = new ContentRow(r.id, r.layout, r.title);
            copy.setItems(new ArrayList<>());
            copy.total = r.total;
            copy.checksum = r.checksum;
            rows.add(copy);
        }
        return Observable.just(new VodItemList(0, rows));
    }

    @Override
    public Observable fetchPlaylistRowsV2(long id, List items, List extras, int count, ContentScope query) {
        return Observable.just(LocalXtream.rowsFor(items));
    }

    @Override
    public Observable fetchFilteredPage(long id, long playlistId, int offset, int count, ContentScope query, Map params) {
        // Only playlistId, offset and count are passed on to Catalog.page.
        return Observable.just(Catalog.page(playlistId, offset, count));
    }

    @Override
    public Observable fetchPlaylistItemsV2(long id) {
        return Observable.just(LocalXtream.listFor(id));
    }

    @Override
    public Observable fetchFilterList() {
        // Emits a single empty list.
        return Observable.just(new ArrayList<>());
    }

    @Override
    public Observable fetchUserMetaRows(long id, List items, int count, ContentScope query) {
        return Observable.just(Catalog.rows(items, count));
    }

    @Override
    public Observable fetchHomeSections() {
        return Observable.just(LocalXtream.sections());
    }
}

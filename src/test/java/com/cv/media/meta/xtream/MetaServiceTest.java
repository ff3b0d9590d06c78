/*
 * Exercises the meta service obtained through ARouter against a catalogue faked with Xtream.put.
 * It covers the home section ids, the category rows of a tab, and previews and numbered pages of
 * one row. It also covers the media-server calls that only end in errors, the filtering of tags
 * into card tags, and opening the list screen. Finally it checks URL validation and HLS master
 * playlist resolution, served by a local HttpServer. Every test starts from Xtream.reset.
 */
package com.cv.media.meta.xtream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.IMetaService;
import com.cv.media.c.interfaces.service.vod.RowLayout;
import com.cv.media.c.interfaces.service.vod.SectionTab;
import com.cv.media.c.interfaces.service.vod.TagItem;
import com.cv.media.c.interfaces.service.vod.VodItemList;
import com.cv.media.c.server.model.MetaTag;
import com.cv.media.m.meta.local.xtream.BB;
import com.cv.media.m.meta.local.xtream.Xtream;
import com.cv.media.m.meta.vod.list.ui.activity.VodListActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MetaServiceTest {
    /**
     * Obtained in setUp through ARouter. It is cast to MetaServiceImpl where a method outside
     * IMetaService is tested.
     */
    IMetaService meta;

    @Before
    public void setUp() throws Exception {
        // Drops faked answers from earlier tests, so each test defines only the catalogue it
        // needs.
        Xtream.reset();
        meta = ARouter.getInstance().navigation(IMetaService.class);
    }

    @Test
    public void sectionsTabRowsAndPagesComeFromTheLocalCatalogue() {
        // Two categories; only the second, id 9, is given streams below, so its row is the one
        // paged.
        Xtream.put("get_vod_categories", "[{'category_id':'5','category_name':'Ação'},{'category_id':'9','category_name':'Drama'}]");
        StringBuilder drama = new StringBuilder("[");
        // Builds 25 streams, Filme 1 to Filme 25, so a page size of 10 leaves a short third page
        // of 5.
        for (int i = 1; i <= 25; i++) drama.append(i > 1 ? "," : "").append("{'stream_id':'").append(i).append("','name':'Filme ").append(i).append("'}");
        Xtream.put("get_vod_streams&category_id=9", drama + "]");
        // The instance ARouter hands out is the same object as the service's own singleton.
        assertSame(meta, MetaServiceImpl.getInstance());

        List<String> ids = new ArrayList<>();
        for (Object tab : (List) meta.fetchHomeSections().blockingFirst()) ids.add(((SectionTab) tab).id);
        // The home tabs come out as a fixed list of section ids.
        assertEquals(List.of("1001", "1002", "1003", "1004", "1008"), ids);
        List films = ((VodItemList) meta.fetchPlaylistItems(1002).blockingFirst()).items;
        // Index 1 is the second category row of tab 1002, which carries the second category's
        // name.
        assertEquals("Drama", ((ContentRow) films.get(1)).title);

        // Row ids follow category order from BB.MOVIE_ROWS, so adding 1 names the Drama row
        // (category 9).
        long row = BB.MOVIE_ROWS + 1;
        // A preview of size 15 holds 15 items but reports the full total of 25, in the vertical
        // preview layout.
        ContentRow preview = (ContentRow) ((List) meta.fetchPlaylistRows(1002, List.of(row), null, 15, null).blockingFirst()).get(0);
        assertEquals(15, preview.items.size());
        assertEquals(25, preview.total);
        assertEquals(RowLayout.Vertical_Video, preview.layout);
        // Page 3 of size 10 would cover items 21 to 30. Only 21 to 25 exist, so it holds 5 items
        // starting at Filme 21, in the portrait page layout.
        ContentRow page = (ContentRow) meta.fetchFilteredPage(1002, row, 3, 10, null, null).blockingFirst();
        assertEquals(5, page.items.size());
        assertEquals("Filme 21", page.items.get(0).name);
        assertEquals(RowLayout.Portrait_Video, page.layout);
        // The user-row call with a size of 20 returns 20 of the 25 items.
        assertEquals(20, ((ContentRow) ((List) meta.fetchUserMetaRows(0, List.of(row), 20, null).blockingFirst()).get(0)).items.size());
        assertTrue(((List) meta.fetchFilterList().blockingFirst()).isEmpty());
    }

    @Test
    public void mediaBackendCallsEndInAnErrorThatSaysSo() {
        // Each call that would need the media server completes with an error naming the list it
        // wanted.
        meta.fetchMetaList("7", 0, 0, 1).test().assertErrorMessage("the meta list needs the vendor media server, which is not available");
        meta.fetchSubtitleSettings(1, 2, 3, "101").test().assertErrorMessage("the subtitle list needs the vendor media server, which is not available");
        meta.fetchTags().test().assertErrorMessage("the tag list needs the vendor media server, which is not available");
    }

    @Test
    public void onlyTextTagsWithAPositionBecomeCardTags() {
        // Three tags: a TAG_CMD tag, a TAG_TXT tag without a position, and a positioned TAG_TXT
        // rating tag.
        List<MetaTag> tags = new Gson().fromJson("[{'content':'showLinked','type':'TAG_CMD'},{'content':'Novo','type':'TAG_TXT'},"
                + "{'content':'8.1','type':'TAG_TXT','position':'TL','dataType':'DATA_TYPE_RATING'}]", new TypeToken<List<MetaTag>>() {}.getType());
        List<TagItem> items = ((MetaServiceImpl) meta).toTagList(tags);
        // Only the positioned text tag survives. TL maps to TOP_LEFT, and the rating data type
        // sets the rating flag.
        assertEquals(1, items.size());
        assertEquals(TagItem.TagPosition.TOP_LEFT, items.get(0).position);
        assertTrue(items.get(0).rating);
    }

    @Test
    public void openPlaylistStartsTheListScreenForANonNegativeId() {
        // A negative id starts no activity at all.
        meta.openPlaylist(-1, "Nada", null, "h", null, null, null, null);
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A non-negative id starts VodListActivity, with the title and id passed as the "title"
        // and "metaId" extras.
        meta.openPlaylist(77, "Top 10", "bg.jpg", "h", "0", "1", "2", null);
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VodListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Top 10", started.getStringExtra("title"));
        assertEquals(77, started.getLongExtra("metaId", 0));
    }

    @Test
    public void urlsAreCheckedAndAMasterPlaylistResolvesToItsVariantOfTheHighestBandwidth() throws Exception {
        // Port 0 lets the system choose a free port, read back below to build the base address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live/master.m3u8", x -> {
            // The 6000000 variant wins over the 3000000 one even though that one has the larger
            // resolution. Only bandwidth decides, and the chosen relative path is resolved against
            // the master's directory.
            byte[] body = ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=6000000,RESOLUTION=1280x720\nhigh/index.m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=3000000,RESOLUTION=1920x1080\nwide/index.m3u8\n").getBytes();
            x.sendResponseHeaders(200, body.length);
            try (OutputStream out = x.getResponseBody()) { out.write(body); }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/";
            assertEquals(base + "high/index.m3u8", meta.resolveUrl(base + "master.m3u8"));
            // An address that is not a playlist comes back unchanged.
            assertEquals(base + "movie/11.mkv", meta.resolveUrl(base + "movie/11.mkv"));
        } finally {
            server.stop(0);
        }
        // An address with a scheme passes, even a non-HTTP one. A bare file name fails validation
        // and resolves to null.
        assertTrue(meta.isValidUrl("rtmp://host/app"));
        assertFalse(meta.isValidUrl("11.mkv"));
        assertNull(meta.resolveUrl("11.mkv"));
    }
}

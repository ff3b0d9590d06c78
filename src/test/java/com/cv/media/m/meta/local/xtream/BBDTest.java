/*
 * Exercises BBD, which turns seeded Xtream replies into tabs, rows, media API answers and episode
 * addresses, together with BB's cached content rows. Each test starts from Xtream.reset(), which
 * empties the static fields of BB and BBD and points TMDB requests at a local server. Replies are
 * then seeded with Xtream.put and read from BB's reply cache. texts() reduces tabs, rows and items
 * to one string each so that whole lists can be compared at once.
 */
package com.cv.media.m.meta.local.xtream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.SectionTab;
import com.cv.media.c.server.model.PlayInfo;
import com.cv.media.meta.xtream.BBP;
import com.cv.media.meta.xtream.LocalXtream;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BBDTest {

    @Before
    public void setUp() throws Exception {
        Xtream.reset();
    }

    /**
     * A tab maps to its id and a row to its title; anything else is cast to ContentItem for its
     * name, so any other type throws ClassCastException.
     */
    private static List<String> texts(List list) {
        List<String> out = new ArrayList<>();
        for (Object o : list) {
            out.add(o instanceof SectionTab ? ((SectionTab) o).id
                    : o instanceof ContentRow ? ((ContentRow) o).title : ((ContentItem) o).name);
        }
        return out;
    }

    /**
     * BBD.route answers an API path with JSON text, which is parsed here so its fields can be
     * read.
     */
    private static JSONObject route(String path) throws Exception {
        return new JSONObject(BBD.route(path));
    }

    @Test
    public void tabsFollowTheCategoryTitlesAndEachTabIdPicksItsRows() throws Exception {
        Xtream.put("get_vod_categories", "[{'category_id':'1','category_name':'Ação'},{'category_id':'2','category_name':'Kids Filmes'}]");
        Xtream.put("get_series_categories", "[{'category_id':'7','category_name':'Animação'},{'category_id':'8','category_name':'Crianças'}]");
        // With both category lists seeded there are eight tab ids, with 1007 listed before 1006;
        // tab 1006 holds one movie and one series category, tab 1003 the series categories, and
        // tab 1008 has no rows.
        assertEquals(List.of("1001", "1002", "1003", "1004", "1005", "1007", "1006", "1008"), texts(BBD.sections()));
        assertEquals(List.of("Kids Filmes", "Crianças"), texts(BBD.tab(1006)));
        assertEquals(List.of("Animação", "Crianças"), texts(BBD.tab(1003)));
        assertNull(BBD.tab(1008));
        // listFor(1002) hands out the very list that BB.movieRows() returns, not a copy.
        assertSame(BB.movieRows(), LocalXtream.listFor(1002).items);

        Xtream.reset();
        Xtream.put("get_vod_categories", "[{'category_id':'1','category_name':'Ação'}]");
        // With a single movie category and no series categories, tabs 1005, 1006 and 1007 drop out
        // and five remain.
        assertEquals(List.of("1001", "1002", "1003", "1004", "1008"), texts(BBD.sections()));
        // Without series categories the series tab still has its one empty row.
        assertEquals(List.of("S\u00c9RIES"), texts(BBD.tab(1003)));
    }

    @Test
    public void localMediaApiAnswersDetailCastSimilarEpisodesAndTheEmptyLists() throws Exception {
        // Stream 11 is asked for as video 1000000011, as is stream 12 as 1000000012 below; the
        // repeated year in the name collapses to one, and 5430 seconds (90.5 minutes) is reported
        // as 90.
        Xtream.put("get_vod_info&vod_id=11", "{'info':{'name':'Um (2020) (2020)','duration_secs':5430,'tmdb_id':'101'},"
                + "'movie_data':{'stream_id':11,'container_extension':'mkv','category_id':'1'}}");
        Xtream.put("get_vod_streams&category_id=1", "[{'stream_id':'11','name':'Um'},{'stream_id':'12','name':'Dois'}]");
        JSONObject movie = route("/api/media/detail/v1?videoId=1000000011").getJSONObject("result");
        assertEquals("Um (2020)", movie.getString("title"));
        assertEquals(90, movie.getInt("runtime"));
        // The cast is not in the Xtream reply; the actor and the single director come from the
        // local TMDB server's data for tmdb_id 101.
        JSONObject cast = route("/api/media/cast/v1?videoId=1000000011").getJSONObject("result");
        assertEquals("Ana Lima", cast.getJSONArray("actors").getJSONObject(0).getString("name"));
        assertEquals(1, cast.getJSONArray("directors").length());
        // Similar titles are the other streams of category 1 without the movie itself, which
        // leaves only stream 12.
        JSONArray similar = route("/api/media/similar/v1?videoId=1000000011").getJSONArray("result");
        assertEquals(1, similar.length());
        assertEquals(1000000012L, similar.getJSONObject(0).getLong("metaId"));

        // Season keys arrive as "2" then "1", but season 1 comes first with seasonId 2101 (series
        // 21, season 1), and the episode count covers both seasons.
        Xtream.put("get_series_info&series_id=21", "{'info':{'name':'Casa','cover':'c.jpg'},'episodes':{'2':[{'id':'502',"
                + "'episode_num':1,'title':''}],'1':[{'id':'501','title':'Início'}]}}");
        JSONObject series = route("/api/media/detail/v1?videoId=21").getJSONObject("result");
        assertEquals(2, series.getInt("numberOfEpisodes"));
        assertEquals(2101, series.getJSONArray("seasons").getJSONObject(0).getLong("seasonId"));
        assertEquals("Início", series.getJSONArray("seasons").getJSONObject(0).getJSONArray("episodes").getJSONObject(0).getString("title"));
        JSONArray episodes = route("/api/media/episode/v2?seriesId=21&seasonId=2102&pageId=1").getJSONArray("result");
        // The season 2 episode has an empty title, so a numbered default is used; page 2 lies past
        // the single episode and reports a count of 0.
        assertEquals("Episódio 1", episodes.getJSONObject(0).getString("title"));
        assertEquals(0, route("/api/media/episode/v2?seriesId=21&seasonId=2102&pageId=2").getInt("count"));
        PlayInfo play = new PlayInfo();
        play.setVideoId(21);
        play.setSeason(2);
        play.setEpisode(1);
        // Season 2, episode 1 resolves to episode id 502, and the address is that id with .mp4 and
        // no base in front.
        assertEquals("502.mp4", BBD.epUrl(play));

        // The trailer path answers an empty array, while a path BBD does not know gives null.
        assertEquals(0, route("/api/media/trailer/v1?videoId=21").getJSONArray("result").length());
        assertNull(BBD.route("/api/media/unknown/v1"));
        // A known code gets a language name, an unknown one comes back upper-cased, and "und"
        // gives no text.
        assertEquals("Português", BBD.langName("por"));
        assertEquals("GER", BBD.langName("ger"));
        assertEquals("", BBD.langName("und"));
    }

    @Test
    public void newestRowsTakeTheLatestItemsOfMatchingCategoriesAndAreKeptById() throws Exception {
        Xtream.put("get_vod_categories", "[{'category_id':'1','category_name':'Lançamentos'},{'category_id':'2','category_name':'Drama'},"
                + "{'category_id':'3','category_name':'Animação'}]");
        Xtream.put("get_series_categories", "[{'category_id':'7','category_name':'Novidades'},{'category_id':'8','category_name':'Animes'}]");
        Xtream.put("get_vod_streams&category_id=1", "[{'stream_id':'11','name':'Velho','added':'100'},{'stream_id':'12','name':'Novo','added':'300'}]");
        Xtream.put("get_series&category_id=7", "[{'series_id':'21','name':'Série','last_modified':'200'}]");
        Xtream.put("get_vod_streams&category_id=3", "[{'stream_id':'31','name':'Desenho','added':'500'}]");
        Xtream.put("get_series&category_id=8", "[{'series_id':'81','name':'Luta','last_modified':'400'}]");
        // TMDB has no recent releases matched in the catalogue, so the catalogue's own newest stand in,
        // each row with what its title names.
        ContentRow row = BB.content(13072L);
        assertEquals(List.of("Novo", "Velho"), texts(row.items));
        assertEquals("Últimos lançamentos de filmes", row.title);
        assertSame(row, BBD.cached(13072L));
        assertSame(row, BB.content(13072L));
        // Rows 13073, 13074 and 13075 each draw their single item from a different matching
        // category: series 7, movies 3 and series 8.
        assertEquals(List.of("Série"), texts(BB.content(13073L).items));
        assertEquals(List.of("Desenho"), texts(BB.content(13074L).items));
        assertEquals(List.of("Luta"), texts(BB.content(13075L).items));

        // Row 12800 reads the catalogue-wide get_series reply and orders it by last_modified, 900
        // before 100.
        Xtream.put("get_series", "[{'series_id':'21','name':'Antiga','last_modified':'100'},{'series_id':'22','name':'Nova','last_modified':'900'}]");
        assertEquals(List.of("Nova", "Antiga"), texts(BB.content(12800L).items));
    }

    @Test
    public void heroRowTakesTheFirstMovieCategoryWithTmdbArtAndDetails() throws Exception {
        Xtream.put("get_vod_categories", "[{'category_id':'1','category_name':'Filmes'}]");
        Xtream.put("get_vod_streams&category_id=1", "[{'stream_id':'12','name':'Cidade Perdida [4K]'},{'stream_id':'13','name':'Sem Par'}]");
        // TMDB has no recent releases matched in the catalogue, so the first movie category stands in.
        ContentRow hero = BB.content(12288L);
        assertEquals(2, hero.items.size());
        ContentItem first = (ContentItem) hero.items.get(0);
        assertEquals(List.of("Ação", "Comédia"), first.genres);
        assertEquals(List.of("2022"), first.years);
        assertEquals("Uma aventura na selva.", first.plot);
        assertEquals("https://image.tmdb.org/t/p/w1280/cidade-fundo.jpg", BBP.hero(first.key));
        assertNull(((ContentItem) hero.items.get(1)).genres);
        // A second request returns the cached row rather than building a new one.
        assertSame(hero, BB.content(12288L));
    }
}

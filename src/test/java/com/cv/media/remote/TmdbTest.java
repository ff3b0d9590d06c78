package com.cv.media.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.m.meta.local.xtream.BB;
import com.cv.media.m.meta.local.xtream.Xtream;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmdbTest {

    @Test
    public void providerRowHoldsCatalogueItemsMatchedByTmdbIdOrNameOnceEach() throws Exception {
        Xtream.reset();
        Tmdb.movieIndex = Tmdb.seriesIndex = Tmdb.rowCache = null;
        Xtream.put("get_vod_categories", "[{'category_id':'1','category_name':'Filmes'},{'category_id':'2','category_name':'Filmes 4K'}]");
        Xtream.put("get_series_categories", "[{'category_id':'7','category_name':'Séries'}]");
        Xtream.put("get_vod_streams", "[{'stream_id':'11','name':'Outro Nome','tmdb':'101','category_id':'1'},"
                + "{'stream_id':'15','name':'O Exemplo [LEG]','tmdb':'101','category_id':'1'},"
                + "{'stream_id':'13','name':'Cidade Perdida 4K','category_id':'1'},"
                + "{'stream_id':'12','name':'Cidade Perdida (2022) HD','stream_icon':'','category_id':'1'},"
                + "{'stream_id':'16','name':'Viagem Sombria','category_id':'2'},{'stream_id':'14','name':'Duna','category_id':'1'}]");
        // The series list has not arrived yet: the index is built again once it has.
        Tmdb.index();
        Xtream.put("get_series", "[{'series_id':'21','name':'Casa Antiga','tmdb':'201','category_id':'7'},"
                + "{'series_id':'22','name':'Duna','category_id':'7'}]");

        ContentRow row = BB.content(13057L);
        assertEquals("Populares na Netflix", row.title);
        List<Long> ids = new ArrayList<>();
        for (Object item : row.items) ids.add(((ContentItem) item).id);
        // By rank, movie before series: The Example by its TMDB id, the series by id, Lost City and
        // the Dune series by name; the Dune movie has a name already taken, and the 4K, subtitled
        // and 4K-category copies are not in the index.
        assertEquals(List.of(1000000011L, 21L, 1000000012L, 22L), ids);
        // No catalogue cover: the TMDB poster is used.
        assertEquals("https://image.tmdb.org/t/p/w342/cidade.jpg#tmdb", row.items.get(2).poster);
        assertSame(row, BB.content(13057L));
        assertEquals("oexemplo", Tmdb.norm("O Exemplo (2019) [Leg] HD"));
        assertEquals("animacao", Tmdb.norm("Animação"));
    }
}

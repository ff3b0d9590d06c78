/*
 * Checks poster lookup for catalogue cards. A title is searched on TMDB and a hit replaces the
 * card's key with a tagged one. BBP.url maps that tagged key to a w500 poster address, and
 * RESOLVED records each key's outcome. The test also checks that a category whose name marks
 * subtitles makes its stream names count as subtitled.
 */
package com.cv.media.meta.xtream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.server.model.ContentKind;
import com.cv.media.m.meta.local.xtream.Xtream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BBPTest {

    private static ContentItem card(String title) {
        return LocalXtream.card(1, title, "http://cat/" + title.length() + ".jpg", "", ContentKind.MOVIE);
    }

    @Test
    public void postersAreFoundOnTmdbAndSubtitledOnesKeptApart() throws Exception {
        // Both stores are shared statics, so they are emptied first and no earlier lookup answers
        // for this test.
        Xtream.reset();
        BBP.RESOLVED.clear();
        // The year finds nothing, so the search runs again without it.
        ContentItem plain = card("Cidade Perdida (2021)");
        assertTrue(plain.key.endsWith(".jpg#tmdb"));
        assertEquals("https://image.tmdb.org/t/p/w500/cidade.jpg", BBP.url(plain.key));
        ContentItem subtitled = card("O Exemplo [LEG]");
        assertTrue(subtitled.key.endsWith(".jpg#tmdbL4"));
        assertEquals("https://image.tmdb.org/t/p/w500/exemplo.jpg", BBP.url(subtitled.key));
        // A hit without poster art keeps the catalogue's own key.
        ContentItem artless = card("Noite Sem Arte");
        // A key that found no art resolves to itself, and RESOLVED keeps an empty string for it
        // rather than no entry.
        assertEquals(artless.key, BBP.url(artless.key));
        assertEquals("", BBP.RESOLVED.get(artless.key));

        BBP.api("x&action=get_vod_categories", "[{\"category_id\":\"4\",\"category_name\":\"Filmes Legendados\"}]");
        // The stream carries the year twice, yet the single-year title is still reported as
        // subtitled.
        BBP.api("x&action=get_vod_streams&category_id=4", "[{\"name\":\"Filme Comum (2020) (2020)\"}]");
        assertTrue(BBP.isLeg("Filme Comum (2020)"));
    }
}

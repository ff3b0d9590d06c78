/*
 * Tests SearchViewModel's movie search against a seeded get_vod_streams reply. setUp resets the
 * catalogue and routes RxJava io work to the trampoline scheduler, so each search runs on the
 * calling thread. search() then idles the main looper so the posted LiveData value can be read.
 * tearDown restores the default schedulers.
 */
package com.cv.media.m.meta.vod.search.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.cv.media.c.server.model.ContentKind;
import com.cv.media.c.server.model.Meta;
import com.cv.media.m.meta.local.xtream.Xtream;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SearchViewModelTest {
    SearchViewModel vm;

    @Before
    public void setUp() throws Exception {
        Xtream.reset();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        vm = new SearchViewModel(RuntimeEnvironment.getApplication());
        vm.init();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private List<Meta> search(String keyword) {
        vm.search(keyword);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return vm.streamResults.getValue();
    }

    @Test
    public void aKeywordGivesAtMost150MatchingMoviesAndNoMatchGivesAnEmptyList() {
        StringBuilder all = new StringBuilder("[{'stream_id':'1','name':'Outro'}");
        // Builds 200 streams: one named "Outro", then 199 named "O Filme 2" to "O Filme 200", each
        // with an icon.
        for (int i = 2; i <= 200; i++) all.append(",{'stream_id':'").append(i).append("','name':'O Filme ").append(i).append("','stream_icon':'http://img/").append(i).append(".jpg'}");
        Xtream.put("get_vod_streams", all + "]");
        // Matching ignores case, keeps reply order and stops at 150 of the 199 matches, so the
        // first result is stream 2 with id 1000000002; the keyword is stored as typed.
        List<Meta> found = search("fILME");
        assertEquals(150, found.size());
        Meta first = found.get(0);
        assertEquals("O Filme 2", first.getTitle());
        assertEquals(1000000002L, first.getMetaId());
        assertEquals(ContentKind.MOVIE, first.getMetaType());
        assertEquals("http://img/2.jpg", first.getPoster());
        assertEquals("fILME", vm.keyword);
        assertTrue(search("nenhum").isEmpty());

        // An earlier search that ends after a later one does not replace the later one's results.
        List<Runnable> io = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io::add));
        vm.search("Outro");
        vm.search("Filme 20");
        io.get(1).run();
        io.get(0).run();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // "O Filme 20" precedes "O Filme 200" in reply order, so it is the first match.
        assertEquals("O Filme 20", vm.streamResults.getValue().get(0).getTitle());

        // clearResults empties metas once the main looper has run.
        vm.clearResults();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vm.metas.getValue().isEmpty());
    }

    @Test
    public void aBrokenReplyPostsNullAndNoReplyAnEmptyList() {
        // With no reply the search gives an empty list, while a truncated JSON reply makes the
        // model post null.
        assertTrue(search("filme").isEmpty());
        Xtream.put("get_vod_streams", "[{'stream_id':");
        assertNull(search("filme"));
    }
}

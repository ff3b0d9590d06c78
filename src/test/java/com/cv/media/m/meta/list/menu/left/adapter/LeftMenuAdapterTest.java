/*
 * Drives the playlist list screen end to end under Robolectric at a fixed landscape size.
 * Catalogue replies are seeded through Xtream, and the screen is built from the Intent that
 * openPlaylist starts. The left menu and the title grid are then polled while the main looper is
 * idled until their data arrives. The single test checks row selection, the route a title card
 * opens, and how LeftMenuAdapter styles icon and text rows as focus moves and holders are rebound.
 * The reply cache and the ARouter route table are process-wide, so the test resets the first
 * before it starts and removes the route it adds.
 */
package com.cv.media.m.meta.list.menu.left.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cv.media.c.interfaces.service.vod.IMetaService;
import com.cv.media.c.server.model.Meta;
import com.cv.media.m.home.homesub.waterfall.ui.WaterFallPageTest;
import com.cv.media.m.meta.R;
import com.cv.media.m.meta.local.xtream.BB;
import com.cv.media.m.meta.local.xtream.Xtream;
import com.cv.media.m.meta.vod.list.ui.activity.VodListActivity;
import com.cv.media.remote.Help;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import ui.common.app.assets.fonts.Typefaces;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LeftMenuAdapterTest {

    /**
     * Every entry gets the same logo, so logo2 is what differs between rows; in this test
     * "kids.png" yields the row whose icon is visible and null yields the row whose icon is gone.
     */
    static Meta meta(String title, String logo2) {
        Meta meta = new Meta();
        meta.setTitle(title);
        meta.setLogo("kids.gif");
        meta.setLogo2(logo2);
        return meta;
    }

    /** The titles of the grid's cards once it shows count of them. */
    static List<String> titles(VerticalGridView grid, int count) throws Exception {
        // Polls up to 100 times, 20 ms apart (about two seconds), idling the main looper each
        // round, until the adapter holds exactly count items and the last one has a bound holder;
        // if that never happens the loop simply ends and the read below sees whatever is bound.
        for (int i = 0; i < 100 && (grid.getAdapter().getItemCount() != count || grid.findViewHolderForAdapterPosition(count - 1) == null); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // A card's title is read as the second child of its root ViewGroup, so this depends on
            // the card layout keeping that child order.
            titles.add(((TextView) ((ViewGroup) grid.findViewHolderForAdapterPosition(i).itemView).getChildAt(1)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theListScreenShowsThePlaylistRowsAsAMenuWithIconAndTextRows() throws Exception {
        // The reply cache and BB's static fields outlive a single test, so they are cleared before
        // seeding.
        Xtream.reset();
        Xtream.put("get_vod_categories", "[{'category_id':'5','category_name':'Ação'},{'category_id':'9','category_name':'Drama'}]");
        Xtream.put("get_vod_streams&category_id=5", "[{'stream_id':'31','name':'Corrida'}]");
        Xtream.put("get_vod_streams&category_id=9", "[{'stream_id':'41','name':'Lágrimas'},{'stream_id':'42','name':'Adeus'}]");
        // openPlaylist only starts an Activity; its Intent is taken back from the shadow
        // application and given to buildActivity, so the screen receives the same extras, as the
        // displayType "h" check confirms.
        ARouter.getInstance().navigation(IMetaService.class).openPlaylist(1002, "Filmes", null, "h", "0", "1", "2", null);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VodListActivity screen = Robolectric.buildActivity(VodListActivity.class, intent).setup().get();
        RecyclerView menu = screen.findViewById(R.id.rv_left_menu);
        // Waits only until the menu has at least one row, unlike titles(), which waits for an
        // exact count.
        for (int i = 0; i < 100 && menu.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        LeftMenuAdapter adapter = (LeftMenuAdapter) menu.getAdapter();
        // Menu rows follow the order of the category reply, so index 1 is category 9.
        assertEquals("Drama", adapter.getItem(1).getTitle());
        assertEquals("h", intent.getStringExtra("displayType"));

        // The default row (defaultSelectedItem 1) is chosen first; choosing another row shows its titles.
        VerticalGridView grid = screen.findViewById(R.id.vg_titles);
        // With Drama selected at start, the grid shows category 9's two streams in reply order.
        assertEquals(List.of("Lágrimas", "Adeus"), titles(grid, 2));
        assertEquals("Drama", ((TextView) screen.findViewById(R.id.tv_content)).getText().toString());
        // Clicking row 0 switches to category 5, whose only stream is Corrida, and the header text
        // follows the chosen row.
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(List.of("Corrida"), titles(grid, 1));
        assertEquals("Ação", ((TextView) screen.findViewById(R.id.tv_content)).getText().toString());

        // A title opens its root screen the way the home's cards do.
        Map<String, RouteMeta> routes = WaterFallPageTest.routes();
        // Maps "/vod/root" to Help on the shared route table so the click resolves to a known
        // activity, and the route is removed right after the Intent is captured.
        routes.put("/vod/root", RouteMeta.build(RouteType.ACTIVITY, Help.class, "/vod/root", "vod", 0, 0));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        routes.remove("/vod/root");
        assertEquals(Help.class.getName(), started.getComponent().getClassName());
        // The started screen gets the id of the first item of the row with id BB.MOVIE_ROWS, and
        // that row id as parentId.
        assertEquals(BB.content(BB.MOVIE_ROWS).items.get(0).id, started.getLongExtra("id", 0));
        assertEquals(BB.MOVIE_ROWS, started.getLongExtra("parentId", 0));

        // Replaces the menu data directly, then idles and forces a 240 by 600 layout so both rows
        // exist as child views before they are inspected.
        adapter.setData(List.of(meta("Infantil", "kids.png"), meta("Drama", null)));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        menu.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 240, 600);
        View iconRow = menu.getChildAt(0), textRow = menu.getChildAt(1);
        TextView iconTitle = iconRow.findViewById(R.id.tvItem), textTitle = textRow.findViewById(R.id.tvItem);
        // At the mdpi qualifier the density is 1, so 48 dp and 10 dp of padding come out as 48 and
        // 10 pixels.
        float density = screen.getResources().getDisplayMetrics().density;

        assertEquals(View.VISIBLE, iconRow.findViewById(R.id.ivItem).getVisibility());
        assertSame(Typefaces.menu.get(), iconTitle.getTypeface());
        assertEquals(Math.round(48 * density), iconTitle.getPaddingLeft());
        assertEquals(R.drawable.m_meta_kids_bg_list_menu, Shadows.shadowOf(iconRow.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, textRow.findViewById(R.id.ivItem).getVisibility());
        // A 20 sp text size times scaledDensity, compared with a small delta because getTextSize
        // returns a float.
        assertEquals(20 * screen.getResources().getDisplayMetrics().scaledDensity, textTitle.getTextSize(), 0.01);
        assertEquals(Math.round(10 * density), textTitle.getPaddingLeft());

        // The focused row's title turns black and is selected, while the other row's title stays
        // white.
        iconRow.requestFocus();
        assertEquals(Color.BLACK, iconTitle.getCurrentTextColor());
        assertEquals(Color.WHITE, textTitle.getCurrentTextColor());
        assertTrue(iconTitle.isSelected());

        textRow.requestFocus();
        assertEquals(Color.WHITE, iconTitle.getCurrentTextColor());
        assertFalse(iconTitle.isSelected());
        // As focus comes to the text row and then leaves it, its background swaps between the
        // focus drawable and the normal drawable.
        assertEquals(R.drawable.m_meta_normal_bg_list_menu_focus, Shadows.shadowOf(textRow.getBackground()).getCreatedFromResId());
        assertTrue(textTitle.isSelected());
        iconRow.requestFocus();
        assertEquals(R.drawable.m_meta_normal_bg_list_menu_normal, Shadows.shadowOf(textRow.getBackground()).getCreatedFromResId());

        // Clicking a menu row makes that row's title the header text.
        textRow.performClick();
        assertEquals("Drama", ((TextView) screen.findViewById(R.id.tv_content)).getText().toString());

        // A recycled holder that still shows another item's icon loads the icon of its new item.
        LeftMenuAdapter.ItemHolder recycled = adapter.onCreateViewHolder(menu, adapter.getItemViewType(0));
        recycled.icon.setImageDrawable(new ColorDrawable(Color.RED));
        adapter.onBindViewHolder(recycled, 0);
        assertNull(recycled.icon.getDrawable());
    }
}

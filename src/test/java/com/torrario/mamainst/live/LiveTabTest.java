/*
 * Robolectric tests of the live tab in MainActivity. Setup opens the main screen, taps the live
 * tab and waits until the tab's list has rows. The list is then compared with the server's "lives"
 * list, the living, forecast and history options are checked to scroll to the first row of live
 * type 1, 2 or 3, and the refresh listener is called directly to pick up server changes. A row
 * click must pass the live itself to LivePlayActivity.
 */
package com.torrario.mamainst.live;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.data.LivePo;
import com.torrario.mamainst.ui.LivePlayActivity;
import com.torrario.mamainst.ui.MainActivity;
import com.torrario.mamainst.ui.fragment.TabLiveFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {
    private MainActivity main;

    @Before
    public void openLiveTab() {
        TestServer.get();
        // setup() drives the activity to resumed before the tab is tapped.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_live).performClick();
        // list() is null until the live fragment has a view, so the wait checks that before
        // counting rows.
        Ui.waitFor(() -> list() != null && list().getAdapter().getCount() > 0);
    }

    /** The live tab's own view (other tabs have lists of the same id). */
    private android.view.View tab() {
        // Only fragments already added to the manager are scanned; before that this returns null.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabLiveFragment) return f.getView();
        }
        return null;
    }

    private ListView list() {
        return tab() == null ? null : (ListView) tab().findViewById(R.id.listView);
    }

    private List<LivePo> rows() {
        List<LivePo> rows = new ArrayList<>();
        // Each adapter item is read as a LivePo, so the list must hold nothing else.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            rows.add((LivePo) list().getAdapter().getItem(i));
        }
        return rows;
    }

    /**
     * Returns the index of the first row of the given type, or -1 when there is none.
     */
    private static int firstOf(List<LivePo> rows, int type) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getLiveType() == type) return i;
        }
        return -1;
    }

    @Test
    public void listsLivingForecastAndHistoryAndJumps() {
        List<LivePo> rows = rows();
        // One row per live on the server, so no live is left out of the tab.
        assertEquals(TestServer.get().state.list("lives").size(), rows.size());
        assertEquals(1, rows.get(0).getLiveType());
        // The first child view is row 0 as drawn, and its label shows the living status.
        assertEquals("直播中", ((android.widget.TextView) list().getChildAt(0).findViewById(R.id.tv_live_type_msg)).getText().toString());

        main.findViewById(R.id.tv_option_history).performClick();
        // A short idle lets the jump finish before the first visible position is read.
        Ui.idle(100);
        assertEquals(firstOf(rows, 3), list().getFirstVisiblePosition());
        main.findViewById(R.id.tv_option_forecast).performClick();
        Ui.idle(100);
        assertEquals(firstOf(rows, 2), list().getFirstVisiblePosition());
        main.findViewById(R.id.tv_option_living).performClick();
        Ui.idle(100);
        assertEquals(firstOf(rows, 1), list().getFirstVisiblePosition());
    }

    @Test
    public void refreshShowsANewLive() {
        int before = list().getAdapter().getCount();
        JsonObject live = new JsonObject();
        live.addProperty("id", 190);
        live.addProperty("title", "临时加开的直播");
        live.addProperty("teacherId", 1);
        live.addProperty("cover", "images/live/190.png");
        live.addProperty("price", 0);
        // Started five minutes ago and running sixty, so now falls inside 0 to 55 minutes past its
        // start and the live counts as living, type 1.
        live.addProperty("startMinutes", -5);
        live.addProperty("durationMinutes", 60);
        live.addProperty("liveUrl", "live/190.m3u8");
        live.addProperty("reviewUrl", "");
        TestServer.get().state.list("lives").add(live);
        try {
            SwipeRefreshLayout refresh = tab().findViewById(R.id.swipeRefreshLayout);
            // The listener is read from the private mListener field and called directly, skipping
            // the pull gesture.
            SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(refresh, "mListener");
            listener.onRefresh();
            Ui.waitFor(() -> list().getAdapter().getCount() == before + 1);
            // The new live must appear with id 190 and type 1, not just raise the count.
            assertTrue(rows().stream().anyMatch(po -> po.getId() == 190 && po.getLiveType() == 1));
        } finally {
            // Removed in finally so later tests see the seed list even if this one fails.
            TestServer.get().state.list("lives").remove(live);
        }
    }

    @Test
    public void refreshWithoutForecastsForgetsTheirPlace() {
        // the forecasts 103 and 104 are gone: the forecast option no longer scrolls to where they were
        TestServer.get().state.list("lives").remove(3);
        TestServer.get().state.list("lives").remove(2);
        SwipeRefreshLayout refresh = tab().findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The list had six lives, and two were removed.
        Ui.waitFor(() -> list().getAdapter().getCount() == 4);
        main.findViewById(R.id.tv_option_forecast).performClick();
        Ui.idle(100);
        // With no forecast rows the option leaves the list at the top.
        assertEquals(0, list().getFirstVisiblePosition());
    }

    @Test
    public void rowOpensLivePage() {
        LivePo first = (LivePo) list().getAdapter().getItem(0);
        // Clicks row 0 through its drawn child view, with position 0 and id 0.
        list().performItemClick(list().getChildAt(0), 0, 0);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), next.getComponent().getClassName());
        // The row passes the parcelled live under KEY_LIVE_PO, not just its id.
        LivePo passed = next.getParcelableExtra("KEY_LIVE_PO");
        assertEquals(first.getId(), passed.getId());
        assertEquals(first.getTitle(), passed.getTitle());
    }
}

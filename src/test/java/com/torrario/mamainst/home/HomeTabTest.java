package com.torrario.mamainst.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.JsonObject;
import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.torrario.mamainst.home.HomeTest.count;
import static com.torrario.mamainst.home.HomeTest.rowText;
import static com.torrario.mamainst.home.HomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home tab: its sections from the server, the local database behind them, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Before
    public void server() {
        TestServer.get();
    }

    private static MainActivity startLoaded() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> count(main, R.id.category_teacher_team_layout) > 0 && count(main, R.id.category_level_course_layout) > 0
                && count(main, R.id.category_famous_lecture_layout) > 0 && count(main, R.id.category_boutique_course_layout) > 0
                && count(main, R.id.category_recommended_course_layout) > 0
                && main.findViewById(R.id.tab_new_headline).getVisibility() == View.VISIBLE
                && !((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        return main;
    }

    @Test
    public void showsEverySectionFromTheServer() {
        MainActivity main = startLoaded();
        ConvenientBanner banner = main.findViewById(R.id.convenientBanner);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) banner.getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(4, count(main, R.id.category_boutique_course_layout));
        assertEquals(6, count(main, R.id.category_recommended_course_layout));
        assertEquals(4, count(main, R.id.category_famous_lecture_layout));
        assertEquals(8, count(main, R.id.category_teacher_team_layout));
        assertEquals(5, count(main, R.id.category_level_course_layout));
        assertEquals("王老师", rowText(main, R.id.category_teacher_team_layout, 0, R.id.txt_master_name));
        assertEquals("0-1岁", rowText(main, R.id.category_level_course_layout, 0, R.id.tv_child_category));
        assertEquals("新生儿护理第1讲", rowText(main, R.id.category_recommended_course_layout, 0, R.id.tv_course_title));
        assertEquals("王老师", rowText(main, R.id.category_recommended_course_layout, 0, R.id.txt_course_author));
        assertEquals("情绪管理第2讲", rowText(main, R.id.category_famous_lecture_layout, 0, R.id.tv_course_title));
        TextSwitcher headline = main.findViewById(R.id.tab_text_switcher_two);
        assertEquals("秋冬季节宝宝护理要点", ((TextView) headline.getCurrentView()).getText().toString());
    }

    @Test
    public void nextStartShowsTheStoredSectionsBeforeTheRefresh() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> count(first.get(), R.id.category_teacher_team_layout) == 8);
        first.pause().stop().destroy();

        JsonObject teacher = TestServer.get().state.list("teachers").get(0).getAsJsonObject();
        String name = teacher.get("name").getAsString();
        teacher.addProperty("name", "改名老师");
        try {
            MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
            // before any answer: the rows come from the database
            assertEquals(8, count(next, R.id.category_teacher_team_layout));
            assertEquals(name, rowText(next, R.id.category_teacher_team_layout, 0, R.id.txt_master_name));
            assertEquals(5, count(next, R.id.category_level_course_layout));
            assertEquals(4, count(next, R.id.category_boutique_course_layout));
            waitFor(() -> "改名老师".equals(rowText(next, R.id.category_teacher_team_layout, 0, R.id.txt_master_name)));
        } finally {
            teacher.addProperty("name", name);
        }
    }

    @Test
    public void pullToRefreshLoadsEverythingAgain() {
        MainActivity main = startLoaded();
        JsonObject label = TestServer.get().state.list("labels").get(0).getAsJsonObject();
        String title = label.get("title").getAsString();
        label.addProperty("title", "新标签");
        try {
            SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshLayout);
            refresh.setRefreshing(true);
            HomeTest.refresh(refresh);
            waitFor(() -> !refresh.isRefreshing());
            assertEquals("新标签", rowText(main, R.id.category_level_course_layout, 0, R.id.tv_child_category));
        } finally {
            label.addProperty("title", title);
        }
    }
}

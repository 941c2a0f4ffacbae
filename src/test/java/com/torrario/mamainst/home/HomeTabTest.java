/*
 * Runs the main screen's home tab against the test server and checks what it shows. This covers
 * every section's rows, the two-line headline ticker, the unread-message badge and pull to
 * refresh. It also covers the stored sections that a later start shows while its requests are held
 * back. Tests change seed records in the server state, such as a teacher's name or a news item's
 * type, and put them back in finally blocks so the shared state stays as seeded. startLoaded is
 * the common entry, also used by the navigation tests; firstStart fills the local database that
 * later starts read.
 */
package com.torrario.mamainst.home;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.app.HdApplication;
import com.torrario.mamainst.ui.MainActivity;
import com.torrario.mamainst.ui.NewsDetailActivity;
import com.torrario.mamainst.utils.Preference;

import courseserver.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static com.torrario.mamainst.home.HomeTest.count;
import static com.torrario.mamainst.home.HomeTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: its sections from the server, the local database behind them, refresh, headlines, the badge. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private static final int TEACHERS = R.id.category_teacher_team_layout;
    private static final int TAGS = R.id.category_level_course_layout;

    @Before
    public void server() {
        TestServer.get();
    }

    /**
     * Waits until all five sections have rows, the headline strip is visible and the refresh
     * spinner has stopped, so callers can tap straight away.
     */
    static MainActivity startLoaded() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.findViewById(R.id.swipeRefreshLayout);
        Ui.waitFor(() -> count(home, TEACHERS) > 0 && count(home, TAGS) > 0 && count(home, R.id.category_famous_lecture_layout) > 0
                && count(home, R.id.category_boutique_course_layout) > 0 && count(home, R.id.category_recommended_course_layout) > 0
                && main.findViewById(R.id.tab_new_headline).getVisibility() == View.VISIBLE
                && !((SwipeRefreshLayout) home).isRefreshing());
        return main;
    }

    /** A first start that loads every section, which the database then keeps. */
    private static void firstStart() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        View home = first.get().findViewById(R.id.swipeRefreshLayout);
        // Exact counts, not just non-empty sections, so every section's full answer has arrived
        // before the screen is set aside.
        Ui.waitFor(() -> count(home, TEACHERS) == 6 && count(home, TAGS) == 6
                && count(home, R.id.category_boutique_course_layout) == 4 && count(home, R.id.category_recommended_course_layout) == 6
                && count(home, R.id.category_famous_lecture_layout) == 4
                && first.get().findViewById(R.id.tab_new_headline).getVisibility() == View.VISIBLE);
        first.pause().stop(); // kept, not destroyed: the other tabs' first answers may still arrive
    }

    /** Moves every headline but news 3 out of the headlines; the caller puts back the ones returned (type 2). */
    private static List<JsonObject> onlyHeadlineThree() {
        List<JsonObject> moved = new ArrayList<>();
        for (JsonElement element : TestServer.get().state.list("news")) {
            JsonObject news = element.getAsJsonObject();
            // Only headlines other than news 3 are moved; news already of another type is left
            // alone, so putting type 2 back restores exactly the moved ones.
            if (news.get("type").getAsInt() == 2 && news.get("id").getAsLong() != 3) {
                news.addProperty("type", 9);
                moved.add(news);
            }
        }
        return moved;
    }

    private static String headline(MainActivity main, int switcherId) {
        // A TextSwitcher holds two TextViews and switches between them; the current one is the
        // text on screen.
        return ((TextView) ((TextSwitcher) main.findViewById(switcherId)).getCurrentView()).getText().toString();
    }

    @Test
    public void showsEverySectionFromTheServer() {
        MainActivity main = startLoaded();
        View home = main.findViewById(R.id.swipeRefreshLayout);
        // The banner's first child is its ViewPager; its adapter count is the number of banners.
        assertEquals(5, ((ViewPager) ((ViewGroup) main.findViewById(R.id.convenientBanner)).getChildAt(0)).getAdapter().getCount());
        assertEquals(4, count(home, R.id.category_boutique_course_layout));
        assertEquals(6, count(home, R.id.category_recommended_course_layout));
        assertEquals(4, count(home, R.id.category_famous_lecture_layout));
        assertEquals(6, count(home, TEACHERS));
        assertEquals(6, count(home, TAGS));
        assertEquals("李娜", rowText(home, TEACHERS, 0, R.id.txt_master_name));
        assertEquals("睡眠", rowText(home, TAGS, 0, R.id.tv_child_category));
        assertEquals("新生儿护理入门", rowText(home, R.id.category_recommended_course_layout, 0, R.id.tv_course_title));
        assertEquals("科学添加辅食", rowText(home, R.id.category_famous_lecture_layout, 0, R.id.tv_course_title));
        // the ticker shows a headline and the next one, in the server's order (newest first)
        List<String> order = Arrays.asList("秋冬季节宝宝防病指南", "新学期如何帮孩子收心", "专家解读：二孩家庭的相处之道",
                "儿童近视防控的五个要点", "夏季饮食安全提醒");
        int shown = order.indexOf(headline(main, R.id.tab_text_switcher_two));
        assertTrue(shown >= 0);
        // The first line shows the headline after the second line's, wrapping with the modulo: if
        // line two shows the last of the five (index 4), line one must show index 0.
        assertEquals(order.get((shown + 1) % order.size()), headline(main, R.id.tab_text_switcher_one));
    }

    @Test
    public void nextStartShowsTheStoredSectionsBeforeTheRefresh() {
        firstStart();
        JsonObject teacher = TestServer.get().state.teacher(1);
        teacher.addProperty("name", "李娜娜");
        RequestQueue queue = HdApplication.getInstance().getRequestQueue();
        queue.stop(); // a slow network: the requests wait until the queue starts again
        try {
            // With the queue stopped no answer can arrive, so whatever the new screen shows comes
            // from the database.
            View home = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.swipeRefreshLayout);
            // The old name shows the row is stored, as the server already answers with the new
            // one.
            assertEquals("李娜", rowText(home, TEACHERS, 0, R.id.txt_master_name));
            assertEquals(6, count(home, TAGS));
            assertEquals(4, count(home, R.id.category_boutique_course_layout));
            assertEquals(6, count(home, R.id.category_recommended_course_layout));
            assertEquals(4, count(home, R.id.category_famous_lecture_layout));
            home.getRootView().findViewById(R.id.tab_text_switcher_two).performClick(); // a stored headline opens its page
            assertTrue(HomeTest.started().getStringExtra("url").startsWith(TestServer.get().getBaseUrl() + "m/news/detail?newsId="));
            queue.start();
            // Once the queue runs again the refresh replaces the stored row with the server's new
            // name.
            Ui.waitFor(() -> "李娜娜".equals(rowText(home, TEACHERS, 0, R.id.txt_master_name)));
        } finally {
            // Starting the queue here as well leaves it running for later tests even when an
            // assertion above fails.
            queue.start();
            teacher.addProperty("name", "李娜");
        }
    }

    @Test
    public void pullToRefreshLoadsEverythingAgain() {
        View home = startLoaded().findViewById(R.id.swipeRefreshLayout);
        // Label 1's title changes on the server, so a pull must reload the tag row with it.
        JsonObject label = TestServer.get().state.find("labels", 1);
        label.addProperty("title", "好睡眠");
        try {
            HomeTest.pull((SwipeRefreshLayout) home);
            Ui.waitFor(() -> !((SwipeRefreshLayout) home).isRefreshing());
            assertEquals("好睡眠", rowText(home, TAGS, 0, R.id.tv_child_category));
        } finally {
            label.addProperty("title", "睡眠");
        }
    }

    @Test
    public void expiredLoginKeepsTheStoredTeachersAndOffersToLogInAgain() {
        firstStart();
        // A token the server will not accept, so the screen must prompt for a new login while the
        // stored teachers stay on screen.
        Preference.putString("token", "no-longer-good");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(() -> HomeTest.dialogShows(R.string.again_login));
        assertEquals(6, count(main.findViewById(R.id.swipeRefreshLayout), TEACHERS));
        Ui.pressDialogButton(R.string.again_login);
        // Pressing the prompt's button clears the stored token to an empty string and opens login.
        assertEquals("", Preference.getToken());
        assertEquals("LoginActivity", HomeTest.startedClass());
    }

    @Test
    public void headlineOpensItsNewsPage() {
        MainActivity main = startLoaded();
        String title = headline(main, R.id.tab_text_switcher_two);
        main.findViewById(R.id.tab_text_switcher_two).performClick();
        android.content.Intent intent = HomeTest.started();
        long id = 0;
        // Finds the shown headline's news id by its title in the server's list; the id stays 0 if
        // no title matches.
        for (JsonElement news : TestServer.get().state.list("news")) {
            if (title.equals(news.getAsJsonObject().get("title").getAsString())) {
                id = news.getAsJsonObject().get("id").getAsLong();
            }
        }
        // The captured intent starts the news page, whose web view must load the detail URL of
        // that id.
        NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        assertEquals(Ui.string(R.string.news_detail), Ui.text(news.findViewById(R.id.title_bar), R.id.tv_action_bar_center));
        assertEquals(TestServer.get().getBaseUrl() + "m/news/detail?newsId=" + id,
                shadowOf((android.webkit.WebView) news.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void oneHeadlineShowsOnBothLinesAndOpens() {
        List<JsonObject> moved = onlyHeadlineThree();
        try {
            MainActivity main = startLoaded();
            String title = "专家解读：二孩家庭的相处之道";
            // With one headline left both lines show it, as there is no next item to pair with.
            assertEquals(title, headline(main, R.id.tab_text_switcher_two));
            assertEquals(title, headline(main, R.id.tab_text_switcher_one));
            Ui.idle(4100); // the ticker's next turn
            assertEquals(title, headline(main, R.id.tab_text_switcher_one));
            main.findViewById(R.id.tab_text_switcher_one).performClick();
            assertTrue(HomeTest.started().getStringExtra("url").endsWith("newsId=3"));
        } finally {
            moved.forEach(news -> news.addProperty("type", 2));
        }
    }

    @Test
    public void unreadBadgeFollowsTheServer() {
        MainActivity guest = startLoaded();
        assertEquals(R.drawable.btn_news_message, HomeTest.backgroundRes(guest.findViewById(R.id.tv_action_bar_right)));

        HomeTest.logIn();
        MainActivity user = startLoaded();
        View badge = user.findViewById(R.id.tv_action_bar_right);
        // Logged in with unread messages, the button switches to its highlighted drawable once the
        // count arrives.
        Ui.waitFor(() -> HomeTest.backgroundRes(badge) == R.drawable.btn_news_message_s);
        State.Account account = TestServer.get().state.byPhone(HomeTest.PHONE);
        // A copy of the read ids, so the ids added below can be dropped again.
        Set<String> read = new HashSet<>(account.readMessages);
        try {
            TestServer.get().state.messagesOf(account).forEach(message -> account.readMessages.add(message.messageId));
            HomeTest.pull((SwipeRefreshLayout) user.findViewById(R.id.swipeRefreshLayout));
            Ui.waitFor(() -> HomeTest.backgroundRes(badge) == R.drawable.btn_news_message);
        } finally {
            // Keeping only the copied ids removes those added in the test, restoring the account's
            // read set.
            account.readMessages.retainAll(read);
        }
    }

    @Test
    public void aShorterHeadlineListStillOpensTheSecondLine() {
        MainActivity main = startLoaded();
        // Waiting until line two has moved past the first headline puts the ticker at a later
        // position in the list.
        Ui.waitFor(() -> !"秋冬季节宝宝防病指南".equals(headline(main, R.id.tab_text_switcher_two))); // the ticker has moved on
        List<JsonObject> moved = onlyHeadlineThree();
        try {
            AtomicInteger answers = new AtomicInteger();
            // Counts finished requests whose URL holds v1/703, so the test waits for exactly one
            // answer after the pull.
            HdApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
                if (request.getUrl().contains("v1/703")) answers.incrementAndGet();
            });
            HomeTest.pull((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout));
            Ui.waitFor(() -> answers.get() == 1);
            // The list has shrunk to news 3 alone while the ticker's position is past its start,
            // and line two must still open news 3.
            main.findViewById(R.id.tab_text_switcher_two).performClick();
            assertTrue(HomeTest.started().getStringExtra("url").endsWith("newsId=3"));
        } finally {
            moved.forEach(news -> news.addProperty("type", 2));
        }
    }

    @Test
    public void theHeadlineTickerEndsWithTheScreen() {
        // Threads that exist before the screen starts, so only the ones it creates are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.waitFor(() -> controller.get().findViewById(R.id.tab_new_headline).getVisibility() == View.VISIBLE);
        List<Thread> tickers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its thread Timer- followed by a number, so a new thread with
            // that prefix is taken as the ticker's timer.
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) tickers.add(thread);
        }
        assertEquals(1, tickers.size());
        // Destroying the screen must end that timer thread.
        controller.pause().stop().destroy();
        Ui.waitFor(() -> !tickers.get(0).isAlive());
    }
}

/*
 * Starts the main screen with every home section loaded and checks which screen, and which extras,
 * each tap leads to. It covers banners, tag, course and teacher rows, each section's more link,
 * and the title bar's search and message buttons. Taps go through the shared helpers of the home
 * tests. Each result is read as the next started activity, which may be null when a tap opens
 * nothing.
 */
package com.torrario.mamainst.home;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.torrario.mamainst.home.HomeTest.row;
import static com.torrario.mamainst.home.HomeTest.started;
import static com.torrario.mamainst.home.HomeTest.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Where the home tab leads: banners by link type, tags, courses, teachers, "more", the title bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {

    @Before
    public void server() {
        TestServer.get();
    }

    /**
     * Jumps the banner's pager to a page without animation and clicks the child whose left edge
     * equals the pager's scroll offset, the one in view; the other pages the pager keeps aside are
     * not touched.
     */
    private static Intent tapBanner(MainActivity main, int position) {
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.convenientBanner)).getChildAt(0);
        pager.setCurrentItem(position, false);
        // Lets the pager lay out its new page before edges are compared.
        Ui.idle(50);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        return started();
    }

    @Test
    public void bannersOpenWhatTheirLinkTypeNames() {
        JsonObject teacherBanner = TestServer.get().state.find("banners", 5);
        // Gives banner 5 a different object id so the teacher extra can be told apart from the
        // banner's own id; the finally block puts 5 back for the other tests.
        teacherBanner.addProperty("objectId", 3);
        try {
            MainActivity main = HomeTabTest.startLoaded();
            String base = TestServer.get().getBaseUrl();

            Intent course = tapBanner(main, 0);
            assertEquals("CoursePlayActivity", HomeTest.name(course));
            assertEquals(2, ((CoursePo) course.getParcelableExtra("key_course")).getId());

            assertNull(tapBanner(main, 1)); // a live: no page yet

            Intent vip = tapBanner(main, 2);
            assertEquals(base + "m/user/vipList", vip.getStringExtra("link"));
            // The link type reaches the web page as a string extra.
            assertEquals("4", vip.getStringExtra("type"));

            Intent page = tapBanner(main, 3);
            assertEquals(base + "m/news/detail?newsId=1", page.getStringExtra("link"));
            assertEquals("5", page.getStringExtra("type"));

            Intent teacher = tapBanner(main, 4);
            assertEquals("TeacherDetailActivity", HomeTest.name(teacher));
            assertEquals("3", teacher.getStringExtra("key_teacher_id")); // the banner's object, not its own id 5
        } finally {
            teacherBanner.addProperty("objectId", 5);
        }
    }

    @Test
    public void tagsCoursesAndTeachersOpenTheirScreens() {
        MainActivity main = HomeTabTest.startLoaded();
        View home = main.findViewById(R.id.swipeRefreshLayout);

        row(home, R.id.category_level_course_layout, 1).performClick();
        Intent tag = started();
        // The second tag row opens the course list filtered by tag, with the tag's id as a string.
        assertEquals("tags", tag.getStringExtra("course_type"));
        assertEquals("2", tag.getStringExtra("tagsId"));

        row(home, R.id.category_boutique_course_layout, 0).performClick();
        assertEquals(1, ((CoursePo) started().getParcelableExtra("key_course")).getId());
        row(home, R.id.category_recommended_course_layout, 1).performClick();
        assertEquals(2, ((CoursePo) started().getParcelableExtra("key_course")).getId());
        row(home, R.id.category_famous_lecture_layout, 0).performClick();
        assertEquals(2, ((CoursePo) started().getParcelableExtra("key_course")).getId());

        row(home, R.id.category_teacher_team_layout, 1).performClick();
        Intent teacher = started();
        assertEquals("TeacherDetailActivity", HomeTest.name(teacher));
        assertEquals("2", teacher.getStringExtra("key_teacher_id"));
    }

    /**
     * Each section has its own view with this id, so the search starts from the section's layout
     * rather than the whole screen.
     */
    private static void more(MainActivity main, int categoryLayoutId) {
        main.findViewById(categoryLayoutId).findViewById(R.id.tv_right_more).performClick();
    }

    @Test
    public void moreLinksOpenTheirLists() {
        MainActivity main = HomeTabTest.startLoaded();
        more(main, R.id.category_boutique_course_layout);
        assertEquals("boutique", started().getStringExtra("course_type"));
        more(main, R.id.category_recommended_course_layout);
        assertEquals("recommended", started().getStringExtra("course_type"));
        more(main, R.id.category_teacher_team_layout);
        assertEquals("TeachersActivity", startedClass());
        more(main, R.id.category_famous_lecture_layout);
        assertEquals("LectureActivity", startedClass());
    }

    @Test
    public void titleBarOpensSearchAndMessagesOrLogin() {
        MainActivity main = HomeTabTest.startLoaded();
        main.findViewById(R.id.tv_search_text).performClick();
        assertEquals("SearchActivity", startedClass());
        // Without a token the message button leads to login; after logIn the same button opens
        // messages.
        main.findViewById(R.id.tv_action_bar_right).performClick();
        assertEquals("LoginActivity", startedClass());

        HomeTest.logIn();
        main.findViewById(R.id.tv_action_bar_right).performClick();
        assertEquals("MessageActivity", startedClass());
    }
}

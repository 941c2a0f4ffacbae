/*
 * Robolectric tests for the teacher list activity, run against the shared test server. They cover
 * paging and its end, pull to refresh, following and unfollowing from a row, the login prompt, row
 * and title bar navigation, and the list opened for a category. open builds the activity and waits
 * for the first page of rows. drawn lays the list out at 480 by 800 and returns the row as shown,
 * so clicks land on the views the list really holds. Positions have no header offset here:
 * position 1 is teacher 2.
 */
package com.torrario.mamainst.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.ui.TeachersActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static com.torrario.mamainst.home.HomeTest.drawn;
import static com.torrario.mamainst.home.HomeTest.rows;
import static com.torrario.mamainst.home.HomeTest.started;
import static com.torrario.mamainst.home.HomeTest.startedClass;
import static com.torrario.mamainst.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The teacher list: pages and their end, refresh, follow and unfollow, the category's list. */
@RunWith(RobolectricTestRunner.class)
public class TeachersTest {

    @Before
    public void server() {
        TestServer.get();
    }

    private static ListView open(Intent intent) {
        TeachersActivity activity = Robolectric.buildActivity(TeachersActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // The first page comes from the server, so the test waits for rows before it reads or
        // clicks anything.
        Ui.waitFor(() -> rows(list) > 0);
        return list;
    }

    private static ListView open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), TeachersActivity.class));
    }

    @Test
    public void pagesUntilTheLastShortPage() {
        // The seeded count is read before withCopies adds 16 copies named 外聘老师1 to 外聘老师16, so
        // seeded + 16 is the full server list.
        int seeded = TestServer.get().state.list("teachers").size();
        HomeTest.withCopies("teachers", 1, 16, "name", "外聘老师", () -> {
            ListView list = open();
            // Only 20 rows come on the first page even though the server holds seeded + 16; the
            // scroll to the end then fetches the rest, a page shorter than 20.
            assertEquals(20, rows(list));
            HomeTest.scrollToEnd(list);
            Ui.waitFor(() -> rows(list) == seeded + 16);
            // Position seeded + 15 is the last row, and it holds the sixteenth copy, so the copies
            // come after every seeded teacher.
            assertEquals("外聘老师16", text(list.getAdapter().getView(seeded + 15, null, list), R.id.tv_teacher_name));
            HomeTest.scrollToEnd(list); // a short page was the last: nothing more is asked
            Ui.idle(500);
            assertEquals(seeded + 16, rows(list));
        });
    }

    @Test
    public void pullToRefreshShowsTheServersList() {
        ListView list = open();
        // The teacher object comes from the server's state, so changing its message alters what
        // the next list request returns; finally sets the message back to 早教专家 because that state
        // outlives the test.
        JsonObject teacher = TestServer.get().state.teacher(2);
        teacher.addProperty("message", "园长");
        try {
            // The frame's refresh handler is called directly, as the end of a pull would do, with
            // no touch gesture.
            HomeTest.pull((PtrFrameLayout) list.getRootView().findViewById(R.id.ptr_frame));
            // getView with no recycled view builds position 1, teacher 2, fresh from the adapter's
            // data, so the new message shows only once the refreshed list has replaced the old
            // one.
            Ui.waitFor(() -> "园长".equals(text(list.getAdapter().getView(1, null, list), R.id.tv_teacher_status)));
        } finally {
            teacher.addProperty("message", "早教专家");
        }
    }

    @Test
    public void followAndUnfollowChangeTheMarkAndTheCountForGood() {
        HomeTest.logIn();
        ListView list = open();
        // drawn is called again after each click instead of keeping one row, so each check reads
        // the row as the list lays it out at that moment.
        int fans = Integer.parseInt(text(drawn(list, 1), R.id.tv_teacher_fans_num));

        drawn(list, 1).findViewById(R.id.tv_teacher_is_follow).performClick();
        Ui.waitFor(() -> ShadowToast.showedToast(Ui.string(R.string.tracher_like_yes)));
        assertEquals(String.valueOf(fans + 1), text(drawn(list, 1), R.id.tv_teacher_fans_num));
        assertTrue(TestServer.get().state.byPhone(HomeTest.PHONE).followedTeachers.contains(2L));
        // the row drawn again keeps the new count and mark
        ((android.widget.BaseAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        // The notify above makes the list rebind its rows from the adapter, so a count or mark
        // held only by the old row view would be lost here.
        View row = drawn(list, 1);
        assertEquals(String.valueOf(fans + 1), text(row, R.id.tv_teacher_fans_num));
        assertEquals(R.drawable.teacher_followed_normal, HomeTest.backgroundRes(row.findViewById(R.id.tv_teacher_is_follow)));

        row.findViewById(R.id.tv_teacher_is_follow).performClick();
        Ui.waitFor(() -> ShadowToast.showedToast(Ui.string(R.string.tracher_like_no)));
        assertEquals(String.valueOf(fans), text(drawn(list, 1), R.id.tv_teacher_fans_num));
        assertEquals(R.drawable.teacher_not_follow_normal, HomeTest.backgroundRes(drawn(list, 1).findViewById(R.id.tv_teacher_is_follow)));
        assertFalse(TestServer.get().state.byPhone(HomeTest.PHONE).followedTeachers.contains(2L));
    }

    @Test
    public void followWithoutLoginOffersTheLoginScreen() {
        ListView list = open();
        // Without logIn, the follow button in the first row must show the login reminder rather
        // than reach the server.
        drawn(list, 0).findViewById(R.id.tv_teacher_is_follow).performClick();
        assertTrue(HomeTest.dialogShows(R.string.comment_attention_login_remind_content));
        Ui.pressDialogButton(R.string.confirm_text);
        assertEquals("LoginActivity", startedClass());
    }

    @Test
    public void rowOpensTheTeacherAndTheTitleBarSearch() {
        ListView list = open();
        // Position 2 is the third teacher, so the detail page must be started with
        // "key_teacher_id" holding "3" as a string.
        list.performItemClick(drawn(list, 2), 2, 0);
        Intent teacher = started();
        assertEquals("TeacherDetailActivity", HomeTest.name(teacher));
        assertEquals("3", teacher.getStringExtra("key_teacher_id"));
        // The search button sits in the title bar, outside the list, so it is looked up from the
        // list's root view.
        list.getRootView().findViewById(R.id.tv_action_bar_right).performClick();
        assertEquals("SearchActivity", startedClass());
    }

    @Test
    public void aCategorysTeachersOpenTheirCoursesInIt() {
        // Starting the list for category 12 leaves one teacher, 李娜; clicking that teacher must
        // start a course list with type "catTeacher", the category id 12 and the teacher id 1.
        TeachersActivity.toTeacherActivity(Robolectric.buildActivity(Activity.class).setup().get(), 12); // as the category tab does
        ListView list = open(started());
        assertEquals(1, rows(list));
        assertEquals("李娜", text(drawn(list, 0), R.id.tv_teacher_name));
        list.performItemClick(drawn(list, 0), 0, 0);
        Intent courses = started();
        assertEquals("catTeacher", courses.getStringExtra("course_type"));
        assertEquals(12L, courses.getLongExtra("course_category_id", 0));
        assertEquals(1L, courses.getLongExtra("course_teacherId_id", 0));
    }
}

/*
 * Robolectric tests that start the teacher page the way the app does and drive it against the
 * shared test server. They cover the teacher shown, the course rows, following and unfollowing,
 * the login prompt, and paging through courses. The private open helper starts the page from a
 * plain activity, takes the intent the app started, and waits until both the course list and the
 * fan count are filled, so each test reads a loaded page. The follow tests log the seed's second
 * account in first, then check the server's follow list as well as the screen.
 */
package com.torrario.mamainst.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.ui.TeacherDetailActivity;

import courseserver.Outage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.torrario.mamainst.home.HomeTest.rows;
import static com.torrario.mamainst.home.HomeTest.started;
import static com.torrario.mamainst.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A teacher's page: who the teacher is, follow, the teacher's courses page by page. */
@RunWith(RobolectricTestRunner.class)
public class TeacherDetailTest {

    @Before
    public void server() {
        TestServer.get();
    }

    private static TeacherDetailActivity open(long teacherId) {
        // as the home tab, the lists and the course pages start it
        TeacherDetailActivity.toTeacherDetailActivity(Robolectric.buildActivity(Activity.class).setup().get(), teacherId);
        // started() hands out the next started activity and forgets it, so the intent from
        // toTeacherDetailActivity is used up here; a later started() in the test sees only what
        // the page itself starts.
        Intent intent = started();
        TeacherDetailActivity page = Robolectric.buildActivity(TeacherDetailActivity.class, intent).setup().get();
        // Both conditions are needed: course rows can be there before the header's fan count, and
        // followThenUnfollow parses that count as an integer, which would throw on empty text.
        Ui.waitFor(() -> rows(page.findViewById(R.id.lv_teacher)) > 0
                && text(page.findViewById(R.id.rl_teacher_title), R.id.iv_teacher_likenum).length() > 0);
        return page;
    }

    @Test
    public void showsTheTeacherAndTheCourses() {
        TeacherDetailActivity page = open(1);
        assertEquals("李娜", text(page.findViewById(R.id.rl_teacher_title), R.id.tv_teacher_name));
        assertEquals("儿科主任医师，从事新生儿护理临床工作二十年。",
                ((ExpandableTextView) page.findViewById(R.id.expand_text_view)).getText().toString());
        ListView list = page.findViewById(R.id.lv_teacher);
        assertEquals(2, rows(list));
        // Adapter positions count the header views, and two come ahead of the courses, so position
        // 2 is the first course; rows() leaves the headers out and reports 2.
        android.view.View first = list.getAdapter().getView(2, null, list);
        assertEquals("新生儿护理入门", text(first, R.id.tv_live_content));
        assertEquals(Ui.string(R.string.free_text), text(first, R.id.tv_live_price));

        // The click uses the same position 2 the row was built for; the course page it starts must
        // carry the parcelable CoursePo of that first course, id 1, under "key_course".
        list.performItemClick(first, 2, 0);
        assertEquals(1, ((CoursePo) started().getParcelableExtra("key_course")).getId());
    }

    @Test
    public void followThenUnfollow() {
        HomeTest.logIn();
        TeacherDetailActivity page = open(4);
        // The count is read once before any click, so the follow must show fans + 1 and the
        // unfollow must come back to exactly fans.
        int fans = Integer.parseInt(text(page.findViewById(R.id.rl_teacher_title), R.id.iv_teacher_likenum));
        page.findViewById(R.id.iv_teacher_follow).performClick();
        Ui.waitFor(() -> ShadowToast.showedToast(Ui.string(R.string.tracher_like_yes)));
        assertEquals(String.valueOf(fans + 1), text(page.findViewById(R.id.rl_teacher_title), R.id.iv_teacher_likenum));
        assertEquals(R.drawable.icon_mentor_focus_like, HomeTest.backgroundRes(page.findViewById(R.id.iv_teacher_follow)));
        // The server's own state is checked, so a screen that only changed locally would not pass.
        assertTrue(TestServer.get().state.byPhone(HomeTest.PHONE).followedTeachers.contains(4L));

        page.findViewById(R.id.iv_teacher_follow).performClick();
        Ui.waitFor(() -> ShadowToast.showedToast(Ui.string(R.string.tracher_like_no)));
        assertEquals(String.valueOf(fans), text(page.findViewById(R.id.rl_teacher_title), R.id.iv_teacher_likenum));
        assertEquals(R.drawable.icon_teacher_focus_follow, HomeTest.backgroundRes(page.findViewById(R.id.iv_teacher_follow)));
        assertFalse(TestServer.get().state.byPhone(HomeTest.PHONE).followedTeachers.contains(4L));
    }

    @Test
    public void followWaitsForTheTeacher() {
        HomeTest.logIn();
        // The outage on "v1/401" is ended in finally because the server is shared, and a failed
        // assertion would otherwise leave it down for later tests.
        Outage.begin(TestServer.get(), "v1/401");
        try {
            // The page is built straight from an intent holding the teacher id as a string, and
            // the wait covers only the course rows, not the teacher's fan count.
            Intent intent = new Intent().putExtra("key_teacher_id", "4");
            TeacherDetailActivity page = Robolectric.buildActivity(TeacherDetailActivity.class, intent).setup().get();
            Ui.waitFor(() -> rows(page.findViewById(R.id.lv_teacher)) > 0);
            page.findViewById(R.id.iv_teacher_follow).performClick();
            // A fixed idle stands in for waiting, since the test expects nothing to happen and a
            // wait would only time out; 500 ms gives any follow request time to reach the server.
            Ui.idle(500);
            assertFalse(TestServer.get().state.byPhone(HomeTest.PHONE).followedTeachers.contains(4L));
        } finally {
            Outage.end(TestServer.get());
        }
    }

    @Test
    public void followWithoutLoginOffersTheLoginScreen() {
        // No logIn here, so the follow click must show the login reminder instead of calling the
        // server; confirming it starts LoginActivity, the short class name startedClass() returns.
        TeacherDetailActivity page = open(4);
        page.findViewById(R.id.iv_teacher_follow).performClick();
        assertTrue(HomeTest.dialogShows(R.string.comment_attention_login_remind_content));
        Ui.pressDialogButton(R.string.confirm_text);
        assertEquals("LoginActivity", HomeTest.startedClass());
    }

    @Test
    public void coursesComePageByPageUntilTheLast() {
        // Eleven copies of the course at index 10 are added, with ids 901 to 911 and titles 情绪小课1
        // to 情绪小课11, and are removed after the body even if it fails.
        HomeTest.withCopies("courses", 10, 11, "title", "情绪小课", () -> { // copies of a course of teacher 5
            ListView list = open(5).findViewById(R.id.lv_teacher);
            // Teacher 5 now has 13 courses: the first page shows 10, and the scroll to the end
            // asks for the next page, which brings the last 3.
            assertEquals(10, rows(list));
            HomeTest.scrollToEnd(list);
            Ui.waitFor(() -> rows(list) == 13);
            // Position 2 + 12 is the thirteenth course after the two headers; it is the last copy,
            // so the copies follow the seeded course in the order they were added.
            assertEquals("情绪小课11", text(list.getAdapter().getView(2 + 12, null, list), R.id.tv_live_content));
            HomeTest.scrollToEnd(list); // the third page is empty: the list stays
            Ui.idle(500);
            assertEquals(13, rows(list));
        });
    }
}

/*
 * Checks the collected-courses screen and the bought-lessons screen. Each test fills the logged-in
 * account's collection or orders in the server state and builds the screen. It then checks the
 * list rows, paging, refresh and prompt, and what each tap launches, read from the intent the
 * screen last started.
 */
package com.torrario.mamainst.mine;

import android.content.Intent;
import android.view.View;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.ui.MyCourseActivity;
import com.torrario.mamainst.ui.MyLessonsActivity;
import com.torrario.mamainst.widget.RefreshListView;

import courseserver.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** My collected courses and my lessons: load, refresh, page, open the course, watch or pay. */
@RunWith(RobolectricTestRunner.class)
public class MyCoursesTest {

    @Before
    public void startServer() {
        TestServer.get();
    }

    @Test
    public void collectedCoursesLoadPageAndEnd() {
        State.Account account = Mine.login();
        for (long id = 1; id <= 12; id++) {
            account.collectedCourses.add(id);
        }
        MyCourseActivity activity = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        RefreshListView list = activity.findViewById(R.id.listView);
        // Twelve collected courses give a first page of ten. Row 0 is course 12, the last one
        // added.
        Mine.waitRows(list, 10);
        assertEquals(Mine.state().course(12).get("title").getAsString(), Mine.text(Mine.row(list, 0), R.id.tv_live_content));

        Mine.scrollToEnd(list);
        // The second page brings the remaining two rows, 10 + 2 = 12, and row 11 is course 1.
        Mine.waitRows(list, 12);
        assertEquals(Mine.state().course(1).get("title").getAsString(), Mine.text(Mine.row(list, 11), R.id.tv_live_content));

        // a short last page ends the paging: no page is asked for again
        synchronized (Mine.state()) {
            // This changes the server's collection after the short page. The row count still
            // reading 12 after the idle shows the list made no further request.
            account.collectedCourses.remove(12L);
        }
        Mine.scrollToEnd(list);
        Ui.idle(500);
        assertEquals(12, Mine.rows(list));
    }

    @Test
    public void refreshShowsTheCollectionAsItIsNow() {
        State.Account account = Mine.login();
        account.collectedCourses.add(3L);
        MyCourseActivity activity = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        RefreshListView list = activity.findViewById(R.id.listView);
        Mine.waitRows(list, 1);

        synchronized (Mine.state()) {
            account.collectedCourses.add(4L);
        }
        // Course 4 was added after the first load. It only shows once the pull refreshes the list,
        // and it then comes first.
        Mine.pull(activity.findViewById(R.id.ptr_frame));
        Mine.waitRows(list, 2);
        assertEquals(Mine.state().course(4).get("title").getAsString(), Mine.text(Mine.row(list, 0), R.id.tv_live_content));
    }

    @Test
    public void rowOpensTheCourseAndItsButtonWatchesOrPays() {
        State.Account account = Mine.login();
        account.collectedCourses.add(1L); // free
        account.collectedCourses.add(5L); // 99
        MyCourseActivity activity = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        RefreshListView list = activity.findViewById(R.id.listView);
        Mine.waitRows(list, 2);

        // The priced course sits in row 0, ahead of the free one. Its button reads 购买 and its
        // price carries two decimals.
        View paid = Mine.row(list, 0);
        assertEquals("购买", Mine.text(paid, R.id.txt_watch_or_pay));
        assertEquals("¥99.00", Mine.text(paid, R.id.txt_course_price));
        paid.findViewById(R.id.txt_watch_or_pay).performClick();
        // The pay screen gets the course id, the onDemand type and the price as a double.
        Intent pay = Mine.started(activity);
        assertEquals(".ui.PayActivity", pay.getComponent().getShortClassName());
        assertEquals(5L, pay.getLongExtra("key_object_id", 0));
        assertEquals("onDemand", pay.getStringExtra("key_type"));
        assertEquals(99.0, pay.getDoubleExtra("key_price", 0), 0.001);

        View free = Mine.row(list, 1);
        assertEquals("观看", Mine.text(free, R.id.txt_watch_or_pay));
        assertEquals("免费", Mine.text(free, R.id.txt_course_price));
        free.findViewById(R.id.txt_watch_or_pay).performClick();
        Intent watch = Mine.started(activity);
        assertEquals(".ui.CoursePlayActivity", watch.getComponent().getShortClassName());
        assertEquals(1L, ((CoursePo) watch.getParcelableExtra("key_course")).getId());

        // A tap on the row itself, not on its button, opens the course with its data; only the
        // course id is checked.
        list.performItemClick(paid, 0, 0);
        assertEquals(5L, ((CoursePo) Mine.started(activity).getParcelableExtra("key_course")).getId());
    }

    @Test
    public void myLessonsAreTheCoursesBought() {
        State.Account account = Mine.login();
        // The last argument marks the order as paid. Course 7 is paid and course 8 is not, and
        // only the paid one becomes a lesson, which gives a single row.
        Mine.order(account, "onDemand", 7, "课程", 199, true);
        Mine.order(account, "onDemand", 8, "课程", 299, false);
        MyLessonsActivity activity = Robolectric.buildActivity(MyLessonsActivity.class).setup().get();
        RefreshListView list = activity.findViewById(R.id.listView);
        Mine.waitRows(list, 1);
        assertEquals(Mine.state().course(7).get("title").getAsString(), Mine.text(Mine.row(list, 0), R.id.tv_live_content));
    }

    @Test
    public void noCoursesShowsThePrompt() {
        Mine.login();
        MyLessonsActivity activity = Robolectric.buildActivity(MyLessonsActivity.class).setup().get();
        Ui.waitFor(() -> activity.findViewById(R.id.tv_font) != null);
        assertEquals("还没有课程", Mine.text(activity, R.id.tv_font));
        // With nothing to list, the screen starts no other screen.
        assertNull(Mine.started(activity));
    }
}

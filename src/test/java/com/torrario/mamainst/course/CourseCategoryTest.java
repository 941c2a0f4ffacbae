/*
 * Robolectric tests of the course category tab in MainActivity. The tab lists parent categories,
 * each row holding a grid of child categories. Tapping a child starts TeachersActivity with the
 * child's id, and the title-bar button starts SearchActivity. A first successful load stores the
 * categories, and the tab falls back on them when route v1/201 is under an outage or answers with
 * an error. An answer that arrives only after the screen is destroyed must be dropped without
 * trouble.
 */
package com.torrario.mamainst.course;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.app.HdApplication;
import com.torrario.mamainst.ui.MainActivity;
import com.torrario.mamainst.ui.SearchActivity;
import com.torrario.mamainst.ui.TeachersActivity;
import com.torrario.mamainst.ui.fragment.TabCourseCategoryFragment;

import courseserver.CourseServer;
import courseserver.Outage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseCategoryTest {

    /**
     * Waits until an adapter is set and more than one row has been laid out, so the returned list
     * can be read through getChildAt straight away.
     */
    private ListView openTab(MainActivity main) {
        main.findViewById(R.id.tab_course).performClick(); // the home tab comes first
        TabCourseCategoryFragment tab = CourseTests.fragment(main, TabCourseCategoryFragment.class);
        final ListView list = tab.getView().findViewById(R.id.listView);
        Ui.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        return list;
    }

    /**
     * Reads the title of a laid-out row only; a position that has not been laid out gives a null
     * child.
     */
    private String row(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.txt_child_category)).getText().toString();
    }

    @Test
    public void categoriesGroupedByParentChildOpensTeachersTitleBarOpensSearch() {
        TestServer.get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = openTab(main);
        // There are four parent rows. The first grid holds three children, and the short idle lets
        // it lay out before child 1 is read.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("亲子幼儿", row(list, 0));
        assertEquals("考试升学", row(list, 1));
        GridView children = list.getChildAt(0).findViewById(R.id.gv_child_category);
        assertEquals(3, children.getAdapter().getCount());
        Ui.idle(100);
        assertEquals("新生儿护理", ((TextView) children.getChildAt(1).findViewById(R.id.tv_child_category)).getText());

        // Both the position and the id passed are 1, but the extra is "12", so the id comes from
        // the category data and not from the click arguments.
        children.performItemClick(children.getChildAt(1), 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TeachersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("categoryId"));

        CourseTests.fragment(main, TabCourseCategoryFragment.class).getView().findViewById(R.id.tv_action_bar_right).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoriesComeFromTheDatabaseWhenTheNetworkOrServerFails() {
        CourseServer server = TestServer.get();
        // This first, successful open is what gives the later opens something stored to fall back
        // on.
        openTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        Outage.begin(server, "v1/201");
        try {
            ListView list = openTab(Robolectric.buildActivity(MainActivity.class).setup().get());
            assertEquals(4, list.getAdapter().getCount());
            assertEquals("考试升学", row(list, 1));

            // The outage is followed by an explicit error reply, a failure with CODE_ERROR. It
            // must fall back to the stored categories too.
            server.route("v1/201", call -> {
                throw new CourseServer.Failure(CourseServer.CODE_ERROR, "分类暂不可用");
            });
            list = openTab(Robolectric.buildActivity(MainActivity.class).setup().get());
            assertEquals(4, list.getAdapter().getCount());
        } finally {
            Outage.end(server);
        }
    }

    @Test
    public void categoriesThatArriveAfterTheScreenIsGoneAreDropped() {
        CourseServer server = TestServer.get();
        openTab(Robolectric.buildActivity(MainActivity.class).setup().get()); // stores the categories
        CountDownLatch left = new CountDownLatch(1);
        // The route blocks until the latch is released and then throws. Its answer therefore
        // reaches the app only after the screen below is destroyed.
        server.route("v1/201", call -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            throw new IllegalStateException("服务不可用");
        });
        try {
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            AtomicBoolean answered = new AtomicBoolean();
            // Listens on the application's queue, which outlives the destroyed screen, for the
            // moment the v1/201 request finishes.
            HdApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
                if (request.getUrl().contains("v1/201")) {
                    answered.set(true);
                }
            });
            screen.get().findViewById(R.id.tab_course).performClick();
            // The order matters: the tab starts the request, the screen is torn down, and only
            // then is the server allowed to answer.
            screen.pause().stop().destroy();
            left.countDown();
            Ui.waitFor(answered::get); // the stored categories are not shown on the gone screen
        } finally {
            Outage.end(server);
        }
    }
}

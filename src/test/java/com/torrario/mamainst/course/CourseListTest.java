/*
 * Robolectric tests of CourseListActivity. It reads "course_type" plus one extra, an id or a
 * search key depending on the type, and loads matching courses from the test server into a
 * RefreshListView. The adapter counts one item beyond the course rows, so every count here
 * subtracts one. The list pages further when scrolled to its end and returns to the first page on
 * pull-to-refresh. Each row shows a price and a watch or buy button: a row opens
 * CoursePlayActivity, and buy opens PayActivity.
 */
package com.torrario.mamainst.course;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.app.ReqApplication;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.ui.CourseListActivity;
import com.torrario.mamainst.ui.CoursePlayActivity;
import com.torrario.mamainst.ui.PayActivity;
import com.torrario.mamainst.widget.RefreshListView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseListTest {
    private CourseListActivity activity;
    private RefreshListView list;

    @Before
    public void setUp() {
        TestServer.get();
    }

    /**
     * Waits until exactly rows course rows are present, not counting the adapter's extra item.
     */
    private void open(Intent intent, int rows) {
        activity = Robolectric.buildActivity(CourseListActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.listView);
        Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - 1 == rows);
    }

    /**
     * The extra is added only for a Long or String value. Passing null adds just "course_type",
     * which suits the types that need no id.
     */
    private Intent intent(String type, String extra, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseListActivity.class);
        intent.putExtra("course_type", type);
        if (value instanceof Long) intent.putExtra(extra, (Long) value);
        if (value instanceof String) intent.putExtra(extra, (String) value);
        return intent;
    }

    /**
     * Scans only the course rows and returns the first index whose title matches. A missing title
     * fails the test with an AssertionError rather than returning -1.
     */
    private int row(String title) {
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            if (title.equals(CourseTests.rowText(list, i, R.id.tv_live_content))) return i;
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void categoryListShowsFreeOrPricePagesToItsEndAndRefreshes() throws Exception {
        // Category 1 fills its first page with 5 courses.
        open(intent("category", "course_category_id", 1L), 5);
        int free = row("新生儿护理入门");
        assertEquals("免费", CourseTests.rowText(list, free, R.id.txt_course_price));
        assertEquals("观看", CourseTests.rowText(list, free, R.id.txt_watch_or_pay));
        int paid = row("科学添加辅食");
        assertEquals("¥49.00", CourseTests.rowText(list, paid, R.id.txt_course_price));
        assertEquals("购买", CourseTests.rowText(list, paid, R.id.txt_watch_or_pay));

        // Scrolling to the end loads a second page that adds one course, 6 in all. A further
        // scroll followed by a 500 ms idle adds nothing, so the list has reached its end.
        CourseTests.scrollToEnd(list);
        Ui.waitFor(() -> list.getAdapter().getCount() - 1 == 6);
        assertTrue(list.getFirstVisiblePosition() > 0); // the next page keeps the place
        CourseTests.scrollToEnd(list);
        Ui.idle(500);
        assertEquals(6, list.getAdapter().getCount() - 1);

        // The refresh drops the second page and shows the first page of 5 again.
        CourseTests.pullToRefresh((PtrFrameLayout) activity.findViewById(R.id.ptr_frame));
        Ui.waitFor(() -> list.getAdapter().getCount() - 1 == 5);
    }

    @Test
    public void anEmptyNextPageEndsTheLoading() {
        // Adds 1 for each finished request whose URL contains v1/200 and 0 for every other
        // request.
        AtomicInteger pages = new AtomicInteger(); // the list asks through the application's queue
        ((ReqApplication) RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestFinishedListener(request -> pages.addAndGet(request.getUrl().contains("v1/200") ? 1 : 0));
        open(intent("boutique", null, null), 5);
        CourseTests.scrollToEnd(list);
        // Opening sends request 1 and the scroll sends request 2. Because that page came back
        // empty, the next scroll must send no third request.
        Ui.waitFor(() -> pages.get() == 2);
        CourseTests.scrollToEnd(list);
        Ui.idle(500);
        assertEquals(2, pages.get());
    }

    @Test
    public void rowOpensTheCourseAndPayOpensPayActivity() {
        open(intent("boutique", null, null), 5);
        int paid = row("科学添加辅食");
        // A fresh row view from getView is passed because performItemClick needs a view; the
        // position is passed as the id as well.
        list.performItemClick(list.getAdapter().getView(paid, null, list), paid, paid);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoursePlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((CoursePo) next.getParcelableExtra("key_course")).getId());

        list.getAdapter().getView(paid, null, list).findViewById(R.id.txt_watch_or_pay).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("onDemand", next.getStringExtra("key_type"));
        // The default of -1 makes a missing extra fail the comparison with 2.
        assertEquals(2, next.getLongExtra("key_object_id", -1));
    }

    @Test
    public void aFreeCoursesWatchOpensItsCoursePage() {
        open(intent("boutique", null, null), 5);
        int free = row("新生儿护理入门");
        list.getAdapter().getView(free, null, list).findViewById(R.id.txt_watch_or_pay).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoursePlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ((CoursePo) next.getParcelableExtra("key_course")).getId());
    }

    @Test
    public void eachListTypeAsksForItsCourses() {
        // Each type takes its own extra: "tagsId" as a String, and for "catTeacher" both a
        // category id and a teacher id as Longs.
        open(intent("tags", "tagsId", "5"), 2);
        row("小学高效学习法");
        row("中考数学冲刺");
        open(intent("recommended", null, null), 5);
        row("新生儿护理入门");
        Intent byTeacher = intent("catTeacher", "course_category_id", 1L);
        byTeacher.putExtra("course_teacherId_id", 2L);
        open(byTeacher, 2);
        row("0-3岁语言启蒙");
        row("亲子游戏100例");
    }

    @Test
    public void aSearchWithNoMatchShowsTheNoCoursePrompt() {
        // A search that matches nothing gives zero rows, and the test expects the no-course prompt
        // to be shown.
        open(intent("key", "searchKey", "不存在的课程"), 0);
        FrameLayout prompt = activity.findViewById(R.id.loading_exception_content_layout);
        TextView text = prompt.findViewById(R.id.tv_font);
        assertTrue(text.isShown());
        assertEquals(activity.getString(R.string.prompt_not_data_course), text.getText());
    }
}

/*
 * Drives SearchResultActivity, which shows a courses tab and a teachers tab as fragments, each
 * with a ListView that the server fills for the search key from the intent. Tests wait until a
 * tab's first answers are shown, read and tap rows through Rows, and check the started intents and
 * the server's account state. addToServer adds items whose title or name alone holds a key prefix,
 * so a search for that prefix finds exactly those. Paging is driven by calling the list's own
 * scroll handlers, and refresh by the pull layout's autoRefresh.
 */
package com.torrario.mamainst.search;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.app.HdApplication;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.ui.CoursePlayActivity;
import com.torrario.mamainst.ui.LoginActivity;
import com.torrario.mamainst.ui.PayActivity;
import com.torrario.mamainst.ui.SearchResultActivity;
import com.torrario.mamainst.ui.TeacherDetailActivity;
import com.torrario.mamainst.utils.Preference;

import courseserver.State;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {
    private SearchResultActivity activity;
    /** Answers the teachers tab has taken in: it asks for its first page on create and again on start. */
    private AtomicInteger teacherAnswers;

    @Before
    public void setUp() {
        TestServer.get();
    }

    private void open(String key) {
        // The activity reads its search key from this extra.
        Intent intent = new Intent().putExtra(SearchResultActivity.KEY_SEARCH_KEY, key);
        ActivityController<SearchResultActivity> controller = Robolectric.buildActivity(SearchResultActivity.class, intent);
        // The counter is attached before setup so that answers to requests made during create are
        // counted too.
        teacherAnswers = Ui.answers(controller.get(), "v1/10009"); // the courses tab asks through the application's queue
        activity = controller.setup().get();
    }

    /** The list of tab 0 (courses) or 1 (teachers), once its first answers are shown. */
    private ListView tab(int position) {
        // The teachers tab answers twice, on create and on start, so waiting for two answers means
        // the rows shown come from the final first page.
        Ui.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() > position
                && (position == 0 || teacherAnswers.get() >= 2));
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(position);
        ListView list = fragment.getView().findViewById(R.id.listView);
        // The list gets an adapter only once an answer is shown.
        Ui.waitFor(() -> Rows.adapter(list) != null);
        return list;
    }

    private String shownPrompt(int position) {
        View layout = activity.getSupportFragmentManager().getFragments().get(position).getView()
                .findViewById(R.id.loading_exception_content_layout);
        TextView prompt = layout.findViewById(R.id.tv_font);
        // Null when the no-data layout holds no prompt view.
        return prompt == null ? null : prompt.getText().toString();
    }

    private Intent started(Class<?> screen) {
        // Each started intent is returned once, so every call checks the next screen started since
        // the last call.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Scrolls the list to its end and lets it rest there, as a user flinging to the bottom does. */
    private static void scrollToEnd(ListView list) {
        // Jumps to the last row and lets layout settle; the list is its own scroll listener, so
        // the test then calls its handlers with the new positions, ending with an idle state as a
        // fling that comes to rest would.
        list.setSelection(list.getCount() - 1);
        Ui.idle(100);
        ((AbsListView.OnScrollListener) list).onScroll(list, list.getFirstVisiblePosition(),
                list.getChildCount(), list.getCount());
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Adds copies of the seed's first item to the server's list, titled or named prefix + n, found by that alone. */
    private void addToServer(String listName, String field, String prefix, int count) {
        JsonArray list = TestServer.get().state.list(listName);
        // Edits are made under the state's lock, the same lock PayScreen holds when it reads
        // orders.
        synchronized (TestServer.get().state) {
            for (int i = 0; i < count; i++) {
                JsonObject item = list.get(0).getAsJsonObject().deepCopy();
                // Ids follow the list's size, so a list of 6 items gets 9006 and then 9007.
                item.addProperty("id", 9000 + list.size());
                // Intro, message and tags are emptied so that only the prefixed field can match;
                // "分页" finds "分页课0" through "分页课24" and nothing else.
                item.addProperty(field, prefix + i);
                item.addProperty("intro", "");
                item.addProperty("message", "");
                item.add("tags", new JsonArray());
                list.add(item);
            }
        }
    }

    @Test
    public void coursesTabShowsTheKeysCoursesAndOpensThem() {
        open("新生儿");
        View strip = activity.findViewById(R.id.advancedPagerSlidingTabStrip);
        assertNotNull(Ui.find(strip, "学院课程"));
        assertNotNull(Ui.find(strip, "学院导师"));
        ListView courses = tab(0);
        // The key "新生儿" matches these two courses, in this order.
        assertEquals(Arrays.asList("新生儿护理入门", "宝宝睡眠训练"), Rows.texts(courses, R.id.tv_live_content));
        // The first course shows the free text, and the second shows a price starting "¥29".
        assertEquals(activity.getString(R.string.free_text), Rows.texts(courses, R.id.txt_course_price).get(0));
        assertTrue(Rows.texts(courses, R.id.txt_course_price).get(1).startsWith("¥29"));

        Rows.click(courses, 0);
        // Tapping a row opens the course player with that course, whose id is 1.
        assertEquals(1, ((CoursePo) started(CoursePlayActivity.class).getParcelableExtra("key_course")).getId());
        // The free course's button plays it; the paid one's button opens the pay screen with type
        // "onDemand" and price 29.
        Rows.row(courses, 0).findViewById(R.id.txt_watch_or_pay).performClick();
        started(CoursePlayActivity.class);
        Rows.row(courses, 1).findViewById(R.id.txt_watch_or_pay).performClick();
        Intent pay = started(PayActivity.class);
        assertEquals("onDemand", pay.getStringExtra("key_type"));
        assertEquals(29.0, pay.getDoubleExtra("key_price", 0), 0);
    }

    @Test
    public void teachersTabFollowsAndUnfollowsWithAToken() {
        // An account from the server's seed data, signed in on the app with a token the server
        // issued.
        State.Account account = TestServer.get().state.byPhone("13900000000");
        Preference.putString("token", TestServer.get().state.login(account));
        open("营养");
        ListView teachers = tab(1);
        assertEquals(Arrays.asList("赵敏"), Rows.texts(teachers, R.id.tv_teacher_name));
        View row = Rows.row(teachers, 0);
        TextView fans = row.findViewById(R.id.tv_teacher_fans_num);
        String before = fans.getText().toString();

        // Following raises the fan count by one once the server answers, shows a toast and records
        // teacher 6 on the account.
        row.findViewById(R.id.tv_teacher_is_follow).performClick();
        Ui.waitFor(() -> !fans.getText().toString().equals(before));
        assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(fans.getText().toString()));
        assertEquals(activity.getString(R.string.tracher_like_yes), ShadowToast.getTextOfLatestToast());
        assertTrue(account.followedTeachers.contains(6L));

        View redrawn = Rows.row(teachers, 0); // the row drawn again keeps the new count
        TextView fansNow = redrawn.findViewById(R.id.tv_teacher_fans_num);
        assertEquals(fans.getText().toString(), fansNow.getText().toString());
        // Unfollowing brings the count back to its earlier value, both in the tapped row and in a
        // fresh read of the list.
        redrawn.findViewById(R.id.tv_teacher_is_follow).performClick();
        Ui.waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.tracher_like_no)));
        assertEquals(before, fansNow.getText().toString());
        assertEquals(Arrays.asList(before), Rows.texts(teachers, R.id.tv_teacher_fans_num));
        assertFalse(account.followedTeachers.contains(6L));

        Rows.click(teachers, 0);
        // The teacher id is passed as a string extra.
        assertEquals("6", started(TeacherDetailActivity.class).getStringExtra("key_teacher_id"));
    }

    @Test
    public void followingWithoutATokenOffersTheLogin() {
        // No token is stored in this test, so following asks for a sign-in instead.
        open("数学");
        ListView teachers = tab(1);
        Rows.row(teachers, 0).findViewById(R.id.tv_teacher_is_follow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertNotNull(Ui.find(root, activity.getString(R.string.login_dialog_title)));
        // Confirming the dialog opens the login screen.
        Ui.find(root, activity.getString(R.string.confirm_text)).performClick();
        started(LoginActivity.class);
    }

    @Test
    public void bothTabsPage() {
        // 25 matches each: the first page shows 20, and scrolling to the end loads the other 5.
        addToServer("courses", "title", "分页课", 25);
        addToServer("teachers", "name", "分页师", 25);
        open("分页");
        for (int position = 0; position < 2; position++) {
            ListView list = tab(position);
            Ui.waitFor(() -> Rows.count(list) == 20);
            scrollToEnd(list);
            Ui.waitFor(() -> Rows.count(list) == 25);
            assertTrue(list.getFirstVisiblePosition() > 0); // the next page leaves the list where it was
        }
    }

    @Test
    public void anEmptyPageAfterAFullOneEndsTheCourses() {
        // Exactly one full page, so the scroll after it asks for page 2, which comes back empty.
        addToServer("courses", "title", "整页课", 20);
        open("整页");
        ListView courses = tab(0);
        AtomicInteger pages = new AtomicInteger();
        // Registered after the first page is shown, so it counts only requests finished from here
        // on.
        HdApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> pages.incrementAndGet());
        scrollToEnd(courses);
        Ui.waitFor(() -> pages.get() == 1); // page 2 is empty
        // After the empty page the tab asks for no more, so a second scroll adds no request.
        scrollToEnd(courses);
        Ui.idle(500);
        assertEquals(1, pages.get());
        assertEquals(20, Rows.count(courses));
    }

    @Test
    public void bothTabsRefresh() {
        // One match each at first; one more is added before each tab refreshes, so a refresh shows
        // 2 rows.
        addToServer("courses", "title", "刷新课", 1);
        addToServer("teachers", "name", "刷新师", 1);
        open("刷新");
        assertEquals(1, Rows.count(tab(0)));
        assertEquals(1, Rows.count(tab(1)));
        addToServer("courses", "title", "刷新课", 1);
        addToServer("teachers", "name", "刷新师", 1);
        for (int position = 0; position < 2; position++) {
            View page = activity.getSupportFragmentManager().getFragments().get(position).getView();
            PtrFrameLayout ptr = page.findViewById(R.id.ptr_frame);
            // The pull's own refresh, with no animation: the looper's clock stands still while it idles.
            ptr.setDurationToCloseHeader(0);
            // With both durations 0 the header closes at once, so the refresh completes while the
            // looper idles.
            ptr.setDurationToClose(0);
            ptr.autoRefresh(true, 0);
            ListView list = page.findViewById(R.id.listView);
            Ui.waitFor(() -> Rows.count(list) == 2);
        }
    }

    @Test
    public void aKeyWithNoResultsShowsTheNoDataPrompts() {
        // "火星" matches no course or teacher, so each tab shows its own no-data prompt once its
        // answer is in.
        open("火星");
        tab(0);
        tab(1);
        assertEquals(activity.getString(R.string.prompt_not_data_course), shownPrompt(0));
        assertEquals(activity.getString(R.string.prompt_not_data_teacher), shownPrompt(1));
    }
}

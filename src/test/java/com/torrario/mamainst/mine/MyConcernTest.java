/*
 * Checks the follows screen, whose pager holds a collected-courses tab and a followed-teachers
 * tab. Each test seeds the logged-in account's follow sets and opens the screen through open(),
 * which waits for the first pages of both tabs. It then picks a tab with tab() and reads or taps
 * that tab's rows. A follow mark is read by comparing a row's button background with the followed
 * drawable, and each change is checked both on screen and in the account's set on the server side.
 */
package com.torrario.mamainst.mine;

import android.app.Dialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.ui.MyConcernActivity;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.RefreshListView;

import courseserver.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** My follows: the courses tab and the teachers tab, and (un)following a teacher from the list. */
@RunWith(RobolectricTestRunner.class)
public class MyConcernTest {

    @Before
    public void startServer() {
        TestServer.get();
    }

    /** Opens the screen once both tabs have taken in their first pages: each asks on create and again on start. */
    private static MyConcernActivity open() {
        ActivityController<MyConcernActivity> controller = Robolectric.buildActivity(MyConcernActivity.class);
        // The counter is set up before setup() so that no early answer is missed. The target of 4
        // is two tabs times two asks each.
        AtomicInteger firstPages = Ui.answers(controller.get(), "v1/109", "v1/200");
        controller.setup();
        Ui.waitFor(() -> firstPages.get() == 4);
        return controller.get();
    }

    private static RefreshListView tab(MyConcernActivity activity, int index) {
        // Switching the page and idling briefly lets the chosen fragment lay out. Only then is its
        // list taken from the fragment the adapter returns for that index.
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(index);
        Ui.idle(100);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.listView);
    }

    private static boolean followed(View row) {
        // Two drawables with the same constant state come from the same resource. This tells the
        // followed background apart from any other without comparing pixels.
        return row.findViewById(R.id.tv_teacher_is_follow).getBackground().getConstantState()
                == row.getResources().getDrawable(R.drawable.teacher_followed_normal).getConstantState();
    }

    @Test
    public void coursesTabListsTheCollectedCoursesAndRefreshes() {
        State.Account account = Mine.login();
        account.collectedCourses.add(2L);
        MyConcernActivity activity = open();
        RefreshListView list = tab(activity, 0);
        Mine.waitRows(list, 1);
        assertEquals(Mine.state().course(2).get("title").getAsString(), Mine.text(Mine.row(list, 0), R.id.tv_live_content));

        synchronized (Mine.state()) {
            // The collection is changed under the state's lock because the screen is already being
            // served. The pull must then fetch course 6, which makes two rows.
            account.collectedCourses.add(6L);
        }
        Mine.pull(((View) list.getParent()).findViewById(R.id.ptr_frame));
        Mine.waitRows(list, 2);
    }

    @Test
    public void unfollowingATeacherChangesMarkAndCountAndBothStay() {
        State.Account account = Mine.login();
        account.followedTeachers.add(1L);
        account.followedTeachers.add(2L);
        MyConcernActivity activity = open();
        RefreshListView list = tab(activity, 1);
        Mine.waitRows(list, 2);
        // With teachers 1 and 2 followed, row 1 holds teacher 1, as the name check below confirms.
        View row = Mine.row(list, 1);
        assertEquals(Mine.state().teacher(1).get("name").getAsString(), Mine.text(row, R.id.tv_teacher_name));
        // The fans count from before the tap is kept, so the count can be checked as exactly one
        // less after the tap and back to this value after the second tap.
        int before = Integer.parseInt(Mine.text(row, R.id.tv_teacher_fans_num));
        assertTrue(followed(row));

        row.findViewById(R.id.tv_teacher_is_follow).performClick();
        Ui.waitFor(() -> !followed(row));
        assertEquals(String.valueOf(before - 1), Mine.text(row, R.id.tv_teacher_fans_num));
        assertFalse(account.followedTeachers.contains(1L));

        // the row drawn again keeps both
        ((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        // The list's adapter is a HeaderViewListAdapter, so the real adapter is unwrapped above to
        // be told that its data changed. The row fetched here is drawn anew from the row's data,
        // which shows that both the mark and the count were stored there and not only on the old
        // view.
        View redrawn = Mine.row(list, 1);
        assertFalse(followed(redrawn));
        assertEquals(String.valueOf(before - 1), Mine.text(redrawn, R.id.tv_teacher_fans_num));

        // toggled a second time: followed again, the count back where it was
        redrawn.findViewById(R.id.tv_teacher_is_follow).performClick();
        Ui.waitFor(() -> followed(redrawn));
        assertEquals(String.valueOf(before), Mine.text(redrawn, R.id.tv_teacher_fans_num));
        assertTrue(account.followedTeachers.contains(1L));
    }

    @Test
    public void followWithoutATokenAsksToLogIn() {
        State.Account account = Mine.login();
        account.followedTeachers.add(3L);
        MyConcernActivity activity = open();
        RefreshListView list = tab(activity, 1);
        Mine.waitRows(list, 1);
        // The token is blanked only after the list has loaded. The loading still had a token, and
        // only the follow tap runs without one.
        Preference.putString("token", "");

        Mine.row(list, 0).findViewById(R.id.tv_teacher_is_follow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The dialog's views are found by their text inside its window.
        View confirm = Ui.find(dialog.getWindow().getDecorView(), "确定");
        assertTrue(Ui.find(dialog.getWindow().getDecorView(), "您还没有登录，是否去登录？") != null);
        confirm.performClick();
        // Confirming opens the login screen. The idle gives any follow request time to land, and
        // teacher 3 still being followed shows that none changed the account.
        assertEquals(".ui.LoginActivity", Mine.startedClass(activity));
        Ui.idle(300);
        assertTrue(account.followedTeachers.contains(3L));
    }
}

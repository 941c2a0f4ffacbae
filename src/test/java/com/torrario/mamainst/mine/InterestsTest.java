/*
 * Robolectric tests of the interest screen in MyConcernCourseActivity. Each test logs in a fresh
 * account from Mine, seeds one interest id on the server, opens the category grid and toggles
 * check boxes. The action bar button then saves the marks to the account on the server. open()
 * hands back both the grid and, through a one-element array, the activity, so the test can press
 * the save button and check whether the screen is finishing.
 */
package com.torrario.mamainst.mine;

import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.ui.MyConcernCourseActivity;
import com.torrario.mamainst.widget.CategoryLayout;

import courseserver.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Interests: the categories with this user's marks; toggled marks are saved and shown next time. */
@RunWith(RobolectricTestRunner.class)
public class InterestsTest {

    @Before
    public void startServer() {
        // Called only for its side effect; the returned server is not kept.
        TestServer.get();
    }

    private static RecyclerView open(MyConcernCourseActivity[] into) {
        MyConcernCourseActivity activity = Robolectric.buildActivity(MyConcernCourseActivity.class).setup().get();
        // The array acts as an out parameter, since the method returns the grid.
        into[0] = activity;
        RecyclerView grid = ((CategoryLayout) activity.findViewById(R.id.category_famous_lecture_layout)).getContentRecyclerView();
        Ui.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // The extra idle gives the grid time to show its rows, which box() looks up among the
        // child views.
        Ui.idle(100);
        return grid;
    }

    private static CheckBox box(RecyclerView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only child views are searched, so a category that isn't laid out can't be found.
            if (title.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_course_title)).getText())) {
                return grid.getChildAt(i).findViewById(R.id.checkBox);
            }
        }
        // Fails the test, naming the missing title.
        throw new AssertionError("no category " + title);
    }

    @Test
    public void markedCategoriesAreSavedAndShownNextTime() {
        State.Account account = Mine.login();
        // A new account starts with no marks, so 11 is its only interest.
        account.interests.add(11L);
        MyConcernCourseActivity[] activity = new MyConcernCourseActivity[1];
        RecyclerView grid = open(activity);
        // Nine categories in the grid.
        assertEquals(9, grid.getAdapter().getItemCount());
        assertTrue(box(grid, "孕期准备").isChecked());
        assertFalse(box(grid, "小学学习").isChecked());

        box(grid, "孕期准备").performClick();
        box(grid, "小学学习").performClick();
        // The first box is unmarked and the other two are marked, so one id leaves and two come
        // in.
        box(grid, "亲子沟通").performClick();
        activity[0].findViewById(R.id.tv_action_bar_right).performClick();
        // Saving finishes the screen, so the wait covers the server call.
        Ui.waitFor(() -> activity[0].isFinishing());
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // LinkedHashSet equality ignores order: the stored set is exactly these two ids.
        assertEquals(new LinkedHashSet<>(Arrays.asList(21L, 41L)), account.interests);

        // A new activity, read back from the server, shows the saved marks.
        RecyclerView again = open(activity);
        assertFalse(box(again, "孕期准备").isChecked());
        assertTrue(box(again, "小学学习").isChecked());
        assertTrue(box(again, "亲子沟通").isChecked());
    }

    @Test
    public void nothingMarkedIsNotSaved() {
        State.Account account = Mine.login();
        account.interests.add(12L);
        MyConcernCourseActivity[] activity = new MyConcernCourseActivity[1];
        RecyclerView grid = open(activity);
        // Clearing the only mark leaves nothing checked.
        box(grid, "新生儿护理").performClick();
        activity[0].findViewById(R.id.tv_action_bar_right).performClick();
        assertEquals("你还未关注任何课程", ShadowToast.getTextOfLatestToast());
        // The idle gives any pending save time to run, so the checks below would catch a late
        // finish or a change on the server.
        Ui.idle(300);
        assertFalse(activity[0].isFinishing());
        // The server still holds the seeded interest unchanged.
        assertEquals(new LinkedHashSet<>(Arrays.asList(12L)), account.interests);
    }
}

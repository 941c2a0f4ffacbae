/*
 * Checks the watch-history list of a signed-in user against the test server. It records progress
 * on eleven courses, opens the list and waits for its first page, and compares one row's
 * completion label with the server's figure. It then pages, refreshes and taps that row. The
 * server state is seeded through plain GET calls before the activity starts, so the screen's first
 * request already sees every record.
 */
package com.torrario.mamainst.course;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.ui.CoursePlayActivity;
import com.torrario.mamainst.ui.CourseScheduleActivity;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.RefreshListView;

import courseserver.State;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseScheduleTest {

    @Test
    public void watchedCoursesShowTheirProgressPageRefreshAndOpen() throws Exception {
        State state = TestServer.get().state;
        State.Account account = state.byPhone("13900000000");
        String token = state.login(account);
        // The screen reads the token from preferences, so it must be stored before the activity is
        // built.
        Preference.putString("token", token);
        // eleven courses watched, the last (newest) one half through its first lesson
        for (long course = 11; course >= 1; course--) {
            JsonArray chapters = CourseTests.call("v1/203", "courseId=" + course, false).getAsJsonArray("data");
            long item = chapters.get(0).getAsJsonObject().get("itemId").getAsLong();
            // The lesson length times 500 is half of it times 1000: a length of 600 gives 300000.
            long half = Long.parseLong(chapters.get(0).getAsJsonObject().get("length").getAsString()) * 500;
            CourseTests.call("v1/204", "token=" + token + "&courseItemId=" + item + "&time=" + (course == 1 ? half : 1000), false);
        }
        CourseScheduleActivity activity = Robolectric.buildActivity(CourseScheduleActivity.class).setup().get();
        RefreshListView list = activity.findViewById(R.id.listView);
        // The adapter count, less one extra row, reaches 10: one page of the eleven courses.
        Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - 1 == 10);
        int first = -1;
        for (int i = 0; i < 10; i++) {
            // Ends as the index of the row showing course 1's title, or stays -1 if no row shows
            // it.
            if ("新生儿护理入门".equals(CourseTests.rowText(list, i, R.id.tv_live_content))) first = i;
        }
        String percent = CourseTests.call("v1/214", "token=" + token + "&courseId=1", false)
                .getAsJsonObject("data").get("schedule").getAsString();
        assertEquals("完成度" + percent + "%", CourseTests.rowText(list, first, R.id.txt_complete_percent));

        // Reaching the end loads the eleventh row; the refresh below then cuts the list back to
        // one page.
        CourseTests.scrollToEnd(list);
        Ui.waitFor(() -> list.getAdapter().getCount() - 1 == 11);
        CourseTests.pullToRefresh((PtrFrameLayout) activity.findViewById(R.id.ptr_frame));
        Ui.waitFor(() -> list.getAdapter().getCount() - 1 == 10);

        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoursePlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ((CoursePo) next.getParcelableExtra(CoursePlayActivity.KEY_COURSE)).getId());
    }
}

/*
 * Drives the famous-lectures screen with real touch drags. It waits for the first five tiles,
 * renames course 2 on the server and pulls down to refresh. It then drags up to ask for more and
 * expects an end-of-list toast, and finally taps a tile.
 */
package com.torrario.mamainst.course;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.ui.CoursePlayActivity;
import com.torrario.mamainst.ui.LectureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LectureTest {

    /** A finger drag on the view from one height to another. */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Four points: down at fromY, a move a third of the way, a move at toY, and the lift
        // there. drag(50, 350) gives 50, 150, 350, 350, each event 20 ms after the last.
        float[] ys = {fromY, fromY + (toY - fromY) / 3, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void famousLecturesLoadRefreshAndPageToTheirEnd() {
        TestServer.get();
        LectureActivity activity = Robolectric.buildActivity(LectureActivity.class).setup().get();
        RecyclerView tiles = activity.findViewById(R.id.category_famous_lecture_layout).findViewById(R.id.contentRecyclerView);
        // Both the adapter's items and the laid-out children must reach five before a child's text
        // can be read.
        Ui.waitFor(() -> tiles.getAdapter().getItemCount() == 5 && tiles.getChildCount() == 5);
        assertEquals("科学添加辅食", Ui.text(tiles.getChildAt(0), R.id.tv_course_title));

        synchronized (TestServer.get().state) {
            TestServer.get().state.course(2).addProperty("title", "科学添加辅食（新版）");
        }
        View swipe = activity.findViewById(R.id.swipeRefreshLayout);
        drag(swipe, 50, 350);
        Ui.waitFor(() -> "科学添加辅食（新版）".equals(Ui.text(tiles.getChildAt(0), R.id.tv_course_title)));
        // The refresh replaces the tiles rather than adding to them, so the count stays five.
        assertEquals(5, tiles.getAdapter().getItemCount());

        drag(swipe, 350, 50);
        Ui.waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, tiles.getAdapter().getItemCount());

        tiles.getChildAt(0).performClick();
        assertEquals(CoursePlayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

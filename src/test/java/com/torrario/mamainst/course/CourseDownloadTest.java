/*
 * Robolectric test of CourseDownloadActivity, which receives a list of chapters under the
 * "courseList" extra. It shows them as group rows in an ExpandableListView, with each chapter's
 * lessons beneath it. Lessons are checked one by one or all at once with select-all. The test
 * reads each checked state from the resource the checkbox icon's background came from. Pressing
 * download closes the screen.
 */
package com.torrario.mamainst.course;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.data.CourseChapterPo;
import com.torrario.mamainst.ui.CourseDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseDownloadTest {

    /**
     * Item ids restart at 1 in each chapter, and every lesson gets the same length "600". Lesson
     * titles are the chapter title plus a numbered suffix.
     */
    private static CourseChapterPo chapter(String title, int children) {
        CourseChapterPo chapter = new CourseChapterPo();
        chapter.setTitle(title);
        ArrayList<CourseChapterPo> items = new ArrayList<>();
        for (int i = 1; i <= children; i++) {
            CourseChapterPo item = new CourseChapterPo();
            item.setItemId(i);
            item.setTitle(title + " 第" + i + "课");
            item.setLength("600");
            items.add(item);
        }
        chapter.setChildChapterList(items);
        return chapter;
    }

    /**
     * flat is the index among the list's laid-out children, where group rows and lesson rows are
     * counted together.
     */
    private static int checkbox(ExpandableListView list, int flat) {
        ImageView icon = list.getChildAt(flat).findViewById(R.id.iv_download_checked_state);
        return shadowOf(icon.getBackground()).getCreatedFromResId();
    }

    @Test
    public void lessonsAreCheckedOneByOneOrAllAndDownloadCloses() {
        ArrayList<CourseChapterPo> chapters = new ArrayList<>();
        chapters.add(chapter("第一章", 2));
        chapters.add(chapter("第二章", 1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDownloadActivity.class);
        intent.putParcelableArrayListExtra("courseList", chapters);
        CourseDownloadActivity activity = Robolectric.buildActivity(CourseDownloadActivity.class, intent).setup().get();
        ExpandableListView list = activity.findViewById(R.id.listView);
        Ui.idle(100);
        // Five rows means both groups are expanded: flat 0 is the first chapter, flats 1 and 2 are
        // its lessons, flat 3 is the second chapter and flat 4 is its lesson.
        assertEquals(5, list.getChildCount());

        View second = list.getChildAt(2);
        // Clicking flat 2 checks only that lesson; its sibling at flat 1 stays unchecked.
        list.performItemClick(second, 2, list.getItemIdAtPosition(2));
        assertEquals(R.drawable.checkbox_selected, checkbox(list, 2));
        assertEquals(R.drawable.checkbox_no_selected, checkbox(list, 1));

        // Select-all checks all three lessons, including the one already checked, and a second
        // press clears them all.
        activity.findViewById(R.id.txt_select_all).performClick();
        Ui.idle(100);
        for (int flat : new int[]{1, 2, 4}) assertEquals(R.drawable.checkbox_selected, checkbox(list, flat));
        activity.findViewById(R.id.txt_select_all).performClick();
        Ui.idle(100);
        for (int flat : new int[]{1, 2, 4}) assertEquals(R.drawable.checkbox_no_selected, checkbox(list, flat));

        activity.findViewById(R.id.txt_download).performClick();
        assertTrue(activity.isFinishing());
    }
}

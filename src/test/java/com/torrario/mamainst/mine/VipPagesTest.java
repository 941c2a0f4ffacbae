/*
 * Checks two VIP fragments by placing each in a bare host screen. host() stores the fragment in a
 * static field, and the screen's creation adds it, so the field must be set before each build. The
 * shared check sets the stored nickname and VIP flag, then reads the name, the VIP mark and the
 * free-courses grid, and follows the taps. Finally it flips the flag and cycles the screen to see
 * the page update when it comes back.
 */
package com.torrario.mamainst.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.ui.BaseActivity;
import com.torrario.mamainst.ui.fragment.MyVipFragment;
import com.torrario.mamainst.ui.fragment.VipCourseFragment;
import com.torrario.mamainst.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The VIP pages, hosted by a plain screen: the user, the VIP mark, the free-for-VIP courses. */
@RunWith(RobolectricTestRunner.class)
public class VipPagesTest {

    /** A plain screen that hosts one fragment. */
    public static class Host extends BaseActivity {
        /**
         * This field is read once in onCreate. Each test sets it through host() before the screen
         * is built.
         */
        static Fragment next;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            // The fragment transaction needs a container id to target. One past the content id
            // gives the frame an id of its own.
            frame.setId(android.R.id.content + 1);
            setContentView(frame);
            // commitNow adds the fragment at once, so its views exist as soon as setup returns.
            getSupportFragmentManager().beginTransaction().add(frame.getId(), next).commitNow();
        }
    }

    @Before
    public void startServer() {
        TestServer.get();
    }

    private static ActivityController<Host> host(Fragment fragment) {
        Host.next = fragment;
        return Robolectric.buildActivity(Host.class).setup();
    }

    private static void showsUserMarkAndFreeCourses(Fragment fragment) {
        Preference.putString("nickname", "小明妈妈");
        Preference.putBoolean("is_vip", false);
        ActivityController<Host> controller = host(fragment);
        Host host = controller.get();
        TextView name = host.findViewById(R.id.txt_nickname);
        assertEquals("小明妈妈", name.getText().toString());
        // Index 2 is the right-hand compound drawable, and a non-VIP user has no mark there.
        assertNull(name.getCompoundDrawables()[2]);
        assertEquals(View.VISIBLE, host.findViewById(R.id.tv_vip).getVisibility());

        GridView grid = host.findViewById(R.id.gv_course);
        // The grid fills from the server, so the test waits for its four courses. The first of
        // them is course 2.
        Ui.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals(Mine.state().course(2).get("title").getAsString(), Mine.text(first, R.id.tv_course_title));

        grid.performItemClick(first, 0, 0);
        Intent play = Mine.started(host);
        assertEquals(".ui.VideoPlayActivity", play.getComponent().getShortClassName());
        assertEquals(2L, ((CoursePo) play.getParcelableExtra("key_course")).getId());

        host.findViewById(R.id.tv_vip).performClick();
        assertEquals(".ui.MyVipDataActivity", Mine.startedClass(host));

        // a VIP bought elsewhere shows when the page comes back
        Preference.putBoolean("is_vip", true);
        // Stopping and restarting the screen takes the fragment back through its return to view,
        // which must pick up the new flag.
        controller.pause().stop().restart().start().resume();
        assertNotNull(name.getCompoundDrawables()[2]);
        assertEquals(View.GONE, host.findViewById(R.id.tv_vip).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.tv_vip_content).getVisibility());
    }

    @Test
    public void myVipShowsTheUserTheMarkAndTheFreeCourses() {
        showsUserMarkAndFreeCourses(new MyVipFragment());
    }

    @Test
    public void vipCourseShowsTheUserTheMarkAndTheFreeCourses() {
        showsUserMarkAndFreeCourses(new VipCourseFragment());
    }

    @Test
    public void anonymousWithoutANickname() {
        // No nickname is stored here, so the name falls back to the anonymous label.
        Host host = host(new MyVipFragment()).get();
        assertEquals("匿名用户", Mine.text(host, R.id.txt_nickname));
    }
}

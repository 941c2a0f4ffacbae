package com.torrario.mamainst.ui;

import android.content.Intent;
import android.view.View;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The main screen's tabs load from the server, so its hosts must point at the stand-in first. */
    @Before
    public void server() {
        TestServer.get();
    }

    private Intent splashOpens() throws InterruptedException {
        ActivityController<SpasActivity> splash = Robolectric.buildActivity(SpasActivity.class).setup();
        Thread.sleep(3500);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(splash.get().isFinishing());
        return next;
    }

    @Test
    public void firstLaunchShowsGuideThenMain() throws Exception {
        Intent next = splashOpens();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.vp_guide);
        View enter = guide.findViewById(R.id.btn_guide_enter);
        assertFalse(enter.isShown());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertTrue(enter.isShown());
        enter.performClick();

        assertFalse(Preference.getBoolean("is_need_display_guild_page", true));
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchOpensMainWithItsTabs() throws Exception {
        Preference.putBoolean("is_need_display_guild_page", false);
        Intent next = splashOpens();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.vp_main);
        assertTrue(pager.getAdapter().getCount() > 0);
    }
}

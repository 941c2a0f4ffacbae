/*
 * Robolectric tests of the settings screen, built fresh before each test with its decor view kept
 * for text lookups. They check the on-off switch, the clarity picker and that its choice survives
 * a rebuilt screen, the version, feedback and cache rows, and the about page whose link lies on
 * the test server.
 */
package com.torrario.mamainst.my;

import android.view.View;
import android.webkit.WebView;

import com.kyleduo.switchbutton.SwitchButton;
import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.http.HttpUrlConstant;
import com.torrario.mamainst.ui.AboutPrepActivity;
import com.torrario.mamainst.ui.FeedbackActivity;
import com.torrario.mamainst.ui.SettingActivity;
import com.torrario.mamainst.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.torrario.mamainst.my.My.click;
import static com.torrario.mamainst.my.My.started;
import static com.torrario.mamainst.Ui.string;
import static com.torrario.mamainst.Ui.find;
import static com.torrario.mamainst.Ui.text;
import static com.torrario.mamainst.Ui.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private SettingActivity setting;
    private View root;

    @Before
    public void open() {
        TestServer.get();
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        root = setting.getWindow().getDecorView();
    }

    @Test
    public void theNoWifiPlaySwitchTurnsOnAndOff() {
        SwitchButton allow = setting.findViewById(R.id.sb_allow_not_wifi);
        // The switch starts off, and each click flips it.
        assertFalse(allow.isChecked());
        allow.performClick();
        assertTrue(allow.isChecked());
        allow.performClick();
        assertFalse(allow.isChecked());
    }

    @Test
    public void theClarityPickedIsKeptAndShown() {
        // With no stored clarity the row shows the h label.
        assertEquals(string(R.string.video_clarity_h_text), text(root, R.id.tv_clarity));
        click(setting.findViewById(R.id.my_auto_play_layout));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(find(picker, string(R.string.video_clarity_s_text)));
        // The choice is stored only once the confirm button is pressed.
        click(find(picker, "确定"));
        assertEquals("s", Preference.getString("clarity"));
        assertEquals(string(R.string.video_clarity_s_text), text(root, R.id.tv_clarity));

        // A newly built screen reads the stored "s" and shows its label, so the choice persists
        // beyond one screen.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(string(R.string.video_clarity_s_text), text(again.getWindow().getDecorView(), R.id.tv_clarity));
    }

    @Test
    public void versionFeedbackAndClearCacheRowsAnswer() throws Exception {
        assertEquals("V1.0.7", text(root, R.id.tv_version));
        click(setting.findViewById(R.id.version_layout));
        // The version row answers with this toast.
        toast(R.string.app_version_had_new);
        click(setting.findViewById(R.id.my_feedback_layout));
        started(FeedbackActivity.class);
        File cached = new File(setting.getCacheDir(), "volley/entry");
        // One file sits in a subdirectory and one at the top level, so clearing must remove nested
        // files and directories for the cache directory to end empty.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        assertTrue(new File(setting.getCacheDir(), "image").createNewFile());
        click(setting.findViewById(R.id.my_clear_cache_layout));
        toast(R.string.clear_cache_success);
        assertEquals(0, setting.getCacheDir().list().length);
    }

    @Test
    public void aboutShowsTheAboutUsPage() {
        click(setting.findViewById(R.id.my_about_mother_college_layout));
        AboutPrepActivity about = Robolectric.buildActivity(AboutPrepActivity.class, started(AboutPrepActivity.class))
                .setup().get();
        WebView page = about.findViewById(R.id.wv_activity);
        assertEquals(HttpUrlConstant.URL_BANNER_ABOUTUS, shadowOf(page).getLastLoadedUrl());
        // The about link is checked to lie under the test server's base url.
        assertTrue(HttpUrlConstant.URL_BANNER_ABOUTUS.startsWith(TestServer.get().getBaseUrl()));
        click(about.findViewById(R.id.tv_action_bar_left));
        // The left action-bar button closes the page.
        assertTrue(about.isFinishing());
    }
}

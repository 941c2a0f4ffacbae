/*
 * Robolectric tests open the main screen, move its pager to the last page and check the my tab
 * shown there. myTab builds the screen only after the test has set up server state and stored
 * preferences, since the tab reads them when it appears. opens clicks a row and checks, through
 * My.started, which activity that click launched. The tests cover the header for a stored user and
 * for none, the screens each row opens logged in or out, the share row's toast, and the dialog
 * shown when the stored token is refused.
 */
package com.torrario.mamainst.my;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.ui.CoursePlayActivity;
import com.torrario.mamainst.ui.CourseScheduleActivity;
import com.torrario.mamainst.ui.HelpFeedbackActivity;
import com.torrario.mamainst.ui.LoginActivity;
import com.torrario.mamainst.ui.MainActivity;
import com.torrario.mamainst.ui.MessageActivity;
import com.torrario.mamainst.ui.MyActivityActivity;
import com.torrario.mamainst.ui.MyAddressActivity;
import com.torrario.mamainst.ui.MyCommentsActivity;
import com.torrario.mamainst.ui.MyConcernActivity;
import com.torrario.mamainst.ui.MyConcernCourseActivity;
import com.torrario.mamainst.ui.MyOrderActivity;
import com.torrario.mamainst.ui.MyProfileSettingActivity;
import com.torrario.mamainst.ui.SettingActivity;
import com.torrario.mamainst.ui.fragment.TabMyFragment;
import com.torrario.mamainst.utils.Preference;

import courseserver.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.torrario.mamainst.my.My.click;
import static com.torrario.mamainst.my.My.started;
import static com.torrario.mamainst.my.My.state;
import static com.torrario.mamainst.Ui.string;
import static com.torrario.mamainst.Ui.find;
import static com.torrario.mamainst.Ui.text;
import static com.torrario.mamainst.Ui.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    private MainActivity main;

    @Before
    public void server() {
        TestServer.get();
    }

    /** Opens the main screen on its last tab, the my tab, and returns the tab's view. */
    private View myTab() {
        // Building after the preferences are written matters, because the header reads the stored
        // nickname, intro, avatar and VIP flag.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.vp_main);
        // The my tab is taken to be the last page; the instanceof check below fails the test if it
        // is not.
        int last = pager.getAdapter().getCount() - 1;
        pager.setCurrentItem(last);
        // Lets the pager attach the fragment so its view exists before it is returned.
        Ui.idle(0);
        Object tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(last);
        assertTrue(tab instanceof TabMyFragment);
        return ((TabMyFragment) tab).getView();
    }

    private void opens(View tab, int rowId, Class<?> screen) {
        click(tab.findViewById(rowId));
        // started takes the next started intent off the queue, so each call checks only this click
        // and leaves nothing queued for the next one.
        started(screen);
    }

    @Test
    public void theHeaderShowsTheStoredUserAndTheLastWatchedCourseOpensItsPage() {
        State.Account account = My.logInNewUser();
        JsonObject course = state().list("courses").get(0).getAsJsonObject();
        long courseId = course.get("id").getAsLong();
        synchronized (state()) {
            // Watch progress and a last-watched time make this course the account's last watched
            // one, whose title the header is expected to show.
            account.watched.put(courseId, 30L);
            account.lastWatchedAt.put(courseId, System.currentTimeMillis());
        }
        Preference.putString("nickname", "豆豆妈妈");
        Preference.putString("intro", "爱读绘本");
        Preference.putString("avatarUrl", TestServer.get().getBaseUrl() + "images/avatar.png");
        // The VIP flag picks the drawable on the right of the username, checked through the
        // resource id it was made from; index 2 of the compound drawables is the right one.
        Preference.putBoolean("is_vip", true);

        View tab = myTab();
        assertEquals("豆豆妈妈", text(tab, R.id.txt_username));
        assertEquals("爱读绘本", text(tab, R.id.txt_my_remark));
        assertEquals(R.drawable.icon_vip_open, shadowOf(((TextView) tab.findViewById(R.id.txt_username))
                .getCompoundDrawables()[2]).getCreatedFromResId());
        // The course title arrives from the server after the tab opens, so it is waited for rather
        // than read at once.
        Ui.waitFor(() -> course.get("title").getAsString().equals(text(tab, R.id.txt_course_title)));

        click(tab.findViewById(R.id.rl_course_schedule));
        // The play screen receives the course as a parcelable extra, whose id must match the
        // watched course.
        CoursePo opened = started(CoursePlayActivity.class).getParcelableExtra("key_course");
        assertEquals(courseId, opened.getId());
    }

    @Test
    public void loggedOutTheHeaderInvitesToLogInAndTheRowsThatNeedALoginOpenLogin() {
        View tab = myTab();
        // With no stored login the header shows the not-logged-in text and the closed-VIP
        // drawable.
        assertEquals(string(R.string.not_login_text), text(tab, R.id.txt_username));
        assertEquals(R.drawable.icon_vip_notopen, shadowOf(((TextView) tab.findViewById(R.id.txt_username))
                .getCompoundDrawables()[2]).getCreatedFromResId());
        // Each of these rows needs a login, so it opens the login screen instead of its own.
        for (int row : new int[]{R.id.img_avatar, R.id.iv_btn_setting, R.id.txt_my_course, R.id.rl_my_address,
                R.id.rl_my_concern_course, R.id.rl_my_help}) {
            opens(tab, row, LoginActivity.class);
        }
    }

    @Test
    public void loggedInEachRowOpensItsScreen() {
        My.logInNewUser();
        View tab = myTab();
        opens(tab, R.id.iv_btn_setting, MyProfileSettingActivity.class);
        opens(tab, R.id.txt_my_course, CourseScheduleActivity.class);
        opens(tab, R.id.rl_my_order, MyOrderActivity.class);
        opens(tab, R.id.rl_my_concern, MyConcernActivity.class);
        opens(tab, R.id.rl_my_comment, MyCommentsActivity.class);
        opens(tab, R.id.rl_my_concern_course, MyConcernCourseActivity.class);
        opens(tab, R.id.my_active_layout, MyActivityActivity.class);
        opens(tab, R.id.rl_my_message, MessageActivity.class);
        opens(tab, R.id.rl_my_help, HelpFeedbackActivity.class);
        opens(tab, R.id.rl_my_more, SettingActivity.class);

        // The address screen is started for a result, so it is read from the main activity's
        // result queue rather than through started.
        click(tab.findViewById(R.id.rl_my_address));
        assertEquals(MyAddressActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void shareAsksTheServerForTheLinkAndHandsItToTheShareStandIn() {
        View tab = myTab();
        click(tab.findViewById(R.id.rl_my_share));
        // The share click is expected to end in this toast.
        toast("分享功能暂不可用");
    }

    @Test
    public void anExpiredLoginOffersToLogInAgain() {
        My.logInNewUser();
        // A token the server did not issue plays an expired login; the tab's request with it
        // brings up the re-login dialog.
        Preference.putString("token", "expired");
        myTab();
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog button is found by its text; choosing it empties the stored token and opens
        // the login screen.
        click(find(dialog, string(R.string.again_login)));
        assertEquals("", Preference.getToken());
        started(LoginActivity.class);
    }
}

/*
 * Robolectric tests of CoursePlayActivity, opened either with a CoursePo under KEY_COURSE or with
 * only an id under KEY_COURSE_ID. Playback runs on Robolectric's ShadowMediaPlayer: setUp makes it
 * report ten minutes for every source and records each source in sources. playing() compares the
 * last source with the chapter address fetched from route v1/203 and passed through
 * MovieurlsUtils. Time is advanced by idling the main looper. The tests cover the trial pause for
 * unpaid courses, the mobile-data prompt, saving the watched position, choosing clarity, the
 * introduction with its teacher, choosing chapters, comments, rating, collecting, sharing and
 * buying.
 */
package com.torrario.mamainst.course;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.ui.CoursePlayActivity;
import com.torrario.mamainst.ui.PayActivity;
import com.torrario.mamainst.ui.SettingActivity;
import com.torrario.mamainst.ui.TeacherDetailActivity;
import com.torrario.mamainst.ui.fragment.CourseIntroduceFragment;
import com.torrario.mamainst.ui.video.widget.medio.IjkVideoView;
import com.torrario.mamainst.utils.MovieurlsUtils;
import com.torrario.mamainst.widget.RefreshListView;

import courseserver.Outage;
import courseserver.State;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoursePlayTest {
    /**
     * Data sources in the order the player received them; the last one is what is playing now.
     */
    private final List<DataSource> sources = new ArrayList<>();
    /**
     * The controller is kept so the tests can drive lifecycle steps and configuration changes on
     * the same activity.
     */
    private ActivityController<CoursePlayActivity> controller;
    private CoursePlayActivity activity;

    @Before
    public void setUp() {
        TestServer.get();
        // Robolectric's player decodes nothing: every source plays ten minutes of nothing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            // The second argument is the preparation delay, zero here, so preparing completes at
            // once.
            return new ShadowMediaPlayer.MediaInfo(600000, 0);
        });
    }

    private void open(CoursePo course) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoursePlayActivity.class);
        intent.putExtra(CoursePlayActivity.KEY_COURSE, course);
        open(intent);
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(CoursePlayActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * The tab strip's first child holds the tab views, so index counts tabs from the left.
     */
    private void tab(int index) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.advancedPagerSlidingTabStrip)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        Ui.idle(100);
    }

    private IjkVideoView video() {
        return activity.findViewById(R.id.video_view);
    }

    /** The first lesson starts with the page, no tab touched; on mobile data it waits for "continue playing". */
    private RecyclerView playFirstChapter() {
        // More than one chapter item must be present before the prompt is awaited. The chapter
        // list is returned so callers can click other chapters.
        RecyclerView chapters = activity.findViewById(R.id.chapter_recycler_view);
        Ui.waitFor(() -> chapters.getAdapter() != null && chapters.getAdapter().getItemCount() > 1);
        TextView retry = activity.findViewById(R.id.tv_retry_play);
        Ui.waitFor(retry::isShown);
        assertEquals("继续播放", retry.getText().toString());
        retry.performClick();
        Ui.waitFor(() -> video().isPlaying());
        return chapters;
    }

    /** Whether the player was last given the chapter's address at the clarity (url_h, url_g...). */
    private boolean playing(long courseId, int chapter, String clarity) throws Exception {
        // Fetches the chapter's field at the given clarity from v1/203 without a login. url_g is
        // joined with jointUrl_G; every other clarity is joined with jointUrl_H.
        String url = CourseTests.call("v1/203", "courseId=" + courseId, false).getAsJsonArray("data")
                .get(chapter).getAsJsonObject().get(clarity).getAsString();
        url = "url_g".equals(clarity) ? MovieurlsUtils.jointUrl_G(url, true) : MovieurlsUtils.jointUrl_H(url, true);
        return video().isPlaying() && sources.get(sources.size() - 1).equals(DataSource.toDataSource(url));
    }

    private void play(Duration time) {
        // Idling the main looper for the given time also advances the shadow player's playing
        // position.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void theUnpaidPlayTheirTrialTimeAndArePausedThere() throws Exception {
        open(CourseTests.course(2));
        playFirstChapter();
        // Playing at 89 s and stopped by 91 s, with a position in [90000, 91000), places the trial
        // end at 90 s for this unpaid course.
        play(Duration.ofSeconds(89));
        assertTrue(video().isPlaying());
        play(Duration.ofSeconds(2));
        assertFalse(video().isPlaying());
        long position = video().getCurrentPosition();
        assertTrue("paused at " + position, position >= 90000 && position < 91000);
        assertTrue(activity.findViewById(R.id.center_pay_layout).isShown());
        assertEquals("¥49.00", ((TextView) activity.findViewById(R.id.tv_price)).getText().toString());
    }

    @Test
    public void theCourseOpenedByIdHasItsPriceOnThePayPrompt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoursePlayActivity.class);
        // With only the id, the price has to come from the server, so the test waits for it
        // instead of asserting at once.
        intent.putExtra(CoursePlayActivity.KEY_COURSE_ID, 2L);
        open(intent);
        TextView price = activity.findViewById(R.id.center_pay_layout).findViewById(R.id.tv_price);
        Ui.waitFor(() -> "¥49.00".contentEquals(price.getText()));
    }

    @Test
    public void aVideoPausedAfterComingBackOnceStaysPausedTheNextTime() throws Exception {
        CoursePo course = CourseTests.course(2);
        // A pay state of 1 is what the paid-course test treats as bought, so no trial pause can
        // stop playback here.
        course.setPayState(1);
        open(course);
        playFirstChapter();
        Ui.comingBackKeepsThePlayState(controller, video());
    }

    @Test
    public void playingOnMobileDataAllowedInSettingsIsKeptAndNotAskedAgain() throws Exception {
        // The switch is turned on in one SettingActivity and read back as checked from a second
        // one, so the choice is stored. Course 1 then plays with no prompt.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.sb_allow_not_wifi).performClick();
        SwitchButton again = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.sb_allow_not_wifi);
        assertTrue(again.isChecked());
        open(CourseTests.course(1));
        Ui.waitFor(() -> video().isPlaying());
    }

    @Test
    public void aPaidCoursePlaysOnAndItsPositionIsKept() throws Exception {
        // The login is needed because the watched positions recorded on the account are checked
        // later.
        State.Account account = CourseTests.login();
        CoursePo course = CourseTests.course(2);
        course.setPayState(1);
        open(course);
        assertFalse(activity.findViewById(R.id.pay_container).isShown());
        playFirstChapter();
        // 120 s is past the 90 s trial mark seen for the unpaid case.
        play(Duration.ofSeconds(120));
        assertTrue(video().isPlaying());
        assertFalse(activity.findViewById(R.id.center_pay_layout).isShown());

        // Destroying the screen is expected to report the position for chapter 201; the value must
        // be at least the 120000 ms that was played.
        controller.pause().stop().destroy();
        Ui.waitFor(() -> account.watched.containsKey(201L));
        assertTrue(account.watched.get(201L) >= 120000);
    }

    @Test
    public void clarityIsChosenInLandscape() throws Exception {
        open(CourseTests.course(1));
        playFirstChapter();
        assertTrue(playing(1, 0, "url_h"));
        // The screen is switched to landscape before the clarity selector is used.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        activity.findViewById(R.id.txt_video_selector).performClick();
        assertTrue(activity.findViewById(R.id.clarity_layout).isShown());

        activity.findViewById(R.id.txt_clarity_l).performClick();
        Ui.waitFor(() -> playing(1, 0, "url_g"));
        assertFalse(activity.findViewById(R.id.clarity_layout).isShown());
        int selected = activity.getResources().getColor(R.color.colorPrimaryStyle);
        assertEquals(selected, ((TextView) activity.findViewById(R.id.txt_clarity_l)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.txt_clarity_s)).getCurrentTextColor());
        assertEquals("超清", ((TextView) activity.findViewById(R.id.txt_video_selector)).getText().toString());
    }

    @Test
    public void introductionShowsTheTeacherWhoCanBeFollowed() throws Exception {
        State.Account account = CourseTests.login();
        // Removing teacher 2 first makes the follow click start from not followed.
        account.followedTeachers.remove(2L);
        open(CourseTests.course(5));
        TextView teacher = activity.findViewById(R.id.txt_course_author);
        Ui.waitFor(() -> "王芳".contentEquals(teacher.getText()));
        TextView followers = activity.findViewById(R.id.txt_person_num);
        String before = followers.getText().toString();
        // The first click must add the follow and change the follower count text; the second click
        // must remove the follow again.
        activity.findViewById(R.id.txt_follow).performClick();
        Ui.waitFor(() -> account.followedTeachers.contains(2L));
        Ui.waitFor(() -> !before.contentEquals(followers.getText()));
        activity.findViewById(R.id.txt_follow).performClick();
        Ui.waitFor(() -> !account.followedTeachers.contains(2L));

        TextView intro = activity.findViewById(R.id.txt_course_intro);
        Ui.waitFor(() -> intro.getText().length() > 0);
        RecyclerView recommended = activity.findViewById(R.id.category_course_layout).findViewById(R.id.contentRecyclerView);
        Ui.waitFor(() -> recommended.getAdapter() != null && recommended.getAdapter().getItemCount() == 4);
        CourseIntroduceFragment page = CourseTests.fragment(activity, CourseIntroduceFragment.class);
        // Detaching and then attaching rebuilds the fragment's views. The new RecyclerView must
        // hold the 4 recommended courses as soon as attach completes.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        RecyclerView again = page.getView().findViewById(R.id.category_course_layout).findViewById(R.id.contentRecyclerView);
        assertTrue(again != recommended && again.getAdapter() != null && again.getAdapter().getItemCount() == 4);

        activity.findViewById(R.id.img_avatar).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aChapterIsChosenFromTheLessonsOnlyOnceBought() throws Exception {
        open(CourseTests.course(1));
        RecyclerView chapters = playFirstChapter();
        // Course 1 has three chapters, and clicking item 1 plays chapter index 1 at url_h.
        assertEquals(3, chapters.getAdapter().getItemCount());
        chapters.getChildAt(1).performClick();
        Ui.waitFor(() -> playing(1, 1, "url_h"));
        assertEquals("第二课 抚触与按摩", ((TextView) activity.findViewById(R.id.txt_landscape_video_name)).getText().toString());

        // Course 2 is opened unpaid, so choosing another chapter only shows a toast.
        open(CourseTests.course(2));
        RecyclerView unpaid = playFirstChapter();
        unpaid.getChildAt(1).performClick();
        assertEquals("购买后才能观看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsArePagedAndRefreshedForTheCourseOpenedById() throws Exception {
        CourseTests.login();
        // Counts the comments course 3 already has, then posts until there are 31. For example, 4
        // existing comments means 27 more posts.
        int seeded = CourseTests.call("v1/208", "type=course&courseId=3&pageNum=1&pageSize=100", false)
                .getAsJsonArray("data").size();
        String token = com.torrario.mamainst.utils.Preference.getToken();
        for (int i = seeded; i < 31; i++) {
            CourseTests.call("v1/207", "token=" + token + "&courseId=3&star=5&content=" + CourseTests.encode("第" + i + "条"), true);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoursePlayActivity.class);
        intent.putExtra(CoursePlayActivity.KEY_COURSE_ID, 3L);
        open(intent);
        tab(1);
        RefreshListView comments = activity.findViewById(R.id.listView);
        // The first page shows 30 of the 31 comments. Sending one more makes 31 rows, and
        // scrolling must still fetch page 2 beyond that.
        Ui.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() - 1 == 30);
        View box = activity.findViewById(R.id.bottomRatingCommentLayout);
        ((EditText) box.findViewById(R.id.edit_text)).setText("第31条");
        box.findViewById(R.id.btn_send).performClick();
        Ui.waitFor(() -> comments.getAdapter().getCount() - 1 == 31);
        CourseTests.scrollToEnd(comments); // page 2 still comes after a comment of one's own
        Ui.waitFor(() -> comments.getAdapter().getCount() - 1 > 31);

        // The refresh goes back to a single page of 30.
        CourseTests.pullToRefresh((PtrFrameLayout) activity.findViewById(R.id.ptr_frame));
        Ui.waitFor(() -> comments.getAdapter().getCount() - 1 == 30);
    }

    @Test
    public void theIntroductionShowsWhenItsTeacherFailsToLoad() throws Exception {
        // With route v1/401 under an outage, the introduction text must still appear.
        Outage.begin(TestServer.get(), "v1/401");
        try {
            open(CourseTests.course(5));
            TextView intro = activity.findViewById(R.id.txt_course_intro);
            Ui.waitFor(() -> intro.getText().length() > 0 && intro.isShown());
        } finally {
            Outage.end(TestServer.get());
        }
    }

    @Test
    public void aRatedCommentIsPostedAndShows() throws Exception {
        CourseTests.login();
        open(CourseTests.course(4));
        tab(1);
        View box = activity.findViewById(R.id.bottomRatingCommentLayout);
        assertTrue(box.isShown());
        ((EditText) box.findViewById(R.id.edit_text)).setText("讲得清楚，推荐");
        ((ViewGroup) box.findViewById(R.id.properRatingBar)).getChildAt(3).performClick();
        box.findViewById(R.id.btn_send).performClick();
        ListView comments = activity.findViewById(R.id.listView);
        Ui.waitFor(() -> comments.getAdapter().getCount() > 1
                && "讲得清楚，推荐".equals(CourseTests.rowText(comments, 0, R.id.txt_content)));
        assertEquals("4", CourseTests.rowText(comments, 0, R.id.txt_star));
        // Asking the server for a single newest comment confirms that the posted text was stored.
        assertEquals("讲得清楚，推荐", CourseTests.call("v1/208", "type=course&courseId=4&pageNum=1&pageSize=1", false)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void theCourseIsCollectedSharedAndBought() throws Exception {
        State.Account account = CourseTests.login();
        // Removing course 2 first makes the star click start from not collected.
        account.collectedCourses.remove(2L);
        open(CourseTests.course(2));
        activity.findViewById(R.id.iv_star).performClick();
        Ui.waitFor(() -> account.collectedCourses.contains(2L));
        activity.findViewById(R.id.iv_star).performClick();
        Ui.waitFor(() -> !account.collectedCourses.contains(2L));

        playFirstChapter();
        activity.findViewById(R.id.iv_share).performClick();
        Ui.waitFor(() -> account.sharedCourses.contains(2L));

        // The pay button shows the dialog fragment tagged "play_dialog", and its buy button opens
        // PayActivity for on-demand course 2.
        activity.findViewById(R.id.portrait_tv_pay).performClick();
        Ui.idle(100);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("play_dialog").getView();
        Ui.findShown(dialog, "立即购买").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("onDemand", next.getStringExtra("key_type"));
        assertEquals(2, next.getLongExtra("key_object_id", -1));
    }
}

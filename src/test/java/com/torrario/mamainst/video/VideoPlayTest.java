/*
 * Drives the video play screen under Robolectric against the test course server. Each test builds
 * the activity from an Intent carrying a course or a course id. It then acts through the views and
 * checks the outcome on screen and in the server's State or HTTP answers. setUp gives every media
 * source a ten-minute length and a Wi-Fi connection. play() advances main-looper time, which the
 * tests treat as playback time. Tests that call login() store a token before opening, so the
 * screen acts for that account.
 */
package com.torrario.mamainst.video;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.ui.PayActivity;
import com.torrario.mamainst.ui.VideoPlayActivity;
import com.torrario.mamainst.ui.video.widget.medio.IjkVideoView;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.RefreshListView;

import courseserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    /**
     * Set together by open(). tearDown reads both to destroy a screen the test left running.
     */
    private ActivityController<VideoPlayActivity> controller;
    private VideoPlayActivity activity;

    @Before
    public void setUp() {
        TestServer.get();
        // Robolectric's player decodes nothing: every source plays ten minutes of nothing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Wi-Fi is the default for every test. One test switches to mobile data and another clears
        // the network before opening the screen.
        network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Replaces the active network with a connected one of the given ConnectivityManager type, such
     * as TYPE_WIFI or TYPE_MOBILE.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // the screen's free-time timer runs on its own thread until the screen is destroyed
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
    }

    /**
     * Logs in a seeded account on the server side and stores the token under "token", where the
     * screen looks for it. The returned Account lets tests read the server's collected courses,
     * watch positions and followed teachers directly.
     */
    private State.Account login() {
        State state = TestServer.get().state;
        State.Account account = state.byPhone("13800000000");
        Preference.putString("token", state.login(account));
        return account;
    }

    /**
     * GET of base URL + path + "?" + query, whose body is parsed as one JSON object. The query is
     * not encoded here, so callers pass text that is already URL-safe.
     */
    private static JsonObject get(String path, String query) throws Exception {
        URL url = new URL(TestServer.get().getBaseUrl() + path + "?" + query);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /**
     * The "data" member of the v1/214 answer mapped to a CoursePo. Tests pass this copy to the
     * screen after changing it; setPayState(1) makes course 2 play as paid.
     */
    private static CoursePo course(long id) throws Exception {
        return new Gson().fromJson(get("v1/214", "courseId=" + id).get("data"), CoursePo.class);
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume before the test touches its
        // views.
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        activity = controller.get();
    }

    private void open(CoursePo course) {
        open(new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra(VideoPlayActivity.KEY_COURSE, course));
    }

    private IjkVideoView video() {
        return activity.findViewById(R.id.video_view);
    }

    private void tab(int index) {
        // The strip's first child holds one clickable view per tab. Index 1 leads to the
        // introduction and index 2 to the chapter list in these tests.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.advancedPagerSlidingTabStrip)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        Ui.idle(100);
    }

    /** Opens the lessons tab and plays the first chapter. */
    private void playFirstChapter() {
        tab(2);
        RecyclerView chapters = activity.findViewById(R.id.chapter_recycler_view);
        // The list must be both filled and laid out; without a child view there is nothing to
        // click.
        Ui.waitFor(() -> chapters.getAdapter() != null && chapters.getAdapter().getItemCount() > 1 && chapters.getChildCount() > 0);
        chapters.getChildAt(0).performClick();
        // Clicking a chapter starts playback asynchronously, hence the wait.
        Ui.waitFor(() -> video().isPlaying());
    }

    private void play(Duration time) {
        // Advances the main looper's clock by the given time, running whatever the screen
        // scheduled within it.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void startedByIdTheCourseLoadsIsRecordedAndShowsCollected() throws Exception {
        State.Account account = login();
        account.collectedCourses.add(3L);
        // Click count before opening; the screen must raise it on the server once it loads the
        // course.
        long clicks = get("v1/214", "courseId=3").getAsJsonObject("data").get("clickNum").getAsLong();
        // Only the id is passed, so the screen has to fetch the course itself.
        open(new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra(VideoPlayActivity.KEY_COURSE_ID, 3L));
        String title = course(3).getTitle();
        // The course title showing in the title bar proves the fetch by id succeeded.
        Ui.waitFor(() -> Ui.findShown(activity.findViewById(R.id.title_bar), title) != null);
        Ui.waitFor(() -> get("v1/214", "courseId=3").getAsJsonObject("data").get("clickNum").getAsLong() > clicks);

        // the popup shows the collected state; a click uncollects, the next collects again
        clickMore();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_store).performClick();
        // The account starts with course 3 collected, so the first click must remove it. The next
        // click adds it back.
        Ui.waitFor(() -> !account.collectedCourses.contains(3L));
        clickMore();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_store).performClick();
        Ui.waitFor(() -> account.collectedCourses.contains(3L));
        clickMore();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share).performClick();
        // Share only has to report something through a toast.
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }

    private void clickMore() {
        Ui.findShown(activity.findViewById(R.id.title_bar), "更多").performClick();
        Ui.idle(100);
    }

    @Test
    public void theUnpaidArePausedAtTheEndOfTheTrialAndCanBuy() throws Exception {
        open(course(2));
        playFirstChapter();
        // At 110 s the trial is still running; 11 s later it must have stopped. The unpaid cut-off
        // therefore lies after 110 s and by 121 s of play.
        play(Duration.ofSeconds(110));
        assertTrue(video().isPlaying());
        play(Duration.ofSeconds(11));
        Ui.waitFor(() -> !video().isPlaying());
        assertTrue(activity.findViewById(R.id.center_paid_reminder_layout).isShown());

        activity.findViewById(R.id.txt_inner_immediately_pay).performClick();
        Ui.idle(100);
        // The pay reminder opens a dialog fragment tagged "play_dialog". Its "立即购买" label is found
        // by text.
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("play_dialog").getView();
        Ui.findShown(dialog, "立即购买").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("onDemand", next.getStringExtra("key_type"));
        // The pay screen is asked for an on-demand purchase of course 2, the course being played.
        assertEquals(2, next.getLongExtra("key_object_id", -1));
    }

    @Test
    public void theControllersPlayDoesNotResumeAVideoPausedForNotPaying() throws Exception {
        open(course(2));
        // No chapter is clicked: on Wi-Fi the screen starts playing by itself.
        Ui.waitFor(() -> video().isPlaying());
        play(Duration.ofSeconds(121));
        Ui.waitFor(() -> !video().isPlaying());
        // The controller's play/pause button must not override the trial stop.
        activity.findViewById(R.id.mediacontroller_play_pause).performClick();
        assertFalse(video().isPlaying());
    }

    @Test
    public void onMobileDataTheUnpaidStayPausedWhenTheyComeBackAndConfirm() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        open(course(2));
        // asked on start, and again once the chapters are in: the later question plays the first
        RecyclerView chapters = activity.findViewById(R.id.chapter_recycler_view);
        Ui.waitFor(() -> chapters.getAdapter() != null && chapters.getAdapter().getItemCount() > 0);
        // Confirming the question that follows the chapter load starts playback, as the comment
        // above says.
        Ui.pressDialogButton(R.string.confirm_text);
        Ui.waitFor(() -> video().isPlaying());
        play(Duration.ofSeconds(121));
        Ui.waitFor(() -> !video().isPlaying());
        // The position where the trial stopped, for comparison after coming back.
        long pausedAt = video().getCurrentPosition();

        // to the pay screen and back without paying: asked again, and confirming plays nothing
        Dialog asked = ShadowDialog.getLatestDialog();
        // Leaving for another screen and returning without paying.
        controller.pause().stop().restart().resume();
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != asked);
        Ui.pressDialogButton(R.string.confirm_text);
        play(Duration.ofSeconds(5));
        assertFalse(video().isPlaying());
        // Allows up to 1000 ms of drift, but no real playback past the trial stop.
        assertTrue(video().getCurrentPosition() < pausedAt + 1000);
        assertTrue(activity.findViewById(R.id.center_paid_reminder_layout).isShown());
    }

    @Test
    public void comingBackResumesAPlayingVideoAndKeepsAPausedOnePaused() throws Exception {
        CoursePo course = course(2);
        // Marked paid so no trial stop interferes with the pause and resume checks.
        course.setPayState(1);
        open(course);
        Ui.waitFor(() -> video().isPlaying());
        Ui.comingBackKeepsThePlayState(controller, video());
    }

    @Test
    public void theChaptersLoadedAgainPlayOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network while the screen opens, so the chapters arrive but nothing plays.
        shadowOf(cm).setActiveNetworkInfo(null);
        CoursePo course = course(2);
        course.setPayState(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra(VideoPlayActivity.KEY_COURSE, course);
        open(intent);
        RecyclerView chapters = activity.findViewById(R.id.chapter_recycler_view);
        Ui.waitFor(() -> chapters.getAdapter() != null && chapters.getAdapter().getItemCount() > 1);
        assertFalse(video().isPlaying());
        network(ConnectivityManager.TYPE_WIFI);
        // Re-delivering the same Intent once Wi-Fi is back must start playback.
        controller.newIntent(intent);
        Ui.waitFor(() -> video().isPlaying());
    }

    @Test
    public void theUnpaidCannotDragPastTheTrial() throws Exception {
        open(course(2));
        playFirstChapter();
        // 20 to 900 px is a long seek. On a paid course the same drag lands past 120 s, as a later
        // test shows.
        drag(video(), 20, 900);
        Ui.idle(100);
        assertFalse(video().isPlaying());
        // Refused seek: the position stays under 5 s, playback stops and the pay reminder shows.
        assertTrue(video().getCurrentPosition() < 5000);
        assertTrue(activity.findViewById(R.id.center_paid_reminder_layout).isShown());
    }

    @Test
    public void aPaidCoursePlaysOnSeeksAndSavesItsPosition() throws Exception {
        State.Account account = login();
        CoursePo course = course(2);
        course.setPayState(1);
        open(course);
        playFirstChapter();
        drag(video(), 20, 900);
        Ui.idle(100);
        assertTrue(video().isPlaying());
        // The drag seeked past 120000 ms, past the unpaid cut-off, and no reminder appears.
        assertTrue(video().getCurrentPosition() > 120000);
        play(Duration.ofSeconds(30));
        assertTrue(video().isPlaying());
        assertFalse(activity.findViewById(R.id.center_paid_reminder_layout).isShown());
        long position = video().getCurrentPosition();

        controller.pause().stop().destroy();
        // Destroying the screen must save a watch position at least as far as the last one read.
        // The server keeps it in the account's watched map.
        Ui.waitFor(() -> !account.watched.isEmpty() && account.watched.values().stream().anyMatch(t -> t >= position));
    }

    @Test
    public void aRatedCommentIsPostedAndShows() throws Exception {
        login();
        open(course(4));
        View box = activity.findViewById(R.id.bottomRatingCommentLayout);
        assertTrue(box.isShown());
        ((EditText) box.findViewById(R.id.edit_text)).setText("讲得清楚，推荐");
        ((ViewGroup) box.findViewById(R.id.properRatingBar)).getChildAt(3).performClick();
        box.findViewById(R.id.btn_send).performClick();
        ListView comments = activity.findViewById(R.id.listView);
        // Wait for a comment row beyond the list's first adapter row whose text is the new
        // comment.
        Ui.waitFor(() -> comments.getAdapter().getCount() > 1 && Ui.findShown(comments, "讲得清楚，推荐") != null);
        // A page of size 1 from v1/208 must hold the new comment, so the server is expected to
        // list it first.
        assertEquals("讲得清楚，推荐", get("v1/208", "type=course&courseId=4&pageNum=1&pageSize=1")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void theNextChapterFollows() throws Exception {
        CoursePo course = course(2);
        course.setPayState(1);
        open(course);
        playFirstChapter();
        // Title of the second entry of v1/203 for course 2.
        String second = get("v1/203", "courseId=2").getAsJsonArray("data").get(1).getAsJsonObject().get("title").getAsString();
        // 601 s exceeds the 600000 ms length that setUp gives every source, so the first chapter
        // ends.
        play(Duration.ofSeconds(601));
        // The player's content description names what it plays; it must become the second entry's
        // title.
        Ui.waitFor(() -> video().isPlaying() && second.contentEquals(video().getContentDescription()));
    }

    @Test
    public void theIntroductionShowsTheTeacherWhoCanBeFollowed() throws Exception {
        State.Account account = login();
        open(course(5));
        tab(1);
        TextView teacher = activity.findViewById(R.id.txt_course_author);
        // The teacher's name shows once the introduction tab has loaded the course.
        Ui.waitFor(() -> "王芳".contentEquals(teacher.getText()));
        TextView intro = activity.findViewById(R.id.txt_course_intro);
        assertEquals(course(5).getIntro(), intro.getText().toString());
        activity.findViewById(R.id.txt_follow).performClick();
        // Follow and unfollow toggle teacher 2 in the account's followed set on the server.
        Ui.waitFor(() -> account.followedTeachers.contains(2L));
        activity.findViewById(R.id.txt_follow).performClick();
        Ui.waitFor(() -> !account.followedTeachers.contains(2L));
    }

    @Test
    public void commentsLoadTheirNextPageAfterOnesOwn() throws Exception {
        login();
        // Comments course 3 already has, read through one large page.
        int seeded = get("v1/208", "type=course&courseId=3&pageNum=1&pageSize=100").getAsJsonArray("data").size();
        // Tops the server up to exactly 31 comments. With 2 seeded, it posts 29, numbered 第2条 to
        // 第30条. With 31 or more seeded, it posts none.
        for (int i = seeded; i < 31; i++) {
            post("v1/207", "token=" + Preference.getToken() + "&courseId=3&star=5&content=" + URLEncoder.encode("第" + i + "条", "UTF-8"));
        }
        open(course(3));
        RefreshListView comments = activity.findViewById(R.id.listView);
        // With 31 on the server, the first page must show 30, counting adapter rows minus one. So
        // one comment is left for page 2.
        Ui.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() - 1 == 30);
        View box = activity.findViewById(R.id.bottomRatingCommentLayout);
        ((EditText) box.findViewById(R.id.edit_text)).setText("第31条");
        box.findViewById(R.id.btn_send).performClick();
        // The user's own comment is added to the list directly, giving 31.
        Ui.waitFor(() -> comments.getAdapter().getCount() - 1 == 31);
        // Scrolling to the last row and reporting an idle scroll state is what asks the list for
        // its next page.
        comments.setSelection(comments.getCount() - 1);
        Ui.idle(100);
        comments.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Ui.waitFor(() -> comments.getAdapter().getCount() - 1 > 31); // page 2 still comes after a comment of one's own
    }

    private static void post(String path, String form) throws Exception {
        // POST of a form body to base URL + path.
        HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.get().getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the answer completes the request. HttpURLConnection throws on an error status
        // here, so a failed post fails the test.
        connection.getInputStream().close();
    }

    /** A horizontal finger drag across the view, as the seek gesture. */
    private static void drag(View view, float fromX, float toX) {
        // Every event shares one down time t. Moves follow every 10 ms and the lift comes at t +
        // 120.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten even steps along x at a fixed y of 50. For 20 to 900 each step adds 88 px: 108,
            // 196, up to 900.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 50, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, 50, 0));
    }
}

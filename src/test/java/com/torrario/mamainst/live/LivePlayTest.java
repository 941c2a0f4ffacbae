/*
 * Robolectric tests of LivePlayActivity's play logic: which of the pay bar, share prompt,
 * not-started layout or promote message shows for a live, whether the video view was given an
 * address, and which screen the pay, share and report buttons lead to. Lives come either as a
 * parcelled LivePo fetched from the server through LiveTests.live or as a bare id the activity
 * loads itself. Login, payment and the local share record are set up first, because together they
 * decide between the pay bar, the share prompt and playback. A null path from the video view means
 * playback was never started.
 */
package com.torrario.mamainst.live;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.data.LivePo;
import com.torrario.mamainst.store.LiveSharePreference;
import com.torrario.mamainst.ui.LivePlayActivity;
import com.torrario.mamainst.ui.PayActivity;
import com.torrario.mamainst.ui.ReportLiveActivity;
import com.torrario.mamainst.ui.video.widget.medio.IjkVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import courseserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivePlayTest {

    @Before
    public void server() {
        // Called only for its side effect; the returned server is not kept.
        TestServer.get();
    }

    private LivePlayActivity open(LivePo livePo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class);
        // The whole live is passed, so the tests using open can assert right after setup with no
        // waiting.
        intent.putExtra("KEY_LIVE_PO", livePo);
        return Robolectric.buildActivity(LivePlayActivity.class, intent).setup().get();
    }

    private LivePlayActivity openById(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class);
        intent.putExtra("KEY_LIVE_PO_ID", id);
        // Only the id is passed; tests using this wait for the result.
        return Robolectric.buildActivity(LivePlayActivity.class, intent).setup().get();
    }

    private static String path(LivePlayActivity activity) {
        IjkVideoView video = activity.findViewById(R.id.video_view);
        // Reads the private mPath field by reflection; it stays null until the view is given an
        // address.
        return ReflectionHelpers.getField(video, "mPath");
    }

    private static String promote(LivePlayActivity activity) {
        View layout = activity.findViewById(R.id.promote_layout);
        // Returns null when the layout is hidden, so tests can assert "no message" with
        // assertNull.
        return layout.isShown() ? ((TextView) activity.findViewById(R.id.tv_promote_message)).getText().toString() : null;
    }

    @Test
    public void paidAndSharedLivePlaysWithoutPriceBar() throws Exception {
        // Login, a paid order and a local share record are all set up before opening.
        State.Account account = LiveTests.login("13900000000");
        LiveTests.pay(account, LiveTests.PAID_LIVING);
        LiveSharePreference.add(LiveTests.PAID_LIVING);

        LivePlayActivity activity = openById(LiveTests.PAID_LIVING);
        // Opened by id, so the test waits for the player to receive an address.
        Ui.waitFor(() -> path(activity) != null);

        // The address played is the liveUrl the server reports for the live.
        assertEquals(LiveTests.live(LiveTests.PAID_LIVING).getLiveUrl(), path(activity));
        // The progress bar shows while the stream loads, and neither the pay nor the share layout
        // remains.
        assertTrue(activity.findViewById(R.id.video_view_progress_bar).isShown());
        assertFalse(activity.findViewById(R.id.portrait_pay_layout).isShown());
        assertFalse(activity.findViewById(R.id.share_layout).isShown());
    }

    @Test
    public void unpaidLiveShowsPriceAndNotPaidMessage() throws Exception {
        // No login and no payment: the paid live opens straight to the pay bar.
        LivePlayActivity activity = open(LiveTests.live(LiveTests.PAID_LIVING));

        assertTrue(activity.findViewById(R.id.portrait_pay_layout).isShown());
        // The price shows with the yuan sign and two decimals.
        assertEquals("¥9.90", ((TextView) activity.findViewById(R.id.tv_price_text)).getText().toString());
        assertEquals("您还未购买该直播", promote(activity));
        assertFalse(activity.findViewById(R.id.tv_retry_play).isShown());
        // A null path means no playback was started.
        assertNull(path(activity));
    }

    @Test
    public void playLogicMessagesForEndedForecastAndUnshared() throws Exception {
        LivePlayActivity ended = open(LiveTests.live(LiveTests.ENDED));
        // An ended live gets a message instead of the pay bar.
        assertEquals("直播已经结束", promote(ended));
        assertFalse(ended.findViewById(R.id.portrait_pay_layout).isShown());

        LivePo forecastPo = LiveTests.live(LiveTests.FORECAST);
        LivePlayActivity forecast = open(forecastPo);
        assertTrue(forecast.findViewById(R.id.live_not_start_layout).isShown());
        assertTrue(((TextView) forecast.findViewById(R.id.txt_live_start_time)).getText().toString()
                .startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(forecastPo.getStartTime())));
        assertNull(promote(forecast));

        // Free (so paid) but never shared from this device: the share prompt, no play.
        LivePlayActivity unshared = open(LiveTests.live(LiveTests.FREE_LIVING));
        // No login here, so the share prompt shows instead of the pay bar.
        assertTrue(unshared.findViewById(R.id.share_layout).isShown());
        assertFalse(unshared.findViewById(R.id.portrait_pay_layout).isShown());
        assertNull(path(unshared));
        // The share stand-in reports no share, so the prompt stays.
        unshared.findViewById(R.id.tv_share).performClick();
        // The local share record is still empty after the click.
        assertFalse(LiveSharePreference.isShare(LiveTests.FREE_LIVING));
    }

    @Test
    public void payOpensPayScreenForTheLive() throws Exception {
        LivePlayActivity activity = open(LiveTests.live(LiveTests.PAID_LIVING));
        // Clicking pay leaves the activity: the next started intent is read instead of any
        // on-screen change.
        activity.findViewById(R.id.portrait_tv_pay).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("live", next.getStringExtra("key_type"));
        // getLongExtra falls back to 0, so a missing object id would fail this comparison.
        assertEquals(LiveTests.PAID_LIVING, next.getLongExtra("key_object_id", 0));
    }

    @Test
    public void shareRecordsOnServerAndReportOpensReportScreen() throws Exception {
        State.Account account = LiveTests.login("13800000000");
        LivePlayActivity activity = open(LiveTests.live(LiveTests.FREE_LIVING));

        activity.findViewById(R.id.iv_share).performClick();
        // The share is checked on the server's account record, and the wait covers the round trip.
        Ui.waitFor(() -> account.sharedLives.contains(LiveTests.FREE_LIVING));

        activity.findViewById(R.id.iv_star).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The star button opens the report screen, not a rating.
        assertEquals(ReportLiveActivity.class.getName(), next.getComponent().getClassName());

        // The report screen is built from the very intent the live screen started.
        ReportLiveActivity report = Robolectric.buildActivity(ReportLiveActivity.class, next).setup().get();
        report.findViewById(R.id.btn_report).performClick();
        assertEquals("举报直播成功！", ShadowToast.getTextOfLatestToast());
        // A successful report toasts and closes the screen.
        assertTrue(report.isFinishing());
    }

    @Test
    public void introTabShowsTheLiveAndItsTeacher() throws Exception {
        LivePo livePo = LiveTests.live(LiveTests.FREE_LIVING);
        LivePlayActivity activity = open(livePo);
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        TextView author = activity.findViewById(R.id.txt_course_author);
        // contentEquals compares the label's CharSequence with the teacher name without converting
        // it first.
        Ui.waitFor(() -> livePo.getTeacherName().contentEquals(author.getText()));
        assertEquals(livePo.getIntro(), ((TextView) activity.findViewById(R.id.txt_course_intro)).getText().toString());
        // The rating and comment bar is not shown for a live.
        assertFalse(activity.findViewById(R.id.bottomRatingCommentLayout).isShown());
    }

    @Test
    public void aNewIntentShowsItsLive() throws Exception {
        State.Account account = LiveTests.login("13900000000");
        LiveSharePreference.add(LiveTests.FREE_LIVING);
        LiveSharePreference.add(LiveTests.PAID_LIVING);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class);
        intent.putExtra("KEY_LIVE_PO", LiveTests.live(LiveTests.PAID_LIVING));
        ActivityController<LivePlayActivity> controller = Robolectric.buildActivity(LivePlayActivity.class, intent).setup();
        LivePlayActivity activity = controller.get();
        // Paid live, shared but not bought, so the not-bought message shows.
        assertEquals("您还未购买该直播", promote(activity));

        // Copying the first intent keeps its extras, and only KEY_LIVE_PO is replaced with the
        // free live.
        controller.newIntent(new Intent(intent).putExtra("KEY_LIVE_PO", LiveTests.live(LiveTests.FREE_LIVING)));
        assertFalse(activity.findViewById(R.id.portrait_pay_layout).isShown());
        // The same activity instance now plays the free live's address without waiting.
        assertEquals(LiveTests.live(LiveTests.FREE_LIVING).getLiveUrl(), path(activity));

        // Paid now and opened by id, as from a notice: the player takes the paid live's address.
        LiveTests.pay(account, LiveTests.PAID_LIVING);
        String paidUrl = LiveTests.live(LiveTests.PAID_LIVING).getLiveUrl();
        // A fresh intent with only the id, so no parcelled live from the earlier intent is left in
        // it.
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class).putExtra("KEY_LIVE_PO_ID", LiveTests.PAID_LIVING));
        Ui.waitFor(() -> paidUrl.equals(path(activity)));
        // The shares outlive the test (a static preference): keep 102's alone, as the other tests expect.
        LiveSharePreference.remove(java.util.Collections.singletonList(LiveTests.live(LiveTests.PAID_LIVING)));
    }

    @Test
    public void unknownLiveIdToastsFailure() {
        // No live has id 999 on the server.
        LivePlayActivity activity = openById(999);
        // Waits for any toast, then checks it is the network failure prompt.
        Ui.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.network_connection_fail_prompt), ShadowToast.getTextOfLatestToast());
    }
}

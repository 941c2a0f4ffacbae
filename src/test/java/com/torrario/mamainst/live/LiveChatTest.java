/*
 * Robolectric tests of the chat list in LivePlayActivity, run against the shared TestServer. Each
 * test opens the activity with a live id or a parcelled live, waits with Ui.waitFor until the list
 * adapter holds the expected number of messages, then checks item contents, item view types and
 * the server's message list. A test that calls LiveTests.login first acts as that seed account,
 * and one that doesn't acts as a guest. That choice decides which messages count as the viewer's
 * own and whether sending reaches the server at all.
 */
package com.torrario.mamainst.live;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.data.LiveMsgPo;
import com.torrario.mamainst.ui.LivePlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import courseserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {

    @Before
    public void server() {
        // Called only for its side effect; the returned server is not kept.
        TestServer.get();
    }

    private static Intent byId(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class);
        // Only the id travels under this key, unlike the parcelled live passed under KEY_LIVE_PO
        // in the test of another live below.
        intent.putExtra("KEY_LIVE_PO_ID", id);
        return intent;
    }

    private LivePlayActivity openById(long id) {
        // setup() drives the activity through create, start and resume, so the views exist when
        // this returns.
        return Robolectric.buildActivity(LivePlayActivity.class, byId(id)).setup().get();
    }

    private static ListView chat(LivePlayActivity activity) {
        return activity.findViewById(R.id.listView);
    }

    private static void send(LivePlayActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.edit_text)).setText(text);
        // The text is set before the click so the send handler finds it in the field.
        activity.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void messagesFromServerShowOwnOnTheRight() {
        // 乐乐爸爸 wrote the first seed message of live 101.
        LiveTests.login("13900000000");
        LivePlayActivity activity = openById(LiveTests.FREE_LIVING);
        // The test polls for both seed messages instead of reading the list right after setup.
        Ui.waitFor(() -> chat(activity).getAdapter().getCount() == 2);

        ListView list = chat(activity);
        assertEquals(0, list.getAdapter().getItemViewType(0));
        // Item 0 is the logged-in user's message and gets type 0, and item 1 is someone else's and
        // gets type 1, the same split the send test checks for its own message.
        assertEquals(1, list.getAdapter().getItemViewType(1));
        assertEquals("打卡，每次直播都来听", ((LiveMsgPo) list.getAdapter().getItem(1)).getContent());
        // Counting shown text views proves the other message is drawn exactly once, not merely
        // held by the adapter.
        assertEquals(1, LiveTests.countText(activity.getWindow().getDecorView(), "李医生好，宝宝黄疸多久能退？"));
    }

    @Test
    public void sentMessageArrivesOnceThroughThePoll() {
        State.Account account = LiveTests.login("13800000000");
        ActivityController<LivePlayActivity> controller =
                Robolectric.buildActivity(LivePlayActivity.class, byId(LiveTests.PAID_LIVING)).setup();
        LivePlayActivity activity = controller.get();
        Ui.waitFor(() -> chat(activity).getAdapter().getCount() == 1);
        // Kept by reference so the wait below can tell a reloaded item from the one loaded first.
        Object loaded = chat(activity).getAdapter().getItem(0);
        // Opened again by id (as from a notice): the live reloads and the chat starts over, from
        // a new answer.
        controller.newIntent(byId(LiveTests.PAID_LIVING));
        // The != compares identity: the wait ends only once item 0 is a different object from the
        // first load.
        Ui.waitFor(() -> chat(activity).getAdapter().getCount() > 0 && chat(activity).getAdapter().getItem(0) != loaded);
        // Still one message after the reload, so the old list was replaced, not appended to.
        assertEquals(1, chat(activity).getAdapter().getCount());

        send(activity, "老师好，想问南瓜泥");
        // The sent message shows up as the second row.
        Ui.waitFor(() -> chat(activity).getAdapter().getCount() == 2);
        // Two more poll periods: the message shows once (the reloaded chat keeps one polling loop).
        Ui.idle(6500);
        ListView list = chat(activity);
        assertEquals(2, list.getAdapter().getCount());
        LiveMsgPo mine = (LiveMsgPo) list.getAdapter().getItem(1);
        assertEquals("老师好，想问南瓜泥", mine.getContent());
        // The message is stored under the signed-in account's id, and view type 0 marks it as the
        // viewer's own.
        assertEquals(account.id, mine.getUserId());
        assertEquals(0, list.getAdapter().getItemViewType(1));
    }

    @Test
    public void anotherLiveWithoutMessagesEmptiesTheChat() throws Exception {
        ActivityController<LivePlayActivity> controller =
                Robolectric.buildActivity(LivePlayActivity.class, byId(LiveTests.FREE_LIVING)).setup();
        // The free live's two messages must be on screen first, so the drop to zero below comes
        // from the switch.
        Ui.waitFor(() -> chat(controller.get()).getCount() == 2);
        Intent other = new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class);
        // The new intent carries a whole parcelled live fetched from the server, not an id.
        controller.newIntent(other.putExtra("KEY_LIVE_PO", LiveTests.live(LiveTests.ENDED)));
        // Half a second of idle lets the switch finish before the count is read.
        Ui.idle(500);
        assertEquals(0, chat(controller.get()).getCount());
    }

    @Test
    public void sendWithoutTokenAsksToLogIn() {
        LivePlayActivity activity = openById(LiveTests.FREE_LIVING);
        Ui.waitFor(() -> chat(activity).getAdapter().getCount() == 2);
        assertEquals(1, chat(activity).getAdapter().getItemViewType(1)); // a guest's 0 is no seeded author's id
        // Server-side message count before sending, so the end of the test can show that nothing
        // was posted.
        int before = TestServer.get().state.liveMessages.size();

        send(activity, "你好");
        // The send opens a dialog instead of posting; getLatestDialog would give null if none had
        // been shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(1, LiveTests.countText(dialog.getWindow().getDecorView(),
                activity.getString(R.string.comment_course_login_remind_content)));
        assertEquals(before, TestServer.get().state.liveMessages.size());
    }

    @Test
    public void firstPollCoversTheLastHourOnly() {
        State state = TestServer.get().state;
        long now = System.currentTimeMillis();
        long liveId = LiveTests.ENDED;
        // Two hours back is 7,200,000 ms, outside a one-hour window of 3,600,000 ms; thirty
        // minutes back is 1,800,000 ms, inside it.
        state.liveMessages.add(message(liveId, "两小时前的消息", now - 2 * 60 * 60 * 1000L));
        state.liveMessages.add(message(liveId, "半小时前的消息", now - 30 * 60 * 1000L));

        LivePlayActivity activity = openById(liveId);
        // Only the half-hour message loads, so the first poll dropped the two-hour one.
        Ui.waitFor(() -> chat(activity).getAdapter().getCount() == 1);
        assertEquals("半小时前的消息", ((LiveMsgPo) chat(activity).getAdapter().getItem(0)).getContent());

        // Later polls ask from the newest message on: a message written now arrives alone.
        state.liveMessages.add(message(liveId, "刚刚的消息", System.currentTimeMillis()));
        Ui.waitFor(() -> chat(activity).getAdapter().getCount() == 2);
        // A further 3.5 s of polling adds nothing, so the new message is not delivered twice.
        Ui.idle(3500);
        assertEquals(2, chat(activity).getAdapter().getCount());
        assertEquals("刚刚的消息", ((LiveMsgPo) chat(activity).getAdapter().getItem(1)).getContent());
    }

    /**
     * Builds a message with a fresh object id from the server's state but does not add it; callers
     * add it to liveMessages themselves, and pubDate decides which poll window it falls in.
     */
    private static State.LiveMsg message(long liveId, String content, long pubDate) {
        State.LiveMsg msg = new State.LiveMsg();
        msg.id = TestServer.get().state.newObjectId();
        msg.liveId = liveId;
        msg.userId = 0;
        msg.nickname = "路人";
        msg.content = content;
        msg.pubDate = pubDate;
        return msg;
    }
}

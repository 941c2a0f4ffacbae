/*
 * Robolectric tests drive the message list and message detail screens against the shared test
 * server. Each test logs in a fresh account, then openList builds the list screen and waits until
 * both first-page answers have landed, so row counts read through the adapter are settled. Some
 * tests first add notices to the server state under its lock. They then check order, paging by
 * ten, the reload a restart of the screen makes, read marking after a detail is opened, and that
 * the detail's progress dialog goes away when its request fails.
 */
package com.torrario.mamainst.my;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.data.MessagePo;
import com.torrario.mamainst.ui.MessageActivity;
import com.torrario.mamainst.ui.MessageDetailActivity;

import courseserver.Outage;
import courseserver.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import static com.torrario.mamainst.my.My.started;
import static com.torrario.mamainst.my.My.state;
import static com.torrario.mamainst.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private State.Account account;
    private ActivityController<MessageActivity> controller;
    private ListView list;

    @Before
    public void open() {
        TestServer.get();
        account = My.logInNewUser();
    }

    private void openList() {
        controller = Robolectric.buildActivity(MessageActivity.class);
        // onCreate and onStart each ask for the first page: count the answers the screen has taken in.
        AtomicInteger firstPages = Ui.answers(controller.get(), "v1/600");
        controller.setup();
        list = controller.get().findViewById(R.id.listView);
        // Without this wait the adapter may still be empty or hold only the first answer, and the
        // row counts in the tests would race the network.
        Ui.waitFor(() -> firstPages.get() == 2);
    }

    /** Rows shown, without the footer. */
    private int messages() {
        // The load-more footer is counted by getCount, so it is taken off; before the first answer
        // sets an adapter, the list counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private View row(int position) {
        // Lays out the list's children under Robolectric so that getChildAt finds a view for the
        // position.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private MessagePo message(int position) {
        return (MessagePo) list.getAdapter().getItem(position);
    }

    @Test
    public void theListShowsMessagesNewestFirstWithUnreadMarked() {
        openList();
        int all = state().messagesOf(account).size();
        assertEquals(all, messages());
        MessagePo first = message(0);
        for (int i = 1; i < all; i++) {
            // Each row is compared only with the first, which proves the first is newest but not
            // the full order.
            assertTrue(first.getPubDate() >= message(i).getPubDate());
        }
        assertEquals(first.getNewsName(), text(row(0), R.id.txt_news_name));
        // The first message of a new account is still unread, so its unread icon must show.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.icon_news_list).getVisibility());
    }

    @Test
    public void theListPagesByTenAndRefreshes() {
        for (int i = 0; i < 12; i++) {
            // Changes to the server state take its lock, as My.logInNewUser does.
            synchronized (state()) {
                state().notify(account, "课程更新" + i, "第" + i + "节已上线", "<p>更新</p>");
            }
        }
        int all = state().messagesOf(account).size();
        openList();
        assertEquals(10, messages());
        controller.get().onLoadMore();
        // A single further page brings all the rest, so this relies on all being at most twenty:
        // with three starting messages, all is fifteen, and the list goes from ten rows to
        // fifteen.
        Ui.waitFor(() -> messages() == all);
        controller.get().onLoadMore();
        // A load past the end must add no rows; the pause gives any late answer time to arrive
        // before the count is checked.
        Ui.idle(200);
        assertEquals(all, messages());

        synchronized (state()) {
            state().notify(account, "新的通知", "刚刚发布", "<p>新</p>");
        }
        // Cycling the screen through restart asks for the first page again, which brings the list
        // back to ten rows with the newest notice on top.
        controller.pause().stop().restart().start().resume();
        Ui.waitFor(() -> messages() == 10 && "新的通知".equals(message(0).getNewsName()));
    }

    @Test
    public void anOpenedMessageShowsItsDetailAndCountsAsRead() {
        openList();
        MessagePo first = message(0);
        assertFalse(first.isRead());
        // The click starts the detail screen; started takes that intent so the detail is built
        // from it.
        list.performItemClick(row(0), 0, 0);
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                started(MessageDetailActivity.class)).setup().get();
        Ui.waitFor(() -> first.getNewsName().equals(text(detail.getWindow().getDecorView(), R.id.tv_news_name)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_mom_official).getVisibility());
        WebView content = detail.findViewById(R.id.wv_news_content);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.length() > 0);
        assertTrue(account.readMessages.contains(first.getMessageId()));

        controller.pause().stop().restart().start().resume();
        // The restart reloads the list, and the reloaded first item now carries the read flag.
        Ui.waitFor(() -> message(0).isRead());
        assertEquals(View.GONE, row(0).findViewById(R.id.icon_news_list).getVisibility());
    }

    @Test
    public void aFailedDetailStopsItsProgress() {
        // The outage makes the server fail this path; the finally ends it so later tests see a
        // working server.
        Outage.begin(TestServer.get(), "v1/601");
        try {
            ActivityController<MessageDetailActivity> detail = Robolectric.buildActivity(MessageDetailActivity.class);
            AtomicInteger answers = Ui.answers(detail.get(), "v1/601");
            detail.setup();
            // Both parts are needed: the failed answer must have arrived and the progress dialog
            // fragment must be gone afterwards.
            Ui.waitFor(() -> answers.get() == 1
                    && detail.get().getSupportFragmentManager().findFragmentByTag("loadingProgressDialog") == null);
        } finally {
            Outage.end(TestServer.get());
        }
    }
}

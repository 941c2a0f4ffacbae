/*
 * Checks the screen that lists the signed-in user's own comments. Comments are written straight
 * into the server state, the screen is built, and its paged list is checked for order, content,
 * course title and score, and for the prompt shown when there is nothing to list.
 */
package com.torrario.mamainst.mine;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.ui.MyCommentsActivity;
import com.torrario.mamainst.widget.RefreshListView;

import courseserver.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** My comments: the comments this user posted, newest first, paged. */
@RunWith(RobolectricTestRunner.class)
public class MyCommentsTest {

    @Before
    public void startServer() {
        TestServer.get();
    }

    /**
     * Adds a comment by the given account to the server state, with a new object id. The list add
     * is done under the state's lock because the server is already running while the test fills
     * it.
     */
    private static void comment(State.Account account, long courseId, String content, int score, long pubTime) {
        State.Comment comment = new State.Comment();
        comment.id = Mine.state().newObjectId();
        comment.courseId = courseId;
        comment.userId = account.id;
        comment.authorName = account.nickname;
        comment.content = content;
        comment.score = score;
        comment.pubTime = pubTime;
        synchronized (Mine.state()) {
            Mine.state().comments.add(comment);
        }
    }

    @Test
    public void theUsersOwnCommentsShowPaged() {
        State.Account me = Mine.login();
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 11; i++) {
            // For i = 11 this gives course 1 + 11 % 12 = 12, score 11 % 6 = 5 and time now, the
            // newest. For i = 1 it gives course 2, score 1 and a time ten minutes earlier. So
            // newest-first order puts 评论11 on top and 评论1 last.
            comment(me, 1 + i % 12, "评论" + i, i % 6, now - (11 - i) * 60000L);
        }
        // This comment belongs to another account and has the same time as the newest one. It must
        // not appear: the list still ends at 11 rows, with 评论1 in row 10.
        comment(Mine.newAccount(), 2, "别人的评论", 5, now);

        MyCommentsActivity activity = Robolectric.buildActivity(MyCommentsActivity.class).setup().get();
        RefreshListView list = activity.findViewById(R.id.listView);
        // Eleven comments fill a first page of ten. The eleventh only arrives with the next page,
        // after the scroll to the end.
        Mine.waitRows(list, 10);
        android.view.View first = Mine.row(list, 0);
        assertEquals("评论11", Mine.text(first, R.id.txt_comment_content));
        assertEquals(Mine.state().course(12).get("title").getAsString(), Mine.text(first, R.id.txt_course_title));
        assertEquals("5", Mine.text(first, R.id.txt_star));

        Mine.scrollToEnd(list);
        Mine.waitRows(list, 11);
        assertEquals("评论1", Mine.text(Mine.row(list, 10), R.id.txt_comment_content));
    }

    @Test
    public void noCommentsShowsThePrompt() {
        Mine.login();
        MyCommentsActivity activity = Robolectric.buildActivity(MyCommentsActivity.class).setup().get();
        Ui.waitFor(() -> activity.findViewById(R.id.tv_font) != null);
        assertEquals("还没有评论", Mine.text(activity, R.id.tv_font));
    }
}

/*
 * Exercises the rating form for course 6. Sending with no comment only shows a toast and keeps the
 * screen open. A three-star rating with text closes the screen and appears as the course's newest
 * comment on the server.
 */
package com.torrario.mamainst.course;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.ui.WriteRatingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class WriteRatingTest {

    @Test
    public void anEmptyCommentIsRefusedARatedOneIsPublished() throws Exception {
        TestServer.get();
        // The form is started signed in, with the token in place before setup.
        CourseTests.login();
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), WriteRatingActivity.class);
        intent.putExtra("key_course_id", 6L);
        WriteRatingActivity activity = Robolectric.buildActivity(WriteRatingActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_action_bar_right).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((ViewGroup) activity.findViewById(R.id.properRatingBar)).getChildAt(2).performClick();
        assertEquals("3", ((TextView) activity.findViewById(R.id.txt_rating)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_comment_content)).setText("孩子很爱听");
        activity.findViewById(R.id.tv_action_bar_right).performClick();
        // The screen finishing is the sign that the post was accepted.
        Ui.waitFor(activity::isFinishing);
        // Page 1 with a page size of 1 returns a single comment, which is taken as the newest.
        JsonObject newest = CourseTests.call("v1/208", "type=course&courseId=6&pageNum=1&pageSize=1", false)
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("孩子很爱听", newest.get("content").getAsString());
        assertEquals(3, newest.get("score").getAsInt());
    }
}

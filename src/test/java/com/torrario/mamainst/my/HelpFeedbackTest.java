/*
 * Checks the help page and the feedback page, both web views loaded with the login token in their
 * address. The token is read once the login before each test is done. Each test then compares the
 * loaded URL and drives the page: help opens feedback, and feedback reacts to its script's
 * callback.
 */
package com.torrario.mamainst.my;

import android.webkit.WebView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.ui.FeedbackActivity;
import com.torrario.mamainst.ui.HelpFeedbackActivity;
import com.torrario.mamainst.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static com.torrario.mamainst.my.My.click;
import static com.torrario.mamainst.my.My.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackTest {
    /**
     * This is the login token, kept for building the expected page addresses.
     */
    private String token;

    @Before
    public void logIn() {
        TestServer.get();
        My.logInNewUser();
        token = Preference.getToken();
    }

    @Test
    public void helpShowsTheHelpPageAndOpensFeedback() {
        HelpFeedbackActivity help = Robolectric.buildActivity(HelpFeedbackActivity.class).setup().get();
        WebView page = help.findViewById(R.id.wv_activity);
        // The help address is the mobile domain, then the path, then the token as a query
        // parameter.
        assertEquals(DomainConstant.DOMAIN_NAME_M + "m/appHelp?token=" + token, shadowOf(page).getLastLoadedUrl());
        click(help.findViewById(R.id.tv_action_bar_right));
        started(FeedbackActivity.class);
    }

    @Test
    public void theFeedbackPageReportingSuccessIsThankedAndCloses() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        WebView page = feedback.findViewById(R.id.wv_activity);
        assertEquals(DomainConstant.DOMAIN_NAME_M + "m/my/appFeedBack?token=" + token, shadowOf(page).getLastLoadedUrl());

        // what the page's script calls once the feedback is sent
        Object pay = shadowOf(page).getJavascriptInterface("pay");
        Method done = pay.getClass().getDeclaredMethod("performPayFunctionOnAndroid");
        done.setAccessible(true);
        done.invoke(pay);
        // After the callback, the screen thanks the user with a toast and closes itself.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("反馈成功"));
        assertTrue(feedback.isFinishing());
    }
}

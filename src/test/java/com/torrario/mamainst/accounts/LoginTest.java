/*
 * Tests the two-page login screen against the test server. Page 0 logs in with a phone and
 * password; page 1 logs in with a code sent by SMS. The tests cover the form checks, the server's
 * refusals, and the stored token and phone. They also cover the countdown on the code link and the
 * interest page started after the first login. Countdown timers started by code requests are
 * cancelled after each test.
 */
package com.torrario.mamainst.accounts;

import android.support.v4.app.Fragment;
import android.view.View;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.ui.LoginActivity;
import com.torrario.mamainst.ui.MyConcernCourseActivity;
import com.torrario.mamainst.ui.fragment.SafetyLoginFragment;
import com.torrario.mamainst.utils.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import courseserver.Outage;

import static com.torrario.mamainst.Ui.string;
import static com.torrario.mamainst.Ui.text;
import static com.torrario.mamainst.Ui.toast;
import static com.torrario.mamainst.accounts.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivity activity;

    /**
     * A fresh login screen for each test, after TestServer.get() has reset the server when the
     * Application is new.
     */
    @Before
    public void open() {
        TestServer.get();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private View passwordPage() {
        return page(activity, 0);
    }

    /**
     * Uses the seed account 13800000000 with password 123456 and waits up to ten seconds for the
     * screen to close.
     */
    private void logInWithPassword(View page) {
        type(page, R.id.edt_login_name, "13800000000");
        type(page, R.id.edt_password, "123456");
        click(page, R.id.btn_login);
        Ui.waitFor(() -> activity.isFinishing());
    }

    private View codePage() {
        return page(activity, 1);
    }

    @After
    public void stopCountdowns() throws Exception {
        Accounts.stopCountdowns();
    }

    @Test
    public void passwordLoginStoresTheUserAndOpensTheInterestPageAfterTheFirstLaunch() {
        // With this flag true, a successful login must start MyConcernCourseActivity and store the
        // flag as false.
        Preference.putBoolean("logiin_is_popup_attention_ui", true);
        logInWithPassword(passwordPage());
        assertEquals(string(R.string.title_login_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals("小明妈妈", Preference.getString("nickname"));
        // The stored token maps on the server to the account that logged in.
        assertEquals(TestServer.get().state.byPhone("13800000000"), TestServer.get().state.byToken(Preference.getToken()));
        started(MyConcernCourseActivity.class);
        // The default passed is true, so a false result means false was stored.
        assertFalse(Preference.getBoolean("logiin_is_popup_attention_ui", true));
    }

    @Test
    public void laterLoginsOpenNoInterestPageAndFillInTheLastAccount() {
        logInWithPassword(passwordPage());
        // This time the flag is left unset, and login starts no further activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A new login screen fills in the last phone and password.
        View again = page(Robolectric.buildActivity(LoginActivity.class).setup().get(), 0);
        assertEquals("13800000000", text(again, R.id.edt_login_name));
        assertEquals("123456", text(again, R.id.edt_password));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        View page = passwordPage();
        type(page, R.id.edt_login_name, "13800000000");
        type(page, R.id.edt_password, "654321");
        click(page, R.id.btn_login);

        toast("密码错误");
        assertFalse(activity.isFinishing());
        // A refused login stores no token.
        assertEquals("", Preference.getToken());
    }

    @Test
    public void passwordFormChecksHoldBeforeAnyRequest() {
        View page = passwordPage();
        click(page, R.id.btn_login);
        toast(R.string.login_input_name);

        type(page, R.id.edt_login_name, "13800000000");
        click(page, R.id.btn_login);
        toast(R.string.login_input_pwd);

        // Ten digits instead of eleven: the length check refuses it before any request is sent.
        type(page, R.id.edt_login_name, "1380000000");
        type(page, R.id.edt_password, "123456");
        click(page, R.id.btn_login);
        toast(R.string.register_name);
        // Leaves time for any request that might have been sent; the screen must still be open.
        Ui.idle(300);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void smsCodeLoginRunsTheCountdownAndLogsIn() {
        String phone = newPhone();
        newUser(phone, "secret1");
        View page = codePage();
        type(page, R.id.edt_login_name, phone);
        String code = requestCode(page, R.id.tv_forget_getcode, phone);

        // During the countdown the link text ends with register_verification_code and the link
        // cannot be clicked.
        Ui.waitFor(() -> text(page, R.id.tv_forget_getcode).endsWith(string(R.string.register_verification_code)));
        assertFalse(page.findViewById(R.id.tv_forget_getcode).isClickable());

        type(page, R.id.edt_forget_verification, code);
        click(page, R.id.btn_login);
        Ui.waitFor(() -> activity.isFinishing());
        assertEquals(phone, Preference.getPhone());
        assertEquals(TestServer.get().state.byPhone(phone), TestServer.get().state.byToken(Preference.getToken()));
    }

    @Test
    public void aWrongOrExpiredCodeIsRefused() {
        String phone = newPhone();
        newUser(phone, "secret1");
        View page = codePage();
        type(page, R.id.edt_login_name, phone);
        String code = requestCode(page, R.id.tv_forget_getcode, phone);

        // Picks a code sure to differ from the one sent: 000000, unless that was the real one,
        // then 111111.
        type(page, R.id.edt_forget_verification, code.equals("000000") ? "111111" : "000000");
        click(page, R.id.btn_login);
        toast("验证码错误");

        // Expires the code on the server, so the right code now gets the expiry message.
        TestServer.get().state.expireCode(phone);
        type(page, R.id.edt_forget_verification, code);
        click(page, R.id.btn_login);
        toast("验证码已过期");
        assertFalse(activity.isFinishing());
        assertEquals("", Preference.getToken());
    }

    @Test
    public void theCountdownEndsWithTheLinkBack() throws Exception {
        String phone = newPhone();
        newUser(phone, "secret1");
        View page = codePage();
        type(page, R.id.edt_login_name, phone);
        requestCode(page, R.id.tv_forget_getcode, phone);
        // Waits until the countdown has started and disabled the link.
        Ui.waitFor(() -> !page.findViewById(R.id.tv_forget_getcode).isClickable());

        // Skip the countdown's first 58 seconds.
        Fragment fragment = fragment(activity, 1);
        Field count = SafetyLoginFragment.class.getDeclaredField("count");
        count.setAccessible(true);
        // The fragment's count field drives the countdown; a small value makes it end within
        // seconds.
        count.setInt(fragment, 2);

        // When the countdown ends, the link shows register_phone_code again and can be clicked; a
        // second request must then succeed.
        Ui.waitFor(() -> text(page, R.id.tv_forget_getcode).equals(string(R.string.register_phone_code)));
        assertTrue(page.findViewById(R.id.tv_forget_getcode).isClickable());
        requestCode(page, R.id.tv_forget_getcode, phone);
    }

    @Test
    public void codeFormChecksHold() {
        View page = codePage();
        click(page, R.id.tv_forget_getcode);
        toast(R.string.login_input_name);
        type(page, R.id.edt_login_name, "139123");
        click(page, R.id.tv_forget_getcode);
        toast(R.string.register_name);
        // A refused check starts no countdown, so the link stays clickable.
        assertTrue(page.findViewById(R.id.tv_forget_getcode).isClickable());

        type(page, R.id.edt_login_name, "13912345678");
        click(page, R.id.btn_login);
        toast(R.string.login_input_pwd);
        type(page, R.id.edt_login_name, "139123");
        type(page, R.id.edt_forget_verification, "123456");
        click(page, R.id.btn_login);
        toast(R.string.register_name);
    }

    /**
     * After the failed third-party sign-in, the progress dialog must be gone and password login
     * must still work on the same page.
     */
    @Test
    public void thirdPartySignInSaysItIsUnavailableAndTheScreenStaysUsable() {
        Fragment fragment = fragment(activity, 0);
        View page = fragment.getView();
        click(page, R.id.ll_weixin_login);
        toast("登录失败");
        Ui.idle(0);
        assertFalse(progressShown(fragment));
        assertFalse(activity.isFinishing());
        logInWithPassword(page);
    }

    @Test
    public void aCodeAskedForJustBeforeLeavingEndsQuietly() throws Exception {
        String phone = newPhone();
        newUser(phone, "secret1");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        Fragment fragment = fragment(login.get(), 1);
        type(fragment.getView(), R.id.edt_login_name, phone);
        // Registered before the click, so the listener sees the code request's answer on this
        // screen's queue.
        AtomicInteger answers = Ui.answers(login.get(), "v1/100");
        // Holds the server's answer to v1/100 until the permit is released, which happens only
        // after the screen is destroyed.
        Semaphore answer = new Semaphore(0);
        TestServer.get().route("v1/100", call -> {
            answer.acquireUninterruptibly();
            return null;
        });
        // The finally block releases the held answer and calls Outage.end, even if the click or
        // the teardown throws.
        try {
            fragment.getView().findViewById(R.id.tv_forget_getcode).performClick();
            login.pause().stop().destroy();
        } finally {
            answer.release();
            Outage.end(TestServer.get());
        }
        // The answer reaches the destroyed screen's queue exactly once.
        Ui.waitFor(() -> answers.get() == 1);
        // Ends the countdown the click started and waits until its timer is cancelled, so it
        // cannot tick into the next test.
        endCountdown(fragment);
    }
}

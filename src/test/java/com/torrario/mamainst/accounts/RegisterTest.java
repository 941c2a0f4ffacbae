/*
 * Robolectric tests of two-step registration. RegisterActivity takes a phone and password and
 * hands an intent to RegisterVerificationActivity. That screen requests an SMS code and, when the
 * code is correct, creates the account, saves the token and phone through Preference and starts
 * RegisterSuccessActivity, which leads on to MainActivity. Robolectric does not launch the next
 * screen itself, so each test builds it from the intent returned by started. Other tests cover the
 * terms page, the local and server checks on the first step, a wrong code, a register call that
 * fails, and the code link during its countdown.
 */
package com.torrario.mamainst.accounts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.http.HttpUrlConstant;
import com.torrario.mamainst.ui.MainActivity;
import com.torrario.mamainst.ui.RegisterActivity;
import com.torrario.mamainst.ui.RegisterSuccessActivity;
import com.torrario.mamainst.ui.RegisterVerificationActivity;
import com.torrario.mamainst.ui.TermsActivity;
import com.torrario.mamainst.utils.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import courseserver.Outage;
import courseserver.State;

import static com.torrario.mamainst.Ui.string;
import static com.torrario.mamainst.Ui.text;
import static com.torrario.mamainst.Ui.toast;
import static com.torrario.mamainst.accounts.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private RegisterActivity activity;
    /**
     * This is the decor view of the first screen; every field and button lookup on it starts here.
     */
    private View screen;

    @Before
    public void open() {
        TestServer.get();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        screen = activity.getWindow().getDecorView();
    }

    /** The first step with this phone and password; returns the intent of the code step. */
    private Intent firstStep(String phone, String password) {
        type(screen, R.id.edt_register_name, phone);
        type(screen, R.id.edt_register_pwd, password);
        click(screen, R.id.btn_register_next);
        // The next intent is read only after the first screen finishes, because the server check
        // on the phone runs asynchronously.
        Ui.waitFor(() -> activity.isFinishing());
        return started(RegisterVerificationActivity.class);
    }

    private static View viewOf(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @After
    public void stopCountdowns() throws Exception {
        Accounts.stopCountdowns();
    }

    @Test
    public void registerMakesTheAccountLogsInAndEndsOnTheMainScreen() {
        String phone = newPhone();
        Intent next = firstStep(phone, "abc123");

        // Building the code step from the captured intent carries over the phone and password
        // entered on the first step.
        RegisterVerificationActivity verification = Robolectric.buildActivity(RegisterVerificationActivity.class, next).setup().get();
        View codeStep = viewOf(verification);
        // The hint and the phone are joined by a single space.
        assertEquals(string(R.string.register_phone_hint) + " " + phone, text(codeStep, R.id.tv_register_number));
        String code = requestCode(codeStep, R.id.tv_register_code, phone);
        type(codeStep, R.id.edt_register_verification, code);
        click(codeStep, R.id.btn_register_next);
        Ui.waitFor(() -> verification.isFinishing());

        // After the code step the server holds the account with the hashed password, the saved
        // token maps to that same account, and the phone is saved locally.
        State.Account account = TestServer.get().state.byPhone(phone);
        assertNotNull(account);
        assertEquals(State.sha1("abc123"), account.password);
        assertEquals(account, TestServer.get().state.byToken(Preference.getToken()));
        assertEquals(phone, Preference.getPhone());

        RegisterSuccessActivity success = Robolectric.buildActivity(RegisterSuccessActivity.class,
                started(RegisterSuccessActivity.class)).setup().get();
        assertEquals(string(R.string.accounts_register_success_text), text(viewOf(success), R.id.tv_register_success));
        // The success button closes the success screen and then starts MainActivity, which started
        // asserts.
        click(viewOf(success), R.id.btn_register_success);
        assertTrue(success.isFinishing());
        started(MainActivity.class);
    }

    @Test
    public void theTermsLinkShowsTheTermsPage() {
        click(screen, R.id.tv_terms_next);
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, started(TermsActivity.class)).setup().get();

        WebView webView = terms.findViewById(R.id.webView);
        // The terms page loads the fixed URL constant into its WebView, and the test reads it back
        // through the shadow.
        assertEquals(HttpUrlConstant.URL_BANNER_TERMS, shadowOf(webView).getLastLoadedUrl());
        assertEquals(string(R.string.accounts_title_terms), text(viewOf(terms), R.id.tv_action_bar_center));
        click(viewOf(terms), R.id.tv_action_bar_left);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void theFirstStepsChecksHold() {
        // Each step fixes the fault the previous step exposed, so the next check is reached. A
        // 5-character password and a 15-character password both get the same length message; the
        // 10-digit number is checked with a valid 6-character password.
        click(screen, R.id.btn_register_next);
        toast(R.string.login_input_name);
        type(screen, R.id.edt_register_name, "13912345678");
        click(screen, R.id.btn_register_next);
        toast(R.string.login_input_pwd);
        type(screen, R.id.edt_register_pwd, "abc12");
        click(screen, R.id.btn_register_next);
        toast(R.string.login_input_nicname);
        type(screen, R.id.edt_register_pwd, "abcdefghij12345");
        click(screen, R.id.btn_register_next);
        toast(R.string.login_input_nicname);
        type(screen, R.id.edt_register_name, "1391234567");
        type(screen, R.id.edt_register_pwd, "abc123");
        click(screen, R.id.btn_register_next);
        toast(R.string.register_name);

        // This 11-digit number passes every local check. The test expects the server to report it
        // as already registered, so the screen stays open.
        type(screen, R.id.edt_register_name, "13800000000");
        click(screen, R.id.btn_register_next);
        toast("该手机号已注册");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aWrongCodeMakesNoAccount() {
        String phone = newPhone();
        RegisterVerificationActivity verification = Robolectric.buildActivity(RegisterVerificationActivity.class,
                firstStep(phone, "abc123")).setup().get();
        View codeStep = viewOf(verification);
        // Pressing next with no code typed only shows the hint; no request is expected.
        click(codeStep, R.id.btn_register_next);
        toast(R.string.register_verification_hint);

        String code = requestCode(codeStep, R.id.tv_register_code, phone);
        // Uses the same trick as in the password test to choose a code that cannot match the real
        // one.
        type(codeStep, R.id.edt_register_verification, code.equals("000000") ? "111111" : "000000");
        click(codeStep, R.id.btn_register_next);
        toast("验证码错误");
        assertFalse(verification.isFinishing());
        // A rejected code leaves no account under this phone.
        assertEquals(null, TestServer.get().state.byPhone(phone));
    }

    @Test
    public void aRegisterThatFailsTakesTheProgressDown() {
        RegisterVerificationActivity verification = Robolectric.buildActivity(RegisterVerificationActivity.class,
                firstStep(newPhone(), "abc123")).setup().get();
        // Any code will do here, because the register request is meant to fail under the outage on
        // v1/101.
        type(viewOf(verification), R.id.edt_register_verification, "123456");
        Outage.begin(TestServer.get(), "v1/101");
        // Outage.end runs in finally, so the route is restored even if the toast assertion fails.
        try {
            click(viewOf(verification), R.id.btn_register_next);
            toast(R.string.register_verification_ex);
        } finally {
            Outage.end(TestServer.get());
        }
        // After the failure, the dialog fragment tagged "loadingProgressDialog" must be removed
        // from the fragment manager.
        Ui.waitFor(() -> verification.getSupportFragmentManager().findFragmentByTag("loadingProgressDialog") == null);
    }

    @Test
    public void theCodeLinkSendsNoSecondRequestDuringTheCountdown() {
        String phone = newPhone();
        RegisterVerificationActivity verification = Robolectric.buildActivity(RegisterVerificationActivity.class,
                firstStep(phone, "abc123")).setup().get();
        // This first request starts the countdown on the code link.
        requestCode(viewOf(verification), R.id.tv_register_code, phone);
        // The listener is added after the first request, so it counts only requests queued by the
        // second click.
        AtomicInteger queued = new AtomicInteger();
        verification.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.incrementAndGet();
        });
        click(viewOf(verification), R.id.tv_register_code);
        assertEquals(0, queued.get());
    }
}

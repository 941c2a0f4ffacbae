/*
 * Tests the screen that binds a phone to the logged-in account. Each test makes an account on the
 * test server and logs it in on the app's side before opening the screen. It then drives the
 * fields and checks both the app's stored phone and the server's account record. After each test
 * the countdown timers started by code requests are cancelled so they cannot tick into the next
 * one.
 */
package com.torrario.mamainst.accounts;

import android.view.View;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.ui.BoundMobileActivity;
import com.torrario.mamainst.utils.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import courseserver.State;

import static com.torrario.mamainst.Ui.string;
import static com.torrario.mamainst.Ui.text;
import static com.torrario.mamainst.Ui.toast;
import static com.torrario.mamainst.accounts.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoundMobileTest {
    private BoundMobileActivity activity;
    private View screen;

    @Before
    public void startServer() {
        // Resets the server to its seed data when this test has a new Application.
        TestServer.get();
    }

    /**
     * Called only after logIn, because the screen reads the stored account when it is set up.
     */
    private void open() {
        activity = Robolectric.buildActivity(BoundMobileActivity.class).setup().get();
        screen = activity.getWindow().getDecorView();
    }

    /** Requests a code for the phone and binds it; waits until the screen closes. */
    private void bind(String phone, String password) {
        // The phone must be typed before the code link is clicked; with it empty the screen
        // refuses, as the form test shows.
        type(screen, R.id.edt_login_name, phone);
        String code = requestCode(screen, R.id.tv_forget_getcode, phone);
        type(screen, R.id.edt_forget_verification, code);
        type(screen, R.id.edt_bound_pwd, password);
        click(screen, R.id.btn_login);
        // waitFor fails the test if the screen has not closed within ten seconds.
        Ui.waitFor(() -> activity.isFinishing());
    }

    @After
    public void stopCountdowns() throws Exception {
        Accounts.stopCountdowns();
    }

    @Test
    public void anAccountWithoutAPhoneBindsOneAndGetsAPassword() {
        // No phone and an empty password: newUser stores "" instead of a hash.
        State.Account account = newUser("", "");
        logIn(account);
        open();
        // The password field shows only for an account without a phone; compare the bound case,
        // where it is hidden.
        assertTrue(screen.findViewById(R.id.edt_bound_pwd).isShown());

        String phone = newPhone();
        bind(phone, "pw1234");
        assertEquals(phone, shadowOf(activity).getResultIntent().getStringExtra("resultText"));
        assertEquals(phone, Preference.getPhone());
        // The server updates this same Account object, so its fields show what the bind changed.
        assertEquals(phone, account.phone);
        assertEquals(State.sha1("pw1234"), account.password);
    }

    @Test
    public void aBoundPhoneIsShownAndChangedWithoutThePassword() {
        String phone = newPhone();
        State.Account account = newUser(phone, "old123");
        logIn(account);
        open();
        assertEquals(string(R.string.this_login_user) + phone, text(screen, R.id.tv_modify_user));
        assertFalse(screen.findViewById(R.id.edt_bound_pwd).isShown());

        String other = newPhone();
        // The password field is hidden for a bound account, so none is given and the old hash must
        // stay.
        bind(other, "");
        assertEquals(other, Preference.getPhone());
        assertEquals(other, account.phone);
        assertEquals(State.sha1("old123"), account.password);
    }

    @Test
    public void theFormsChecksAndTheServersRefusalsHold() {
        String token = logIn(newUser("", ""));
        open();
        // The checks run in order: empty phone, then short phone, for the code link; then a
        // missing code and a short phone for the bind button.
        click(screen, R.id.tv_forget_getcode);
        toast(R.string.login_input_name);
        type(screen, R.id.edt_login_name, "1391234");
        click(screen, R.id.tv_forget_getcode);
        toast(R.string.register_name);
        click(screen, R.id.btn_login);
        toast(R.string.login_input_pwd);
        type(screen, R.id.edt_forget_verification, "123456");
        click(screen, R.id.btn_login);
        toast(R.string.register_name);

        // This phone belongs to a seed account, so the server refuses to send it a code.
        type(screen, R.id.edt_login_name, "13800000000");
        click(screen, R.id.tv_forget_getcode);
        toast(R.string.register_verification_ex);

        String phone = newPhone();
        type(screen, R.id.edt_login_name, phone);
        String code = requestCode(screen, R.id.tv_forget_getcode, phone);
        type(screen, R.id.edt_forget_verification, code);
        // Expires the session on the server after the code arrives, so only the bind request meets
        // the expired token; the screen must stay open.
        Accounts.state().expireToken(token);
        click(screen, R.id.btn_login);
        toast("登录已过期，请重新登录");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCodeNotRequestedOnThisScreenStillBindsIt() {
        State.Account account = newUser(newPhone(), "old123");
        logIn(account);
        open();
        String phone = newPhone();
        // The code is made directly on the server, not through this screen, yet the screen accepts
        // it.
        String code = Accounts.state().sendCode(phone); // asked for before the screen was made again
        type(screen, R.id.edt_login_name, phone);
        type(screen, R.id.edt_forget_verification, code);
        click(screen, R.id.btn_login);
        Ui.waitFor(() -> activity.isFinishing());
        assertEquals(phone, account.phone);
    }
}

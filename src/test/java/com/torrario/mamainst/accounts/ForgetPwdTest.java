/*
 * Tests the forgotten-password screen against the test server. Each test builds a fresh screen and
 * fills its phone, code, password and confirmation fields. The happy path follows the chain of
 * screens it starts and then proves the reset on new login screens: the new password works and the
 * old one is refused. Countdown timers started by code requests are cancelled after each test.
 */
package com.torrario.mamainst.accounts;

import android.content.Intent;
import android.view.View;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.ui.ForgetPwdActivity;
import com.torrario.mamainst.ui.LoginActivity;
import com.torrario.mamainst.ui.RegisterSuccessActivity;
import com.torrario.mamainst.utils.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import courseserver.State;

import static com.torrario.mamainst.Ui.string;
import static com.torrario.mamainst.Ui.text;
import static com.torrario.mamainst.Ui.toast;
import static com.torrario.mamainst.accounts.Accounts.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {
    private ForgetPwdActivity activity;
    private View screen;

    /**
     * Each test gets its own screen; TestServer.get() first resets the server when the Application
     * is new.
     */
    @Before
    public void open() {
        TestServer.get();
        activity = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        screen = activity.getWindow().getDecorView();
    }

    private void fill(String phone, String code, String password, String confirm) {
        type(screen, R.id.edt_forget_name, phone);
        type(screen, R.id.edt_forget_verification, code);
        type(screen, R.id.edt_register_pwd, password);
        type(screen, R.id.edt_register_confirmpwd, confirm);
    }

    /** Logs in on a new login screen; returns whether it let the user in. */
    private boolean logsIn(String phone, String password) {
        // Clears the token left by an earlier login before a fresh login screen is built.
        Preference.putString("token", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Page 0 of the login pager holds the password form.
        View page = page(login, 0);
        type(page, R.id.edt_login_name, phone);
        type(page, R.id.edt_password, password);
        click(page, R.id.btn_login);
        // Stops on either outcome: the screen closing, or the latest toast being the server's
        // wrong-password message; anything else times out after ten seconds.
        Ui.waitFor(() -> login.isFinishing() || "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        return login.isFinishing();
    }

    @After
    public void stopCountdowns() throws Exception {
        Accounts.stopCountdowns();
    }

    @Test
    public void aCodeAndANewPasswordResetItForTheNextLogin() {
        String phone = newPhone();
        newUser(phone, "old123");
        // The phone goes in before the code link is clicked, since the link checks it first.
        type(screen, R.id.edt_forget_name, phone);
        String code = requestCode(screen, R.id.tv_forget_getcode, phone);
        // Retypes the phone along with the other three fields.
        fill(phone, code, "new456", "new456");
        click(screen, R.id.btn_forget_next);

        // The screen closes and then starts RegisterSuccessActivity; that intent is taken off the
        // queue and built so its text and button can be checked.
        Ui.waitFor(() -> activity.isFinishing());
        assertEquals(string(R.string.forget_success_text_update), ShadowToast.getTextOfLatestToast());
        Intent next = started(RegisterSuccessActivity.class);
        RegisterSuccessActivity success = Robolectric.buildActivity(RegisterSuccessActivity.class, next).setup().get();
        View done = success.getWindow().getDecorView();
        assertEquals(string(R.string.forget_success_text), text(done, R.id.tv_register_success));
        // The success screen's button must start LoginActivity.
        click(done, R.id.btn_register_success);
        started(LoginActivity.class);

        // Run in this order, the second login also checks that the first left no token behind.
        assertTrue(logsIn(phone, "new456"));
        assertFalse(logsIn(phone, "old123"));
    }

    /**
     * Each click changes one field from a valid form, which pins the order of the checks. The code
     * link checks an empty phone, then a short one. The next button checks phone, password,
     * confirmation, code, and finally that the two passwords match.
     */
    @Test
    public void theFormsChecksHoldInOrder() {
        click(screen, R.id.tv_forget_getcode);
        toast(R.string.login_input_name);
        type(screen, R.id.edt_forget_name, "1391234");
        click(screen, R.id.tv_forget_getcode);
        toast(R.string.register_name);

        fill("", "123456", "new456", "new456");
        click(screen, R.id.btn_forget_next);
        toast(R.string.login_input_name);
        fill("13912345678", "123456", "", "new456");
        click(screen, R.id.btn_forget_next);
        toast(R.string.login_input_pwd);
        fill("13912345678", "123456", "new456", "");
        click(screen, R.id.btn_forget_next);
        toast(R.string.login_input_confirmpwd);
        fill("13912345678", "", "new456", "new456");
        click(screen, R.id.btn_forget_next);
        toast(R.string.login_input_pwdcode);
        fill("13912345678", "123456", "new456", "new789");
        click(screen, R.id.btn_forget_next);
        toast(R.string.login_input_pwd_agreement);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aWrongCodeChangesNothing() {
        String phone = newPhone();
        newUser(phone, "old123");
        type(screen, R.id.edt_forget_name, phone);
        String code = requestCode(screen, R.id.tv_forget_getcode, phone);
        // Picks a code sure to differ from the one sent: 000000, unless that was the real one,
        // then 111111.
        fill(phone, code.equals("000000") ? "111111" : "000000", "new456", "new456");
        click(screen, R.id.btn_forget_next);

        toast("验证码错误");
        assertFalse(activity.isFinishing());
        // The server still holds the old password's hash.
        assertEquals(State.sha1("old123"), TestServer.get().state.byPhone(phone).password);
    }
}

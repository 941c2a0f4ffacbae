/*
 * Robolectric tests of the password change screen, which has two forms: page 0 changes the
 * password with the old password, and page 1 changes it with an SMS code. Before each test a new
 * account is made with password "old123" and logged in, and only then is the activity set up. A
 * successful change is judged two ways: the activity starts finishing, and the account's stored
 * SHA-1 now matches the new password. Failures must leave the screen open and the old hash in
 * place. After each test the countdowns that requestCode may have started are stopped.
 */
package com.torrario.mamainst.accounts;

import android.support.v4.app.Fragment;
import android.view.View;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.ui.ModifyPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import courseserver.State;

import static com.torrario.mamainst.Ui.string;
import static com.torrario.mamainst.Ui.text;
import static com.torrario.mamainst.Ui.toast;
import static com.torrario.mamainst.accounts.Accounts.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest {
    /**
     * The fields are filled anew by open before every test. The test reads password changes
     * straight from this account object.
     */
    private String phone;
    private State.Account account;
    /**
     * Kept so the failure test can expire this login on the server.
     */
    private String token;
    private ModifyPasswordActivity activity;

    @Before
    public void open() {
        TestServer.get();
        phone = newPhone();
        account = newUser(phone, "old123");
        token = logIn(account);
        activity = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
    }

    /**
     * firstId is the old-password field on page 0 or the code field on page 1. The new-password
     * and confirmation field ids are the same on both pages.
     */
    private void fill(View page, int firstId, String first, String password, String confirm) {
        type(page, firstId, first);
        type(page, R.id.edt_modify_new_pwd, password);
        type(page, R.id.edt_modify_affirm_pwd, confirm);
    }

    @After
    public void stopCountdowns() throws Exception {
        Accounts.stopCountdowns();
    }

    @Test
    public void theOldPasswordChangesIt() {
        View page = page(activity, 0);
        // The label string is followed directly by the phone, with no separator.
        assertEquals(string(R.string.this_login_user) + phone, text(page, R.id.tv_modify_user));
        fill(page, R.id.edt_modify_pwd, "old123", "new456", "new456");
        click(page, R.id.btn_login);

        // The change completes asynchronously, so the toast and the hash are checked only once the
        // activity is finishing.
        Ui.waitFor(() -> activity.isFinishing());
        assertEquals(string(R.string.forget_success_text_update), ShadowToast.getTextOfLatestToast());
        // The server stores the SHA-1 of the password rather than the text, so the comparison
        // hashes the expected value.
        assertEquals(State.sha1("new456"), account.password);
    }

    @Test
    public void anSmsCodeChangesIt() {
        View page = page(activity, 1);
        assertEquals(string(R.string.this_login_user) + phone, text(page, R.id.tv_modify_user));
        // requestCode returns the code that was sent to this phone, so the test can type the real
        // one.
        String code = requestCode(page, R.id.tv_forget_getcode, phone);
        fill(page, R.id.edt_modify_validate_code, code, "new456", "new456");
        click(page, R.id.btn_login);

        Ui.waitFor(() -> activity.isFinishing());
        assertEquals(State.sha1("new456"), account.password);
    }

    @Test
    public void aWrongOldPasswordOrCodeOrAnExpiredLoginChangesNothing() {
        View byPassword = page(activity, 0);
        fill(byPassword, R.id.edt_modify_pwd, "old999", "new456", "new456");
        click(byPassword, R.id.btn_login);
        toast("原密码错误");

        View byCode = page(activity, 1);
        String code = requestCode(byCode, R.id.tv_forget_getcode, phone);
        // Picks a code that is certain to differ from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        fill(byCode, R.id.edt_modify_validate_code, code.equals("000000") ? "111111" : "000000", "new456", "new456");
        click(byCode, R.id.btn_login);
        toast("验证码错误");

        // The login is expired only after the wrong-code attempt. The real code is typed
        // afterwards, so the only thing that can refuse the change is the expired token.
        Accounts.state().expireToken(token);
        fill(byCode, R.id.edt_modify_validate_code, code, "new456", "new456");
        click(byCode, R.id.btn_login);
        toast("登录已过期，请重新登录");
        // None of the three attempts may close the screen or change the stored hash.
        assertFalse(activity.isFinishing());
        assertEquals(State.sha1("old123"), account.password);
    }

    @Test
    public void bothFormsCheckTheirFields() {
        View byPassword = page(activity, 0);
        fill(byPassword, R.id.edt_modify_pwd, "", "new456", "new456");
        click(byPassword, R.id.btn_login);
        // An empty first field gets a message specific to each form.
        toast(R.string.modify_password_not_null);
        View byCode = page(activity, 1);
        fill(byCode, R.id.edt_modify_validate_code, "", "new456", "new456");
        click(byCode, R.id.btn_login);
        toast(R.string.register_verification_hint);

        for (View page : new View[]{byPassword, byCode}) {
            int firstId = page == byPassword ? R.id.edt_modify_pwd : R.id.edt_modify_validate_code;
            // "123456" fills the first field so that its own check passes and the new-password
            // checks are reached. An empty new password and an empty confirmation produce the same
            // message.
            fill(page, firstId, "123456", "", "new456");
            click(page, R.id.btn_login);
            toast(R.string.modify_password_new_not_null);
            fill(page, firstId, "123456", "new456", "");
            click(page, R.id.btn_login);
            toast(R.string.modify_password_new_not_null);
            // Two non-empty but different passwords are rejected locally with the agreement
            // message.
            fill(page, firstId, "123456", "new456", "new789");
            click(page, R.id.btn_login);
            toast(R.string.login_input_pwd_agreement);
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theCodeCountdownStopsOnceTheScreenIsLeft() throws Exception {
        // A screen of its own is built through the controller so the test can drive it through
        // pause, stop and destroy.
        ActivityController<ModifyPasswordActivity> screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup();
        Fragment page = fragment(screen.get(), 1);
        requestCode(page.getView(), R.id.tv_forget_getcode, phone);
        // The screen is destroyed while the countdown from the code request is still running.
        screen.pause().stop().destroy();
        endCountdown(page);
    }
}

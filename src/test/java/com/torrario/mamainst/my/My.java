package com.torrario.mamainst.my;

import android.content.Intent;
import android.view.View;

import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.utils.Preference;

import courseserver.State;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Accounts on the server stand-in and small steps the "my" tests share. */
final class My {
    private static final Random RANDOM = new Random();

    private My() {
    }

    static State state() {
        return TestServer.get().state;
    }

    /** A new account on the server, logged in on the app's side as the login screens leave it. */
    static State.Account logInNewUser() {
        State.Account account;
        String token;
        synchronized (state()) {
            String phone;
            do {
                phone = "137" + String.format("%08d", RANDOM.nextInt(100000000));
            } while (state().byPhone(phone) != null);
            account = state().newAccount(phone, State.sha1("123456"));
            token = state().login(account);
        }
        Preference.putString("token", token);
        Preference.putString("phone", account.phone);
        Preference.putString("nickname", account.nickname);
        return account;
    }

    /** Clicks the view, forgetting earlier toasts so that the next wait sees this click's answer. */
    static void click(View view) {
        ShadowToast.reset();
        view.performClick();
        Ui.idle(0);
    }

    /** The next activity started from the app, checked to be of this class. */
    static Intent started(Class<?> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }
}

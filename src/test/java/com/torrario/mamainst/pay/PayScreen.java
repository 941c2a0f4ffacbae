package com.torrario.mamainst.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.ui.PayActivity;
import com.torrario.mamainst.utils.Preference;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import courseserver.State;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: a signed-in user on the server stand-in, and the pay screen as the app opens it. */
final class PayScreen {
    private static int users;

    private PayScreen() {
    }

    /** A new account on the server, signed in on the app; with or without a bound phone. */
    static State.Account signIn(boolean withPhone) {
        State state = TestServer.get().state;
        synchronized (state) {
            State.Account account = state.newAccount("1390000" + String.format("%04d", ++users), State.sha1("123456"));
            Preference.putString("token", state.login(account));
            Preference.putString("phone", withPhone ? account.phone : "");
            return account;
        }
    }

    /** Opens PayActivity through toPayActivity, as the course, live, VIP and order screens do. */
    static PayActivity open(long objectId, String title, String type, double price) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PayActivity.toPayActivity(caller, objectId, title, type, "", price);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    /** The account's orders on the server. */
    static List<State.Order> orders(State.Account account) {
        State state = TestServer.get().state;
        synchronized (state) {
            List<State.Order> mine = new ArrayList<>();
            for (State.Order order : state.orders) {
                if (order.accountId == account.id) {
                    mine.add(order);
                }
            }
            return mine;
        }
    }

    /** Taps the button of the dialog on show that bears the text. */
    static void tapDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = Ui.find(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
    }

    static String dialogText() {
        StringBuilder text = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder into) {
        if (view instanceof TextView) {
            into.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}

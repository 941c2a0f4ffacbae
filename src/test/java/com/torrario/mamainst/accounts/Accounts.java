package com.torrario.mamainst.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.utils.Preference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import courseserver.State;

import static com.torrario.mamainst.Ui.string;
import static com.torrario.mamainst.Ui.text;
import static com.torrario.mamainst.Ui.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Accounts on the server stand-in and small steps the account tests share. */
final class Accounts {
    private static final Random RANDOM = new Random();
    private static final List<Activity> COUNTING = new ArrayList<Activity>();

    private Accounts() {
    }

    static State state() {
        return TestServer.get().state;
    }

    /** A phone number no account on the server has yet. */
    static String newPhone() {
        synchronized (state()) {
            String phone;
            do {
                phone = "139" + String.format("%08d", RANDOM.nextInt(100000000));
            } while (state().byPhone(phone) != null);
            return phone;
        }
    }

    /** An account with this phone ("" for none) and password, made on the server. */
    static State.Account newUser(String phone, String password) {
        synchronized (state()) {
            return state().newAccount(phone, password.isEmpty() ? "" : State.sha1(password));
        }
    }

    /** Logs the account in on the app's side, as the login screens leave it; returns the token. */
    static String logIn(State.Account account) {
        String token;
        synchronized (state()) {
            token = state().login(account);
        }
        Preference.putString("token", token);
        Preference.putString("phone", account.phone);
        return token;
    }

    /** The pager's page at index, made current. */
    static Fragment fragment(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(index);
        Ui.idle(0);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** The view of the pager's page at index, made current. */
    static View page(Activity activity, int index) {
        return fragment(activity, index).getView();
    }

    /** Whether the page's progress dialog is up. */
    static boolean progressShown(Fragment page) {
        return page.getChildFragmentManager().findFragmentByTag("loadingProgressDialog") != null;
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Clicks the view, forgetting earlier toasts so that the next wait sees this click's answer. */
    static void click(View root, int id) {
        ShadowToast.reset();
        root.findViewById(id).performClick();
        Ui.idle(0);
    }





    /** Clicks the code link and waits for the server to send the code; returns it. */
    static String requestCode(View root, int linkId, String phone) {
        Context context = root.findViewById(linkId).getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        COUNTING.add((Activity) context);
        click(root, linkId);
        toast(R.string.register_success_phone);
        return state().lastCode(phone);
    }

    /**
     * Stops the countdowns that requestCode started, whose timers would otherwise tick on into the
     * next test (the screens leave them running when they close).
     */
    static void stopCountdowns() throws Exception {
        for (Activity activity : COUNTING) {
            List<Object> owners = new ArrayList<Object>(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
            owners.add(activity);
            for (Object owner : owners) {
                for (Field field : owner.getClass().getDeclaredFields()) {
                    if (field.getType() == Timer.class) {
                        field.setAccessible(true);
                        Timer timer = (Timer) field.get(owner);
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                }
            }
        }
        COUNTING.clear();
    }

    /**
     * Ends the page's countdown at its next tick and waits until its timer is cancelled: a
     * cancelled Timer takes no more tasks.
     */
    static void endCountdown(Fragment page) throws Exception {
        Field count = page.getClass().getDeclaredField("count");
        count.setAccessible(true);
        count.setInt(page, 0);
        Field field = page.getClass().getDeclaredField("timer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(page);
        Ui.waitFor(() -> {
            try {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                    }
                }, 60000);
                return false;
            } catch (IllegalStateException cancelled) {
                return true;
            }
        });
    }

    /** The next activity started from the app, checked to be of this class. */
    static Intent started(Class<?> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }
}

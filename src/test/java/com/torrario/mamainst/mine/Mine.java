package com.torrario.mamainst.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.RefreshListView;

import courseserver.State;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;

import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the tests of the "my" lists: a logged-in user of their own, rows as they show, paging. */
final class Mine {
    private static final AtomicInteger PHONES = new AtomicInteger();

    private Mine() {
    }

    static State state() {
        return TestServer.get().state;
    }

    /** A new account, logged in as the app keeps it: the server's token in Preference. */
    static State.Account login() {
        State.Account account = newAccount();
        Preference.putString("token", state().login(account));
        return account;
    }

    static State.Account newAccount() {
        synchronized (state()) {
            return state().newAccount("1370000" + String.format("%04d", PHONES.incrementAndGet()), State.sha1("123456"));
        }
    }

    static State.Order order(State.Account account, String type, long objectId, String title, double price, boolean paid) {
        synchronized (state()) {
            State.Order order = state().newOrder(account, type, objectId, title, price, "images/order.png");
            order.paid = paid;
            return order;
        }
    }

    /** The rows the list shows, footers left out. */
    static int rows(ListView listView) {
        return listView.getCount() - listView.getFooterViewsCount();
    }

    /** Row i as the list draws it. */
    static View row(ListView listView, int i) {
        return listView.getAdapter().getView(i, null, listView);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows the given number of rows. */
    static void waitRows(final ListView listView, final int count) {
        Ui.waitFor(() -> rows(listView) == count);
    }

    /** Scrolls to the last row and lets the list stop there, which asks for the next page. */
    static void scrollToEnd(RefreshListView listView) {
        listView.setSelection(listView.getCount() - 1);
        Ui.idle(100);
        listView.onScroll(listView, listView.getFirstVisiblePosition(), listView.getChildCount(), listView.getCount());
        listView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Pulls the list down: the frame's refresh handler runs as on a pull (its header scroll would
     * never end under a paused looper, so it is left out).
     */
    static void pull(PtrFrameLayout frame) {
        try {
            Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
            handler.setAccessible(true);
            ((PtrHandler) handler.get(frame)).onRefreshBegin(frame);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String startedClass(Activity activity) {
        Intent intent = started(activity);
        return intent == null ? null : intent.getComponent().getShortClassName();
    }
}

package com.torrario.mamainst.home;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.CategoryLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static com.torrario.mamainst.Ui.string;
import static com.torrario.mamainst.Ui.text;
import static org.robolectric.Shadows.shadowOf;

/** What the home and teacher tests share: logging in, finding views and rows, what was started, pulls and scrolls. */
final class HomeTest {
    /** The seed's second account, which follows no teacher. */
    static final String PHONE = "13900000000";

    private HomeTest() {
    }

    /** Logs the account in on the server and stores its token as the login screen would. */
    static void logIn() {
        Preference.putString("token", TestServer.get().state.login(TestServer.get().state.byPhone(PHONE)));
    }

    /** A home section's list, laid out whole. */
    static RecyclerView section(View root, int categoryLayoutId) {
        RecyclerView list = ((CategoryLayout) root.findViewById(categoryLayoutId)).getContentRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    static int count(View root, int categoryLayoutId) {
        RecyclerView.Adapter adapter = section(root, categoryLayoutId).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    static View row(View root, int categoryLayoutId, int row) {
        return section(root, categoryLayoutId).findViewHolderForAdapterPosition(row).itemView;
    }

    static String rowText(View root, int categoryLayoutId, int row, int textId) {
        return text(row(root, categoryLayoutId, row), textId);
    }

    static boolean dialogShows(int stringId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && Ui.find(dialog.getWindow().getDecorView(), string(stringId)) != null;
    }

    /** The activity the app started last (then forgotten), or null. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String startedClass() {
        return name(started());
    }

    static String name(Intent intent) {
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    static int backgroundRes(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** What the layout does at the end of a pull: tells its listener. */
    static void pull(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, layout, "mListener")).onRefresh();
    }

    static void pull(PtrFrameLayout frame) {
        ((PtrHandler) field(PtrFrameLayout.class, frame, "mPtrHandler")).onRefreshBegin(frame);
    }

    /** Runs the body while the server's list holds n more copies of its item at index from, named prefix + i. */
    static void withCopies(String list, int from, int n, String nameField, String prefix, Runnable body) {
        com.google.gson.JsonArray items = TestServer.get().state.list(list);
        int size = items.size();
        for (int i = 1; i <= n; i++) {
            com.google.gson.JsonObject copy = items.get(from).getAsJsonObject().deepCopy();
            copy.addProperty("id", 900 + i);
            copy.addProperty(nameField, prefix + i);
            items.add(copy);
        }
        try {
            body.run();
        } finally {
            while (items.size() > size) {
                items.remove(items.size() - 1);
            }
        }
    }

    /** The rows of a list, without its header and footer views. */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row at that position (headers counted) as the list draws it now. */
    static View drawn(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls to the last row and comes to rest there, as a fling to the end does. */
    static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        Ui.idle(50);
        ((AbsListView.OnScrollListener) field(AbsListView.class, list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static Object field(Class<?> type, Object target, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

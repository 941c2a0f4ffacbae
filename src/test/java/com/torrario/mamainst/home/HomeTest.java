package com.torrario.mamainst.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.CategoryLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** What the home and teacher tests share: finding views by their text, the lists' rows, logging in. */
final class HomeTest {
    static final String PHONE = "13800000000";

    private HomeTest() {
    }

    /** Logs the seed account in on the server and stores its token as the login screen would. */
    static String logIn() {
        String token = TestServer.get().state.login(TestServer.get().state.byPhone(PHONE));
        Preference.putString("token", token);
        return token;
    }

    static RecyclerView list(Activity activity, int categoryLayoutId) {
        return ((CategoryLayout) activity.findViewById(categoryLayoutId)).getContentRecyclerView();
    }

    static int count(Activity activity, int categoryLayoutId) {
        RecyclerView.Adapter adapter = list(activity, categoryLayoutId).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The text of the view with that id in row i of the section. */
    static String rowText(Activity activity, int categoryLayoutId, int row, int textId) {
        RecyclerView list = list(activity, categoryLayoutId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(textId)).getText().toString();
    }

    static void clickRow(Activity activity, int categoryLayoutId, int row) {
        RecyclerView list = list(activity, categoryLayoutId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** The first view under root showing exactly this text, or null. */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the button of the dialog shown last that says this. */
    static void pressDialogButton(int stringId) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findText(root, RuntimeEnvironment.getApplication().getString(stringId)).performClick();
    }

    static boolean dialogShows(int stringId) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && findText(dialog.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(stringId)) != null;
    }

    /** The class name of the activity the app started last from this activity, or null. */
    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> condition) {
        Ui.waitFor(condition);
    }

    /** Tells the refresh layout's listener that the user pulled, as the layout does at the end of a pull. */
    static void refresh(android.support.v4.widget.SwipeRefreshLayout layout) {
        try {
            java.lang.reflect.Field field = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

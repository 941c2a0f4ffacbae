package com.torrario.mamainst.course;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.RefreshListView;

import courseserver.State;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Helpers of the course tests: a signed-in user, a course as the server gives it, views by text. */
final class CourseTests {
    static final String PHONE = "13800000000";

    private CourseTests() {
    }

    /** Signs the seed account in, as the login screen would leave it; returns its server account. */
    static State.Account login() {
        State state = TestServer.get().state;
        State.Account account = state.byPhone(PHONE);
        Preference.putString("token", state.login(account));
        Preference.putString("nickname", account.nickname);
        return account;
    }

    /** The course as the server answers v1/214. */
    static CoursePo course(long id) throws Exception {
        return new Gson().fromJson(call("v1/214", "courseId=" + id, false).get("data"), CoursePo.class);
    }

    /** Scrolls the list to its last row and lets it settle, as a fling to the bottom does. */
    static void scrollToEnd(RefreshListView list) {
        list.setSelection(list.getCount() - 1);
        Ui.idle(100);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Starts a refresh as pulling the header down and letting go does. The pull's scroll animation
     * reposts itself at the same instant, which Robolectric's paused looper never gets past, so
     * the layout's refresh handler is called as the gesture would call it.
     */
    static void pullToRefresh(PtrFrameLayout frame) throws Exception {
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(frame)).onRefreshBegin(frame);
    }

    /** The text of row i of the list's adapter, in the view with the given id. */
    static String rowText(ListView list, int i, int id) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Sends a GET or a form POST to the server stand-in and returns the answer's envelope. */
    static JsonObject call(String path, String query, boolean post) throws Exception {
        URL url = new URL(TestServer.get().getBaseUrl() + path + (post ? "" : "?" + query));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (post) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(query.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    static String encode(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        return null;
    }
}

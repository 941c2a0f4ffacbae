package com.torrario.mamainst.course;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.utils.Preference;

import courseserver.State;

import java.io.InputStreamReader;
import java.net.URL;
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
        URL url = new URL(TestServer.get().getBaseUrl() + "v1/214?courseId=" + id);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject answer = JsonParser.parseReader(in).getAsJsonObject();
            return new Gson().fromJson(answer.get("data"), CoursePo.class);
        }
    }

    static JsonObject seedCourse(long id) {
        for (com.google.gson.JsonElement e : TestServer.get().state.list("courses")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        throw new IllegalArgumentException("no course " + id);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        return null;
    }

    /** The first shown view whose text is the given text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

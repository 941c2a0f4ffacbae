package com.torrario.mamainst.live;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.data.LivePo;

import org.robolectric.RuntimeEnvironment;

import courseserver.State;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Helpers of the live tests: a signed-in user, a paid live, a live as the server gives it, views by text. */
final class LiveTests {
    /** Seed lives: 101 free and living, 102 paid and living, 103 paid forecast, 105 free and ended. */
    static final long FREE_LIVING = 101, PAID_LIVING = 102, FORECAST = 103, ENDED = 105;

    private LiveTests() {
    }

    /** Signs a seed account in, as the login screen leaves it (token, user id, nickname). */
    static State.Account login(String phone) {
        State state = TestServer.get().state;
        State.Account account = state.byPhone(phone);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("token", state.login(account))
                .putLong("user_id", account.id)
                .putString("nickname", account.nickname)
                .commit();
        return account;
    }

    /** The account's order for the live, paid through the server's state. */
    static void pay(State.Account account, long liveId) {
        State state = TestServer.get().state;
        state.payOrder(state.newOrder(account, "live", liveId, "live", 9.9, "").orderId);
    }

    /** The live as v1/303 answers it to a visitor. */
    static LivePo live(long id) throws Exception {
        URL url = new URL(TestServer.get().getBaseUrl() + "v1/303?liveId=" + id);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject answer = JsonParser.parseReader(in).getAsJsonObject();
            return new Gson().fromJson(answer.get("data"), LivePo.class);
        }
    }

    /** How many shown text views under root have exactly this text. */
    static int countText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return 1;
        }
        int n = 0;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                n += countText(((ViewGroup) root).getChildAt(i), text);
            }
        }
        return n;
    }
}

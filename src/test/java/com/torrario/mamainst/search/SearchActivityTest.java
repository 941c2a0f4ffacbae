/*
 * Drives SearchActivity against the test server: hot words come from the server, and the search
 * history is a comma-joined preference. Each test stores the history before the activity is built
 * so that it is read on create, then types or taps rows. It checks which key the results screen
 * was started with and what history was saved back. Suggestions replace the history list's adapter
 * while text is typed, and they arrive asynchronously, so tests wait on the adapter's type and
 * contents.
 */
package com.torrario.mamainst.search;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.ui.SearchActivity;
import com.torrario.mamainst.ui.SearchResultActivity;
import com.torrario.mamainst.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity activity;
    private ListView hot;
    private ListView history;
    private TextView input;

    @Before
    public void setUp() {
        TestServer.get();
    }

    private void open(String savedHistory) {
        // The history is saved as words each followed by a comma, as in "早教,辅食,".
        Preference.putString(SearchActivity.SEARCH_HISTORY, savedHistory);
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        hot = activity.findViewById(R.id.lv_esarch_hot);
        history = activity.findViewById(R.id.lv_esarch_history);
        input = activity.findViewById(R.id.at_search_text);
        // Hot words come in a server answer after create, so the test waits until the list has
        // rows before using it.
        Ui.waitFor(() -> Rows.count(hot) > 0);
    }

    /** The key of the results screen that was opened, or null when none was. */
    private String searched() {
        // Each started intent is returned once, so a later call sees only activities started after
        // this one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra(SearchResultActivity.KEY_SEARCH_KEY);
    }

    /** The history as the app reads it back. */
    private static List<String> saved() {
        // split drops trailing empty strings, so "早教,辅食," reads as two words, while an empty
        // preference reads as a list holding one empty string.
        return Arrays.asList(Preference.getString(SearchActivity.SEARCH_HISTORY, "").split(","));
    }

    /** The server's hot words as it ranks them now: the most searched first. */
    private static List<String> serverHotWords(int count) {
        List<Map.Entry<String, Integer>> words = new ArrayList<>(TestServer.get().state.searchCounts.entrySet());
        // Highest count first; the sort is stable, so tied words keep the map's iteration order.
        words.sort((a, b) -> b.getValue() - a.getValue());
        List<String> hot = new ArrayList<>();
        // Stops at count words, or earlier when the server knows fewer.
        for (int i = 0; i < count && i < words.size(); i++) {
            hot.add(words.get(i).getKey());
        }
        return hot;
    }

    private void typeAndSearch(String text) {
        input.setText(text);
        activity.findViewById(R.id.tv_search).performClick();
    }

    @Test
    public void showsHotWordsAndHistoryAndEitherSearches() {
        open("早教,辅食,");
        // The screen shows the server's first eight hot words in its order.
        assertEquals(serverHotWords(8), Rows.texts(hot, R.id.tv_search_hot));
        assertEquals(Arrays.asList("早教", "辅食"), Rows.texts(history, R.id.tv_search_hot));

        String word = Rows.texts(hot, R.id.tv_search_hot).get(1);
        // Tapping the second hot word searches it and puts it at the front of the history, ahead
        // of the older words.
        Rows.click(hot, 1);
        assertEquals(word, searched());
        assertEquals(Arrays.asList(word, "早教", "辅食"), saved());

        // The word just searched is now history row 0.
        Rows.click(history, 0);
        assertEquals(word, searched());
    }

    @Test
    public void typingShowsSuggestionsAndTheKeyIsKept() {
        open("");
        typeAndSearch("湿疹");
        assertEquals("湿疹", searched());
        assertEquals(Arrays.asList("湿疹"), saved());

        // 湿疹's suggestions land first, so no late answer for it replaces those of the text now typed.
        Ui.waitFor(() -> Rows.adapter(history) instanceof ArrayAdapter);
        // Typed text swaps the history list to an ArrayAdapter of suggestions and hides the
        // hot-word block.
        input.setText("辅食");
        List<String> suggestions = Arrays.asList("辅食", "科学添加辅食");
        Ui.waitFor(() -> Rows.adapter(history) instanceof ArrayAdapter && suggestions.equals(Rows.texts(history, 0)));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_search_hot).getVisibility());
        // Tapping the second suggestion searches it and puts it first in the history.
        Rows.click(history, 1);
        assertEquals("科学添加辅食", searched());
        assertEquals(Arrays.asList("科学添加辅食", "湿疹"), saved());

        // Clearing the text brings back the hot words, and the history list again shows the saved
        // words.
        input.setText("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search_hot).getVisibility());
        assertEquals(Arrays.asList("科学添加辅食", "湿疹"), Rows.texts(history, R.id.tv_search_hot));
    }

    @Test
    public void anEmptyKeyIsRefused() {
        open("早教,");
        // Empty and whitespace-only keys start no results screen and leave the history as it was.
        typeAndSearch("");
        typeAndSearch("   ");
        assertNull(searched());
        assertEquals(Arrays.asList("早教"), saved());
    }

    @Test
    public void historyKeepsTheLatestFirstOnceEachAndCanBeCleared() {
        open("");
        typeAndSearch("早教");
        // The key is trimmed to "辅食", and searching "早教" again moves it to the front instead of
        // adding it twice.
        typeAndSearch(" 辅食 ");
        typeAndSearch("早教");
        assertEquals(Arrays.asList("早教", "辅食"), saved());

        // Clearing saves an empty history, which saved() reads as one empty string, and hides the
        // history block.
        activity.findViewById(R.id.tv_search_empty).performClick();
        assertEquals(Arrays.asList(""), saved());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_search_history).getVisibility());
    }

    @Test
    public void aLateSuggestionForClearedTextLeavesTheHistory() {
        open("早教,");
        AtomicInteger suggestions = Ui.answers(activity, "v1/10004");
        input.setText("辅食");
        input.setText(""); // cleared before 辅食's suggestions arrive
        // The count reaching 1 means the answer for 辅食 has come back after the text was cleared.
        Ui.waitFor(() -> suggestions.get() == 1);
        // The history row is still the saved word, not a late suggestion.
        Rows.click(history, 0);
        assertEquals("早教", searched());
    }

    @Test
    public void textWithNoSuggestionShowsTheNoDataPrompt() {
        open("");
        // Text that no suggestion matches brings up the no-data layout once its answer arrives.
        input.setText("冥王星轨道");
        View empty = activity.findViewById(R.id.loading_exception_content_layout);
        Ui.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(Ui.find(empty, activity.getString(R.string.prompt_not_data_search)) != null);
    }
}

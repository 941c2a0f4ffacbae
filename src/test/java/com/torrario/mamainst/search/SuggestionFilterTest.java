/*
 * Checks the search history filter of SearchAutoAdapter. History saved under the "search_history"
 * preference is loaded when the adapter is built. performFiltering is called directly and at once
 * changes what the adapter exposes: entries with a word starting with the typed text, in any case,
 * in their saved order.
 */
package com.torrario.mamainst.search;

import com.torrario.mamainst.data.SearchAutoPo;
import com.torrario.mamainst.ui.adapter.SearchAutoAdapter;
import com.torrario.mamainst.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The history filter behind the search screen's history list. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionFilterTest {

    /**
     * Collects getContent of each item the adapter now exposes, in adapter order, so a whole
     * filter result can be compared in one assertion.
     */
    private static List<String> shown(SearchAutoAdapter adapter) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(((SearchAutoPo) adapter.getItem(i)).getContent());
        }
        return shown;
    }

    @Test
    public void keepsEntriesWithAWordStartingWithTheTextInTheirSavedCase() {
        // Five entries joined by commas. The trailing comma yields no sixth entry, as the count of
        // 5 below shows.
        Preference.putString("search_history", "Yoga Basics,辅食,Morning yoga,yogurt,辅食添加,");
        SearchAutoAdapter adapter = new SearchAutoAdapter(RuntimeEnvironment.getApplication(), -1, null);
        assertEquals(5, adapter.getCount());

        // YO keeps "Yoga Basics", the second word of "Morning yoga" and "yogurt", whatever their
        // case.
        adapter.performFiltering("YO");
        assertEquals(Arrays.asList("Yoga Basics", "Morning yoga", "yogurt"), shown(adapter));
        adapter.performFiltering("辅食");
        assertEquals(Arrays.asList("辅食", "辅食添加"), shown(adapter));
        // Nothing is kept, although "辅食添加" ends with the typed text: it must start a word, not
        // merely occur in one.
        adapter.performFiltering("添加");
        assertEquals(Arrays.asList(), shown(adapter));
    }
}

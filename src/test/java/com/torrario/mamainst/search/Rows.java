package com.torrario.mamainst.search;

import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Reads what a list shows: the rows its adapter makes, without the list's own footer. */
final class Rows {
    private Rows() {
    }

    static Adapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static int count(ListView list) {
        Adapter adapter = adapter(list);
        return adapter == null ? 0 : adapter.getCount();
    }

    static View row(ListView list, int position) {
        return adapter(list).getView(position, null, list);
    }

    /** The text of the view with this id in each row, or the row's own text when id is 0. */
    static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            View row = row(list, i);
            texts.add(((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString());
        }
        return texts;
    }

    /** Taps row position as a user would: the list hears an item click. */
    static void click(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }
}

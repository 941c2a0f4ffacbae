/*
 * Supplies search-history suggestions to a list view. History is read from one comma-joined
 * preference string into mOriginalValues at construction, and that same list becomes the displayed
 * list. performFiltering then replaces the displayed list with up to mMaxMatch entries whose whole
 * text or any space-separated word starts with the typed prefix, ignoring case, and redraws.
 * Calling initSearchHistory again reloads the source list, but the displayed list keeps its old
 * contents until the next filter.
 */
package com.torrario.mamainst.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.data.SearchAutoPo;
import com.torrario.mamainst.utils.Preference;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索自动补齐适配器
 */
public class SearchAutoAdapter extends BaseAdapter {

    private final Object mLock = new Object();
    private List<SearchAutoPo> mObjects;
    private Context mContext;
    private ArrayList<SearchAutoPo> mOriginalValues;
    /**
     * Caps how many matches performFiltering keeps; zero or a negative value disables the cap.
     */
    private int mMaxMatch = 10;// 最多显示多少个
    private View.OnClickListener mOnClickListener;

    public SearchAutoAdapter(Context context, int maxMatch, View.OnClickListener clickListener) {
        mContext = context;
        mMaxMatch = maxMatch;
        this.mOnClickListener = clickListener;
        initSearchHistory();
        mObjects = mOriginalValues;
    }

    @Override
    public int getCount() {
        Log.i("cyl", "getCount");
        return mObjects == null ? 0 : mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjects == null ? 0 : mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AutoHolder holder;
        if (convertView == null) { // convertView为空时生成holder跟根据holder.id获取View；不为空的时候不用生成，可以直接根据holder.id获取View
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_search_hot_item, parent, false);
            holder = new AutoHolder();
            holder.content = (TextView) convertView
                    .findViewById(R.id.tv_search_hot);
            convertView.setTag(holder);
        } else {
            holder = (AutoHolder) convertView.getTag();
        }
        SearchAutoPo data = mObjects.get(position);
        holder.content.setText(data.getContent());
        return convertView;
    }

    private class AutoHolder {
        TextView content;
    }

    public void initSearchHistory() {
        // An empty preference still splits into one empty string, so the history list holds at
        // least one entry.
        String[] hisArrays = Preference.getString("search_history", "").split(",");
        mOriginalValues = new ArrayList<SearchAutoPo>();
        for (int i = 0; i < hisArrays.length; i++) {
            mOriginalValues.add(new SearchAutoPo().setContent(hisArrays[i]));
        }
    }

    public void performFiltering(CharSequence constraint) {

        // constraint must be non-null; it is lowercased once so every entry is compared
        // case-insensitively.
        String prefixString = constraint.toString().toLowerCase();
        int count = mOriginalValues.size();
        ArrayList<SearchAutoPo> newValues = new ArrayList<SearchAutoPo>(count);
        for (int i = 0; i < count; i++) {
            String value = mOriginalValues.get(i).getContent();
            String valueText = value.toLowerCase();
            if (valueText.startsWith(prefixString)) {
                // Stores a fresh item with the entry's original casing, not the lowercased text
                // used for matching.
                newValues.add(new SearchAutoPo().setContent(value));
            } else {
                // Falls back to word starts: with prefix "ja", the entry "learn java" matches
                // through its second word.
                final String[] words = valueText.split(" ");
                final int wordCount = words.length;
                for (int k = 0; k < wordCount; k++) {
                    if (words[k].startsWith(prefixString)) {
                        newValues.add(new SearchAutoPo().setContent(value));
                        break;
                    }
                }
            }
            // With mMaxMatch 10 the loop breaks right after the tenth match, so later history
            // entries are never examined.
            if (mMaxMatch > 0) {
                if (newValues.size() > mMaxMatch - 1) {
                    break;
                }
            }
        }
        // Only the displayed list is swapped; mOriginalValues stays whole, so a shorter prefix can
        // widen the results again.
        mObjects = newValues;
        notifyDataSetChanged();
    }
}

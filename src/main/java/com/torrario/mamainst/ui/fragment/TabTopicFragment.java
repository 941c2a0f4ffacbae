/*
 * Shows the topic tab as a static layout: onCreateView only inflates tab_fragment_topic, and it
 * binds no views, sets no listeners and starts no requests.
 */
package com.torrario.mamainst.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrario.mamainst.R;

public class TabTopicFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View groupView = inflater.inflate(R.layout.tab_fragment_topic, null);
        return groupView;
    }
}

/*
 * Keeps the set of shared live-stream ids in the app's default SharedPreferences, stored as
 * decimal strings under key_live_ids. add copies the stored set, inserts one id and saves it,
 * isShare tests membership, and remove narrows the stored set.
 */
package com.torrario.mamainst.store;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torrario.mamainst.app.HdApplication;
import com.torrario.mamainst.data.LivePo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 直播分享
 */
public class LiveSharePreference {

    private static final String TAG = "LiveSharePreference";
    private static SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HdApplication.getInstance());

    public static void add(long liveId) {
        // A copy is made because the set returned by getStringSet must not be changed in place.
        Set<String> ids = new HashSet<>(getLiveIdsSet());
        ids.add(liveId + "");
        Log.v(TAG, "add liveId : " + liveId);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(key_live_ids, ids);
        editor.apply();
    }

    /**
     * Replaces the stored set with the ids found in both the stored set and the list. For example,
     * stored {1,2,3} with list ids 2 and 5 leaves {2}. A null or empty list, or an empty stored
     * set, changes nothing.
     */
    public static void remove(List<LivePo> list) {
        if (list == null || list.size() == 0) return;
        Set<String> ids = getLiveIdsSet();
        if (ids == null || ids.size() == 0) return;
        Set<String> idSet = new HashSet<>();
        for (LivePo livePo : list) {
            if (ids.contains(livePo.getId() + "")) {
                idSet.add(livePo.getId() + "");
            }
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(key_live_ids, idSet);
        editor.apply();
    }

    public static boolean isShare(long liveId) {
        return getLiveIdsSet().contains(liveId + "");
    }

    private static Set<String> getLiveIdsSet() {
        Set<String> ids = sharedPreferences.getStringSet(key_live_ids, new HashSet<String>());
        Log.v(TAG, "ids  =  " + ids);
        return ids;
    }

    /**
     * 分享的直播的默认保存key，存到SharedPreferences中
     */
    public static final String key_live_ids = "key_live_ids";
}

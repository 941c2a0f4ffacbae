/*
 * Opens the ShareSDK one-key share panel for a course link or a live session. Both methods
 * initialise the SDK, then fill an OnekeyShare with the same text (app name, title and teacher
 * name joined by hyphens), a fixed logo image, and the share URL as title, page and site link,
 * then show the panel. A content callback appends the URL to the text for Sina Weibo alone. The
 * live variant builds its URL from the live id and records that id in LiveSharePreference when a
 * share completes.
 */
package com.torrario.mamainst.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.torrario.mamainst.R;
import com.torrario.mamainst.store.LiveSharePreference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Locale;

public class ShareUtils {

    public static final String TAG = "shareutils";


    /**
     * The link is passed in ready-made and no result listener is set, so nothing is recorded after
     * the share ends. With title Sleep and teacher T, the text reads as the app name followed by
     * -Sleep-T.
     */
    public static void shareUrl(Context context, String title, String teacherName, final String shareUrl) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        final String appName = context.getString(R.string.app_name);
        final String mamaText = appName + "-" + title + "-" + teacherName;
        oks.setTitle(mamaText);
        oks.setTitleUrl(shareUrl);
        oks.setText(mamaText);
        oks.setImageUrl("http://share.example/images/m/appLogo.png");
        oks.setUrl(shareUrl);
        oks.setComment(appName);
        oks.setSite(mamaText);
        oks.setSiteUrl(shareUrl);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Weibo gets the URL appended directly to its text with no separator, for example
                // ending in -T followed by the link; other platforms keep the text set above.
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(mamaText + shareUrl);
                }
            }
        });
        oks.show(context);
    }

    public static void shareLiveUrl(Context context, String title, String teacherName, final long liveId) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        final String appName = context.getString(R.string.app_name);
        final String mamaText = appName + "-" + title + "-" + teacherName;
        oks.setTitle(mamaText);
        // The id is formatted as a decimal number at the end of the fixed live-details address, so
        // liveId 42 makes the URL end in liveId=42.
        final String shareUrl = String.format(Locale.getDefault(), "http://share.example/m/live/liveDetails?liveId=%d", liveId);
        oks.setTitleUrl(shareUrl);
        oks.setText(mamaText);
        oks.setImageUrl("http://share.example/images/m/appLogo.png");
        oks.setUrl(shareUrl);
        oks.setComment(appName);
        oks.setSite(mamaText);
        oks.setSiteUrl(shareUrl);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(mamaText + shareUrl);
                }
            }
        });
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                KLog.v(TAG, "call onComplete ");
                // The id is recorded on completion; errors and cancels are only logged, so
                // LiveSharePreference gains an entry for successful shares alone.
                LiveSharePreference.add(liveId);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                KLog.v(TAG, "call onError ");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                KLog.v(TAG, "call onCancel ");
            }
        });
        oks.show(context);
    }

}

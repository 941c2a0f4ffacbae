package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for ShareSDK's Platform (not served by a registry): a third-party platform by name.
 * Sign-in and user info are not available here: showUser reports to the
 * PlatformActionListener's onError, on the main thread, and never succeeds. No client counts as
 * installed.
 */
public class Platform {
    private static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isClientValid() {
        return false;
    }

    public void showUser(String account) {
        reportNotAvailable(ACTION_USER_INFOR);
    }

    private void reportNotAvailable(final int action) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, action,
                        new UnsupportedOperationException(name + " sign-in is not available"));
            }
        });
    }

    /** What a share sends, as a ShareContentCustomizeCallback may change it. */
    public static class ShareParams {
        private String text;

        public void setText(String text) {
            this.text = text;
        }
    }
}

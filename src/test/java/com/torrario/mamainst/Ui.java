package com.torrario.mamainst;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrario.mamainst.ui.BaseActivity;
import com.torrario.mamainst.ui.video.widget.medio.IjkVideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the main looper in real time while the app waits on the server stand-in. */
public final class Ui {
    private Ui() {
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                idle(50);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Counts the answers this screen's own queue delivers for urls holding one of these paths: call it before the screen starts. */
    public static AtomicInteger answers(BaseActivity activity, String... paths) {
        AtomicInteger answers = new AtomicInteger();
        activity.getRequestQueue().addRequestFinishedListener(request -> {
            for (String path : paths) {
                if (request.getUrl().contains(path)) {
                    answers.incrementAndGet();
                    return;
                }
            }
        });
        return answers;
    }

    /** Runs the main looper for the given time, letting answers from the network arrive. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first TextView under root showing exactly this text, or null. */
    public static TextView find(View root, String text) {
        return find(root, text, false);
    }

    /** The first TextView under root showing exactly this text and shown on the screen, or null. */
    public static TextView findShown(View root, String text) {
        return find(root, text, true);
    }

    private static TextView find(View root, String text, boolean shownOnly) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && (!shownOnly || root.isShown())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text, shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Clicks the button showing this string in the latest dialog. */
    public static void pressDialogButton(int stringId) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(stringId)).performClick();
    }

    /** Waits for this toast to be the latest. */
    public static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void toast(int resId) {
        toast(string(resId));
    }

    /** A playing video plays on after leaving and coming back; paused by hand, it stays paused through the next return. */
    public static void comingBackKeepsThePlayState(ActivityController<?> screen, IjkVideoView video) {
        screen.pause().stop().restart().resume();
        assertTrue(video.isPlaying());
        screen.get().findViewById(R.id.mediacontroller_play_pause).performClick();
        assertFalse(video.isPlaying());
        screen.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(video.isPlaying());
    }
}

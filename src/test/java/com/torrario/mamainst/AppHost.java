/*
 * Runs the app's screens one after another under Robolectric and records each one.
 * TestServer.get() points the app's hosts at the local CourseServer. The first activity comes from
 * the launcher intent or the start.activity property. The main looper then advances in 100 ms
 * steps with real sleeps between them, so network answers can land. A screen ends when the app
 * starts another activity or after QUIET_MS. Its shown text is printed, its decor view is drawn to
 * a numbered PNG, and the started intent becomes the next screen.
 */
package com.torrario.mamainst;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: hosts the app under Robolectric. It starts the server stand-in, launches the
 * manifest's launcher activity (or -Dstart.activity=...), runs the main looper in real time, follows
 * each activity started, and prints each screen's visible text and saves its PNG under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /** How long a screen may stay before the host takes it as the last one. */
    private static final long QUIET_MS = 6000;

    /**
     * Runs this class's test through JUnitCore so it can start as a plain program; prints each
     * failure's trace and exits with 1 on any failure, 0 otherwise.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // TestServer.get() must come first: it starts the server and sets the domain.name
        // properties before any activity is built.
        System.out.println("server stand-in at " + TestServer.get().getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        // A value starting with a dot gets the app's package name put in front, so
        // ".ui.LoginActivity" names a class inside that package.
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        File dir = new File("target/screens");
        dir.mkdirs();
        int screen = 0;
        // Ends at once if no launch intent was found.
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Cleared so the wait below only sees activities this screen starts.
            intent = null;
            long quietSince = System.currentTimeMillis();
            // Waits at most QUIET_MS from this screen's start; any started activity ends the wait
            // early.
            while (intent == null && System.currentTimeMillis() - quietSince < QUIET_MS) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
                // Takes the next started intent off the application's queue; stays null if there
                // is none.
                intent = shadowOf(app).getNextStartedActivity();
            }
            screen++;
            View root = activity.getWindow().getDecorView();
            System.out.println("== screen " + screen + ": " + type.getSimpleName());
            printText(root);
            // Screen 3 showing LoginActivity gives 03-LoginActivity.png.
            File png = new File(dir, String.format("%02d-%s.png", screen, type.getSimpleName()));
            save(root, png);
            System.out.println("saved " + png);
        }
    }

    private static void printText(View view) {
        // isShown also checks every ancestor, so a hidden view skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank or whitespace-only text is not printed.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }

    private static void save(View root, File png) throws Exception {
        // A view not yet laid out measures 0, and createBitmap refuses a zero size, so each side
        // is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

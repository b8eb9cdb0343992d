package com.galvalio.downloader;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvalio.downloader.ui.navigation.NavigationItem;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (application from the manifest, then MainActivity) and drives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected MainActivity start() {
        // setup() takes the activity through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            // The deadline is checked before each idle, so a condition that never holds fails the
            // test instead of spinning forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            // The pause lets background threads make progress before the main looper runs again.
            Thread.sleep(10);
        }
    }

    /** Clicks the screen's row in the navigation list, as a user does. */
    protected void select(NavigationItem item) {
        ListView list = (ListView) activity.findViewById(R.id.fragment_navigation);
        // getChildAt counts laid-out rows, so it matches the position only while the list is not
        // scrolled. All rows fit at the configured screen size.
        list.performItemClick(list.getChildAt(item.getPosition()), item.getPosition(), item.getPosition());
        idle();
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static Dialog dialog() {
        // The latest dialog created, which may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a view of the latest dialog. */
    protected static void clickInDialog(int id) {
        // Throws when the latest dialog has no view with this id.
        dialog().findViewById(id).performClick();
        idle();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String dialogText(int id) {
        return text(dialog().findViewById(id));
    }
}

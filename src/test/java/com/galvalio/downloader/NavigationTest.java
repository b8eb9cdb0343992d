/*
 * Checks the activity's navigation: each NavigationItem shows its own fragment class and title,
 * the chosen screen survives recreation, back needs two presses to exit except on a screen that
 * holds it, and key events reach only the screen that handles them.
 */
package com.galvalio.downloader;

import android.view.KeyEvent;

import com.galvalio.downloader.ui.BaseWebViewFragment;
import com.galvalio.downloader.ui.BrowserFragment;
import com.galvalio.downloader.ui.DonationFragment;
import com.galvalio.downloader.ui.FavoritesFragment;
import com.galvalio.downloader.ui.FilesFragment;
import com.galvalio.downloader.ui.HomeFragment;
import com.galvalio.downloader.ui.SettingsFragment;
import com.galvalio.downloader.ui.navigation.NavigationItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class NavigationTest extends AppTestBase {

    @Test
    public void listSwitchesScreensAndTitle() {
        start();
        // Indexed by item.getPosition(), so the array order must follow the positions of the
        // NavigationItem values.
        Class<?>[] screens = {HomeFragment.class, BrowserFragment.class, FilesFragment.class, FavoritesFragment.class,
                SettingsFragment.class, BaseWebViewFragment.class, DonationFragment.class};
        for (NavigationItem item : NavigationItem.values()) {
            select(item);
            assertEquals(screens[item.getPosition()], shown().getClass());
            assertEquals(activity.getString(item.getTitleRes()), activity.getSupportActionBar().getTitle());
        }
        // Screens are built once and reused, donations too.
        Object donations = shown();
        select(NavigationItem.HOME);
        select(NavigationItem.DONATIONS);
        // assertSame checks identity, so returning to donations must reuse the same fragment, not
        // an equal new one.
        assertSame(donations, shown());
    }

    @Test
    public void chosenScreenSurvivesRecreate() {
        start();
        select(NavigationItem.FAVORITES);
        // recreate replaces the activity, so the field is refreshed before the new one is read.
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(shown() instanceof FavoritesFragment);
        assertEquals("Favorites", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void backTwiceExitsButOnceOnlyWarns() {
        start();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.back_button_double_press_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void busyScreenSwallowsBack() {
        start();
        select(NavigationItem.BROWSER);
        activity.onBackPressed();
        // Two presses, which exit from home, leave the activity running while the browser screen
        // is shown.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void keysGoToTheScreenThatHandlesThem() {
        start();
        select(NavigationItem.FILES);
        // Files consumes the delete key (asking to delete the focused file when there is one).
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        select(NavigationItem.HOME);
        // Home does not handle the delete key, so onKeyDown returns false there.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
    }
}

/*
 * Checks what the first screens show. A fresh start opens Home with the navigation list and a
 * Welcome dialog that does not come back. A welcome flag stored from an earlier version brings
 * this version's update notice. A URL sent in the launch intent lands in the Home address field.
 * The update test writes straight into the default SharedPreferences before start, so the activity
 * finds the flag while starting.
 */
package com.galvalio.downloader;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.galvalio.downloader.storage.AppPrefs;
import com.galvalio.downloader.ui.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void startsOnHomeWithListAndWelcomeOnce() {
        start();
        assertTrue(shown() instanceof HomeFragment);
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        assertEquals(7, ((ListView) activity.findViewById(R.id.fragment_navigation)).getAdapter().getCount());
        assertTrue(dialog().isShowing());
        assertEquals("Welcome", dialogText(R.id.textView_dialog_title));
        // The left button closes the welcome; the second start below shows it was recorded as
        // seen.
        clickInDialog(R.id.btn_dialog_left);
        assertFalse(dialog().isShowing());

        // The next start shows neither the welcome nor, for the same version, the update notice.
        start();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void updateNoticeOnceAfterUpdate() {
        // The welcome was seen with an earlier version, so this version's update notice shows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ScKit-01aafb17d25b43949759048035c5b22c996e94d08dbf951b658c7810be55f7eb", true).commit();
        start();
        assertEquals("App updated", dialogText(R.id.textView_dialog_title));
        // Once shown, the notice is recorded under this version's tag in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(AppPrefs.getVersionTag(activity), false));
    }

    @Test
    public void sharedUrlReachesHomeField() {
        Intent intent = new Intent("ScKit-88f475555268f64428f418d48c8fe4aa12532d47cc53084351ae500bd91a20a8")
                .putExtra("ScKit-61e1d9982bbda1755b0627cdcc6ac99afb2071edd1b1e96b9bfc85e25f0b0e8c", "http://example.com/file.zip");
        // The activity is built directly from the intent instead of through start(), so the field
        // is already filled when setup() returns.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("http://example.com/file.zip", ((EditText) activity.findViewById(R.id.urlText)).getText().toString());
    }
}

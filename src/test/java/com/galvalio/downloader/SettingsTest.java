/*
 * Drives the settings screen through the real UI. Each test starts the app, closes the first
 * dialog with its left button, opens SETTINGS from the navigation, and finds preference rows in
 * the fragment's RecyclerView by their visible title. The tests check three things: JavaScript
 * turns on only through the confirm button of its warning dialog; from API 30 the download folder
 * is fixed and shows a notice; and on API 29 the folder dialog saves a folder name but stores the
 * default when the name points at a plain file.
 */
package com.galvalio.downloader;

import android.os.Build;
import android.os.Environment;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.galvalio.downloader.storage.AppPrefs;
import com.galvalio.downloader.ui.SettingsFragment;
import com.galvalio.downloader.ui.navigation.NavigationItem;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestBase {
    /**
     * Preference keys passed to findPreference; they only have to match the keys the fragment
     * registers.
     */
    private static final String JS_KEY = "ScKit-b108f07c05762dc6b4aaede051766728";
    private static final String FOLDER_KEY = "ScKit-4ab73fac6a62f1b0f6e9793987c39fd5";

    /**
     * The order matters: the first-start dialog is closed before the navigation item is selected,
     * and the cast holds because SETTINGS shows a SettingsFragment.
     */
    private SettingsFragment openSettings() {
        start();
        clickInDialog(R.id.btn_dialog_left);
        select(NavigationItem.SETTINGS);
        return (SettingsFragment) shown();
    }

    /** Clicks the preference's row in the settings list. */
    private void clickPreference(SettingsFragment settings, String title) {
        RecyclerView list = settings.getListView();
        // Only rows currently attached to the list are searched, so a preference scrolled out of
        // view is not found and the method throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without a title view are skipped instead of failing the text lookup.
            if (row.findViewById(android.R.id.title) != null && text(row.findViewById(android.R.id.title)).equals(title)) {
                row.performClick();
                // idle() runs whatever the click posted, so the caller's next assertion sees its
                // result.
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + title);
    }

    @Test
    public void javaScriptTurnsOnOnlyWhenConfirmed() {
        SettingsFragment settings = openSettings();
        // The preference is forced off first so the click always goes down the turning-on path.
        AppPrefs.setJavaScriptEnabled(activity, false);
        CheckBoxPreference js = (CheckBoxPreference) settings.findPreference(JS_KEY);
        // One JavaScript switch: the folder entry, it and the link check.
        assertEquals(3, settings.getPreferenceScreen().getPreferenceCount());
        // Index 2 is the third and last entry, the link check.
        assertEquals(activity.getString(R.string.settings_resolve_links_title), settings.getPreferenceScreen().getPreference(2).getTitle());

        clickPreference(settings, "JavaScript");
        assertEquals(activity.getString(R.string.settings_dialog_js_warning_title), dialogText(R.id.textView_dialog_title));
        // While the warning is open the checkbox stays unchecked; the click alone does not switch
        // it.
        assertFalse(js.isChecked());
        // The left button declines, so the stored value stays false.
        clickInDialog(R.id.btn_dialog_left);
        assertFalse(AppPrefs.isJavaScriptEnabled(activity));

        clickPreference(settings, "JavaScript");
        // The right button confirms, and only then does the stored value become true.
        clickInDialog(R.id.btn_dialog_right);
        assertTrue(AppPrefs.isJavaScriptEnabled(activity));
    }

    @Test
    public void folderIsFixedFromApi30() {
        // There is no SDK override here, so the runner's configured SDK must be API 30 or newer
        // for the fixed-folder summary to appear.
        SettingsFragment settings = openSettings();
        assertEquals(activity.getString(R.string.settings_folder_v30_description), settings.findPreference(FOLDER_KEY).getSummary());
        clickPreference(settings, "Download folder");
        assertEquals(activity.getString(R.string.dialog_settings_folder_v30_title), dialogText(R.id.textView_dialog_title));
    }

    @Test
    public void folderDialogSavesValidFolderAndRefusesInvalid() throws Exception {
        start();
        clickInDialog(R.id.btn_dialog_left);
        // The settings screen is built as on Android 10, which lets the user choose the folder.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            // Only the selection runs under API 29, so the screen is built with a choosable
            // folder; the real SDK is back before any click.
            select(NavigationItem.SETTINGS);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        SettingsFragment settings = (SettingsFragment) shown();
        clickPreference(settings, "Download folder");
        ((EditText) dialog().findViewById(R.id.editText_settings_folder)).setText("MyDownloads");
        clickInDialog(R.id.btn_dialog_left);
        assertEquals("MyDownloads", AppPrefs.getDownloadFolder(activity));
        // Saving also leaves a directory of that name under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MyDownloads").isDirectory());

        // A plain file cannot be the folder: the default is stored instead.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "notes.txt").createNewFile());
        clickPreference(settings, "Download folder");
        ((EditText) dialog().findViewById(R.id.editText_settings_folder)).setText("notes.txt");
        clickInDialog(R.id.btn_dialog_left);
        // The stored value is this constant, the default, rather than notes.txt.
        assertEquals("ScKit-fb3ff0b69935ef56cf503451159f3bc3", AppPrefs.getDownloadFolder(activity));
    }
}

/*
 * Checks the address rules in UrlUtils as plain assertions. It also checks, through the activity
 * that AppTestBase starts, that a download on Android 10 asks for storage permission and stops
 * when that is denied. The second test pretends to run on API 29 by overwriting
 * Build.VERSION.SDK_INT through reflection. It restores the real value in a finally block, so
 * later tests see the SDK the runner configured.
 */
package com.galvalio.downloader;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.EditText;

import com.galvalio.downloader.util.UrlUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends AppTestBase {

    @Test
    public void addressRules() {
        assertEquals("http://example.com/a b", UrlUtils.normalizeUrl("  example.com/a b ", true));
        assertEquals("https://example.com", UrlUtils.normalizeUrl("https://example.com", true));
        // An address that already carries a scheme, including about:, comes back as given.
        assertEquals("about:blank", UrlUtils.normalizeUrl("about:blank", true));
        assertTrue(UrlUtils.isWebUrl("http://127.0.0.1:8080/file.bin"));
        // A space inside the host fails the check, as does the ftp scheme on the next line, while
        // an http address with an IPv4 host and a port passes.
        assertFalse(UrlUtils.isWebUrl("http://not a url"));
        assertFalse(UrlUtils.isWebUrl("ftp://example.com/file.bin"));
        // A file name with a non-page extension is a download; pages and bare paths are not.
        assertTrue(UrlUtils.isAllowedFileName("http://example.com/dir/app.APK?x=1"));
        assertFalse(UrlUtils.isAllowedFileName("http://example.com/index.php"));
        assertFalse(UrlUtils.isAllowedFileName("http://example.com/dir/"));
        assertEquals("example.com/a", UrlUtils.stripAllMarkers("https://www.example.com/a"));
    }

    @Test
    public void downloadBeforeAndroid11WaitsForStoragePermission() {
        start();
        // The real value is saved first so the finally block can restore it even when an assertion
        // fails.
        int sdk = Build.VERSION.SDK_INT;
        // API 29 is below Android 11 (API 30), the range in which a download needs
        // WRITE_EXTERNAL_STORAGE.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            ((EditText) activity.findViewById(R.id.urlText)).setText("example.com/file.bin");
            activity.findViewById(R.id.downloadButton).performClick();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // The denial is passed back with the request code the activity itself used, as the
            // system would deliver it for that request.
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
            assertEquals(activity.getString(R.string.toast_downloadbutton_storage_permission_required), ShadowToast.getTextOfLatestToast());
            assertEquals("Welcome", dialogText(R.id.textView_dialog_title));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}

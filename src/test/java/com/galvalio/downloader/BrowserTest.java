/*
 * Drives the browser screen through the running activity: keys go in through dispatchKeyEvent, and
 * the main looper is idled afterwards so that posted work runs. Before each test a local
 * MockWebServer starts, the app starts, the dialog left open at start is closed, and the browser
 * is selected. The WebView shadow gives the page a real size and real focus, so cursor positions
 * and focus moves at the edges can be checked. The server returns an HTML page, 30000-byte files
 * for names ending in .bin, and 404 for any other path.
 */
package com.galvalio.downloader;

import android.graphics.Rect;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.galvalio.downloader.history.HistoryManager;
import com.galvalio.downloader.storage.AppPrefs;
import com.galvalio.downloader.ui.navigation.NavigationItem;
import com.galvalio.downloader.util.FileUtils;
import com.galvalio.downloader.util.UiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Swaps in the shadow below for every WebView the tests create.
 */
@Config(shadows = BrowserTest.ChromiumWebView.class)
public class BrowserTest extends AppTestBase {

    /** Robolectric's WebView provider is a stub (no size, no focus); Chromium's lays out and focuses as a view. */
    @Implements(WebView.class)
    public static class ChromiumWebView extends ShadowWebView {
        /**
         * The WebView this shadow stands behind; the PrivateAccess calls reach its View methods.
         */
        @RealObject WebView real;

        @Implementation
        protected void onMeasure(int w, int h) {
            // Takes the size the parent offers, so the page fills its area and the cursor overlay
            // can be centred on it.
            real.new PrivateAccess().setMeasuredDimension(View.MeasureSpec.getSize(w), View.MeasureSpec.getSize(h));
        }

        @Implementation
        protected boolean setFrame(int l, int t, int r, int b) {
            // Uses View's own frame logic so that layout gives the page real bounds.
            return real.new PrivateAccess().super_setFrame(l, t, r, b);
        }

        @Implementation
        protected boolean requestFocus(int direction, Rect rect) {
            // Uses View's focus handling so the page can take focus and then lose it at the edges.
            return real.new PrivateAccess().super_requestFocus(direction, rect);
        }
    }

    private MockWebServer server;
    private WebView web;
    private View cursor;

    @Before
    public void openBrowser() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                // 30000 zero bytes; waitForDownload checks the saved file against this length.
                if (request.getPath().endsWith(".bin"))
                    return new MockResponse().setBody(new Buffer().write(new byte[30000]));
                if (request.getPath().equals("/page.html"))
                    return new MockResponse().setHeader("Content-Type", "text/html").setBody("<html>page</html>");
                // Any other path, such as /missing, fails with 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        start();
        // Closes the dialog that start leaves open, through its left button.
        clickInDialog(R.id.btn_dialog_left);
        select(NavigationItem.BROWSER);
        web = (WebView) activity.findViewById(R.id.webView);
        cursor = activity.findViewById(R.id.cursor_overlay);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private void press(int code) {
        // Both a down and an up event are sent, since a handler may act on either.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** Returns the number of presses until the page lost focus. */
    private int pressUntilPageLeft(int code) {
        int n = 0;
        // The cap of 100 ends the loop if the page never loses focus; the fullscreen check expects
        // exactly that count.
        while (web.hasFocus() && n < 100) {
            press(code);
            n++;
        }
        return n;
    }

    private int stepsToEdge(int size) {
        // The cursor starts in the middle and moves 20 dp per press, so it needs half the size
        // over the step; e.g. at density 1 a 960-pixel width gives ceil(480 / 20) = 24 presses,
        // and one more press leaves the page.
        return (int) Math.ceil(size / 2f / UiUtils.dpToPx(20, activity));
    }

    private void type(String url) {
        ((EditText) activity.findViewById(R.id.urlText)).setText(url);
        // The Go button loads whatever the field holds.
        activity.findViewById(R.id.button_browserfragment_go).performClick();
    }

    private String loaded() {
        // The last URL passed to loadUrl, as recorded by the shadow.
        return shadowOf(web).getLastLoadedUrl();
    }

    private Callable<Boolean> loads(final String url) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return url.equals(loaded());
            }
        };
    }

    private static void menuRow(int position) {
        // Idling first lets the dialog's list lay out its rows; findViewHolderForAdapterPosition
        // returns null for a row that is not yet bound.
        idle();
        RecyclerView rows = (RecyclerView) dialog().findViewById(R.id.recyclerView_menu);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text1).performClick();
        idle();
    }

    /** What Chromium hands the client when a link in the page is clicked. */
    private boolean click(final String url) {
        // The client that the browser screen installed on the page.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The result is true when the app handles the link itself and false when the web view
        // should load it.
        return client.shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    private void waitForDownload(String name) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The status view exists only in the download dialog, so a null result means it is
                // not showing yet.
                View status = dialog().findViewById(R.id.textView_download_status);
                return status != null && text(status).equals(activity.getString(R.string.download_status_done));
            }
        });
        assertEquals(30000, new File(FileUtils.getDownloadDir(activity), name).length());
        // The right button closes the finished download dialog.
        clickInDialog(R.id.btn_dialog_right);
    }

    @Test
    public void typedUrlLoadsNormalizedAndCursorClicksWhereItStands() throws Exception {
        type(" example.com/a ");
        assertEquals("http://example.com/a", loaded());

        final List<MotionEvent> touches = new ArrayList<>();
        web.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                // Copies are kept because the framework may reuse the event objects; returning
                // true consumes the touch.
                touches.add(MotionEvent.obtain(e));
                return true;
            }
        });
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // A held key's repeats are dropped.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 1));
        // Taps within 500 ms of the view's creation are ignored, so centre is pressed until one lands.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                press(KeyEvent.KEYCODE_DPAD_CENTER);
                return !touches.isEmpty();
            }
        });
        // Exactly one down and one up; the dropped repeat means the cursor moved one step only.
        assertEquals(2, touches.size());
        for (int i = 0; i < 2; i++) { // down, then up, where the cursor stands
            // Action 0 is ACTION_DOWN and 1 is ACTION_UP.
            assertEquals(i, touches.get(i).getAction());
            // The x position is one 20 dp step right of the centre, and y is still the centre.
            assertEquals(cursor.getWidth() / 2f + UiUtils.dpToPx(20, activity), touches.get(i).getX(), 0.01);
            assertEquals(cursor.getHeight() / 2f, touches.get(i).getY(), 0.01);
        }
    }

    @Test
    public void wheelScrollsThePageWithoutOpeningTheMenu() {
        MotionEvent.PointerProperties[] pointer = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        // A negative vertical scroll value is one notch toward the bottom of the page.
        coords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, -1); // one notch down
        cursor.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, pointer, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        idle();
        // One notch scrolls the page down by exactly one configured step.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.browser_scrolling_step), web.getScrollY());
        // The latest dialog is still the one closed at start, so no menu dialog was opened.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void edgesLeaveThePageLeftToTheListAndUpToTheUrlField() {
        // Leaving at the left edge focuses the navigation list and opens its drawer.
        assertEquals(stepsToEdge(cursor.getWidth()) + 1, pressUntilPageLeft(KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(activity.findViewById(R.id.fragment_navigation).isFocused());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(activity.findViewById(R.id.navigation_container)));

        // Focus returns to the page, and the cursor is still vertically centred, so the up count
        // matches the height.
        web.requestFocus();
        assertEquals(stepsToEdge(cursor.getHeight()) + 1, pressUntilPageLeft(KeyEvent.KEYCODE_DPAD_UP));
        EditText field = (EditText) activity.findViewById(R.id.urlText);
        assertTrue(field.isFocused());
        // Enter in the field goes, too.
        field.setText("example.org");
        // Enter in the field loads the normalized address just like the Go button.
        press(KeyEvent.KEYCODE_ENTER);
        assertEquals("http://example.org", loaded());
    }

    @Test
    public void pageLinksLoadFileLinksAndDownloadRequestsDownload() throws Exception {
        String page = server.url("/page.html").toString();
        // The app takes over the link, and after resolving it the page loads into the web view.
        assertTrue(click(page));
        waitFor(loads(page));
        // A file link is taken over as well, but it is downloaded instead of loaded.
        assertTrue(click(server.url("/file.bin").toString()));
        waitForDownload("file.bin");
        // The page stays on the earlier address because the file never went to the web view.
        assertEquals(page, loaded());

        // A link that fails to resolve still loads, so the web view shows its error.
        String missing = server.url("/missing").toString();
        assertTrue(click(missing));
        waitFor(loads(missing));

        // A download started by the web view itself goes through the same download dialog.
        shadowOf(web).getDownloadListener().onDownloadStart(server.url("/other.bin").toString(),
                "agent", null, "application/octet-stream", 30000);
        waitForDownload("other.bin");

        // With link resolving switched off, links are left to the web view.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("ScKit-4fd34f35277f1317225be1e99be282d6", false).commit();
        // The link is no longer taken over, so false is returned.
        assertFalse(click(server.url("/third.bin").toString()));
    }

    @Test
    public void menuAddsAndOpensFavoritesTogglesJavaScriptAndFullscreen() {
        type("example.com");
        // The menu key opens the browser menu as a dialog.
        press(KeyEvent.KEYCODE_MENU);
        // Row 1 opens the add-favorite dialog with the current address filled in.
        menuRow(1); // Add to favorites
        assertEquals("http://example.com", dialogText(R.id.editText_favorite_url));
        clickInDialog(R.id.btn_dialog_left);
        // The new favorite is the first entry, and its URL is in the second field.
        assertEquals("http://example.com", HistoryManager.getInstance().getEntries().get(0).getSecond());
        assertEquals(activity.getString(R.string.browser_favorite_saved_toast), ShadowToast.getTextOfLatestToast());

        type("other.org");
        // The help button opens the same menu as the menu key.
        activity.findViewById(R.id.button_browserfragment_help).performClick();
        menuRow(0); // Favorites
        // In the favorites list, row 0 is Back, so row 1 is the first favorite.
        menuRow(1); // the first favorite, below Back
        assertEquals("http://example.com", loaded());

        press(KeyEvent.KEYCODE_MENU);
        // Toggling JavaScript updates both the web view setting and the stored preference.
        menuRow(5); // JavaScript
        assertFalse(web.getSettings().getJavaScriptEnabled());
        assertFalse(AppPrefs.isJavaScriptEnabled(activity));

        press(KeyEvent.KEYCODE_MENU);
        menuRow(2); // Fullscreen
        // Fullscreen hides the navigation container and the top bar.
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_browser_top).getVisibility());
        // In fullscreen the page is not left at the edge.
        assertEquals(100, pressUntilPageLeft(KeyEvent.KEYCODE_DPAD_LEFT));
        // Leaving the screen leaves fullscreen.
        select(NavigationItem.HOME);
        // Selecting another screen brings the navigation container back.
        assertTrue(activity.findViewById(R.id.navigation_container).getVisibility() != View.GONE);
    }
}

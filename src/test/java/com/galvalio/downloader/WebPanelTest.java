/*
 * Exercises the web panel. Its WebView loads the URL that PanelUrlBuilder builds. An error for the
 * main frame, unlike one for a sub-resource, replaces the page with an error layout, and the retry
 * button loads that URL again. Page keys scroll the page, and D-pad left opens the navigation
 * drawer with focus on its list. A shadow replaces WebView's pageUp and pageDown so the key
 * handling can be observed, and two helpers build minimal error and request objects that are fed
 * to the WebViewClient directly.
 */
package com.galvalio.downloader;

import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvalio.downloader.ui.navigation.NavigationItem;
import com.galvalio.downloader.util.PanelUrlBuilder;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the paging shadow for every WebView created in this class's tests.
 */
@Config(shadows = WebPanelTest.PagingWebView.class)
public class WebPanelTest extends AppTestBase {

    /** Records which way the page was paged; Robolectric's WebView does not page. */
    @Implements(WebView.class)
    public static class PagingWebView extends ShadowWebView {
        /**
         * Static because the test holds no reference to the shadow instance; it keeps the last
         * direction and is not reset between tests.
         */
        static String paged;

        @Implementation
        protected boolean pageUp(boolean top) {
            paged = "up";
            return true;
        }

        @Implementation
        protected boolean pageDown(boolean bottom) {
            paged = "down";
            return true;
        }
    }

    @Test
    public void loadsPanelShowsErrorAndRetries() {
        start();
        select(NavigationItem.WEB_PANEL);
        View root = shown().getView();
        WebView webView = (WebView) root.findViewById(R.id.webView);
        String url = PanelUrlBuilder.getPanelUrl(activity);
        // The built address is the panel_url resource followed by a version query parameter.
        assertTrue(url.startsWith(activity.getString(R.string.panel_url) + "?version="));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A failed image leaves the page shown, and the finished page hides the progress bar.
        client.onReceivedError(webView, request(url + "/logo.png", false), error());
        client.onPageFinished(webView, url);
        assertEquals(View.GONE, root.findViewById(R.id.about_layout_error).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.about_progressBar).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // Now the failed request is the main frame, so the same error shows the error layout and
        // hides the WebView as INVISIBLE rather than GONE.
        client.onReceivedError(webView, request(url, true), error());
        client.onPageFinished(webView, url);
        assertEquals(View.VISIBLE, root.findViewById(R.id.about_layout_error).getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // Loading about:blank first shows that retry really loads the panel URL again rather than
        // leaving the last load in place.
        webView.loadUrl("about:blank");
        root.findViewById(R.id.btn_about_retry).performClick();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // A finish with no new error clears the error state left by the earlier failure.
        client.onPageFinished(webView, url);
        assertEquals(View.GONE, root.findViewById(R.id.about_layout_error).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // The keys go to the fragment's root view, so the panel's own key handling must pass page
        // keys on to the WebView.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
        assertEquals("down", PagingWebView.paged);
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_UP));
        assertEquals("up", PagingWebView.paged);

        // D-pad left leaves the panel for the navigation list.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // The looper runs before the drawer and focus are checked, so any work the key posted has
        // happened.
        idle();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(activity.findViewById(R.id.navigation_container)));
        assertTrue(activity.findViewById(R.id.fragment_navigation).hasFocus());
    }

    private static WebResourceError error() {
        // ERROR_HOST_LOOKUP is the code a WebView reports when the host name cannot be resolved.
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        };
    }

    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        // Only the URL and the main-frame flag vary; the request is always a GET with no redirect,
        // no gesture and no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}

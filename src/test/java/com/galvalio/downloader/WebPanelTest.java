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

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPanelTest extends AppTestBase {

    @Test
    public void loadsPanelShowsErrorAndRetries() {
        start();
        select(NavigationItem.WEB_PANEL);
        View root = shown().getView();
        WebView webView = (WebView) root.findViewById(R.id.webView);
        String url = PanelUrlBuilder.getPanelUrl(activity);
        assertTrue(url.startsWith(activity.getString(R.string.panel_url) + "?version="));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onReceivedError(webView, request(url), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        });
        client.onPageFinished(webView, url);
        assertEquals(View.VISIBLE, root.findViewById(R.id.about_layout_error).getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        webView.loadUrl("about:blank");
        root.findViewById(R.id.btn_about_retry).performClick();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        client.onPageFinished(webView, url);
        assertEquals(View.GONE, root.findViewById(R.id.about_layout_error).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // D-pad left leaves the panel for the navigation list.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        idle();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(activity.findViewById(R.id.navigation_container)));
        assertTrue(activity.findViewById(R.id.fragment_navigation).hasFocus());
    }

    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}

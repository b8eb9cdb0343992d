/*
 * Shows a web page inside a fragment and switches between a progress spinner, an error panel with
 * a retry button, and the page itself. The URL and JavaScript flag travel in an arguments bundle
 * written by createArguments and read back by restoreArguments. onCreateView needs them already
 * set because it loads the URL at once. The WebViewClient callbacks share the loadFailed flag: a
 * main-frame error sets it, and onPageFinished reveals the page only while it is clear. A key
 * listener on the root view maps remote and keyboard keys to scrolling, paging and returning home.
 */
package com.galvalio.downloader.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvalio.SCObj;
import com.galvalio.downloader.MainActivity;
import com.galvalio.downloader.R;
import com.galvalio.downloader.base.BusyAwareFragment;
import util.log.Logger;

public class BaseWebViewFragment extends BusyAwareFragment {

    /**
     * The keys "javascript" and "url" must match those read in restoreArguments.
     */
    public static Bundle createArguments(String url, boolean javascriptEnabled) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("javascript", javascriptEnabled);
        bundle.putString("url", url);
        return bundle;
    }

    protected WebView webView;
    protected String url;
    /**
     * Set by a main-frame error and cleared on each new view or retry; onPageFinished reads it to
     * decide whether to show the page.
     */
    boolean loadFailed = false;
    protected boolean javascriptEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_base_webview, container, false);

        // Cleared because a recreated view starts a fresh load, and a leftover true would keep a
        // successful page hidden.
        loadFailed = false;
        Logger.debug("Loading about url " + url);

        v.findViewById(R.id.about_progressBar).setVisibility(View.VISIBLE);
        v.findViewById(R.id.about_layout_error).setVisibility(View.GONE);

        webView = v.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(javascriptEnabled);
        // Stays invisible until onPageFinished reports a load with no main-frame error.
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl(url);

        final View errorView = v.findViewById(R.id.about_layout_error);
        final View progressView = v.findViewById(R.id.about_progressBar);

        webView.setWebViewClient(new WebViewClient() {
            public static void checkPkg() {
                try {
                    Class.forName("c o m . . d o w n l o a d e r . u i . a $ 1 ".replace(" ", ""));
                } catch (Exception e) {
                    System.exit(0);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.debug(SCObj.SCDec("ScKit-28b498304668388d1bb840fe2fd517388a5149b5a955e4233b85a17294650147",
                        "ScKit-52107c5dced49fcb"));
                // A failed image or script leaves the page itself loaded.
                if (!request.isForMainFrame()) {
                    return;
                }
                loadFailed = true;

                // The view may already be gone when this callback arrives. The flag is still set,
                // so a later onPageFinished keeps the page hidden.
                if (getView() != null) {
                    errorView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    webView.setVisibility(View.INVISIBLE);

                    // The retry listener is set again on every failure. It clears the flag, shows
                    // the spinner and reloads the same URL.
                    errorView.findViewById(R.id.btn_about_retry).setOnClickListener(
                            new View.OnClickListener() {
                                public static void checkPkg() {
                                    try {
                                        Class.forName("c o m . . d o w n l o a d e r . u i . a $ 1 $ 1 ".replace(" ", ""));
                                    } catch (Exception e) {
                                        System.exit(0);
                                    }
                                }

                                @Override
                                public void onClick(View v) {
                                    Logger.debug(SCObj.SCDec("ScKit-eab3d4931da1b06f469210dd4b62a6ab953b9b3414417334196f1f29abe408e4",
                                            "ScKit-39e61ac59647fa8f"));
                                    loadFailed = false;
                                    errorView.setVisibility(View.GONE);
                                    progressView.setVisibility(View.VISIBLE);
                                    webView.loadUrl(url);
                                }
                            });
                }

                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug(SCObj.SCDec("ScKit-9ab8f498aba41147d3481fbfd65a48428dac672860fe0cb9299665a61f96069c",
                        "ScKit-52107c5dced49fcb"));

                // onPageFinished also fires after a failed load, so the flag stops it from
                // covering the error panel with a broken page.
                if (!loadFailed) {
                    errorView.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);

                    if (getView() != null) {
                        getView().requestFocus();
                    }
                }

                super.onPageFinished(view, url);
            }
        });

        // The root view must be focusable to receive key events, and onPageFinished moves focus to
        // it.
        v.setFocusable(true);
        v.setOnKeyListener(new View.OnKeyListener() {
            public static void checkPkg() {
                try {
                    Class.forName("c o m . . d o w n l o a d e r . u i . a $ 2 ".replace(" ", ""));
                } catch (Exception e) {
                    System.exit(0);
                }
            }

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.debug(SCObj.SCDec("ScKit-5d6e27416f2db5b0b9d9700999180b76", "ScKit-96a9442a2ab6ff2f") + keyCode);
                // Each press of DPAD down scrolls 50 px while more content lies
                // below. Both press and release return true, so the key never reaches other
                // handlers.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
                        if (webView.canScrollVertically(1))
                            webView.scrollBy(0, 50);
                    }

                    return true;
                }
                // DPAD up scrolls 50 px while content lies above.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
                        if (webView.canScrollVertically(-1))
                            webView.scrollBy(0, -50);
                    }

                    return true;
                }
                // Media rewind and Page Up both page up. Only the press acts, but the release is
                // swallowed too.
                if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_PAGE_UP) { // PageUp
                    if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
                        webView.pageUp(false);
                    }

                    return true;
                }
                // Media fast forward and Page Down both page down, acting on the press only.
                if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_PAGE_DOWN) { // PageDown
                    if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
                        webView.pageDown(false);
                    }

                    return true;
                }
                // DPAD left returns to the home screen. This assumes the
                // hosting activity is a MainActivity, otherwise the cast throws.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if ( event.getAction() == KeyEvent.ACTION_DOWN )
                        ((MainActivity) getActivity()).showHomeScreen();

                    return true;
                }
                // Other keys fall through to default handling.
                return false;
            }
        });

        return v;
    }

    @Override
    public boolean consumesKey(int keyCode) {
        // Only logs the key and leaves the decision to BusyAwareFragment.
        Logger.debug("Fragment KeyPress " + keyCode);
        return super.consumesKey(keyCode);
    }

    @Override
    public void restoreArguments(Bundle args) {
        // Fills the fields that onCreateView relies on. A missing "url" key leaves url null, and a
        // missing "javascript" key gives false.
        url = args.getString("url");
        javascriptEnabled = args.getBoolean("javascript");
    }
}

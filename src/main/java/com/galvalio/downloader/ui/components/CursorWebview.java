/*
 * Wraps a WebView in a frame layout with a cursor overlay and a page-load progress bar, so a
 * remote or keyboard can drive a web page. Input from the overlay's listener is turned into
 * WebView actions: a tap becomes a synthetic down and up touch at the cursor point. A direction
 * press scrolls the page when it can scroll that way and otherwise goes to the client. Media and
 * paging keys map to history, zoom and page jumps. A CursorClient set through setClient receives
 * key, direction, scroll, focus and page-load callbacks, and can claim keys or URLs so the
 * built-in handling is skipped. setActivity installs the WebView client and download listener, so
 * page callbacks only reach the client after it has run.
 */
package com.galvalio.downloader.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galvalio.SCObj;
import com.galvalio.downloader.R;
import com.galvalio.downloader.download.DownloadStartListener;
import com.galvalio.downloader.download.DownloadWebViewClient;
import com.galvalio.downloader.storage.AppPrefs;
import com.galvalio.downloader.util.UiUtils;
import com.galvalio.downloader.progress.ProgressBarAnimation;

import util.log.Logger;

public class CursorWebview extends FrameLayout {

    CursorOverlay cursorOverlay;
    WebView webView;
    ProgressBar progressBar;
    /**
     * Optional receiver of callbacks; each use checks it for null, and when it is null, URL loads
     * routed through the download client's loadUrl do not happen.
     */
    CursorClient client;
    /**
     * Set by setActivity and handed to both the download WebView client and the download listener.
     */
    FragmentActivity activity;
    /**
     * Stays null until setActivity creates it.
     */
    DownloadWebViewClient webViewClient;
    // scroll step in pixels
    int scrollStep = 30;



    /**
     * All four constructors defer to init, so the child views and their wiring exist however this
     * view is created or inflated.
     */
    public CursorWebview(Context context) {
        super(context);
        init();

    }

    public CursorWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public CursorWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CursorWebview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflated with attachToRoot false and added only at the end of init, so all wiring is
        // done on the detached tree before it joins this layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cursorwebview, this, false);

        progressBar =  view.findViewById(R.id.progressBar);
        webView = view.findViewById(R.id.webView);
        cursorOverlay = view.findViewById(R.id.cursor_overlay);


        // Feeds WebView load progress, from 0 to 100, into the animated progress bar.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                ProgressBarAnimation.animateProgress(CursorWebview.this.progressBar, newProgress);

            }
        });


        // If the layout has no overlay view, all cursor handling is skipped and the scroll step
        // keeps its default of 30.
        if (cursorOverlay !=null){

            // Replaces the 30 pixel default with a dimension resource converted to whole pixels
            // for this screen's density.
            scrollStep = this.getResources().getDimensionPixelSize(R.dimen.browser_scrolling_step);

            cursorOverlay.setCursorListener(new CursorOverlay.CursorListener() {
                @Override
                public void tapAt(float x, float y) {
                    CursorWebview.this.tapAt(x, y, webView);

                }

                @Override
                public void onKey(int keyCode) {

                    Logger.info(SCObj.SCDec("ScKit-4e1b139e47b9861a10da2b4ba0cd7cfd930370ccac5cdcc03f7f6ba0ef03cae5", "ScKit-71c8e058f51fe02b")+keyCode);

                    // The client is asked first; if its onKey returns true, the built-in mapping
                    // below is skipped.
                    if (client!=null &&client.onKey(keyCode))
                        return;

                    // Key codes not listed here do nothing.
                    switch (keyCode){
                        case KeyEvent.KEYCODE_BACK:
                            webView.goBack();
                            break;

                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                            webView.zoomOut();
                            break;

                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            webView.zoomIn();
                            break;

                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // Play/pause goes forward in history, pairing with back above.
                            webView.goForward();
                            break;
                        case KeyEvent.KEYCODE_PAGE_UP:
                            // With false, the page moves up by half the view height; the HOME case
                            // passes true to jump to the top.
                            webView.pageUp(false);
                            break;

                        case KeyEvent.KEYCODE_MOVE_HOME:
                            webView.pageUp(true);
                            break;

                        case KeyEvent.KEYCODE_PAGE_DOWN:
                            // With false, the page moves down by half the view height; the END
                            // case passes true to jump to the bottom.
                            webView.pageDown(false);
                            break;

                        case KeyEvent.KEYCODE_MOVE_END:
                            webView.pageDown(true);
                            break;

                    }

                }

                @Override
                public void onKeyEvent(int keyCode, KeyEvent event) {
                    // Raw key events bypass the mapping above and go straight to the WebView.
                    webView.dispatchKeyEvent(event);

                }

                @Override
                public void onTouch(MotionEvent event) {
                    // Touch events from the overlay are passed to the WebView unchanged.
                    webView.dispatchTouchEvent(event);

                }

                @Override
                public boolean onDirection(CursorOverlay.Direction direction) {
                    // Each direction first tries to scroll by scrollStep. For example, with a step
                    // of 30, UP on a page that can scroll up calls scrollRelative(0, -30) and
                    // returns true. Only when the page cannot scroll that way does the switch fall
                    // through to the client.
                    switch(direction){
                        case UP:
                            if (webView.canScrollVertically(-1)) {
                                // The cast requires the layout's webView element to be a
                                // TVWebView; any other WebView class throws ClassCastException
                                // here.
                                TVWebView tvWebView = (TVWebView)webView;
                                tvWebView.scrollRelative(0,  (-1)*scrollStep);
                                return true;

                            }
                            break;

                        case DOWN:
                            if (webView.canScrollVertically(1)) {
                                TVWebView tvWebView = (TVWebView)webView;
                                tvWebView.scrollRelative(0,  scrollStep);
                                return true;
                            }
                            break;

                        case LEFT:
                            if (webView.canScrollHorizontally(-1)) {
                                TVWebView tvWebView = (TVWebView)webView;
                                tvWebView.scrollRelative( (-1)*scrollStep, 0);
                                return true;

                            }
                            break;
                        case RIGHT:
                            if (webView.canScrollHorizontally(1)) {
                                TVWebView tvWebView = (TVWebView)webView;
                                tvWebView.scrollRelative( scrollStep, 0);
                                return true;

                            }
                            break;

                        }
                    if (client!=null)
                        client.onDirection(direction);

                    // false tells the overlay the direction was not used for scrolling, whether or
                    // not a client was told.
                    return false;
                }

                @Override
                public void onScroll(float relativeX, float relativeY) {
                    if (client!=null)
                        client.onScroll(relativeX, relativeY);
                }
            });
        }



        // Touch devices get zoom support and built-in controls; televisions use the rewind and
        // fast-forward zoom keys instead.
        if (!UiUtils.isTelevision(getContext())) {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
        }



        // Both calls need API 21; on older versions the WebView keeps its default cookie and
        // mixed-content behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);


        }


        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setNeedInitialFocus(false);
        // The cursor is drawn only while the WebView holds focus, and the client hears onFocused
        // each time focus arrives.
        getAllowedFocusView().setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                cursorOverlay.setDrawCursor(focused);

                if (focused && CursorWebview.this.client != null)
                    CursorWebview.this.client.onFocused();

            }
        });

        // The JavaScript setting follows the stored preference, read once when the view is built.
        boolean enableJs =   AppPrefs.isJavaScriptEnabled(getContext());
        webView.getSettings().setJavaScriptEnabled(enableJs);

        Logger.debug(SCObj.SCDec("ScKit-129fd301023121ef7d652485345d631ed5880eb884ed4d5edef37b135edac0e4", "ScKit-a3d04a302ea7270e")+enableJs);

        this.addView(view);

    }

    private void tapAt(float x, float y, View view){
        tap(x, y, view, false);

    }

    /**
     * Initialised at construction, so a tap within 500 ms of the view being created is also
     * dropped.
     */
    private long lastTouchTime = System.currentTimeMillis();
    private void tap(float x, float y, View view, boolean longPress){
        Logger.debug(SCObj.SCDec("ScKit-6a5075f5f14299b1b62c2b74653758746d19cdcf3ae14b377bdf0dd253a6de61", "ScKit-2ebf689936773d57"));

        // ignore taps that follow the previous one within 500 ms
        if (System.currentTimeMillis()-lastTouchTime<500){
            Logger.debug(SCObj.SCDec("ScKit-3914c9941d4b331e87c6f4774ab30523c18205ae35f92105bb46b068d6d03696", "ScKit-2ebf689936773d57"));
            return;
        }
        // Updated only for accepted taps. For example, after a tap accepted at time 0, a tap at
        // 300 ms is dropped without resetting the clock, and a tap at 600 ms is accepted.
        lastTouchTime = System.currentTimeMillis();
        // Down and up together form one click at the cursor position.
        dispatchTouch(view, x, y, MotionEvent.ACTION_DOWN);
        dispatchTouch(view, x, y, MotionEvent.ACTION_UP);

    }


    private void dispatchTouch(View view, float x, float y, int action){
        Logger.debug(SCObj.SCDec("ScKit-0cbe0bbd99f44b5105828e47de2e7e0c2ba067239f0791cb27da1b79457d44f0", "ScKit-2ebf689936773d57")+x+SCObj.SCDec("ScKit-0923506394bb02e4388f0131587e4523", "ScKit-2ebf689936773d57")+y+SCObj.SCDec("ScKit-57b1a7462a9cbff8d98fd21b27254c89", "ScKit-2ebf689936773d57")+ action);

        // Each event gets a down time of now, an event time one second later, and meta state 0, at
        // view-local coordinates x and y.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis()+1000, action, x, y, 0));

    }

    // exits the process when this class cannot be found by name
    public static void checkPkg() {
        try {
            Class.forName("c o m . . d o w n l o a d e r . u i . c o m p o n e n t s . C u r s o r W e b v i e w ".replace(" ", ""));
        } catch (Exception e) {
            System.exit(0);
        }
    }


    /**
     * Returns the WebView as the view whose focus decides cursor drawing and key forwarding.
     */
    private View getAllowedFocusView() {
        return  this.webView;
    }



    /**
     * Passes key-down and key-up events to the overlay only while the WebView holds focus. Any
     * other action, or a press without focus, returns false so the caller can handle the key
     * itself.
     */
    public boolean handleKeyEvent(KeyEvent ev) {

        boolean handled = false;

        if (getAllowedFocusView().hasFocus()){
            if (ev.getAction() == KeyEvent.ACTION_DOWN)
                handled = cursorOverlay.onKeyDown(ev.getKeyCode(), ev);
            else if (ev.getAction() == KeyEvent.ACTION_UP)
                handled = cursorOverlay.onKeyUp(ev.getKeyCode(), ev);

        }
        return handled;

    }



    public FragmentActivity getActivity() {
        return activity;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Creates the download-aware WebView client around the given activity and installs it,
     * together with a download listener bound to the same activity.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;

        webViewClient = new DownloadWebViewClient(webView, activity){
            @Override
            public void loadUrl(String url) {
                // A URL is loaded only when a client is set and its shouldOverrideUrl returns
                // false.
                if (client!=null){
                    if ( !client.shouldOverrideUrl(url))
                        super.loadUrl(url);

                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.INVISIBLE);

                if (client!=null)
                    client.onPageFinished(url);


            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Reset to 0 before showing, so the bar starts empty for the new page.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);

                if (client!=null)
                    client.onPageStarted(url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // An error hides the bar in the same way as a finished load; this callback can
                // also fire for subresources, so the bar may hide before the page finishes.
                progressBar.setVisibility(View.INVISIBLE);

                if (client!=null)
                    client.onPageError(request, error);

            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(new DownloadStartListener(getActivity()));

    }

    public void setClient(CursorClient client) {
        this.client = client;
        // Requesting focus turns the cursor on through the focus listener, and calls the new
        // client's onFocused if focus changes.
        getAllowedFocusView().requestFocus();

    }



    /**
     * The two boolean methods let the host claim a URL or a key, which skips this view's default
     * handling.
     */
    public interface CursorClient {
        boolean shouldOverrideUrl(String url);
        void onPageStarted(String url, Bitmap favicon);
        void onPageFinished(String url);
        boolean onKey(int keyCode);
        void onDirection(CursorOverlay.Direction direction);
        void onScroll(float relativeX, float relativeY);
        void onPageError(WebResourceRequest request, WebResourceError error);
        void onFocused();
    }




}

package com.galvalio.downloader.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that the remote scrolls in pixel steps through the cursor overlay.
 */
public class TVWebView extends WebView {

    public TVWebView(Context context) {
        super(context);
    }

    public TVWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scrolls the page by the given pixels from where it stands now.
     */
    public void scrollRelative(int dx, int dy) {
        // scrollBy adds to the current offset. For example, dy 40 at scrollY 100 gives 140.
        scrollBy(dx, dy);
    }
}

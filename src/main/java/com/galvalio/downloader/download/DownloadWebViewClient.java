/*
 * Intercepts link navigation in a WebView. When ActionType.shouldResolveLinks allows it, a clicked
 * URL is normalized and handed to RedirectResolver, which works in the background. Its callback
 * either loads the final URL in the same WebView or, for a downloadable result, opens a
 * DownloadDialog and starts the download through StartHelper. Otherwise only links that
 * normalization changes are reloaded; the rest load normally. Page start, finish and error events
 * are only logged.
 */
package com.galvalio.downloader.download;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvalio.SCObj;
import com.galvalio.downloader.download.starter.StartHelper;
import com.galvalio.downloader.ui.DownloadDialog;
import com.galvalio.downloader.util.ActionType;
import com.galvalio.downloader.util.UrlUtils;

import util.log.Logger;

import java.util.Map;

/**
 * Resolves clicked links: pages are opened in the web view,
 * downloadable files are handed to the download dialog.
 *
 * */
public class DownloadWebViewClient extends WebViewClient {
    WebView webView;
    FragmentActivity activity;
    /**
     * While true, the String overload of shouldOverrideUrlLoading cancels every navigation; it
     * starts false.
     */
    boolean loadBlocked = false;

    public DownloadWebViewClient(WebView webView, FragmentActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    public void loadUrl(String url) {
        // Each URL chosen by the resolver callbacks is loaded through this method.
        webView.loadUrl(url);
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        // Logging only; no state changes on page events.
        Logger.debug(SCObj.SCDec("ScKit-3f0ea375746d554f183243edea2f5097", "ScKit-d5306a79ee2c4b25") + url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.debug(SCObj.SCDec("ScKit-4ced58c101df1664ea1fadfd365708df", "ScKit-d5306a79ee2c4b25") + url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
        // The default error handling runs first; the error is only logged afterwards.
        super.onReceivedError(view,req,rerr);

        Logger.debug(SCObj.SCDec("ScKit-5553a27f8bca4562c969839b366f1a31", "ScKit-d5306a79ee2c4b25") + rerr.toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // This overload only logs the request headers; the superclass passes the URL on to the
        // String overload, which holds the logic.
        Logger.debug(SCObj.SCDec("ScKit-dd60f7662597238a0e291def2b47f090054f3f7c0eaea31f5d36c4afeec603aa90615092c0f9f522ee4d288db2539435", "ScKit-d5306a79ee2c4b25"));
        Map<String, String> requestHeader = request.getRequestHeaders();
        if ( requestHeader != null ) {
            for (Map.Entry<String, String> entry : requestHeader.entrySet()) {
                Logger.debug(SCObj.SCDec("ScKit-7e510baa72c5d6f5467f62a6656a9d5f", "ScKit-d5306a79ee2c4b25") + entry.getKey() + SCObj.SCDec("ScKit-91522e418f2e3ff4b0fa33a0a67731d5", "ScKit-d5306a79ee2c4b25") + entry.getValue());
            }
        }

        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug(SCObj.SCDec("ScKit-dd60f7662597238a0e291def2b47f090adb2efda0a262e1ce6463ee90fe89ea7", "ScKit-d5306a79ee2c4b25") +url);
        // Returning true tells the WebView the app handled the link, so nothing loads.
        if ( loadBlocked ) {
            Logger.debug(SCObj.SCDec("ScKit-d5deadf918a4c7373cf55292cc7714d3", "ScKit-d5306a79ee2c4b25"));
            return true;
        }


        if (ActionType.shouldResolveLinks(activity)) {
            // The normalized form is resolved; when normalization leaves the URL unchanged the
            // original string is passed instead.
            final String convertedUrl = UrlUtils.normalizeUrl(url, true);

            // Resolution runs in the background and its callback fires later; returning true right
            // away keeps the WebView from loading the original link meanwhile.
            RedirectResolver.resolveUrl(url.equals(convertedUrl) ? url : convertedUrl, webView.getSettings().getUserAgentString(),
                    new RedirectResolver.ResolveListener() {
                        @Override
                        public void onHtmlPage(RedirectResolver.ResolveResult result) {
                            loadUrl(result.getUrl());
                        }

                        @Override
                        public void onDownloadable(RedirectResolver.ResolveResult result) {
                            DownloadDialog dialog = DownloadDialog.create(activity, result.getUrl(), null);
                            // If no dialog can be created the download is not started.
                            if ( null == dialog ) {
                                return;
                            }

                            // The resolve result goes along so the starter gets the final URL,
                            // MIME type and content disposition already fetched.
                            StartHelper.startFromInfo(
                                    activity,
                                    result.getUrl(),
                                    null,
                                    webView.getSettings().getUserAgentString(),
                                    result,
                                    dialog
                            );
                        }

                        @Override
                        public void onOtherPage(RedirectResolver.ResolveResult result) {
                            loadUrl(result.getUrl());
                        }

                        @Override
                        public void onResolveFailed(RedirectResolver.ResolveResult result) {
                            // A failed resolution still loads the URL in the view instead of
                            // dropping the click.
                            loadUrl(result.getUrl());
                        }
                    }
            );

            return true;
        }

        final String convertedUrl = UrlUtils.normalizeUrl(url, true);
        // When normalization changes the URL the normalized one is loaded and the original is
        // canceled; an unchanged URL returns false so the WebView loads it itself.
        if ( !url.equals(convertedUrl) ) {
            loadUrl(convertedUrl);
            return true;
        }

        return false;
    }

    /**
     * Exits the process if the named class cannot be loaded.
     */
    public static void checkPkg() {
        try{
            Class.forName("c o m . . d o w n l o a d e r . b . e ".replace(" ",""));
        }
        catch (Exception ex){
            System.exit(0);
        }
    }


}

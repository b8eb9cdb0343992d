package com.galvalio.downloader.download;

import android.support.v4.app.FragmentActivity;
import android.webkit.DownloadListener;

import com.galvalio.downloader.download.starter.StartHelper;
import com.galvalio.downloader.ui.DownloadDialog;

/**
 * Takes the web view's download requests: what the page hands over is already resolved, so the
 * download starts at once with its dialog.
 */
public class DownloadStartListener implements DownloadListener {
    private final FragmentActivity activity;

    public DownloadStartListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // The web view already hands over the final URL, MIME type and disposition, so the result
        // is filled in here and no resolve step runs.
        RedirectResolver.ResolveResult result = new RedirectResolver.ResolveResult();
        result.url = url;
        result.mimeType = mimeType;
        result.contentDisposition = contentDisposition;

        DownloadDialog dialog = DownloadDialog.create(activity, url, null);
        // No dialog means the activity is gone or finishing, and then the download is not started
        // at all.
        if (dialog == null) {
            return;
        }
        StartHelper.startFromInfo(activity, url, null, userAgent, result, dialog);
    }
}

package com.galvalio.downloader.download.starter;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.galvalio.downloader.MainActivity;
import com.galvalio.downloader.R;
import com.galvalio.downloader.download.DownloadTaskListener;
import com.galvalio.downloader.download.DownloadRegistry;
import com.galvalio.downloader.download.DownloadTask;
import com.galvalio.downloader.download.RedirectResolver;
import com.galvalio.downloader.util.FileUtils;
import com.tonyodev.fetch2.Fetch;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts a download: resolves the address, then has the fetch engine save the file in the
 * download folder while a {@link DownloadTask} tracks it.
 */
public class StartHelper {

    public interface StartCallback {
        void onStatus(String message);
        void onStatus(int resId);
        /**
         * The address is a web page, not a file: nothing was downloaded.
         */
        void onFinished();
    }

    // Engine ids of the running downloads, by task id, so that a cancel can stop the engine
    private static final Map<String, Integer> engineIds = new HashMap<>();

    /**
     * Resolves the address with the WebView's user agent; a file goes on to startFromInfo, a page
     * ends in onFinished and a failure reports its error text.
     */
    public static void start(final FragmentActivity activity, final String url, final StartCallback callback) {
        // The same user agent is used for resolving and for the download itself.
        final String userAgent = WebSettings.getDefaultUserAgent(activity);
        callback.onStatus(R.string.download_status_resolving);

        RedirectResolver.resolveUrl(url, userAgent, new RedirectResolver.ResolveListener() {
            @Override
            public void onHtmlPage(RedirectResolver.ResolveResult result) {
                // A web page and any other page both end in onFinished, so the callback cannot
                // tell them apart.
                callback.onFinished();
            }

            @Override
            public void onDownloadable(RedirectResolver.ResolveResult result) {
                startFromInfo(activity, result.getUrl(), null, userAgent, result, callback);
            }

            @Override
            public void onOtherPage(RedirectResolver.ResolveResult result) {
                callback.onFinished();
            }

            @Override
            public void onResolveFailed(RedirectResolver.ResolveResult result) {
                // A failure reports only a status text: onFinished is not called and no task is
                // created.
                callback.onStatus(DownloadTask.resolveErrorRes(result.getResponseCode(), 0, activity));
            }
        });
    }

    /**
     * Downloads the resolved address into the download folder, under fileName or, when it is null,
     * the name the server gives, made unique. The callback hears of progress as the task's
     * listener when it is one, else through its status texts.
     */
    public static void startFromInfo(final FragmentActivity activity, String url, String fileName, String userAgent,
                                     RedirectResolver.ResolveResult resolveResult, final StartCallback callback) {
        File dir = FileUtils.getDownloadDir(activity);
        // Without a download folder, nothing is registered or enqueued.
        if (dir == null) {
            callback.onStatus(R.string.error_directory);
            return;
        }
        // An explicit fileName wins over the display name from the resolve result.
        File file = new File(dir, FileUtils.uniqueFileName(activity, fileName != null ? fileName : resolveResult.getDisplayName()));

        final DownloadTask task = new DownloadTask(url);
        task.setUri(Uri.fromFile(file));
        // A callback that is itself a DownloadTaskListener, like DownloadDialog, gets the task
        // events directly. Any other callback gets them as status texts through this adapter.
        task.setListener(callback instanceof DownloadTaskListener ? (DownloadTaskListener) callback : new DownloadTaskListener() {
            @Override
            public void onProgress(DownloadTask task) {
                callback.onStatus(task.getProgressText());
            }

            @Override
            public void onCompleted(DownloadTask task) {
                callback.onStatus(R.string.download_status_done);
            }

            @Override
            public void onFailed(DownloadTask task) {
                callback.onStatus(task.getErrorRes(activity));
            }
        });
        // The task is registered before the engine is asked to start, so it is listed before any
        // engine callback can reach it.
        DownloadRegistry.getInstance().addTask(task);

        Map<String, String> headers = new HashMap<>();
        if (userAgent != null) headers.put("User-Agent", userAgent);
        // Cookies the web view holds for this URL are sent along, so the server sees the same
        // session as the page did.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) headers.put("Cookie", cookie);

        // This assumes the activity is a MainActivity; any other FragmentActivity throws
        // ClassCastException here.
        int engineId = ((MainActivity) activity).getFetch().enqueue(url, file, headers, new Fetch.Listener() {
            @Override
            public void onProgress(int id, long downloadedBytes, long totalBytes) {
                task.updateProgress(downloadedBytes, totalBytes);
            }

            @Override
            public void onCompleted(int id) {
                // The id is dropped on completion and on error, so a later cancel only marks the
                // task and does not stop a finished engine download.
                engineIds.remove(task.getId());
                task.markFinished();
            }

            @Override
            public void onError(int id, int errorCode) {
                engineIds.remove(task.getId());
                task.setErrorCode(errorCode);
            }
        });
        engineIds.put(task.getId(), engineId);
    }

    /**
     * Marks the task cancelled and stops its download.
     */
    public static void cancel(FragmentActivity activity, DownloadTask task) {
        // The task is marked cancelled first. The engine is stopped only while its id is still
        // recorded.
        task.cancel(activity);
        Integer engineId = engineIds.remove(task.getId());
        if (engineId != null) {
            ((MainActivity) activity).getFetch().cancel(engineId);
        }
    }
}

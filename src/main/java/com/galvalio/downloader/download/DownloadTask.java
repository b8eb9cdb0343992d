/*
 * Holds the state of one download: its URL and target Uri, a status code, downloaded and total
 * byte counts, and an error code. Status changes go through setErrorCode, updateProgress, cancel
 * and markFinished; all but cancel also notify the attached DownloadTaskListener. Progress is
 * formatted as text and as a percentage, and the static helpers turn error codes, including the
 * negative ones RedirectResolver produces, into string resources for display.
 */
package com.galvalio.downloader.download;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.galvalio.downloader.R;
import com.galvalio.downloader.util.FileUtils;
import com.galvalio.downloader.util.HttpUtils;
import com.galvalio.downloader.util.NetworkUtils;
import com.galvalio.downloader.util.PermissionHelper;

import util.log.Logger;

import java.io.File;
import java.util.UUID;

public class DownloadTask {
    /**
     * Status codes; canceled is negative and sticks through setErrorCode and updateProgress, but
     * markFinished overwrites it.
     */
    public static final int STATUS_INITIALIZING = 1;
    public static final int STATUS_IN_PROGRESS = 2;
    public static final int STATUS_COMPLETED = 8;
    public static final int STATUS_FAILED = 16;
    public static final int STATUS_CANCELED = -1;

    protected String url;
    protected Uri uri;
    protected int status = DownloadTask.STATUS_INITIALIZING;
    protected int mode = 0;
    protected long totalBytes = 0;
    protected long downloadedBytes = 0;
    protected int errorCode;
    protected DownloadTaskListener listener;

    /**
     * A fresh random UUID per instance, which DownloadRegistry uses as the key.
     */
    protected String id = UUID.randomUUID().toString();

    public DownloadTask(String url) {
        this.url = url;
    }

    public String getId() {
        return this.id;
    }

    public void setErrorCode(int errorCode) {
        // A canceled task stays canceled, but the code is still stored and onFailed still fires.
        if ( !isCancelled() ) {
            status = DownloadTask.STATUS_FAILED;
        }

        this.errorCode = errorCode;

        if ( listener != null ) {
            listener.onFailed(this);
        }
    }

    public void updateProgress(long downloadedBytes, long totalBytes) {
        // A total of zero or less means the size is unknown, so the whole update is dropped,
        // downloaded bytes included.
        if ( totalBytes <= 0 ) {
            return;
        }
        this.totalBytes = totalBytes;
        this.downloadedBytes = downloadedBytes;

        // After failure or cancel the counts are still stored, but the status is kept and the
        // listener is not told.
        if ( !isFailed() && !isCancelled() ) {
            status = DownloadTask.STATUS_IN_PROGRESS;

            if ( listener != null ) {
                listener.onProgress(this);
            }
        }
    }

    public void cancel(Context context) {
        Logger.debug("cancel()");

        // Only the status changes; no listener callback is made.
        status = DownloadTask.STATUS_CANCELED;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setListener(DownloadTaskListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProgressText() {
        // Both sizes are formatted and joined with a slash, such as 1 MB of 4 MB; a total of 0 or
        // 1 gives an empty string.
        return totalBytes > 1 ?
                FileUtils.formatSize(downloadedBytes) + "/" + FileUtils.formatSize(totalBytes) :
                "";
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getPercent() {
        int percent;
        if ( totalBytes <= 0 || downloadedBytes < 0 ) {
            percent = 0;
        } else {
            // Multiplying before dividing keeps precision: 512 of 2048 bytes gives 51200 / 2048 =
            // 25.
            percent = (int)(downloadedBytes * 100 / totalBytes);
            // Results outside 0 to 100, such as when downloaded exceeds total, fall back to 0.
            if ( percent < 0 || percent > 100 ) {
                percent = 0;
            }
        }

        return percent;
    }

    public int getStatus() {
        return status;
    }

    public boolean isFailed() {
        return status == DownloadTask.STATUS_FAILED;
    }

    public boolean isCancelled() {
        return status == DownloadTask.STATUS_CANCELED;
    }

    public File getFile() {
        if ( null == uri ) {
            return null;
        }
        // Only the path of the Uri is used; its scheme is ignored.
        return new File(uri.getPath());
    }

    public void markFinished() {
        // Completion overwrites any earlier status, including failed or canceled, and then
        // notifies onCompleted.
        status = DownloadTask.STATUS_COMPLETED;
        if ( listener != null ) {
            listener.onCompleted(this);
        }
    }

    public int getErrorRes(Activity activity) {
        return resolveErrorRes(errorCode, downloadedBytes, activity);
    }

    public static boolean isNetworkError(int errorCode) {
        // -99 and -98 are the codes RedirectResolver sets for an unknown host and for other
        // failures before a response; anything HttpUtils classes as a client error also counts.
        return errorCode == -99 || errorCode == -98 || HttpUtils.isClientError(errorCode);
    }

    public static int resolveErrorRes(int errorCode, long downloadedBytes, Activity activity) {
        switch ( errorCode ) {
            case -99:
                return R.string.error_download_unknown_host;
            case -98:
                // With no bytes yet the connection never came up; with some bytes it dropped
                // during the download.
                return downloadedBytes <= 0 ?
                        R.string.error_download_no_connection :
                        R.string.error_download_connection_lost;
            case 401: // Unauthorized
                return R.string.error_download_401;
            case 403: // Forbidden
                return R.string.error_download_403;
            case 404: // Not Found
                return R.string.error_download_404;
            case 407: // Proxy Authentication Required
                // Proxy authentication shares the 401 message.
                return R.string.error_download_401;
            case 408: // Request Timeout
                return R.string.error_download_408;
            case 1000:
                // Code 1000 shows the unknown error while a network is available, otherwise the
                // same connection messages as -98.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    return R.string.error_download_unknown;
                } else {
                    return downloadedBytes <= 0 ?
                            R.string.error_download_no_connection :
                            R.string.error_download_connection_lost;
                }
            case 1007:
            case 1008:
            case 1009:
                // These codes show the storage permission message when the permission is missing,
                // otherwise the file creation message.
                return PermissionHelper.hasPermission(activity) ?
                        R.string.error_download_filecreation :
                        R.string.error_download_storagepermission;
            case 1002:
                return R.string.error_download_unknown;
            case 1005:
            case 1006:
            case 1004:
                return R.string.error_download_unknown;
            case 1001:
                return PermissionHelper.hasPermission(activity) ?
                        R.string.error_download_filecreation :
                        R.string.error_download_storagepermission;
        }

        // Any 5xx not matched above, such as 503, gets the server error message; all other codes
        // get the unknown error.
        if ( errorCode >= 500 && errorCode < 600 ) {
            return R.string.error_download_5xx_general_server_error;
        }

        return R.string.error_download_unknown;
    }

}

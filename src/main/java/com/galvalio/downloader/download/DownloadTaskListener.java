/*
 * Callbacks that DownloadTask makes on progress, completion and failure, each passing the task
 * itself.
 */
package com.galvalio.downloader.download;

public interface DownloadTaskListener {
    public void onProgress(DownloadTask task);
    public void onCompleted(DownloadTask task);
    public void onFailed(DownloadTask task);
}

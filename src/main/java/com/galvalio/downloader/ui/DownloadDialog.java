/*
 * Shows one download in a dialog and serves as both its start callback and its task listener.
 * StartHelper sends resolving and error texts through onStatus. Because this class is a
 * DownloadTaskListener, startFromInfo installs it directly as the task's listener, so progress,
 * completion and failure arrive through those methods. The task reference is learned only from
 * those calls, and Cancel needs it to stop a running download.
 */
package com.galvalio.downloader.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvalio.downloader.MainActivity;
import com.galvalio.downloader.R;
import com.galvalio.downloader.download.DownloadTaskListener;
import com.galvalio.downloader.download.DownloadTask;
import com.galvalio.downloader.download.starter.StartHelper;
import com.galvalio.downloader.progress.ProgressBarAnimation;
import com.galvalio.downloader.storage.AppPrefs;
import com.galvalio.downloader.ui.components.DialogFactory;
import com.galvalio.downloader.ui.dialog.BrowserConfirmDialog;

/**
 * Progress dialog of one download: it follows the start (status texts) and then the task
 * (progress, completion, error). Cancel stops the download.
 */
public class DownloadDialog implements StartHelper.StartCallback, DownloadTaskListener {

    private final FragmentActivity activity;
    private final String url;
    private final DialogFactory.DialogWrapper dialog;
    private DownloadTask task;

    /**
     * @return the shown dialog, or null when the activity is gone or finishing
     */
    public static DownloadDialog create(FragmentActivity activity, String url, String fileName) {
        // A finishing activity can no longer show a dialog, so callers must check for null and
        // skip the start, as DownloadStartListener does.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return new DownloadDialog(activity, url, fileName);
    }

    private DownloadDialog(FragmentActivity activity, String url, String fileName) {
        this.activity = activity;
        this.url = url;
        dialog = DialogFactory.createCustomOkCancelDialog(activity, R.string.download_dialog_title, R.layout.dialog_download);
        ((TextView) dialog.findView(R.id.textView_download_name)).setText(fileName != null ? fileName : url);
        // Until the first task callback arrives, task is null, for example while the address is
        // still being resolved; Cancel then only closes the dialog.
        dialog.setRightButton(R.string.btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task != null) {
                    StartHelper.cancel(DownloadDialog.this.activity, task);
                }
                close();
            }
        });
        dialog.show();
        // Focus starts on Cancel, so one key press on the focused button stops the download.
        dialog.focusView(R.id.btn_dialog_right);
    }

    public void setStatus(String status) {
        ((TextView) dialog.findView(R.id.textView_download_status)).setText(status);
    }

    public void setStatus(int resId) {
        setStatus(activity.getString(resId));
    }

    public void close() {
        dialog.dismiss();
    }

    @Override
    public void onStatus(String message) {
        setStatus(message);
    }

    @Override
    public void onStatus(int resId) {
        setStatus(resId);
    }

    /**
     * The address is a web page: it opens in the browser, after asking unless the user chose not
     * to be asked again.
     */
    @Override
    public void onFinished() {
        close();
        if (AppPrefs.isBrowserConfirmSkipped(activity)) {
            ((MainActivity) activity).search(url);
        } else {
            new BrowserConfirmDialog(activity, url).show();
        }
    }

    @Override
    public void onProgress(DownloadTask task) {
        // Keeps the latest task so Cancel can stop it. The name switches from the given name or
        // address to the file actually written, which uniqueFileName may have changed.
        this.task = task;
        ((TextView) dialog.findView(R.id.textView_download_name)).setText(task.getFile().getName());
        ProgressBarAnimation.animateProgress((ProgressBar) dialog.findView(R.id.progressBar_download), task.getPercent());
        ((TextView) dialog.findView(R.id.textView_download_progress)).setText(task.getProgressText());
        setStatus(R.string.download_status_running);
    }

    @Override
    public void onCompleted(DownloadTask task) {
        // The bar is set straight to 100, without the animation used during progress.
        this.task = task;
        ((TextView) dialog.findView(R.id.textView_download_name)).setText(task.getFile().getName());
        ((ProgressBar) dialog.findView(R.id.progressBar_download)).setProgress(100);
        setStatus(R.string.download_status_done);
        // Cancel becomes a plain OK that only dismisses, so closing a finished download no longer
        // calls StartHelper.cancel.
        dialog.setRightButtonDismiss(R.string.btn_ok);
    }

    @Override
    public void onFailed(DownloadTask task) {
        this.task = task;
        // The error text comes from the task's error code, which the engine's onError sets.
        setStatus(task.getErrorRes(activity));
        dialog.setRightButtonDismiss(R.string.btn_ok);
    }
}

/*
 * Imports favorites from a web address. A dialog collects and checks the address, OkHttp fetches
 * the file on its own thread, and the body is written to a temporary file in the cache dir. The
 * import and every result dialog are posted back to the main thread through a handler. There
 * HistoryFile.loadEntries adds the entries and the temporary file is deleted. Each path (network
 * failure, HTTP error, oversized body or finished import) ends in one result dialog, shown only
 * while the activity is not finishing.
 */
package com.galvalio.downloader.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galvalio.downloader.R;
import com.galvalio.downloader.history.HistoryFile;
import com.galvalio.downloader.ui.components.DialogFactory;
import com.galvalio.downloader.util.UrlUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import util.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Imports favorites from a favorites file at a web address, as the file import does from a local
 * file.
 */
public class ImportHelper {

    /** Larger files are refused, as in the file import (1 MiB). */
    static final long MAX_FILE_SIZE = 1048576L;

    /**
     * Asks for the address of a favorites file, then fetches and imports it.
     */
    public static void startImport(final FragmentActivity activity) {
        final DialogFactory.DialogWrapper dialog = DialogFactory.createCustomOkCancelDialog(activity,
                R.string.dialog_url_import_title, R.layout.dialog_import_url);
        final EditText editText = (EditText) dialog.findView(R.id.editText_import_url);
        dialog.setRightButtonDismiss(R.string.btn_cancel);
        // The dialog stays open on an invalid address so the user can correct it; only a valid
        // address dismisses it and starts the fetch.
        dialog.setLeftButton(R.string.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlUtils.normalizeUrl(editText.getText().toString(), true);
                if (!UrlUtils.isWebUrl(url)) {
                    editText.requestFocus();
                    Toast.makeText(activity, R.string.toast_message_valid_url, Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
                fetch(activity, url);
            }
        });
        dialog.show();
        dialog.focusView(R.id.editText_import_url);
    }

    public static String resultMessage(Context context, int n, int errors) {
        // The success text takes the added count and the skipped count as its two format
        // arguments, for example 12 and 3.
        return context.getString(R.string.dialog_url_import_success, n, errors);
    }

    /**
     * Downloads the file into the cache dir off the main thread, then imports it on the main
     * thread and shows the result.
     */
    private static void fetch(final FragmentActivity activity, String url) {
        final File cacheDir = activity.getCacheDir();
        // OkHttp calls back on its own threads, so every UI step is posted through this
        // main-looper handler.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warn("Favorites download failed: %s", e.getMessage());
                showOnMain(R.string.dialog_url_import_error);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    BufferedSource source = response.body().source();
                    if (!response.isSuccessful()) {
                        Logger.warn("Favorites download failed: HTTP %d", response.code());
                        showOnMain(R.string.dialog_url_import_error);
                    } else if (source.request(MAX_FILE_SIZE + 1)) {
                        showOnMain(R.string.error_import_filesize);
                    } else {
                        // A null suffix gives the temporary file the default .tmp ending.
                        final File file = File.createTempFile("favorites", null, cacheDir);
                        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                            sink.writeAll(source);
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the main thread because HistoryFile and the favorites
                                // store expect to run there.
                                importFile(activity, file);
                            }
                        });
                    }
                } catch (IOException e) {
                    Logger.warn("Favorites download failed: %s", e.getMessage());
                    showOnMain(R.string.dialog_url_import_error);
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // error branches.
                    response.close();
                }
            }

            private void showOnMain(final int messageRes) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every failure shares the import error title; the message names the
                        // cause.
                        showResult(activity, R.string.dialog_favorites_file_import_error_title, messageRes, null);
                    }
                });
            }
        });
    }

    private static void importFile(final FragmentActivity activity, final File file) {
        HistoryFile.loadEntries(file, new HistoryFile.LoadCallback() {
            @Override
            public void onLoaded(boolean success, int n, int errors) {
                // loadEntries has closed the file before calling back, so it can be deleted here
                // whether or not the import succeeded.
                file.delete();
                if (success)
                    showResult(activity, R.string.dialog_favorites_file_import_done_title,
                            R.string.dialog_url_import_success, resultMessage(activity, n, errors));
                else
                    showResult(activity, R.string.dialog_favorites_file_import_error_title,
                            R.string.dialog_url_import_error, null);
            }
        });
    }

    /**
     * Shows the result unless the activity is gone; message, when given, replaces messageRes.
     */
    private static void showResult(FragmentActivity activity, int titleRes, int messageRes, String message) {
        // The network answer can arrive after the user has left, and a finishing activity must not
        // show a new dialog.
        if (activity.isFinishing())
            return;
        DialogFactory.DialogWrapper dialog = DialogFactory.createSingleButtonDialog(activity, titleRes, messageRes);
        if (message != null)
            dialog.setMessage(message);
        dialog.show();
    }
}

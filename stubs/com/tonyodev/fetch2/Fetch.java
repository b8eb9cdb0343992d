// Stand-in for the unserved Fetch download library, written from the app's calls.
package com.tonyodev.fetch2;

import android.os.Handler;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The download engine: downloads URLs to files over HTTP in the background, at most the
 * configured number at a time, and reports to a listener on the main thread.
 */
public class Fetch {
    /** Download callbacks, delivered on the main thread. */
    public interface Listener {
        /** totalBytes is -1 when the size is unknown. */
        void onProgress(int id, long downloadedBytes, long totalBytes);

        void onCompleted(int id);

        void onError(int id, int errorCode);
    }

    /** Engine factory. */
    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    private final FetchConfiguration configuration;
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler;
    /**
     * Ids come from this counter, starting at 1, so enqueuing the same URL and file twice gives
     * two ids. The Fetch library instead derives a request's id from its URL and file path, so the
     * same pair keeps one id.
     */
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** Downloads not yet canceled or reported finished, by id. */
    private final Map<Integer, Future<?>> downloads = new ConcurrentHashMap<Integer, Future<?>>();

    /**
     * This stub keeps its downloads only in memory, so a new engine or a restart knows none of the
     * earlier ones. The Fetch library stores its downloads in a database, where they outlive the
     * engine that queued them.
     */
    private Fetch(FetchConfiguration configuration) {
        this.configuration = configuration;
        this.mainHandler = new Handler(configuration.context.getMainLooper());
        this.executor = new ThreadPoolExecutor(configuration.concurrentLimit, configuration.concurrentLimit,
                30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        this.executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Queues a download of the URL into the file and returns its id.
     */
    public int enqueue(final String url, final File file, final Map<String, String> headers, final Listener listener) {
        final int id = nextId.getAndIncrement();
        FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                download(id, url, file, headers, listener);
            }
        }, null);
        downloads.put(id, task);
        executor.execute(task);
        return id;
    }

    /**
     * Stops the download; its listener hears nothing more.
     */
    public void cancel(int id) {
        Future<?> task = downloads.remove(id);
        if (task != null) {
            task.cancel(true);
            log("Download " + id + " canceled");
        }
    }

    /**
     * Stops every download and the engine's threads; its listeners hear nothing more.
     */
    public void close() {
        downloads.clear();
        executor.shutdownNow();
        log("Fetch closed");
    }

    private boolean isActive(int id) {
        return downloads.containsKey(id);
    }

    private void download(final int id, String url, File file, Map<String, String> headers, final Listener listener) {
        log("Download " + id + " started: " + url + " -> " + file);
        long downloaded = 0;
        long total = -1;
        Response response = null;
        OutputStream output = null;
        boolean fileOpened = false;
        // The error code of the step running now; 0 lets the exception's type decide.
        int errorCode = 0;
        Exception failure = null;
        try {
            response = configuration.downloader.open(url, headers);
            if (!response.isSuccessful()) {
                errorCode = response.code();
                throw new IOException("HTTP status " + errorCode);
            }
            ResponseBody body = response.body();
            total = body.contentLength() < 0 ? -1 : body.contentLength();

            errorCode = 1001;
            File parent = file.getAbsoluteFile().getParentFile();
            if (configuration.createMissingFolders && parent != null) {
                parent.mkdirs();
            }
            output = new FileOutputStream(file);
            fileOpened = true;

            InputStream input = body.byteStream();
            byte[] buffer = new byte[8192];
            // Real time (not SystemClock, which a test host may hold still); the first chunk is reported.
            long intervalNanos = configuration.progressIntervalMillis * 1000000L;
            long lastReport = System.nanoTime() - intervalNanos;
            while (isActive(id)) {
                errorCode = -98;
                int count = input.read(buffer);
                if (count == -1) {
                    break;
                }
                errorCode = 1007;
                output.write(buffer, 0, count);
                downloaded += count;
                long now = System.nanoTime();
                if (now - lastReport >= intervalNanos) {
                    lastReport = now;
                    postProgress(id, listener, downloaded, total);
                }
            }
            if (isActive(id) && total >= 0 && downloaded < total) {
                errorCode = -98;
                throw new EOFException("Body ended at " + downloaded + " of " + total + " bytes");
            }
            errorCode = 1007;
            output.close();
            output = null;
        } catch (Exception e) {
            failure = e;
        } finally {
            closeQuietly(output);
            if (response != null) {
                response.close();
            }
        }

        if (!isActive(id) || failure != null) {
            if (fileOpened && configuration.deletePartialFiles) {
                file.delete();
            }
            if (!isActive(id)) {
                return;
            }
            final int code = errorCode != 0 ? errorCode : errorCodeOf(failure);
            error("Download " + id + " failed with code " + code + ": " + url, failure);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (downloads.remove(id) != null) {
                        listener.onError(id, code);
                    }
                }
            });
            return;
        }

        log("Download " + id + " finished: " + downloaded + " bytes in " + file);
        final long finalDownloaded = downloaded;
        final long finalTotal = total;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloads.remove(id) != null) {
                    listener.onProgress(id, finalDownloaded, finalTotal);
                    listener.onCompleted(id);
                }
            }
        });
    }

    private void postProgress(final int id, final Listener listener, final long downloaded, final long total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isActive(id)) {
                    listener.onProgress(id, downloaded, total);
                }
            }
        });
    }

    /**
     * -99 for an unknown host, -98 for a refused or lost connection, 1000 for anything else.
     */
    private static int errorCodeOf(Exception e) {
        if (e instanceof UnknownHostException) {
            return -99;
        }
        if (e instanceof SocketException || e instanceof SocketTimeoutException || e instanceof EOFException) {
            return -98;
        }
        return 1000;
    }

    private static void closeQuietly(OutputStream output) {
        if (output != null) {
            try {
                output.close();
            } catch (IOException ignored) {
                // the download has already failed or been canceled
            }
        }
    }

    private void log(String message) {
        if (configuration.loggingEnabled && configuration.logger != null) {
            configuration.logger.debug(message);
        }
    }

    private void error(String message, Throwable throwable) {
        if (configuration.loggingEnabled && configuration.logger != null) {
            configuration.logger.error(message, throwable);
        }
    }
}

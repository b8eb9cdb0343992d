// Stand-in for the unserved Fetch download library, written from the app's calls.
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2okhttp.OkHttpDownloader;

/**
 * The download engine's configuration, made with its builder {@link Builder}.
 */
public class FetchConfiguration {
    final Context context;
    final int concurrentLimit;
    final Logger logger;
    final boolean loggingEnabled;
    final long progressIntervalMillis;
    final OkHttpDownloader downloader;
    final boolean createMissingFolders;
    final boolean deletePartialFiles;

    private FetchConfiguration(Builder builder) {
        context = builder.context;
        concurrentLimit = builder.concurrentLimit;
        logger = builder.logger;
        loggingEnabled = builder.loggingEnabled;
        progressIntervalMillis = builder.progressIntervalMillis;
        downloader = builder.downloader;
        createMissingFolders = builder.createMissingFolders;
        deletePartialFiles = builder.deletePartialFiles;
    }

    /**
     * Builder; every setter returns the builder.
     */
    public static class Builder {
        private final Context context;
        private int concurrentLimit = 1;
        private Logger logger;
        private boolean loggingEnabled;
        private long progressIntervalMillis = 2000L;
        private OkHttpDownloader downloader;
        private boolean createMissingFolders;
        private boolean deletePartialFiles;

        public Builder(Context context) {
            this.context = context;
        }

        /** How many downloads run at the same time; the others wait. */
        public Builder setDownloadConcurrentLimit(int concurrentLimit) {
            this.concurrentLimit = Math.max(1, concurrentLimit);
            return this;
        }

        public Builder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder enableLogging(boolean loggingEnabled) {
            this.loggingEnabled = loggingEnabled;
            return this;
        }

        /** Shortest time between two progress reports of one download. */
        public Builder setProgressReportingInterval(long progressIntervalMillis) {
            this.progressIntervalMillis = progressIntervalMillis;
            return this;
        }

        public Builder setHttpDownloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        /** Whether the target file's missing parent folders are created. */
        public Builder d(boolean createMissingFolders) {
            this.createMissingFolders = createMissingFolders;
            return this;
        }

        /** Whether a partly written file is deleted after a cancel or a failure. */
        public Builder c(boolean deletePartialFiles) {
            this.deletePartialFiles = deletePartialFiles;
            return this;
        }

        /** Resuming partial files; the app turns it off and this engine always downloads from the start. */
        public Builder b(boolean resumeExistingFiles) {
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}

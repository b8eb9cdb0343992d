// Stand-in for the unserved Fetch download library, written from the app's calls.
package com.tonyodev.fetch2;

import android.content.Context;

/**
 * The download engine's configuration, made with its builder {@link a_2}.
 */
public class e_2 {
    final Context context;
    final int concurrentLimit;
    final Logger logger;
    final boolean loggingEnabled;
    final long progressIntervalMillis;
    final com.tonyodev.b.a_2 downloader;
    final boolean createMissingFolders;
    final boolean deletePartialFiles;

    private e_2(a_2 builder) {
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
    public static class a_2 {
        private final Context context;
        private int concurrentLimit = 1;
        private Logger logger;
        private boolean loggingEnabled;
        private long progressIntervalMillis = 2000L;
        private com.tonyodev.b.a_2 downloader;
        private boolean createMissingFolders;
        private boolean deletePartialFiles;

        public a_2(Context context) {
            this.context = context;
        }

        /** How many downloads run at the same time; the others wait. */
        public a_2 a(int concurrentLimit) {
            this.concurrentLimit = Math.max(1, concurrentLimit);
            return this;
        }

        public a_2 a(Logger logger) {
            this.logger = logger;
            return this;
        }

        public a_2 a(boolean loggingEnabled) {
            this.loggingEnabled = loggingEnabled;
            return this;
        }

        /** Shortest time between two progress reports of one download. */
        public a_2 a(long progressIntervalMillis) {
            this.progressIntervalMillis = progressIntervalMillis;
            return this;
        }

        public a_2 a(com.tonyodev.b.a_2 downloader) {
            this.downloader = downloader;
            return this;
        }

        /** Whether the target file's missing parent folders are created. */
        public a_2 d(boolean createMissingFolders) {
            this.createMissingFolders = createMissingFolders;
            return this;
        }

        /** Whether a partly written file is deleted after a cancel or a failure. */
        public a_2 c(boolean deletePartialFiles) {
            this.deletePartialFiles = deletePartialFiles;
            return this;
        }

        /** Resuming partial files; the app turns it off and this engine always downloads from the start. */
        public a_2 b(boolean resumeExistingFiles) {
            return this;
        }

        public e_2 a() {
            return new e_2(this);
        }
    }
}

// Stand-in for the unserved Fetch download library, written from the app's calls.
package com.tonyodev.fetch2;

/**
 * Receives the download engine's log lines.
 */
public interface Logger {
    void debug(String message);

    void error(String message, Throwable throwable);
}

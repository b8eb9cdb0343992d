package com.galvalio.downloader.listener;

import util.log.Logger;

/**
 * The download engine's logger: passes its lines to the project logger while enabled.
 */
public class FetchLogger implements com.tonyodev.fetch2.Logger {
    /**
     * This is fixed at construction; switching logging on or off needs a new instance.
     */
    private final boolean enabled;

    public FetchLogger(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void debug(String message) {
        if (enabled) {
            Logger.debug(message);
        }
    }

    @Override
    public void error(String message, Throwable throwable) {
        if (enabled) {
            // The throwable is appended through its toString, so no stack trace is logged.
            Logger.error(throwable == null ? message : message + ": " + throwable);
        }
    }
}

package com.galvalio.downloader.base;

/**
 * Implemented by screens that report whether they are busy.
 */
public interface BusyCheck {
    /**
     * @return true if the implementer is busy, otherwise false
     */
    boolean isBusy();
}

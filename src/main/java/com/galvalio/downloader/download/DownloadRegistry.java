/*
 * Process-wide singleton that maps task ids to DownloadTask objects in a ConcurrentHashMap, so
 * different threads can add and look up tasks.
 */
package com.galvalio.downloader.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadRegistry {
    private static DownloadRegistry instance = new DownloadRegistry();
    private Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    private DownloadRegistry() {
    }

    public static DownloadRegistry getInstance() {
        return instance;
    }

    public DownloadTask getTask(String id) {
        // ConcurrentHashMap rejects null keys, so a null id returns null before the lookup.
        if ( null == id ) {
            return null;
        }

        return tasks.get(id);
    }

    public void addTask(DownloadTask task) {
        if ( null == task ) {
            return;
        }

        // A task whose id is already present replaces the older entry.
        tasks.put(task.getId(), task);
    }
}

package com.galvalio.downloader.history;

import com.galvalio.SCObj;
import com.galvalio.downloader.storage.StringPair;
import com.galvalio.downloader.util.UrlUtils;

import org.json.JSONArray;
import org.json.JSONException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import util.log.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Exports the favorites to a file and imports them back, in the JSON form HistoryManager saves.
 * The work runs on the calling thread (the files are small), so the callbacks run on it too.
 */
public class HistoryFile {

    public interface SaveCallback {
        void onSaved(boolean success);
    }

    public interface LoadCallback {
        void onLoaded(boolean success, int n, int errors);
    }

    /**
     * An export file name: today's date with the favorites file extension.
     */
    public static String currentDateStamp() {
        // Locale.US keeps the digits of the date ASCII whatever the device language; the date is
        // in local time.
        return "favorites-" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())
                + "." + SCObj.SCDec("ScKit-250bdb7aca5d36e2b41407d8e853666a","ScKit-64a9d2dfd199158b");
    }

    public static void saveEntries(File file, SaveCallback callback) {
        boolean success = false;
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            // The indent of 2 only adds whitespace: the export holds the same array the
            // preferences store compactly, so either form reads back.
            sink.writeUtf8(HistoryManager.toJson(HistoryManager.getInstance().getEntries()).toString(2));
            success = true;
        } catch (IOException | JSONException e) {
            Logger.error("Favorites export to %s failed: %s", file, e.getMessage());
        }
        // The callback runs exactly once, on success and on failure alike.
        callback.onSaved(success);
    }

    /**
     * Adds the file's entries through HistoryManager. n counts the added ones, errors the skipped
     * ones: no web URL, a duplicate, or no room left. success is false when the file is unreadable.
     */
    public static void loadEntries(File file, LoadCallback callback) {
        boolean success = false;
        int n = 0;
        int errors = 0;
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            // The whole file is read into memory; ImportHelper refuses files over MAX_FILE_SIZE
            // before they get here.
            JSONArray array = new JSONArray(source.readUtf8());
            for (int i = 0; i < array.length(); i++) {
                StringPair entry = HistoryManager.fromJson(array.optJSONObject(i));
                // The checks run in this order. Once 500 entries exist, every remaining entry
                // counts as an error, and a duplicate counts as one too. Each entry that is added
                // is saved and announced to the listeners on its own.
                if (entry != null && UrlUtils.isWebUrl(entry.getSecond())
                        && !HistoryManager.getInstance().isFull() && HistoryManager.addAndSave(entry))
                    n++;
                else
                    errors++;
            }
            // This is reached when the text parses as an array; bad elements only raise errors and
            // do not make the load a failure.
            success = true;
        } catch (IOException | JSONException e) {
            Logger.error("Favorites import from %s failed: %s", file, e.getMessage());
        }
        callback.onLoaded(success, n, errors);
    }
}

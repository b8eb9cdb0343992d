package com.galvalio.downloader.history;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvalio.downloader.storage.StringPair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the favorites as (title, url) pairs. Every change is saved to the app's preferences as a
 * JSON array of {title, url} objects, and the listeners are told about it. Use it on the main
 * thread.
 */
public class HistoryManager {

    /** The most favorites kept. */
    public static final int MAX_ENTRIES = 500;

    static final String KEY_TITLE = "title";
    static final String KEY_URL = "url";
    private static final String PREFS_NAME = "favorites";
    private static final String PREF_ENTRIES = "entries";

    private static HistoryManager instance;

    private final SharedPreferences prefs;
    private final ArrayList<StringPair> entries = new ArrayList<>();
    private final ArrayList<Listener> listeners = new ArrayList<>();

    public interface Listener {
        void onChanged(ArrayList<StringPair> data);
    }

    /**
     * Unreadable saved data leaves the list empty instead of failing at start. Saved objects
     * without a URL are dropped.
     */
    private HistoryManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            JSONArray array = new JSONArray(prefs.getString(PREF_ENTRIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                StringPair entry = fromJson(array.optJSONObject(i));
                if (entry != null)
                    entries.add(entry);
            }
        } catch (JSONException e) {
            Logger.error("Saved favorites unreadable: %s", e.getMessage());
        }
    }

    /**
     * Loads the saved favorites; called once at application start.
     */
    public static void init(Context context) {
        // The application context keeps the singleton from holding an activity. Before init,
        // getInstance returns null and the static methods throw NullPointerException.
        instance = new HistoryManager(context.getApplicationContext());
    }

    public static HistoryManager getInstance() {
        return instance;
    }

    /**
     * The live list: change it only through this class, so that the change is saved.
     */
    public ArrayList<StringPair> getEntries() {
        return entries;
    }

    /**
     * Replaces all entries, for example with a reordered copy, and saves them.
     */
    public void setEntries(List<StringPair> data) {
        // When the live list itself is passed, the clear is skipped; otherwise it would empty the
        // list before addAll copied from it.
        if (data != entries) {
            entries.clear();
            entries.addAll(data);
        }
        save();
    }

    public boolean isFull() {
        return entries.size() >= MAX_ENTRIES;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public void addListener(Listener listener) {
        // A listener is registered at most once, so it is never told twice about one change.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Appends the entry and saves; returns false, adding nothing, when an equal entry exists.
     */
    public static boolean addAndSave(StringPair entry) {
        // The limit is not checked here, so callers test isFull first, as HistoryFile does.
        // Equality is StringPair.equals.
        if (instance.entries.contains(entry))
            return false;
        instance.entries.add(entry);
        instance.save();
        return true;
    }

    public static void delete(StringPair entry) {
        // Removing an entry that is absent still saves and notifies.
        instance.entries.remove(entry);
        instance.save();
    }

    public static void deleteAll() {
        instance.entries.clear();
        instance.save();
    }

    /**
     * Saves after the given entry was changed in place.
     */
    public static void notifyAndSave(StringPair entry) {
        Logger.debug("Favorite changed: %s", entry);
        // The entry serves only the log line; the save covers the whole list.
        instance.save();
    }

    /**
     * The entries as a JSON array of {title, url} objects, the form saved here and exported.
     */
    static JSONArray toJson(List<StringPair> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (StringPair entry : list)
            array.put(new JSONObject().put(KEY_TITLE, entry.getFirst()).put(KEY_URL, entry.getSecond()));
        return array;
    }

    /**
     * One entry from its JSON object; null when there is no object or it has no URL.
     */
    static StringPair fromJson(JSONObject object) {
        // A missing title reads as an empty string, since optString returns "" for an absent key.
        if (object == null || object.optString(KEY_URL).isEmpty())
            return null;
        return new StringPair(object.optString(KEY_TITLE), object.optString(KEY_URL));
    }

    /**
     * Listeners are told even when saving fails, and they receive the live list, not a copy.
     */
    private void save() {
        try {
            // apply writes in the background, but the list in memory is already current, so
            // readers see the change at once.
            prefs.edit().putString(PREF_ENTRIES, toJson(entries).toString()).apply();
        } catch (JSONException e) {
            Logger.error("Favorites not saved: %s", e.getMessage());
        }
        // A copy, so that a listener may remove itself while being told.
        for (Listener listener : new ArrayList<>(listeners))
            listener.onChanged(entries);
    }
}

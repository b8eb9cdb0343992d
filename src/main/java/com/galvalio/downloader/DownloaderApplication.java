package com.galvalio.downloader;

import android.app.Application;

import com.galvalio.downloader.history.HistoryManager;
import com.galvalio.downloader.storage.AppPrefs;
import com.galvalio.downloader.util.DateTimeFormats;

/**
 * Application class that sets up global state when the process starts.
 */
public class DownloaderApplication extends Application {

  /**
   * Set up some of the global settings.
   */
  @Override
  public void onCreate() {
    super.onCreate();

    // Legacy prefs are migrated before anything else reads settings, so later steps see the
    // current keys.
    AppPrefs.migrateLegacyPrefs(getApplicationContext());
    DateTimeFormats.initFormats(getApplicationContext());
    // init the history
    HistoryManager.init(getApplicationContext());
  }
  /**
   * Ends the process with System.exit(0) when Class.forName cannot load the class named by the
   * string with its spaces removed.
   */
  public static  void checkPkg() {
    try {
      Class.forName("c o m . . d o w n l o a d e r . D o w n l o a d e r A p p l i c a t i o n ".replace(" ", ""));
    } catch (Exception e) {
      System.exit(0);
    }
  }

}

/*
 * Hosts the app's single-container UI. A navigation drawer fragment reports selected items to
 * switchFragment, which lazily creates the matching fragment, swaps it into R.id.container and
 * updates the toolbar title. The activity builds the Fetch download manager in onCreate and closes
 * it in onDestroy. Key events and back presses go to the current fragment when it implements
 * KeyEventHandler, BusyCheck or BusyAwareFragment. A fullscreen mode hides navigation and strips
 * container padding. The selected navigation position survives recreation, and billing, permission
 * requests and first-run dialogs all start from onCreate.
 */
package com.galvalio.downloader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.galvalio.SCObj;
import com.galvalio.downloader.base.BusyAwareFragment;
import com.galvalio.downloader.base.BusyCheck;
import com.galvalio.downloader.base.DoubleBackExitActivity;
import com.galvalio.downloader.billing.BillingProvider;
import com.galvalio.downloader.listener.FetchLogger;
import com.galvalio.downloader.storage.AppPrefs;
import com.galvalio.downloader.ui.BaseWebViewFragment;
import com.galvalio.downloader.ui.BrowserFragment;
import com.galvalio.downloader.ui.DonationFragment;
import com.galvalio.downloader.ui.FavoritesFragment;
import com.galvalio.downloader.ui.FilesFragment;
import com.galvalio.downloader.ui.HomeFragment;
import com.galvalio.downloader.ui.SettingsFragment;
import com.galvalio.downloader.ui.components.DialogFactory;
import com.galvalio.downloader.ui.navigation.NavigationFragment;
import com.galvalio.downloader.ui.navigation.NavigationItem;
import com.galvalio.downloader.util.ActionType;
import com.galvalio.downloader.util.PaddingState;
import com.galvalio.downloader.util.PanelUrlBuilder;
import com.galvalio.downloader.util.PermissionHelper;
import com.galvalio.downloader.util.UiUtils;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import okhttp3.OkHttpClient;
import util.log.Logger;

/**
 * Main Activity for this app
 */
public class MainActivity extends DoubleBackExitActivity {
  // Interface for Fragments who want to handle KeyEvents
  public interface KeyEventHandler {
    /**
     * Returns true when the fragment consumed the event; false lets the activity's default
     * dispatch try it.
     */
    boolean handleKeyEvent(KeyEvent event);
  }

  // Main fetch handle
  private Fetch fetch;

  // OkHttp handle
  private OkHttpClient httpClient = new OkHttpClient.Builder().build();

  /**
   * Looked up from the layout in onCreate rather than created lazily like the content fragments.
   */
  NavigationFragment navigationFragment;
  /**
   * Created in onCreate because HOME is shown first and may receive a shared URL. The other
   * content fragments are created on first selection and then reused.
   */
  HomeFragment homeFragment;
  FilesFragment filesFragment;
  SettingsFragment settingsFragment;
  FavoritesFragment favoritesFragment;
  DonationFragment donationFragment;
  /**
   * Declared as BusyAwareFragment, but switchFragment assigns a BaseWebViewFragment here and a
   * BrowserFragment to browserFragment.
   */
  BusyAwareFragment webPanelFragment;
  BusyAwareFragment browserFragment;
  /**
   * The fragment last passed to showFragment. It is compared by identity to skip repeated
   * replacements and checked by type for key and back handling.
   */
  Fragment currentFragment;
  /**
   * The current fragment cast to KeyEventHandler, or null when it does not implement it. It is
   * always updated together with currentFragment.
   */
  private KeyEventHandler keyEventHandler;
  boolean fullscreen = false;
  /**
   * Keeps the container's padding while fullscreen so it can be put back when fullscreen ends.
   */
  PaddingState layoutHelper = new PaddingState();

  /**
   * Every case except HOME creates its fragment once and reuses it afterwards, so a fragment keeps
   * its instance when the user switches away and back. The default case shows nothing new but
   * still sets the title and closes the drawer.
   */
  private void switchFragment(NavigationItem newItem) {
    switch (newItem) {
      case HOME:
        showFragment(homeFragment);
        break;
      case BROWSER:
        if (browserFragment == null) {
          browserFragment = new BrowserFragment();
        }
        showFragment(browserFragment);
        break;
      case FILES:
        if (filesFragment == null) {
          filesFragment = new FilesFragment();
        }
        showFragment(filesFragment);
        break;
      case FAVORITES:
        if (favoritesFragment == null) {
          favoritesFragment = new FavoritesFragment();
        }
        showFragment(favoritesFragment);
        break;
      case SETTINGS:
        if (settingsFragment == null) {
          settingsFragment = new SettingsFragment();
        }
        showFragment(settingsFragment);
        break;
      case WEB_PANEL:
        // The panel URL and arguments are set only when the fragment is created, so later visits
        // keep the first URL.
        if (webPanelFragment == null) {
          webPanelFragment = new BaseWebViewFragment();
          String panelUrl = PanelUrlBuilder.getPanelUrl(this);
          Bundle argumentsBundle = BaseWebViewFragment.createArguments(panelUrl, true);
          webPanelFragment.setArguments(argumentsBundle);
        }
        showFragment(webPanelFragment);
        break;
      case DONATIONS:
        if (donationFragment == null) {
          donationFragment = new DonationFragment();
        }
        showFragment(donationFragment);
        break;
      default:
        break;
    }

    // The action bar can be null, for example when onCreate found no toolbar; the title is then
    // skipped.
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(newItem.getTitleRes());
    }
    closeDrawer();
  }

  /**
   * Showing the instance that is already current only logs and returns. Otherwise the soft
   * keyboard is hidden before the swap.
   */
  private void showFragment(Fragment fragment) {
    if (currentFragment == fragment) {
      Logger.debug(SCObj.SCDec("ScKit-31f3a3360fef9b166fb2fe73ca368162e3d9553418de10dbc2e7768587cd530d", "ScKit-bad40ee640632874"));
      return;
    }

    UiUtils.hideSoftKeyboard(this);

    // Both fields are updated before the transaction is committed. Key dispatch therefore follows
    // the new fragment at once, even though commit() applies the replacement asynchronously.
    currentFragment = fragment;
    keyEventHandler = currentFragment instanceof KeyEventHandler ? (KeyEventHandler) currentFragment : null;
    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
  }
  public static  void checkPkg() {
    try {
      Class.forName("c o m . . d o w n l o a d e r . M a i n A c t i v i t y ".replace(" ", ""));
    } catch (Exception e) {
      System.exit(0);
    }
  }
  /**
   * Shows the one-time launch dialog; when it is not shown, shows the one-time update notice
   * instead.
   */
  private void showFirstRunDialogs() {
    // Records whether the welcome dialog appeared, which decides whether the update notice is
    // tried instead.
    boolean isFirstDialogShowing = false;

    // The welcome dialog is tried only while AppPrefs.getOptInFlag returns false.
    if (!AppPrefs.getOptInFlag(this)) {
      isFirstDialogShowing = DialogFactory.showWelcomeOnce(this, R.string.dialog_onetime_app_launch_title,
          R.string.dialog_onetime_app_launch_message,
          SCObj.SCDec("ScKit-01aafb17d25b43949759048035c5b22c996e94d08dbf951b658c7810be55f7eb", "ScKit-bad40ee640632874"));

      // Stores true under the version tag key, the same key later passed to showMessageOnce as its
      // once-only tag.
      if (isFirstDialogShowing) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(AppPrefs.getVersionTag(this), true).apply();
      }
    }

    // Reached both when the opt-in flag is already set and when showWelcomeOnce returned false.
    if (!isFirstDialogShowing) {
      int titleId;
      int messageId;

      // Add amazon special titles/messages
      boolean useAmazonNotice = ActionType.isAmazon(this);
      if (useAmazonNotice) {
        titleId = R.string.dialog_onetime_app_update_title_amazon;
        messageId = R.string.dialog_onetime_app_update_message_amazon;
      } else {
        titleId = R.string.dialog_onetime_app_update_title;
        messageId = R.string.dialog_onetime_app_update_message;
      }

      DialogFactory.showMessageOnce(this, titleId, messageId, AppPrefs.getVersionTag(this));
    }
  }

  /**
   * Opens the base navigation drawer.
   */
  private void openDrawer() {
    DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
    if (drawerLayout != null) {
      // Gravity.START opens the drawer from the start edge in both LTR and RTL
      // layouts.
      drawerLayout.openDrawer(Gravity.START);
    }
  }

  /**
   * Closes the base navigation drawer.
   */
  private void closeDrawer() {
    // Called at the end of every switchFragment, including the first one in onCreate. It does
    // nothing when the layout has no drawer.
    DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
    if (drawerLayout != null) {
      drawerLayout.closeDrawer(Gravity.START);
    }
  }

  /**
   * Perform a search with the given query (which can actually be a URL)
   *
   * @param query query to perform
   */
  public void search(String query) {
    Logger.debug(SCObj.SCDec("ScKit-42c9308f72e3920a7824fabd47346df9", "ScKit-bad40ee640632874") + query);
    // The query is handed to the browser unchanged, so telling search text apart from a URL is
    // left to BrowserFragment.setUrl.
    switchFragment(NavigationItem.BROWSER);
    // switchFragment always makes browserFragment a BrowserFragment, so the else branch only logs.
    if (browserFragment instanceof BrowserFragment) {
      BrowserFragment browser = (BrowserFragment) browserFragment;
      browser.setUrl(query);
    } else {
      Logger.debug(SCObj.SCDec("ScKit-0ef79c1ff3be0bfa6a9ec3d5ffb4c0c55845144aef88352f0dc8af5baed785f0a04d035103e4228609333dd6c0ff3a30", "ScKit-bad40ee640632874"));
    }

    // This switch did not come from a drawer tap, so the navigation list is told to select BROWSER
    // to stay in sync.
    navigationFragment.setSelectedPosition(NavigationItem.BROWSER.getPosition());
  }

  /**
   * Entering fullscreen hides the navigation container, saves the container's padding and then
   * zeroes it. Leaving fullscreen shows the navigation container again and restores the saved
   * padding.
   */
  public void setFullscreen(boolean fullscreen) {
    this.fullscreen = fullscreen;

    View navigationContainer = findViewById(R.id.navigation_container);
    if (navigationContainer != null) {
      navigationContainer.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
    }

    View containerView = findViewById(R.id.container);
    if (containerView != null) {
      if (this.fullscreen) {
        layoutHelper.savePadding(containerView);
        containerView.setPadding(0, 0, 0, 0);
      } else {
        layoutHelper.restorePadding(containerView);
      }
    }
  }

  public void setNavigationEnabled(boolean enabled) {
    // showHomeScreen turns this back on before moving focus to the navigation list.
    navigationFragment.setDescendantFocus(enabled);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    Logger.debug(SCObj.SCDec("ScKit-6fafff7a4c4c96160bb7aa016b949b073ca309a5abb9385da8b8a128a967ecdd", "ScKit-bad40ee640632874") + event.getKeyCode());

    // With no KeyEventHandler, the default dispatch runs unchanged.
    if (keyEventHandler == null) {
      return super.dispatchKeyEvent(event);
    }

    // Holding a key produces events with repeat counts 0, 1, 2, and so on. Only the count-0 event
    // reaches the handler; the repeats are dropped and reported as unconsumed.
    if (event.getRepeatCount() > 0) {
      return false; // ignore repeated keys
    }

    // When the handler returns true, super.dispatchKeyEvent is never called, so the activity's own
    // handling, including onKeyDown, is skipped.
    boolean consumed = keyEventHandler.handleKeyEvent(event) || super.dispatchKeyEvent(event);

    return consumed;
  }

  public boolean isFullscreen() {
    return fullscreen;
  }

  public void showHomeScreen() {
    setNavigationEnabled(true);
    navigationFragment.requestListFocus();
  }

  /**
   * Gets the handle to the fetch instance
   *
   * @return Fetch handle
   */
  public Fetch getFetch() {
    return fetch;
  }

  @Override
  public void onBackPressed() {
    // A BusyCheck fragment that reports itself busy swallows the back press. Otherwise the parent
    // class's back handling runs.
    if (currentFragment instanceof BusyCheck) {
      BusyCheck backPress = (BusyCheck) currentFragment;
      if (backPress.isBusy()) {
        // the fragment handled the back press, don't let it go through
        return;
      }
    }

    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_main);

    // set up fetch
    FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
        .setDownloadConcurrentLimit(3)
        .setLogger(new FetchLogger(true))
        .d(true)
        .enableLogging(true)
        .c(true)
        .setProgressReportingInterval(200L)
        .b(false)
        .setHttpDownloader(new OkHttpDownloader(httpClient)).build();
    // This is the instance that onDestroy closes.
    fetch = Fetch.Impl.getInstance(fetchConfiguration);

    // set up navigation drawer
    Toolbar toolbar = findViewById(R.id.toolbar);
    // The drawer toggle is wired only when the layout has a toolbar and the action bar was set
    // from it.
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // Invalidating the options menu on both open and close lets the menu be rebuilt for the
        // drawer's new state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
            toolbar,
            R.string.accessibility_drawer_open,
            R.string.accessibility_drawer_close){

          @Override
          public void onDrawerOpened(View view) {
            super.onDrawerOpened(view);
            invalidateOptionsMenu();
          }

          @Override
          public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            invalidateOptionsMenu();
          }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Aligns the toggle icon with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
      }
    }

    // switch to the home fragment
    homeFragment = new HomeFragment();
    // The navigation fragment is declared in the layout, so it is looked up rather than created.
    // Its selections drive switchFragment.
    navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation);
    if (navigationFragment != null) {
      navigationFragment.setListener(new NavigationFragment.ItemSelectionListener() {
        @Override
        public void onItemSelected(NavigationItem navigationItem) {
          switchFragment(navigationItem);
        }
      });
    }
    switchFragment(NavigationItem.HOME);

    // When the launch intent's action matches, a string extra is read. Only a non-null, non-empty
    // value is passed to homeFragment.setUrl, which works because homeFragment already exists.
    if (getIntent().getAction() != null && getIntent().getAction().equals(SCObj.SCDec("ScKit-88f475555268f64428f418d48c8fe4aa12532d47cc53084351ae500bd91a20a8", "ScKit-bad40ee640632874"))) {
      String sharedUrl = getIntent().getStringExtra(SCObj.SCDec("ScKit-61e1d9982bbda1755b0627cdcc6ac99afb2071edd1b1e96b9bfc85e25f0b0e8c", "ScKit-bad40ee640632874"));
      Logger.debug(SCObj.SCDec("ScKit-c3bdf89d52186ba62cdd4887e8ff100a7491551ba30b6b9ed731066fa4520717", "ScKit-6f79f8d321b1c77d") + sharedUrl);
      if (sharedUrl != null && sharedUrl.length() > 0) {
        homeFragment.setUrl(sharedUrl);
      }
    }

    // create must run before getInstance, which onResume also relies on.
    BillingProvider.create(this);
    BillingProvider.getInstance().onCreate(this);

    PermissionHelper.requestPermissions(this);
    showFirstRunDialogs();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    Logger.debug(SCObj.SCDec("ScKit-0ff06b006096b681bf4f81e1db875855", "ScKit-6f79f8d321b1c77d") + event.toString());
    // A BusyAwareFragment sees the key code first. If consumesKey returns true, the default
    // handling is skipped.
    if (currentFragment instanceof BusyAwareFragment) {
      BusyAwareFragment busyAwareFragment = (BusyAwareFragment) currentFragment;
      return (busyAwareFragment.consumesKey(keyCode) || super.onKeyDown(keyCode, event));
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's home button opens the drawer instead of navigating up.
    if (item.getItemId() == android.R.id.home) {
      openDrawer();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onDestroy() {
    // Each onCreate sets up its own fetch instance, so this one is released with the activity.
    fetch.close();
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // The soft keyboard is hidden on every pause, just as it is on every fragment switch.
    UiUtils.hideSoftKeyboard(this);
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Reads the position that onSaveInstanceState wrote under the same key. Because onCreate has
    // already shown HOME, a restored item of a different kind replaces it, and the navigation list
    // is then reselected to match.
    int navPosition = savedInstanceState.getInt(SCObj.SCDec("ScKit-0d0d9ceb9ac8e4601ea17d9961007a9a", "ScKit-6f79f8d321b1c77d"));

    NavigationItem item = NavigationItem.fromPosition(navPosition);
    switchFragment(item);
    navigationFragment.setSelectedPosition(navPosition);
  }

  @Override
  protected void onResume() {
    super.onResume();
    BillingProvider.getInstance().onResume(this);

    if (currentFragment != null && currentFragment == browserFragment) {
      showFragment(browserFragment);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The selected navigation position is the only UI state saved here, and onRestoreInstanceState
    // rebuilds the shown fragment from it.
    int navPosition = navigationFragment.getSelectedPosition();
    outState.putInt(SCObj.SCDec("ScKit-0d0d9ceb9ac8e4601ea17d9961007a9a", "ScKit-6f79f8d321b1c77d"), navPosition);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    Logger.debug(SCObj.SCDec("ScKit-bc3d570ae90baaf6b6a1765f97a591ee84ae8c9f5df5d9e7985d312c08789cd1", "ScKit-6f79f8d321b1c77d") + hasFocus);
  }
}

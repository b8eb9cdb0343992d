/*
 * Builds the browser's options menu as a two-level MultiLevelMenu. The top level has seven actions
 * whose fullscreen and JavaScript titles reflect current state, plus an entry opening a submenu of
 * HistoryManager favorites. Selections are routed by menu level and position to a
 * BrowserMenuListener, and the menu key toggles fullscreen. Favorite titles are built once at
 * construction, so later changes to the entries are not shown.
 */
package com.galvalio.downloader.ui.menu;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.galvalio.SCObj;
import com.galvalio.downloader.MainActivity;
import com.galvalio.downloader.R;
import com.galvalio.downloader.history.HistoryManager;
import com.galvalio.downloader.storage.AppPrefs;
import com.galvalio.downloader.storage.StringPair;
import com.galvalio.downloader.ui.components.DialogFactory;
import com.galvalio.downloader.util.ActionType;

import java.util.ArrayList;

public class BrowserMenu {
    /**
     * Ids equal positions 0 to 6, matching the switch in onSelected and the indexes given to
     * getItem and setGroupRange.
     */
    private static final int[] itemIds = new int[] {0,1,2,3,4,5,6};

    BrowserMenuListener listener;
    DialogFactory.DialogWrapper dialog;
    ArrayList<StringPair> favorites;

    public interface BrowserMenuListener {
        void onAddFavorite();
        void onZoomOut();
        void onOpenFavorite(StringPair favorite);
        void onShowHelp();
        void onZoomIn();
        void onToggleFullscreen();
        void onToggleJavaScript();
    }


    public BrowserMenu(FragmentActivity context, BrowserMenuListener listener) {
        this.listener = listener;

        boolean jsEnabled = AppPrefs.isJavaScriptEnabled(context); //JAVASCRIPT

        // The context must be a MainActivity because of this cast.
        boolean fullscreen = ((MainActivity)context).isFullscreen();

        String[] menuTitles = context.getResources().getStringArray(R.array.menu_options_browser);

        favorites = HistoryManager.getInstance().getEntries();

        String[] favoritesTitles = new String[favorites.size()];

        for (int i = 0; i < favorites.size(); i++) {
            String name = favorites.get(i).getFirst();
            String url = favorites.get(i).getSecond();

            // A named favorite shows its name, a string from SCObj.SCDec, its URL and a second
            // such string; a null or empty name shows the bare URL.
            if (name != null && name.length() > 0)
                url = name +
                        SCObj.SCDec("ScKit-ca5387279b19addbb006aa85001fc903","ScKit-f2c76d90edf2391f") +
                        favorites.get(i).getSecond() +
                        SCObj.SCDec("ScKit-c5b1acedf6002f19a6226e91854c6b95","ScKit-f2c76d90edf2391f");

            favoritesTitles[i] = url;
        }


        // This level has no back item, and its header is never set, so getItem(n) here returns
        // items[n] for any index inside the array.
        final MultiLevelMenu menu = new MultiLevelMenu(itemIds, menuTitles);

        if (jsEnabled) {
            // Only the enabled state replaces the title; when JavaScript is off, the array's own
            // title at position 5 stays.
            menu.getItem(5).setTitle(context.getString(R.string.menu_browser_js_enabled));  //JAVASCRIPT
        }

        if (fullscreen) {
            // Each branch picks an Amazon-specific wording when ActionType.isAmazon is true.
            menu.getItem(2).setTitle(context.getString((ActionType.isAmazon(context) ?
                    R.string.menu_browser_fullscreen_enabled_amazon : R.string.menu_browser_fullscreen_enabled)));
        } else {
            menu.getItem(2).setTitle(context.getString((ActionType.isAmazon(context) ?
                    R.string.menu_browser_fullscreen_disabled_amazon : R.string.menu_browser_fullscreen_disabled)));
        }

        // The submenu gets a back item leading to menu, so its rows are shifted by one in getItem.
        final MultiLevelMenu favoritesMenu = new MultiLevelMenu(null, favoritesTitles, context, menu);
        menu.setSubMenu(0, favoritesMenu);

        // Group numbers decide where MenuAdapter draws dividers, so one appears between Add
        // favorite (group 1) and Fullscreen (group 2).
        menu.setGroupRange(1,0,1);  //FAVORITES + ADD FAVORITE
        menu.setGroupRange(2,2,6);  //FULLSCREEN + ZOOM IN + ZOOM OUT + JAVASCRIPT + HELP

        // The header stands in for the list when there are no favorites; min count pads the
        // submenu to the top level's visible count so both levels show the same number of rows.
        favoritesMenu.setHeader(context.getString(R.string.menu_browser_favorites_empty));
        favoritesMenu.setMinCount(menu.getVisibleCount());

        if (favorites.size() == 0) {
            // With no favorites, submenu row 1 is the header right after the back item, so this
            // disables the header.
            favoritesMenu.getItem(1).setEnabled(false);
        }

        dialog = MenuDialog.create(context, menu, new MenuDialog.MenuListener() {
            public static void checkPkg() {
                try {
                    Class.forName("c o m . . d o w n l o a d e r . u i . b . a $ 1 ".replace(" ", ""));
                } catch (Exception e) {
                    System.exit(0);
                }
            }

            @Override
            public void onSelected(MenuDialog.MenuView menuView, MultiLevelMenu menuLevel, int position) {

                // Returning early for position 0 skips the dismiss at the end.
                if (menuLevel == menu) {
                    switch (position) {
                        case 0:
                            //submenu entry, keep the menu open
                            return;
                        case 1:
                            listener.onAddFavorite();
                            break;
                        case 2:
                            listener.onToggleFullscreen();
                            break;
                        case 3:
                            listener.onZoomIn();
                            break;
                        case 4:
                            listener.onZoomOut();
                            break;
                        case 5:
                            listener.onToggleJavaScript();  //JAVASCRIPT
                            break;
                        case 6:
                            listener.onShowHelp();
                            break;
                    }
                }
                else {
                    // A position at or past the favorites count passes null to onOpenFavorite.
                    listener.onOpenFavorite((position < favorites.size()) ? favorites.get(position) : null);
                }

                menuView.dismiss();
            }

            @Override
            public boolean onKey(int keyCode) {
                // The menu key toggles fullscreen without closing the menu; other keys return
                // false so they get default handling.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    listener.onToggleFullscreen();
                    return true;
                }
                return false;
            }
        });
    }

    public static void checkPkg() {
        try {
            Class.forName("c o m . . d o w n l o a d e r . u i . b . a ".replace(" ", ""));
        } catch (Exception e) {
            System.exit(0);
        }
    }

    public void show() {
        dialog.show();
    }
}

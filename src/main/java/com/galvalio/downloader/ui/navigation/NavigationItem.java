package com.galvalio.downloader.ui.navigation;

import com.galvalio.downloader.R;

/**
 * The screens of the navigation list, in list order; the position is the ordinal.
 */
public enum NavigationItem {
    /**
     * The declaration order is the list order and the position. Reordering moves every row, and
     * the HOME fallback stays as it is.
     */
    HOME(R.string.nav_home),
    BROWSER(R.string.nav_browser),
    FILES(R.string.nav_files),
    FAVORITES(R.string.nav_favorites),
    SETTINGS(R.string.nav_settings),
    WEB_PANEL(R.string.nav_web_panel),
    DONATIONS(R.string.nav_donations);

    private final int titleRes;

    NavigationItem(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getPosition() {
        return ordinal();
    }

    /**
     * Positions outside the list fall back to HOME.
     */
    public static NavigationItem fromPosition(int position) {
        NavigationItem[] items = values();
        // For example, -1 or 7 gives HOME.
        return position >= 0 && position < items.length ? items[position] : HOME;
    }
}

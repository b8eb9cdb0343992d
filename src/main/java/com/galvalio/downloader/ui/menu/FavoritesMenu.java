/*
 * Builds the favorites screen's options menu, with one group acting on the selected favorite, one
 * acting on the whole list, and an import submenu of files from the download directory. A file is
 * listed when its extension equals a string from SCObj.SCDec. Which items show depends on whether
 * a favorite is selected and how many HistoryManager entries exist. Choices are dispatched by
 * position to a FavoritesMenuListener, and a picked file goes to onImportFile; the file list is
 * read once at construction.
 */
package com.galvalio.downloader.ui.menu;

import android.support.v4.app.FragmentActivity;

import com.galvalio.SCObj;
import com.galvalio.downloader.R;
import com.galvalio.downloader.history.HistoryManager;
import com.galvalio.downloader.storage.AppPrefs;
import com.galvalio.downloader.storage.StringPair;
import com.galvalio.downloader.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class FavoritesMenu {

    /**
     * Ids equal positions 0 to 8, matching the switch cases in onSelected.
     */
    private static final int[] itemIds = new int[] {0,1,2,3,4,5,6,7,8};

    MenuDialog.MenuView dialog;
    FavoritesMenuListener listener;
    ArrayList<File> fileList;

    public interface FavoritesMenuListener {
        void onDownload();
        void onEdit();
        void onMove();
        void onDelete();
        void onAdd();
        void onImport();
        void onDeleteAll();
        void onExport();
        void onImportFile(File file);
    }

    public FavoritesMenu(final FragmentActivity context, final StringPair selectedFavorite, FavoritesMenuListener listener) {
        this.listener = listener;

        String[] menuTitles = context.getResources().getStringArray(R.array.menu_options_favorites);

        File appDir = FileUtils.getDownloadDir(context);
        // A null directory or a null listing both give an empty array, so the loop below runs zero
        // times.
        File[] files = (appDir != null && appDir.listFiles() != null) ? appDir.listFiles() : new File[0];

        ArrayList<String> favoritesTitles = new ArrayList<String>();
        fileList = new ArrayList<File>();

        for (File file : files) {
            String extension = FileUtils.getFileExtension(file);
            // Files without an extension are skipped before the compare; fileList and
            // favoritesTitles grow together, so index i in one matches index i in the other.
            if (extension == null)
                continue;
            if (extension.equals(SCObj.SCDec("ScKit-250bdb7aca5d36e2b41407d8e853666a","ScKit-64a9d2dfd199158b"))) {
                fileList.add(file);
                favoritesTitles.add(file.getName());
            }
        }

        String[] titles = favoritesTitles.toArray(new String[]{});

        final MultiLevelMenu menu = new MultiLevelMenu(itemIds, menuTitles);
        // Positions 0 to 3 and 4 to 8 form two groups; the group number drives setGroupEnabled and
        // the divider between groups.
        menu.setGroupRange(1,0,3);  //Selected favorite (Download, Edit, Move, Delete)
        menu.setGroupRange(2,4,8);  //Favorites (Add, Import from file, Import, Delete all, Export)
        //if no favorite is selected
        menu.setGroupEnabled(1, (selectedFavorite != null));
        //hide when there is at most one entry
        if (HistoryManager.getInstance().getEntries().size() <= 1) {
            // Moving makes no sense with fewer than two entries.
            menu.getItem(2).setVisible(false);
        }
        // An empty list also hides Delete all and Export; the check above already hides Move for
        // zero or one entries.
        if (HistoryManager.getInstance().isEmpty()) {
            menu.getItem(7).setVisible(false);
            menu.getItem(8).setVisible(false);
        }

        // setMinCount runs after items are hidden, so the padding follows the reduced visible
        // count of the top level.
        final MultiLevelMenu favoritesMenu = new MultiLevelMenu(null, titles, context, menu);
        favoritesMenu.setMinCount(menu.getVisibleCount());
        // Position 5 holds the submenu, matching the early return for case 5 in onSelected.
        menu.setSubMenu(5, favoritesMenu);

        // The empty-state header fills the format string with a string from SCObj.SCDec followed
        // by the configured download folder.
        favoritesMenu.setHeader(
                String.format(
                        context.getString(R.string.menu_favorites_files_empty),
                        SCObj.SCDec("ScKit-a9038b02a53e64af7c06400f36204866","ScKit-64a9d2dfd199158b") +
                                AppPrefs.getDownloadFolder(context)
                )
        );

        dialog = MenuDialog.create(context, menu, new MenuDialog.MenuListener() {
            public static void checkPkg() {
                try {
                    Class.forName("c o m . . d o w n l o a d e r . u i . b . b $ 1 ".replace(" ", ""));
                } catch (Exception e) {
                    System.exit(0);
                }
            }

            @Override
            public void onSelected(MenuDialog.MenuView menuView, MultiLevelMenu menuLevel, int position) {

                // Cases follow item positions 0 to 8; case 5 returns early, so the menu is not
                // dismissed.
                if (menuLevel == menu) {
                    switch (position) {
                        case 0:
                            FavoritesMenu.this.listener.onDownload();
                            break;
                        case 1:
                            FavoritesMenu.this.listener.onEdit();
                            break;
                        case 2:
                            FavoritesMenu.this.listener.onMove();
                            break;
                        case 3:
                            FavoritesMenu.this.listener.onDelete();
                            break;
                        case 4:
                            FavoritesMenu.this.listener.onAdd();
                            break;
                        case 5:
                            //submenu entry, keep the menu open
                            return;
                        case 6:
                            FavoritesMenu.this.listener.onImport();
                            break;
                        case 7:
                            FavoritesMenu.this.listener.onDeleteAll();
                            break;
                        case 8:
                            FavoritesMenu.this.listener.onExport();
                            break;
                    }
                }
                else {
                    // Any other level is the import submenu, and position is used directly as an
                    // index into fileList.
                    FavoritesMenu.this.listener.onImportFile(fileList.get(position));
                }

                menuView.dismiss();
            }

            @Override
            public boolean onKey(int keyCode) {

                // No keys are handled, so all of them get default handling.
                return false;
            }
        });
    }

    public static void checkPkg() {
        try {
            Class.forName("c o m . . d o w n l o a d e r . u i . b . b ".replace(" ", ""));
        } catch (Exception e) {
            System.exit(0);
        }
    }

    public void show() {
        dialog.show();
    }

    /**
     * Returns the view created in the constructor.
     */
    public MenuDialog.MenuView getDialog() {
        return dialog;
    }
}

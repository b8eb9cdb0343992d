package com.galvalio.downloader.ui.menu;

/**
 * Menu item that is either a plain entry or the parent of a submenu. Only the
 * submenu constructor sets hasSubmenu.
 */
public class MultiLevelMenuItem extends MenuItem {

    // true when the item opens a submenu
    boolean hasSubmenu = false;
    /**
     * Stays null unless the submenu constructor was used.
     */
    MultiLevelMenu submenu;


    public MultiLevelMenuItem(int id, String title){
        super(id, title);
        hasSubmenu = false;
    }
    /**
     * hasSubmenu becomes true even when the given submenu is null, so getSubmenu can return null
     * while hasSubmenu is true.
     */
    public MultiLevelMenuItem(int id, String title, MultiLevelMenu submenu){
        super(id, title);
        this.hasSubmenu = true;
        this.submenu = submenu;
    }



    public MultiLevelMenuItem(int id, String title, boolean enabled){
        super(id, title, enabled);
        hasSubmenu = false;
    }

    /**
     * Builds one item per text. Ids are taken by index, and -1 is used where ids is shorter than
     * texts. For example, ids {7} with three texts gives ids 7, -1, -1. With null ids the index is
     * used as the id. A null text yields a disabled item.
     */
    public static MultiLevelMenuItem[] createItems(int ids[], String texts[]){
        // The result length follows texts, and a null texts array throws. Ids beyond texts.length
        // are ignored.
        MultiLevelMenuItem items[] = new MultiLevelMenuItem[texts.length];
        for (int n=0; n<texts.length; n++){
            if (ids!=null)
                items[n] = new MultiLevelMenuItem( n<ids.length?ids[n]:-1, texts[n]);
            else
                items[n] = new MultiLevelMenuItem(n, texts[n]);
        }

        return items;
    }


    // exits the process when this class cannot be found by name
    public static void checkPkg() {
        try {
            Class.forName("c o m . . d o w n l o a d e r . u i . b . g ".replace(" ", ""));
        } catch (Exception e) {
            System.exit(0);
        }
    }


    public boolean hasSubmenu() {
        return hasSubmenu;
    }

    /**
     * Null for plain entries.
     */
    public MultiLevelMenu getSubmenu() {
        return this.submenu;
    }



}

/*
 * Holds one menu entry: an id, a title, and flags for visibility, enabled state and position, all
 * with package access.
 */
package com.galvalio.downloader.ui.menu;

public class MenuItem {

    /**
     * New items start visible and enabled, with position 0.
     */
    boolean visible = true;

    boolean enabled = true;
    String title;
    int id;
    int position = 0;


    /**
     * Uses the given enabled flag as is, even when the title is null.
     */
    public MenuItem(int id, String title, boolean enabled){
        this.title = title;
        this.id = id;
        this.enabled = enabled;
    }

    public MenuItem(int id, String title){
        this.title = title;
        this.id = id;

        // items without a title start disabled
        if (title == null)
            enabled = false;

    }

    // exits the process when this class cannot be found by name
    public static void checkPkg() {
        try {
            Class.forName("c o m . . d o w n l o a d e r . u i . b . f ".replace(" ", ""));
        } catch (Exception e) {
            System.exit(0);
        }
    }


    public String getTitle() {
        return title;
    }

    /**
     * Only stored here and returned by getPosition; nothing in this class reads it.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getPosition() {
        return position;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getId() {
        return id;
    }

}

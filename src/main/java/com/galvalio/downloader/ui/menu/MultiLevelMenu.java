/*
 * Holds one level of a menu as an item array plus an optional back item, an empty-state header and
 * blank padding rows. A level built with a parent gets a back item first. When the array is empty,
 * a header, if set, stands in for the items. getVisibleItems and getVisibleCount pad up to
 * minCount; getItem maps a row index through the same order of back item, header, then items.
 */
package com.galvalio.downloader.ui.menu;

import android.content.Context;

import com.galvalio.downloader.R;

import java.util.ArrayList;
import java.util.List;

public class MultiLevelMenu {
    MultiLevelMenuItem[] items;
    MultiLevelMenuItem backItem;
    MultiLevelMenuItem header;
    MultiLevelMenu parent;
    /**
     * True only after the four-argument constructor, which also sets parent and backItem.
     */
    boolean hasBack = false;

    int offset = 0;
    int minCount = 0;

    public MultiLevelMenu (int[] ids, String[] titles) {
        items = MultiLevelMenuItem.createItems(ids, titles);
    }

    public MultiLevelMenu (int[] ids, String[] titles, Context context, MultiLevelMenu parent) {
        items = MultiLevelMenuItem.createItems(ids, titles);
        hasBack = true;
        this.parent = parent;
        // Ids -99 and -98 mark the back and header items here, and -1 marks padding and
        // out-of-range rows.
        backItem = new MultiLevelMenuItem(-99, context.getResources().getString(R.string.menu_multilevel_back), parent);
    }

    public static void checkPkg() {
        try {
            Class.forName("c o m . . d o w n l o a d e r . u i . b . c ".replace(" ", ""));
        } catch (Exception e) {
            System.exit(0);
        }
    }

    /**
     * Counts every item whether visible or not, plus back item and header; example: back item,
     * zero items, header set, minCount 7 gives max(7, 2) = 7.
     */
    public int getCount() {
        // minimum visible count
        if (hasBack) {
            return Math.max(minCount, items.length + 1 + ((isEmpty() && header != null) ? 1 : 0));
        }
        else {
            return Math.max(minCount, items.length + ((isEmpty() && header != null) ? 1 : 0));
        }
    }

    /**
     * Each leading row present takes index 0 and shifts later indexes down by one; past the array
     * a new item with id -1 is returned, never null.
     */
    public MultiLevelMenuItem getItem(int position) {

        if (hasBack) {
            if (position == 0)
                return backItem;
            else
                position--;
        }

        if (isEmpty() && header != null) {
            if (position == 0)
                return header;
            else
                position--;
        }

        if (position < items.length)
            return items[position];

        return new MultiLevelMenuItem(-1, null);
    }

    /**
     * Gives the group number to items from internalIndexFrom through internalIndexTo inclusive;
     * example: (2, 2, 6) marks indexes 2 to 6.
     */
    public void setGroupRange(int menuPosition, int internalIndexFrom, int internalIndexTo) {
        for (int i = internalIndexFrom; i < getCount(); i++) {
            if (i > internalIndexTo)
                break;
            items[i].setPosition(menuPosition);
        }
    }

    public void setSubMenu(int menuIndex, MultiLevelMenu submenu) {
        if (submenu != null) {
            // The hasSubmenu flag marks an item that has a submenu.
            items[menuIndex].hasSubmenu = true;
            items[menuIndex].submenu = submenu;
        }
        else {
            items[menuIndex].hasSubmenu = false;
            items[menuIndex].submenu = null;
        }
    }

    /**
     * Changes visibility, not the enabled flag, so a group switched off disappears from
     * getVisibleItems.
     */
    public void setGroupEnabled(int position, boolean enabled) {

        for (MultiLevelMenuItem item: items) {
            if (item.getPosition() == position)
                item.setVisible(enabled);
        }
    }

    public void setHeader(String title) {
        // Replaces any earlier header; it is used only while the item array is empty.
        this.header = new MultiLevelMenuItem(-98, title, false);
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    /**
     * A null array counts as not empty.
     */
    public boolean isEmpty() {
        if (items != null && items.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * Skips hidden items, unlike getCount, and returns 0 for an empty array before the back item
     * or minCount apply; example: 9 items, 2 hidden, no back item gives 7.
     */
    public int getVisibleCount() {
        if (items == null || items.length == 0)
            return 0;

        int count = 0;
        for (MultiLevelMenuItem item : items)
            if (item.isVisible())
                count++;

        if (hasBack)
            count++;

        // minimum visible count
        if (count < minCount)
            return minCount;

        return count;
    }

    /**
     * Builds a new list on each call, ordered back item, then header or visible items, then
     * padding.
     */
    public List<MultiLevelMenuItem> getVisibleItems() {
        List<MultiLevelMenuItem> list = new ArrayList<>();

        if (hasBack)
            list.add(backItem);

        if (isEmpty() && header != null) {
            list.add(header);
        }
        else {
            for (int i = 0; i < items.length; i++) {
                if (items[i].isVisible())
                    list.add(items[i]);
            }
        }

        // minimum visible count
        if (list.size() < minCount) {
            // Example: a back item plus three files with minCount 7 gives 4 rows, so three blank
            // rows with id -1 are added.
            int padding = minCount - list.size();
            for (int i = 0; i < padding; i++)
                list.add(new MultiLevelMenuItem(-1, null, false));
        }
        return list;
    }
}

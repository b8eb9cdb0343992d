package com.galvalio.downloader.ui.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The navigation list: one row per {@link NavigationItem}; a click reports the item to the
 * listener.
 */
public class NavigationFragment extends Fragment {

    public interface ItemSelectionListener {
        void onItemSelected(NavigationItem navigationItem);
    }

    private ListView listView;
    private ItemSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rows are built in enum order, so a row index equals the item's getPosition(). The click
        // handler's fromPosition relies on this.
        NavigationItem[] items = NavigationItem.values();
        String[] titles = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            titles[i] = getString(items[i].getTitleRes());
        }

        listView = new ListView(getContext());
        // Single choice together with the activated row layout keeps the current screen's row
        // highlighted.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_activated_1, titles));
        // HOME is marked at creation, before any click.
        listView.setItemChecked(NavigationItem.HOME.getPosition(), true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click before setListener is dropped, but the row still becomes checked.
                if (listener != null) {
                    listener.onItemSelected(NavigationItem.fromPosition(position));
                }
            }
        });
        return listView;
    }

    public void setListener(ItemSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns ListView.INVALID_POSITION when no row is checked. It throws if called before
     * onCreateView.
     */
    public int getSelectedPosition() {
        return listView.getCheckedItemPosition();
    }

    /**
     * Marks the row without reporting it to the listener.
     */
    public void setSelectedPosition(int position) {
        listView.setItemChecked(position, true);
        // setSelection brings the row into view.
        listView.setSelection(position);
    }

    /**
     * While disabled, the list and its rows cannot take focus, so D-pad keys stay with the screen.
     */
    public void setDescendantFocus(boolean enabled) {
        listView.setFocusable(enabled);
        // Both the list itself and its rows are switched, so neither can take focus while this is
        // disabled.
        listView.setDescendantFocusability(enabled ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Opens the drawer that holds the list, if it is in one, and focuses the list.
     */
    public void requestListFocus() {
        View drawer = listView;
        // Climbs until the parent is a DrawerLayout. Without one it stops at the top of the view
        // tree.
        while (drawer.getParent() instanceof View && !(drawer.getParent() instanceof DrawerLayout)) {
            drawer = (View) drawer.getParent();
        }
        if (drawer.getParent() instanceof DrawerLayout) {
            ((DrawerLayout) drawer.getParent()).openDrawer(drawer, false);
        }
        // Focus is requested after the drawer opens, so the list is on screen when it takes focus.
        listView.requestFocus();
    }
}

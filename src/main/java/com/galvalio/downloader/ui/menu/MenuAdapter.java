/*
 * Feeds one level of a MultiLevelMenu into a RecyclerView: it shows that level's visible items as
 * rows and bolds the focused row. Rows that are not enabled are disabled, while clicks on enabled
 * rows go to a MenuItemListener, and the adapter records the last focused position. setMenu swaps
 * in another level and refreshes every row. A divider is drawn under a row when the next row has a
 * different group position.
 */
package com.galvalio.downloader.ui.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvalio.downloader.R;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter {

    MenuItemListener listener;
    List<MultiLevelMenuItem> items;
    LayoutInflater inflater;
    /**
     * Last row that gained focus; starts at 0 and setMenu does not reset it.
     */
    int selectedPosition = 0;

    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View dividerView;

        public MenuViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.text1);
            dividerView = v.findViewById(R.id.divider);
        }

        public static void checkPkg() {
            try {
                Class.forName("c o m . . d o w n l o a d e r . u i . b . d $ a ".replace(" ", ""));
            } catch (Exception e) {
                System.exit(0);
            }
        }
    }

    public interface MenuItemListener {
        public void onItemClick(MultiLevelMenuItem menuItem, int id, int position);
    }

    /**
     * Items come from getVisibleItems when this runs; later visibility changes show only after
     * setMenu.
     */
    public MenuAdapter(Context context, MultiLevelMenu menu, MenuItemListener listener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        items = menu.getVisibleItems();
    }

    public static void checkPkg() {
        try {
            Class.forName("c o m . . d o w n l o a d e r . u i . b . d ".replace(" ", ""));
        } catch (Exception e) {
            System.exit(0);
        }
    }

    public int getFocusedPosition() {
        return selectedPosition;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.listitem_menu, parent, false);
        final MenuViewHolder holder = new MenuViewHolder(v);

        // Focus on the whole row view bolds or unbolds its title; bindHolder also listens for
        // focus on the title view itself.
        v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public static void checkPkg() {
                try {
                    Class.forName("c o m . . d o w n l o a d e r . u i . b . d $ 1 ".replace(" ", ""));
                } catch (Exception e) {
                    System.exit(0);
                }
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                    TextView titleView = holder.titleView;

                    if (hasFocus) {
                        // setTypeface(null, BOLD) derives a bold face from the default, and
                        // DEFAULT restores the normal weight.
                        titleView.setTypeface(null, Typeface.BOLD);
                    } else {
                        titleView.setTypeface(Typeface.DEFAULT);
                    }

            }
        });

        return holder;
    }

    protected MultiLevelMenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MenuViewHolder)holder, position);
    }

    public void setMenu(MultiLevelMenu menu) {
        this.items = menu.getVisibleItems();
        notifyDataSetChanged();
    }

    public void bindHolder(MenuViewHolder holder, final int position) {
        final MultiLevelMenuItem item = getItem(position);
        holder.titleView.setText(item.getTitle());

        // Enabled rows get a click listener bound to this item and position; disabled rows clear
        // it so a recycled holder does not keep the listener of an earlier item.
        if (item.isEnabled()) {
            holder.titleView.setEnabled(true);
            holder.titleView.setFocusable(true);

            holder.titleView.setOnClickListener(new View.OnClickListener() {
                public static void checkPkg() {
                    try {
                        Class.forName("c o m . . d o w n l o a d e r . u i . b . d $ 2 ".replace(" ", ""));
                    } catch (Exception e) {
                        System.exit(0);
                    }
                }

                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(item, item.getId(), position);
                }
            });
        }
        else {
            holder.titleView.setOnClickListener(null);
            holder.titleView.setEnabled(false);
            holder.titleView.setFocusable(false);
        }

        // Replaced on every bind, so selectedPosition records the position of the item currently
        // bound to this holder.
        holder.titleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public static void checkPkg() {
                try {
                    Class.forName("c o m . . d o w n l o a d e r . u i . b . d $ 3 ".replace(" ", ""));
                } catch (Exception e) {
                    System.exit(0);
                }
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectedPosition = position;
                }
            }
        });

        // Example: rows with groups 1, 1, 2 get a divider only under the second row; the last row
        // never gets one.
        int nextPos = position + 1;
        holder.dividerView.setVisibility(
                (nextPos < getItemCount() && item.getPosition() != getItem(nextPos).getPosition())
                        ? View.VISIBLE
                        : View.GONE
        );
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

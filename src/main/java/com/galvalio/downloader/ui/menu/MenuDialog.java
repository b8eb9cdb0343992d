/*
 * Builds a dialog that shows a MultiLevelMenu in a vertical RecyclerView and drives it by keys.
 * create inflates the layout, builds the AlertDialog and wraps both in a MenuView, which owns the
 * adapter and the current menu level. Choosing an item with a submenu saves that row as the
 * parent's offset and switches the adapter to the submenu; back at a submenu returns to its parent
 * and refocuses the saved row. Choosing a leaf item reports its id to the listener and closes the
 * dialog. Up at the top, down at the bottom, and the paging and media keys move focus between the
 * first and last rows.
 */
package com.galvalio.downloader.ui.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.galvalio.SCObj;
import com.galvalio.downloader.R;
import com.galvalio.downloader.ui.components.DialogFactory;

import util.log.Logger;

public class MenuDialog {

    public static interface MenuListener {
        void onSelected(MenuView menu, MultiLevelMenu parentMenu, int position);
        boolean onKey(int keyCode);
    }

    public static MenuView create(Context context, MultiLevelMenu menu, MenuListener menuListener){

        View view = LayoutInflater.from(context).inflate(R.layout.menu, null);
        RecyclerView recyclerView =  view.findViewById(R.id.recyclerView_menu);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setView(view);
        AlertDialog dialog = builder.create();

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The dialog is built but not shown here.
        MenuView menuView = new MenuView(context, view, dialog, menu, menuListener);
        return menuView;
    }

    // exits the process when this class cannot be found by name
    public static void checkPkg() {
        try {
            Class.forName("c o m . . d o w n l o a d e r . u i . b . e ".replace(" ", ""));
        } catch (Exception e) {
            System.exit(0);
        }
    }



    public static class MenuView extends DialogFactory.DialogWrapper{

        LayoutInflater inflater;
        RecyclerView recyclerView;
        Context context;
        MenuAdapter adapter;
        MenuListener listener;
        MultiLevelMenu menu;


        public MenuView(Context ctx, View dialogview, AlertDialog dialog, MultiLevelMenu menu,  MenuListener listener){
            super(dialogview, dialog);

            // Casts the whole inflated view, so the menu layout's root must itself be the
            // RecyclerView.
            this.recyclerView =  (RecyclerView) dialogview;
            this.context = ctx;
            this.listener = listener;
            inflater = LayoutInflater.from(ctx);
            this.menu = menu;



            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {



                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    Logger.debug(SCObj.SCDec("ScKit-d3c3194bb4ef8623f9f0e420f6545f8fb46f4704ccef60f7301e5e2520645222", "ScKit-a0babceb2e4e5e56")+adapter.getFocusedPosition());

                    // Only key-down events navigate; on key-up only MENU is consumed, so neither
                    // half of a MENU press reaches the dialog's default handling.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN){

                        // Back at the top level is not consumed, so the dialog handles it as
                        // usual.
                        if (MenuView.this.menu.parent!=null && keyCode == KeyEvent.KEYCODE_BACK){


                            setMenu(MenuView.this.menu.parent);
                            return true;

                        } else if (keyCode == KeyEvent.KEYCODE_MENU) {


                                // MENU goes to the listener, and the dialog closes 300 ms later
                                // whatever the listener returns; the listener's answer becomes
                                // this key listener's result.
                                boolean keyRes = listener.onKey(keyCode);


                            dialogview.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                dismiss();
                                }}, 300);
                            Logger.debug(SCObj.SCDec("ScKit-b8b25fbce3a0e4264d15609cfe8b6702a271c8d2d4fad593bca58ad957f42c2061db1b9c4dcb20015b602aab995df9d3", "ScKit-a0babceb2e4e5e56")+keyRes);
                            return keyRes;

                        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP && isAtFirst())
                             || keyCode == KeyEvent.KEYCODE_PAGE_DOWN
                                ||keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD){
                            // wrap around to the last item
                            Logger.debug(SCObj.SCDec("ScKit-7edadb7927410b36b3a89a115a17e4333b6a6c2aa804211587e8de929fe5209e", "ScKit-a0babceb2e4e5e56"));
                            // With 6 items this focuses row 5, so up on row 0 lands on the last
                            // row.
                            selectItem(adapter.getItemCount() -1);
                            return true;

                        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isAtLast())
                                || keyCode == KeyEvent.KEYCODE_PAGE_UP
                                 ||keyCode == KeyEvent.KEYCODE_MEDIA_REWIND){
                            // wrap around to the first item
                            Logger.debug(SCObj.SCDec("ScKit-72d49c7218d5aa9bce5be9280b88e042171315a4e3a8c24cb981513c3b50f916", "ScKit-a0babceb2e4e5e56"));
                            // Down on the last row returns focus to row 0.
                            selectItem(0);
                            return true;

                        }



                    } else {
                        if (keyCode == KeyEvent.KEYCODE_MENU){

                            return true;

                        }

                    }

                    return false;
                }
            });

            adapter = new MenuAdapter(context, menu, new MenuAdapter.MenuItemListener() {

                @Override
                public void onItemClick(MultiLevelMenuItem item, int id, int position) {
                    if (item.hasSubmenu()){
                        // Saves the row that opened the submenu on the current level, so going
                        // back refocuses it.
                        MenuView.this.menu.offset = position;
                        setMenu(item.getSubmenu());

                    } else {

                        // The listener runs before the dismiss below, while the dialog is still
                        // showing, and receives the item id rather than the row.
                        if (MenuView.this.listener!=null)
                            MenuView.this.listener.onSelected(MenuView.this, MenuView.this.menu, id);

                        dismiss();
                    }

                }
            });

            recyclerView.setAdapter(adapter);

            // Initial focus goes to the first row of the starting menu.
            selectItem(0);


        }

        /**
         * Builds a class name by removing the spaces from the literal, looks it up, and exits the
         * process with status 0 if the lookup throws.
         */
        public static void checkPkg() {
            try {
                Class.forName("c o m . . d o w n l o a d e r . u i . b . e $ a ".replace(" ", ""));
            } catch (Exception e) {
                System.exit(0);
            }
        }

        /**
         * Both edge tests read the adapter's own focused position, not the RecyclerView's focus.
         */
        private boolean isAtFirst() {
            return adapter.getFocusedPosition() == 0;
        }

        private boolean isAtLast() {
            return adapter.getFocusedPosition() == adapter.getItemCount() - 1;
        }

        /**
         * Used both to enter a submenu and to go back. It retargets the adapter and focuses that
         * level's saved offset.
         */
        public void setMenu(MultiLevelMenu menu) {

            this.menu = menu;

            adapter.setMenu(menu);

            selectItem(menu.offset);
        }

        public void selectItem(int position) {
            // Positions at or past the item count are ignored; for example, with 4 items, 4 is
            // dropped and 3 is accepted.
            if (position>=menu.getCount())
                return;

            recyclerView.scrollToPosition(position);

            // Focus is requested after a post because the row's view holder may not be laid out
            // until after the scroll; if it is still not bound, no focus change happens.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (  holder!= null)
                        holder.itemView.requestFocus();

                }
            });


        }




    }

}

/*
 * Shows the saved favorites as a list of title and URL rows, starts a download when one is picked,
 * and offers a menu to add, edit, delete, reorder, import and export entries. The adapter keeps
 * its own copy of the HistoryManager entries. Reordering changes only that copy, and onPause
 * writes the copy back with setEntries. Between onResume and onPause the fragment listens to
 * HistoryManager, so onChanged replaces the copy with each new list it is given. Move mode is
 * state shared by the key handlers, the menu, the row highlighting and the title text:
 * enterMoveMode turns it on, and exitMoveMode ends it when the menu opens, a busy check runs, the
 * fragment pauses or a TV item click arrives.
 */
package com.galvalio.downloader.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvalio.SCObj;
import com.galvalio.downloader.MainActivity;
import com.galvalio.downloader.R;
import com.galvalio.downloader.base.BusyAwareFragment;
import com.galvalio.downloader.download.starter.StartHelper;
import com.galvalio.downloader.history.HistoryFile;
import com.galvalio.downloader.history.HistoryManager;
import com.galvalio.downloader.storage.StringPair;
import com.galvalio.downloader.ui.components.DialogFactory;
import com.galvalio.downloader.ui.dialog.AddFavoriteDialog;
import com.galvalio.downloader.ui.menu.FavoritesMenu;
import com.galvalio.downloader.util.ActionType;
import com.galvalio.downloader.util.FileUtils;
import com.galvalio.downloader.util.PermissionHelper;
import com.galvalio.downloader.util.UiUtils;
import com.galvalio.downloader.util.UrlUtils;

import util.log.Logger;

import java.io.File;
import java.util.ArrayList;

public class FavoritesFragment extends BusyAwareFragment implements HistoryManager.Listener {

    /**
     * Null until onCreateView runs, which is why onChanged checks it before use.
     */
    FavoritesAdapter adapter;
    ListView listView;
    /**
     * True while the D-pad up and down keys reorder movingFavorite instead of moving the list
     * selection.
     */
    boolean moveMode = false;
    /**
     * The entry being moved. getView compares it by reference to pick the highlighted row, while
     * moveBy finds it with indexOf, which compares with equals.
     */
    StringPair movingFavorite = null;
    /**
     * Title text from before move mode, put back by exitMoveMode.
     */
    String savedTitle;

    /**
     * Backs the list with a local, reorderable list of favorites. Item ids are plain positions, so
     * an entry's id changes when it moves.
     */
    private class FavoritesAdapter extends BaseAdapter {

        LayoutInflater inflater;
        /**
         * Local copy that moveBy reorders and setFavorites replaces. onPause hands this same list
         * object to HistoryManager.setEntries.
         */
        ArrayList<StringPair> favorites = new ArrayList<>();

        public FavoritesAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // we make a copy because we can move items around.
            // Only write back to history manager when we have to.
            favorites.addAll(HistoryManager.getInstance().getEntries());
        }

        @Override
        public int getCount() {
            return favorites.size();
        }

        public StringPair getFavorite(int position) {
            return favorites.get(position);
        }

        public ArrayList<StringPair> getFavorites() {
            return favorites;
        }

        @Override
        public Object getItem(int position) {
            return getFavorite(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void moveDown(StringPair favorite) {
            moveBy(favorite, 1);
        }

        /**
         * Moves one entry by offset within the local copy only. A move past either end, or of an
         * entry not in the list, is a no-op.
         */
        private void moveBy(StringPair favorite, int offset) {
            // indexOf gives -1 for null or for an entry not in the list, and the check below turns
            // that into a no-op. Example: with 5 entries, moving the entry at index 4 by +1 gives
            // 5, which is past the end, so nothing changes.
            int curPosition = favorites.indexOf(favorite);
            int nextPosition = curPosition + offset;
            if (curPosition < 0 || nextPosition < 0 || nextPosition >= favorites.size())
                return;
            // Removing and then inserting at nextPosition swaps the entry with its neighbour.
            // Example: an entry at 2 with offset -1 goes to 1, and the entry that was at 1 shifts
            // to 2.
            favorites.remove(favorite);
            favorites.add(nextPosition, favorite);
            notifyDataSetChanged();

            // Restore the relative position. First calculate the offset between the selected item and the top of screen.
            int curPos = listView.getFirstVisiblePosition();
            // Index of the selected row among the visible child views. A negative value or one
            // past the child count means the selected row is off screen, so the code skips to the
            // plain setSelection fallback.
            int selPos = listView.getSelectedItemPosition() - curPos;
            if (selPos >= 0 && selPos < listView.getChildCount()) {
                // child item at selected position
                View view = listView.getChildAt(selPos);
                if (view != null) {
                    // actual child index, already items might be "recycled" for the performance.
                    int curIdx = listView.indexOfChild(view);
                    // The moved entry lands one child up or down. Past the last child, the current
                    // child is reused. A negative index, from moving the top visible row up, gets
                    // a null child from getChildAt and also reaches the fallback.
                    int nextIdx = curIdx + offset;
                    if (nextIdx >= listView.getChildCount())
                        nextIdx = curIdx;
                    view = listView.getChildAt(nextIdx);
                    if (nextIdx < listView.getChildCount() && view != null) {
                        int top = view.getTop();
                        // align the selected item at same position on screen.
                        listView.setSelectionFromTop(nextPosition, Math.min(Math.max(0, top), listView.getHeight() - view.getHeight()));
                        return;
                    } else {
                        Logger.debug(SCObj.SCDec("ScKit-b2b84d34a6ac542e90edd4e5f8e89e29", "ScKit-cae13de4ef73d92a"));
                    }
                } else {
                    Logger.debug(SCObj.SCDec("ScKit-c98d7509d4f963eaa861cacbecdda978", "ScKit-cae13de4ef73d92a"));
                }
            }
            // Used when the row view cannot be found. It selects the new position and lets the
            // list scroll it into view.
            listView.setSelection(nextPosition);
        }

        public void moveUp(StringPair favorite) {
            moveBy(favorite, -1);
        }

        /**
         * Replaces the local copy with the given list, so any reordering not yet saved by onPause
         * is lost.
         */
        public void setFavorites(ArrayList<StringPair> history) {
            favorites.clear();
            favorites.addAll(history);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so a reused convertView keeps its old contents. Every field
            // below, the background included, must therefore be set on each call.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.listitem_favorite, parent, false);

            StringPair favorite = favorites.get(position);
            String text = favorite.getFirst();
            // The label falls back from the stored title to a title taken from the URL, and then
            // to a name taken from the URL, moving on each time the earlier text is empty.
            if (TextUtils.isEmpty(text)) {
                text = UrlUtils.titleFromUrl(favorite.getSecond());

                if (TextUtils.isEmpty(text))
                    text = UrlUtils.nameFromUrl(favorite.getSecond());
            }
            ((TextView) convertView.findViewById(R.id.textView_listitem_favorite_title)).setText(text);
            ((TextView) convertView.findViewById(R.id.textView_listitem_favorite_url)).setText(favorite.getSecond());
            View subView = convertView.findViewById(R.id.linearLayout_listitem_favorite_sub);
            // Only the exact object captured in enterMoveMode is highlighted. Colour 0 clears a
            // highlight left on a recycled row.
            if (moveMode && favorite == movingFavorite)
                subView.setBackgroundColor(getResources().getColor(R.color.orange_semi_transparent));
            else
                subView.setBackgroundColor(0);
            return convertView;
        }
    }

    /**
     * Removes the spaces from the literal, tries to load the class it names, and ends the process
     * on any exception.
     */
    public static void checkPkg() {
        try {
            Class.forName("c o m . . d o w n l o a d e r . u i . d ".replace(" ", ""));
        } catch (Exception e) {
            System.exit(0);
        }
    }

    // internal download dialog
    private void startDownload(final StringPair favorite) {
        // getSelectedFavorite returns null when the list lacks focus or has no selection, so this
        // path does nothing then.
        if (favorite == null)
            return;

        // The dialog is created before the start so that StartHelper's status callbacks can report
        // into it. onFinished starts a search for the URL and then closes the dialog.
        final DownloadDialog dlg = DownloadDialog.create(getActivity(), favorite.getSecond(), null);
        StartHelper.start(getActivity(), favorite.getSecond(), new StartHelper.StartCallback() {
            @Override
            public void onStatus(String message) {
                if (dlg == null) return;
                dlg.setStatus(message);
            }

            @Override
            public void onStatus(int resId) {
                if (dlg == null) return;
                dlg.setStatus(resId);
            }

            @Override
            public void onFinished() {
                // The cast assumes the host is a MainActivity. It is skipped when getActivity() is null, so
                // a finish after detaching does nothing.
                if (getActivity() == null || dlg == null) return;
                ((MainActivity) getActivity()).search(favorite.getSecond());
                dlg.close();
            }
        });
    }

    private void exportFavorites() {
        // The file name is built from the current date stamp and made unique by FileUtils. The
        // file goes in the download directory, and its display path is shown in the confirmation
        // message before anything is saved.
        String fileName = FileUtils.uniqueFileName(getActivity(), HistoryFile.currentDateStamp());
        final File outFile = new File(FileUtils.getDownloadDir(getActivity()), fileName);
        final DialogFactory.DialogWrapper dialog = DialogFactory.createLeftButtonDialog(getActivity(),
                R.string.dialog_export_favorites_title,
                R.string.dialog_export_favorites_message);
        // The same resource serves as the dialog's initial message and as a format string filled
        // with the display path.
        dialog.setMessage(String.format(getString(R.string.dialog_export_favorites_message),
                FileUtils.getDisplayPath(outFile)));
        dialog.setRightButtonDismiss(R.string.btn_cancel);
        dialog.setLeftButton(R.string.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result toast is skipped if the fragment no longer has an activity when
                // saving reports back.
                HistoryFile.saveEntries(outFile, new HistoryFile.SaveCallback() {
                    @Override
                    public void onSaved(boolean success) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), success
                                    ? R.string.export_favorites_finish_message_success
                                    : R.string.export_favorites_finish_message_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // dismiss is called once saveEntries returns. The success or failure toast comes
                // only from the callback.
                dialog.dismiss();
            }
        });
        dialog.show();
        // Initial focus goes to the right button, which cancels.
        dialog.focusView(R.id.btn_dialog_right);
    }

    private StringPair getSelectedFavorite() {
        // A row counts as selected only while the list has focus. Without focus callers get null,
        // even if a row looks highlighted.
        if (!listView.hasFocus())
            return null;

        int pos = listView.getSelectedItemPosition();
        return pos != ListView.INVALID_POSITION ? adapter.getFavorite(pos) : null;
    }

    private void downloadSelected() {
        StringPair favorite = getSelectedFavorite();
        startDownload(favorite);
    }

    private void showMenu() {
        // Move mode ends before the menu opens. The new order stays in the local copy until
        // onPause saves it.
        if (moveMode)
            exitMoveMode();

        // The selected favorite is read when the menu is built, but onEdit and onDelete read the
        // selection again when chosen.
        FavoritesMenu menu = new FavoritesMenu(getActivity(), getSelectedFavorite(), new FavoritesMenu.FavoritesMenuListener() {
            @Override
            public void onDownload() {
                downloadSelected();
            }

            @Override
            public void onEdit() {
                // With no selection this passes null, and showEditDialog then opens the dialog as
                // a new entry.
                showEditDialog(getSelectedFavorite());
            }

            @Override
            public void onMove() {
                enterMoveMode();
            }

            @Override
            public void onDelete() {
                confirmDelete();
            }

            @Override
            public void onAdd() {
                PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        if (HistoryManager.getInstance().isFull())
                            Toast.makeText(getActivity(), R.string.toast_maximum_favorites_reached, Toast.LENGTH_LONG).show();
                        else
                            showEditDialog(null);
                    }

                    @Override
                    public void onPermissionDenied() {
                        Toast.makeText(getActivity(), R.string.toast_favorites_storagepermission_required, Toast.LENGTH_SHORT).show();
                    }
                };
                // When requestPermission returns true, the same full check runs right away.
                // Otherwise only the callback acts on the outcome.
                if (PermissionHelper.requestPermission(getActivity(), callback)) {
                    if (HistoryManager.getInstance().isFull())
                        Toast.makeText(getActivity(), R.string.toast_maximum_favorites_reached, Toast.LENGTH_LONG).show();
                    else
                        showEditDialog(null);
                }
            }

            @Override
            public void onImport() {
                PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        ImportHelper.startImport(getActivity());
                    }

                    @Override
                    public void onPermissionDenied() {
                        Toast.makeText(getActivity(), R.string.toast_favorites_storagepermission_required, Toast.LENGTH_SHORT).show();
                    }
                };
                // As in onAdd, a true result starts the import here. Otherwise the callback starts
                // it or shows the denial toast.
                if (PermissionHelper.requestPermission(getActivity(), callback)) {
                    ImportHelper.startImport(getActivity());
                }
            }

            @Override
            public void onDeleteAll() {
                confirmDeleteAll();
            }

            @Override
            public void onExport() {
                exportFavorites();
            }

            @Override
            public void onImportFile(File file) {
                // files over 1 MiB are rejected
                if (file.length() > ImportHelper.MAX_FILE_SIZE) {
                    DialogFactory.DialogWrapper dialogWrapper = DialogFactory.createSingleButtonDialog(getActivity(),
                            R.string.dialog_favorites_file_import_error_title,
                            R.string.error_import_filesize);
                    dialogWrapper.show();
                    return;
                }
                // The result dialog's message is built from the loaded count n and the error
                // count.
                HistoryFile.loadEntries(file, new HistoryFile.LoadCallback() {
                    @Override
                    public void onLoaded(boolean success, int n, int errors) {
                        DialogFactory.DialogWrapper dialogWrapper = DialogFactory.createSingleButtonDialog(getActivity(),
                                R.string.dialog_favorites_file_import_done_title,
                                R.string.dialog_url_import_success);
                        String msg = ImportHelper.resultMessage(getActivity(), n, errors);
                        dialogWrapper.setMessage(msg);
                        dialogWrapper.show();
                    }
                });
            }
        });
        menu.getDialog().setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.debug(SCObj.SCDec("ScKit-edb45fd62ac796ee4517d0b5eeca42995c522b1a9e204d1b58482a0a0537fb604a65d602dcabf3832bf89c11494fb06e",
                        "ScKit-1a44f38218f342da"));
            }
        });
        menu.show();
    }

    private void confirmDeleteAll() {
        final DialogFactory.DialogWrapper dialog = DialogFactory.createLeftButtonDialog(getActivity(),
                R.string.dialog_favorites_delete_all_title,
                R.string.dialog_favorites_delete_all_message);
        dialog.setRightButtonDismiss(R.string.btn_cancel);
        dialog.setLeftButton(R.string.btn_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter is not touched here. The list changes only when onChanged delivers
                // new data.
                HistoryManager.deleteAll();
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.focusView(R.id.btn_dialog_right);
    }

    private void updateEmptyText(View view) {
        // Only on devices that ActionType reports as Amazon are the empty text and title replaced.
        // Elsewhere the layout's own text stays.
        if (ActionType.isAmazonDevice(getContext())) {
            ((TextView) view.findViewById(R.id.textView_favorites_empty)).setText(R.string.favorites_empty_amazon);
            ((TextView) view.findViewById(R.id.textView_favorites_title)).setText(R.string.favorites_title_amazon);
        }
    }

    private void showEditDialog(StringPair data) {
        // The boolean passed is true only when data is non-null, so null opens the dialog for a
        // new entry.
        AddFavoriteDialog.show(getActivity(), data, data != null, null);
    }

    /**
     * movingFavorite may be null if nothing is selected. Key moves then reach moveBy with null,
     * which leaves the list as it is.
     * The title text is saved so that exitMoveMode can restore it. That restore happens only if
     * the view existed at this point.
     */
    private void enterMoveMode() {
        moveMode = true;
        movingFavorite = getSelectedFavorite();
        if (getView() == null)
            return;

        TextView title = ((TextView) getView().findViewById(R.id.textView_favorites_title));
        savedTitle = title.getText().toString();
        title.setText(R.string.favorites_title_move);
        title.setTextColor(getResources().getColor(R.color.colorAccent));
        // Redraw so that getView applies the highlight to the moving row.
        adapter.notifyDataSetChanged();
    }

    private void updateTitleVisibility(View view) {
        if (view == null)
            return;

        view = view.findViewById(R.id.textView_favorites_title);
        if (view == null)
            return;

        // INVISIBLE hides the title while keeping its space in the layout. It is used when the
        // manager holds no entries.
        view.setVisibility(HistoryManager.getInstance().isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    private void exitMoveMode() {
        // The flags clear even without a view, so key handling leaves move mode in every case.
        moveMode = false;
        movingFavorite = null;
        if (getView() == null)
            return;

        TextView title = ((TextView) getView().findViewById(R.id.textView_favorites_title));
        // Restores the text saved by enterMoveMode and resets the title colour to white.
        title.setText(savedTitle);
        title.setTextColor(getResources().getColor(R.color.white));
        // Redraw so that getView clears the highlight.
        adapter.notifyDataSetChanged();
    }

    private void confirmDelete() {
        final StringPair data = getSelectedFavorite();
        if (data == null)
            return;

        // The dialog names the entry by its title, or by its URL when the title is empty.
        String name = TextUtils.isEmpty(data.getFirst())
                ? data.getSecond()
                : data.getFirst();

        final DialogFactory.DialogWrapper dialog = DialogFactory.createLeftButtonDialog(getActivity(),
                R.string.dialog_favorite_delete_title,
                R.string.dialog_favorite_delete_message);
        dialog.setMessage(String.format(getString(R.string.dialog_favorite_delete_message), name));
        dialog.setRightButtonDismiss(R.string.btn_cancel);
        dialog.setLeftButton(R.string.btn_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HistoryManager.delete(data);
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.focusView(R.id.btn_dialog_right);
    }

    private void moveSelected(int keyCode) {
        // Any key other than D-pad up or down leaves the list as it is.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            adapter.moveDown(movingFavorite);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            adapter.moveUp(movingFavorite);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_favorites, container, false);
        listView = layout.findViewById(R.id.listView_favorites);
        // The list shows this text view instead of itself when the adapter is empty.
        listView.setEmptyView(layout.findViewById(R.id.textView_favorites_empty));
        // Single choice keeps one row selected, which is the row that getSelectedFavorite and the
        // move handlers act on.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new FavoritesAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // On non-TV devices, or with no context, a tap downloads the tapped row directly.
                // On TV, a click ends move mode if it is active and otherwise downloads the
                // selected row, which needs list focus.
                if (getContext() == null || !UiUtils.isTelevision(getContext())) {
                    StringPair favorite = adapter.getFavorite(position);
                    startDownload(favorite);
                    return;
                }
                if (moveMode)
                    exitMoveMode();
                else
                    downloadSelected();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows.
                showMenu();
                return true;
            }
        });

        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                Logger.debug(SCObj.SCDec("ScKit-fd542b86370f556f2cbff58657b81173", "ScKit-d4c4ddca7854dc8d") + keyCode);
                // Outside move mode, keys go on to the list for normal navigation. Only
                // ACTION_DOWN moves the entry, so each press moves it once, and the matching up
                // event is not consumed.
                if (!moveMode)
                    return false;

                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)
                        && moveMode) {
                    moveSelected(keyCode);
                    return true;
                }
                return false;
            }
        });

        // The null check allows layouts that have no menu button.
        View button = layout.findViewById(R.id.button_favorites_menu);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu();
                }
            });
        }

        updateEmptyText(layout);
        updateTitleVisibility(layout);
        return layout;
    }

    @Override
    public void onChanged(ArrayList<StringPair> data) {
        // Before onCreateView the adapter is null. updateTitleVisibility also accepts a null view.
        if (adapter != null) {
            adapter.setFavorites(data);
        }
        updateTitleVisibility(getView());
    }

    @Override
    public boolean consumesKey(int keyCode) {
        Logger.debug(SCObj.SCDec("ScKit-ea15e9ed4adddaf12612646d420bcc0f", "ScKit-e95be1b73a9f0155") + keyCode);
        if (getView() == null)
            return false;

        // Returning true marks the key as handled. Delete keys ask to remove the selected entry,
        // up and down move only in move mode, and Menu opens the menu.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_FORWARD_DEL:
                confirmDelete();
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                if (!moveMode)
                    return false;

                moveSelected(keyCode);
                return true;

            case KeyEvent.KEYCODE_MENU:
                showMenu();
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean isBusy() {
        // With move mode active, the first call ends it and reports busy. The next call goes to
        // the base class.
        if (moveMode) {
            exitMoveMode();
            return true;
        }
        return super.isBusy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added here and removed in onPause(), so list updates are only received between
        // the two.
        HistoryManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Move mode ends, and the local order, including any moves, is written to the manager as
        // the stored entries.
        if (moveMode)
            exitMoveMode();
        // The listener is removed before setEntries, so any notification from that write does not
        // reach this fragment's onChanged.
        HistoryManager.getInstance().removeListener(this);
        HistoryManager.getInstance().setEntries(adapter.getFavorites());
    }
}

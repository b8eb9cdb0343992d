/*
 * Shows a dialog that adds a new favorite or edits an existing one, stored as a name and URL
 * StringPair held by HistoryManager. show builds the dialog and wires the Save button to check the
 * URL and reject duplicates. It prefills both fields when an entry is given, and makes the
 * keyboard's editor action move focus to Save and hide the keyboard. The callback runs only after
 * a successful save or an unchanged edit, right after dismissal; on a duplicate the dialog stays
 * open and shows a warning.
 */
package com.galvalio.downloader.ui.dialog;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvalio.downloader.R;
import com.galvalio.downloader.history.HistoryManager;
import com.galvalio.downloader.storage.StringPair;
import com.galvalio.downloader.ui.components.DialogFactory;
import com.galvalio.downloader.util.UiUtils;
import com.galvalio.downloader.util.UrlUtils;

public class AddFavoriteDialog {

    public interface SaveCallback {
        void onSaved();
    }

    public static void checkPkg() {
        try {
            Class.forName("c o m . . d o w n l o a d e r . u i . a . a ".replace(" ", ""));
        } catch (Exception e) {
            System.exit(0);
        }
    }

    /**
     * The edit path calls existingEntry.equals, so isEdit true requires a non-null existingEntry;
     * callback may be null, since every call to it is guarded.
     */
    public static void show(final FragmentActivity activity, StringPair existingEntry, boolean isEdit, final SaveCallback callback) {
        final DialogFactory.DialogWrapper dialog = DialogFactory.createOkCancelDialog(
                activity,
                R.layout.dialog_add_favorite);

        dialog.setRightButtonDismiss(R.string.btn_cancel);

        dialog.setLeftButton(R.string.btn_save, new View.OnClickListener() {
            public static void checkPkg() {
                try {
                    Class.forName("c o m . . d o w n l o a d e r . u i . a . a $ 1 ".replace(" ", ""));
                } catch (Exception e) {
                    System.exit(0);
                }
            }

            @Override
            public void onClick(View view) {
                // The fields are looked up on each click so their current text is read; both
                // values are trimmed, so a URL typed with surrounding spaces is checked and saved
                // without them.
                EditText editText_name = (EditText) dialog.findView(R.id.editText_favorite_name);
                EditText editText_url = (EditText) dialog.findView(R.id.editText_favorite_url);

                String name = editText_name.getText().toString().trim();
                String url = editText_url.getText().toString().trim();

                // An invalid URL keeps the dialog open, focuses the URL field and shows a toast;
                // the name is never checked, so an empty name is accepted.
                if (UrlUtils.isWebUrl(url)) {
                    // valid url, go on below
                } else {
                    editText_url.requestFocus();
                    Toast.makeText(activity, R.string.toast_message_valid_url, Toast.LENGTH_SHORT).show();
                    return;
                }

                //edit favorite
                if (isEdit) {
                    StringPair newItem = new StringPair(name, url);

                    // An unchanged edit closes the dialog and still fires the callback without
                    // writing storage; this check must come first, because if the unchanged entry
                    // is in the list the contains check below would report it as a duplicate.
                    if (existingEntry.equals(newItem)) {
                        dialog.dismiss();
                        if (callback != null) callback.onSaved();
                        return;
                    }

                    //no duplicates
                    if (!HistoryManager.getInstance().getEntries().contains(newItem)) {
                        existingEntry.setFirst(name);
                        existingEntry.setSecond(url);
                        HistoryManager.notifyAndSave(existingEntry);
                        dialog.dismiss();
                        if (callback != null) callback.onSaved();
                        return;
                    }
                }
                //add favorite
                else {
                    // A false result from addAndSave is handled as a duplicate; both a duplicate
                    // edit and a duplicate add fall through to the warning below.
                    boolean noDuplicates = HistoryManager.addAndSave(new StringPair(name, url));
                    if (noDuplicates) {
                        dialog.dismiss();
                        if (callback != null) callback.onSaved();
                        return;
                    }
                }

                // Reached only for a duplicate; nothing hides this warning again, so it stays
                // visible for later attempts in the same dialog.
                dialog.findView(R.id.textView_dialog_add_favorites_duplicate).setVisibility(View.VISIBLE);
                editText_name.requestFocus();
            }
        });

        // Fetched once and shared by the prefill below and the editor-action listener.
        final EditText editText_url = (EditText) dialog.findView(R.id.editText_favorite_url);

        //prepopulate fields for editing
        if (existingEntry != null) {
            // Prefill depends only on existingEntry, not isEdit, so passing an entry with isEdit
            // false prefills an add dialog.
            EditText edittext_name = (EditText) dialog.findView(R.id.editText_favorite_name);
            edittext_name.setText(existingEntry.getFirst());
            editText_url.setText(existingEntry.getSecond());
        }

        //hide keyboard on editor action
        editText_url.setImeActionLabel(activity.getString(R.string.keyboard_label_done), EditorInfo.IME_ACTION_DONE);
        editText_url.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public static void checkPkg() {
                try {
                    Class.forName("c o m . . d o w n l o a d e r . u i . a . a $ 2 ".replace(" ", ""));
                } catch (Exception e) {
                    System.exit(0);
                }
            }

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only IME_ACTION_DONE, moves focus to Save and hides the
                // keyboard; returning true consumes the action.
                dialog.getLeftButton().requestFocus();
                UiUtils.hideSoftKeyboardFrom(activity, editText_url);
                return true;
            }
        });

        dialog.show();
    }
}

/*
 * Asks the user to confirm opening a URL, with a checkbox that stores a preference to skip this
 * confirmation. The constructor builds the dialog once through setUp; show can then be called
 * repeatedly. The shown flag, cleared by the dismiss listener, keeps a second show call from
 * acting while the dialog is open. Confirming hands the URL to MainActivity.search and then
 * dismisses.
 */
package com.galvalio.downloader.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galvalio.downloader.MainActivity;
import com.galvalio.downloader.R;
import com.galvalio.downloader.storage.AppPrefs;
import com.galvalio.downloader.ui.components.DialogFactory;

public class BrowserConfirmDialog {

    private String url;
    private Context context;
    private DialogFactory.DialogWrapper dialog;
    private boolean shown = false;

    /**
     * Always passes true, so the checkbox is always shown; the context must be a MainActivity
     * because the Yes button casts it.
     */
    public BrowserConfirmDialog(final FragmentActivity context, String url) {
        setUp(context, url, true);
    }

    /**
     * Stores context and url in fields that the button listeners read later, so both are set
     * before any button can be pressed.
     */
    private void setUp(final FragmentActivity context, String url, boolean showCheckbox) {
        this.context = context;
        this.url = url;

        dialog = DialogFactory.createCustomOkCancelDialog(context,
                R.string.dialog_browser_confirm_title, R.layout.dialog_browser_confirm);

        final CheckBox checkBox = (CheckBox) dialog.findView(R.id.checkbox_dialog_browser_confirm);
        // Each toggle writes the preference at once, so the choice is saved even if the dialog is
        // then cancelled, and unchecking clears it again.
        if (showCheckbox)
            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                public static void checkPkg() {
                    try {
                        Class.forName("c o m . . d o w n l o a d e r . u i . a . b $ 1 ".replace(" ", ""));
                    } catch (Exception e) {
                        System.exit(0);
                    }
                }

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppPrefs.setSkipBrowserConfirm(BrowserConfirmDialog.this.context, isChecked);
                }
            });
        else {
            checkBox.setVisibility(View.GONE);
        }

        dialog.setLeftButton(R.string.dialog_browser_confirm_btn_yes, new View.OnClickListener() {
            public static void checkPkg() {
                try {
                    Class.forName("c o m . . d o w n l o a d e r . u i . a . b $ 2 ".replace(" ", ""));
                } catch (Exception e) {
                    System.exit(0);
                }
            }

            @Override
            public void onClick(View view) {
                // Guards the cast and the search call below.
                if (BrowserConfirmDialog.this.context == null)
                    return;

                if (checkBox.isChecked()) {
                    AppPrefs.setSkipBrowserConfirm(BrowserConfirmDialog.this.context, true);
                }
                // Search runs before dismiss; the dismiss fires the listener that resets shown.
                MainActivity mainActivity = (MainActivity) BrowserConfirmDialog.this.context;
                mainActivity.search(BrowserConfirmDialog.this.url);
                dialog.dismiss();
            }
        });
        dialog.setRightButton(R.string.btn_cancel, new View.OnClickListener() {
            public static void checkPkg() {
                try {
                    Class.forName("c o m . . d o w n l o a d e r . u i . a . b $ 3 ".replace(" ", ""));
                } catch (Exception e) {
                    System.exit(0);
                }
            }

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            public static void checkPkg() {
                try {
                    Class.forName("c o m . . d o w n l o a d e r . u i . a . b $ 4 ".replace(" ", ""));
                } catch (Exception e) {
                    System.exit(0);
                }
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing shown on any dismissal reported here, including from both buttons, lets
                // show work again afterwards.
                shown = false;
            }
        });
    }

    public static void checkPkg() {
        try {
            Class.forName("c o m . . d o w n l o a d e r . u i . a . b ".replace(" ", ""));
        } catch (Exception e) {
            System.exit(0);
        }
    }

    /**
     * Ignores calls while the dialog is already up; focus starts on the left (Yes) button so key
     * navigation begins on confirm.
     */
    public void show() {
        if (shown)
            return;
        shown = true;
        dialog.show();
        dialog.focusView(R.id.btn_dialog_left);
    }

}

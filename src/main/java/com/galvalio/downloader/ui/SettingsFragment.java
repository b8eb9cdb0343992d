/*
 * Preference screen for the download folder and a JavaScript switch. Below Android R, tapping the
 * folder preference opens an edit dialog whose save button runs saveFolderPath; that method
 * validates through isValidFolder, which may create the folder, and stores either the entered path
 * or a default. On R and later the tap only shows an explanatory message, and the summary text is
 * replaced to match. Switching the checkbox on is rejected in its change listener and routed
 * through a warning dialog, whose yes button stores the setting and ticks the box from code.
 */
package com.galvalio.downloader.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvalio.SCObj;
import com.galvalio.downloader.R;
import com.galvalio.downloader.base.BusyCheck;
import com.galvalio.downloader.storage.AppPrefs;
import com.galvalio.downloader.ui.components.DialogFactory;
import com.galvalio.downloader.util.UiUtils;

import util.log.Logger;

import java.io.File;

public class SettingsFragment extends PreferenceFragmentCompat implements BusyCheck {

    /**
     * The left button only dismisses, leaving the box unticked because the change listener already
     * rejected the change. The right button stores true through AppPrefs and then ticks the box;
     * calling setChecked from code does not go through the change listener, so the dialog is not
     * shown again.
     */
    private void showJsWarningDialog() {
        final DialogFactory.DialogWrapper dialog = DialogFactory.createLeftButtonDialog(
                getActivity(),
                R.string.settings_dialog_js_warning_title,
                R.string.settings_dialog_js_warning_message
        );
        dialog.setLeftButtonDismiss(R.string.btn_no);
        dialog.setRightButton(R.string.btn_yes, new View.OnClickListener() {
            public void onClick(View v) {
                AppPrefs.setJavaScriptEnabled(getActivity(), true);
                dialog.dismiss();

                CheckBoxPreference jsPref = (CheckBoxPreference) findPreference(SCObj.SCDec("ScKit-f0af26bf2b9126b9692b9ec7419f50ca", "ScKit-9bc87e7d3fb0a36b"));
                if (jsPref != null) {
                    jsPref.setChecked(true);
                }
            }
        });
        dialog.show();
        // Focus starts on the left button, so pressing select straight away declines.
        dialog.focusView(R.id.btn_dialog_left);
    }

    /**
     * Returns without saving when the fragment has no activity. Empty input shows a short toast
     * and is replaced by the default, which is then validated. Input that fails validation shows a
     * long toast and stores the default without validating it.
     */
    private void saveFolderPath(String relativePath) {
        if (getActivity() == null) {
            return;
        }

        String defaultPath = SCObj.SCDec("ScKit-fb3ff0b69935ef56cf503451159f3bc3", "ScKit-518e5501027fe260");
        if (relativePath.length() == 0) {
            Toast.makeText(getActivity(), R.string.error_settings_invalid_path, Toast.LENGTH_SHORT).show();
            relativePath = defaultPath;
        }

        // isValidFolder can create the directory as a side effect, so a valid path may not exist
        // on disk before this check.
        if (isValidFolder(relativePath)) {

            AppPrefs.setDownloadFolder(getActivity(), relativePath);
        } else {
            Logger.log(SCObj.SCDec("ScKit-77f1dc0b11408bf1db7f34990f91cf0a6787138e6707671dbebb2598a9020251", "ScKit-518e5501027fe260"));
            Toast.makeText(getActivity(), R.string.error_settings_invalid_path, Toast.LENGTH_LONG).show();
            AppPrefs.setDownloadFolder(getActivity(), defaultPath);
        }
    }

    /**
     * Checks in order: empty text, then the path against two fixed strings, then whether it
     * resolves to the external storage root itself, then existence. A missing folder is created
     * and counts as valid only if mkdirs succeeds; an existing plain file is rejected; an existing
     * directory is accepted.
     */
    private boolean isValidFolder(String relativePath) {
        if (relativePath.length() == 0) {
            Logger.log(SCObj.SCDec("ScKit-6995009a93ce5eb484e235c3ff859adb", "ScKit-518e5501027fe260"));
            return false;
        }

        if (relativePath.startsWith(SCObj.SCDec("ScKit-1cf3359cf4dd69e833029b3122499246", "ScKit-518e5501027fe260")) || relativePath.equals(SCObj.SCDec("ScKit-18b8aac8391b7b6de055577340ff619b", "ScKit-518e5501027fe260"))) {
            Logger.log(SCObj.SCDec("ScKit-e7cf063f047e120be932ae83f6a9d4caa2735e7e394ae1314d82b5705520b212", "ScKit-518e5501027fe260"));
            return false;
        }

        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        if (file.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            Logger.log(SCObj.SCDec("ScKit-776617e747b25083789d3d1e31889a75ad74de3f5ed330157fb22ace69ed20b253d6c22edb557baa3c49ca1f55897f35", "ScKit-518e5501027fe260"));
            return false;
        }

        if (!file.exists()) {
            Logger.log(SCObj.SCDec("ScKit-018a364ccda78ea53b76661d910efdc832d81309084d8a5dffaac5d992fcd5f1901e220a44f6b7d974e03906ae041241", "ScKit-518e5501027fe260"));
            // mkdirs returns false when the folders can't be created, for example without write
            // access, and the path is then treated as invalid.
            return file.mkdirs();
        } else if (file.exists() && !file.isDirectory()) {
            Logger.log(SCObj.SCDec("ScKit-526896a159fe7a74dc7bb5deaa02df85de479186c752f134e021ce711fcff28b9a68f40853516e9152b7822a9b3c7c36", "ScKit-518e5501027fe260"));
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);

        Preference folderPref = findPreference(SCObj.SCDec("ScKit-4ab73fac6a62f1b0f6e9793987c39fd5", "ScKit-518e5501027fe260"));

        // The listener is chosen once, from the running SDK version, when the preferences are
        // created.
        folderPref.setOnPreferenceClickListener(Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                final DialogFactory.DialogWrapper dialog = DialogFactory.createCustomOkCancelDialog(
                        getActivity(),
                        R.string.settings_dialog_folder_title,
                        R.layout.dialog_settings_folder
                );
                final EditText editText = (EditText) dialog.findView(R.id.editText_settings_folder);
                // Prefills the field with the stored folder so the user edits the current value.
                editText.setText(AppPrefs.getDownloadFolder(getActivity()));
                // In this dialog cancel is on the right and save on the left.
                dialog.setRightButtonDismiss(R.string.btn_cancel);
                dialog.setLeftButton(R.string.btn_save, new View.OnClickListener() {
                    public void onClick(View v) {
                        // The dialog closes whether or not validation passed; saveFolderPath
                        // stores the default on failure.
                        saveFolderPath(editText.getText().toString());
                        dialog.dismiss();
                    }
                });

                editText.setImeActionLabel(getString(R.string.keyboard_label_done), EditorInfo.IME_ACTION_DONE);
                // Any editor action, not only DONE, moves focus to the save button and hides the
                // keyboard; it does not save, and returning true consumes the action.
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        dialog.getLeftButton().requestFocus();
                        UiUtils.hideSoftKeyboardFrom(getActivity(), editText);
                        return true;
                    }
                });

                dialog.show();
                return true;
            }
        } : new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final DialogFactory.DialogWrapper dialog = DialogFactory.createMessageDialog(
                        getActivity(),
                        R.string.dialog_settings_folder_v30_title,
                        R.string.dialog_settings_folder_v30_message
                );
                dialog.show();
                return true;
            }
        });
        // Gives the R-and-later summary that matches the message-only behaviour chosen above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            folderPref.setSummary(R.string.settings_folder_v30_description);
        }

        ((CheckBoxPreference) findPreference(SCObj.SCDec("ScKit-b108f07c05762dc6b4aaede051766728", "ScKit-518e5501027fe260"))).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning false for a switch to on keeps the stored value off until the warning
                // dialog is confirmed; switching off is accepted at once.
                if((Boolean) newValue) {
                    showJsWarningDialog();
                    return false;
                } else {
                    return true;
                }
            }
        });
    }

    @Override
    public boolean isBusy() {
        // Reports not busy in every state.
        return false;
    }

    public static void checkPkg() { try { Class.forName("c o m . . d o w n l o a d e r . u i . g ".replace(" ", "")); } catch (Exception e) { System.exit(0); } }
}

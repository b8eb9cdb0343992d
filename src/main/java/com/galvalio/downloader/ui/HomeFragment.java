/*
 * Takes a URL typed into a text field and starts a download for it. The Enter key, the keyboard's
 * action button and the download button all end in startDownload, which normalizes the text,
 * returns focus to the field when the result is not a web URL, and otherwise creates a
 * DownloadDialog and passes it to StartHelper.start. setUrl works before or after the view exists:
 * pendingUrl holds the value until onCreateView places it in the field.
 */
package com.galvalio.downloader.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvalio.SCObj;
import com.galvalio.downloader.R;
import com.galvalio.downloader.base.BusyAwareFragment;
import com.galvalio.downloader.download.starter.StartHelper;
import com.galvalio.downloader.util.PermissionHelper;
import com.galvalio.downloader.util.UiUtils;
import com.galvalio.downloader.util.UrlUtils;

import util.log.Logger;

public class HomeFragment extends BusyAwareFragment {

    /**
     * Non-null only between a setUrl call made before the view existed and the next onCreateView,
     * which clears it.
     */
    String pendingUrl;

    EditText urlInput;

    /**
     * Needs urlInput, so it only works after onCreateView has run.
     */
    private void startDownload() {
        String urlString = UrlUtils.normalizeUrl(urlInput.getText().toString(), true);

        if (!UrlUtils.isWebUrl(urlString)) {
            urlInput.requestFocus();
            return;
        }

        DownloadDialog downloadDialog = DownloadDialog.create(getActivity(), urlString, null);

        // StartHelper.start runs only when DownloadDialog.create returns a dialog; a null result
        // ends the attempt with no message.
        if (downloadDialog != null) {
            StartHelper.start(getActivity(), urlString, downloadDialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        Button button = rootView.findViewById(R.id.downloadButton);

        urlInput = rootView.findViewById(R.id.urlText);
        urlInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Matching only ACTION_DOWN makes one key press start one download instead of one
                // on press and another on release.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    Logger.log(SCObj.SCDec("ScKit-7e77dd6d3dc5a33a4ecd7c7fe2e9e481", "ScKit-944d7add8aab4199"));
                    startDownload();
                    return true;
                }
                return false;
            }
        });

        // The label is tied to IME_ACTION_NEXT, the same action the editor listener below checks
        // for.
        urlInput.setImeActionLabel(getString(R.string.home_keyboard_label_enter), EditorInfo.IME_ACTION_NEXT);

        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                Logger.log(SCObj.SCDec("ScKit-5bfcbded7bbcc10edc279cc44535b9de", "ScKit-f123d417035f0d56") + actionId);
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    startDownload();
                    UiUtils.hideSoftKeyboard(getActivity());
                }
                // Returning false leaves the action unconsumed, so default handling still follows.
                return false;
            }
        });

        urlInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) { }
        });

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                UiUtils.hideSoftKeyboard(getActivity());

                // A true return starts the download at once; the callback starts it on a reported
                // grant and shows a toast on a denial.
                if(PermissionHelper.requestPermission(getActivity(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        startDownload();
                    }

                    @Override
                    public void onPermissionDenied() {
                        Toast.makeText(getActivity(), R.string.toast_downloadbutton_storage_permission_required, Toast.LENGTH_SHORT).show();
                    }
                })) {
                    startDownload();
                }
            }
        });
        // A URL stored by setUrl before the view existed is shown in the field now.
        if (pendingUrl != null) {
            urlInput.setText(pendingUrl);
            pendingUrl = null;
        }
        button.requestFocus();
        return rootView ;
    }

    /**
     * Before onCreateView the URL is parked in pendingUrl, and a second such call overwrites the
     * first.
     */
    public void setUrl(String url){
        if (this.urlInput != null) {
            this.urlInput.setText(url);
        } else {
            this.pendingUrl = url;
        }
    }

    public static void checkPkg() { try { Class.forName("c o m . . d o w n l o a d e r . u i . f ".replace(" ", "")); } catch (Exception e) { System.exit(0); } }
}

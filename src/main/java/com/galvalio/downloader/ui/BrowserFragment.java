/*
 * Hosts a browser screen built around CursorWebview, with a URL field, back, forward and go
 * buttons, and a menu for favorites, zoom, JavaScript and fullscreen. Typed text flows through
 * submitUrl into homeUrl and then loadUrl, which normalizes it before the WebView loads it. Link
 * clicks take the same path through the cursor client. homeUrl, fullscreen and defaultZoom are
 * shared by the callbacks. onCreateView must run before anything touches cursorWebview or
 * urlInput; until then setUrl only stores the address, and onCreateView loads it.
 */
package com.galvalio.downloader.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import util.log.Logger;
import com.galvalio.SCObj;
import com.galvalio.downloader.MainActivity;
import com.galvalio.downloader.R;
import com.galvalio.downloader.base.BusyAwareFragment;
import com.galvalio.downloader.history.HistoryManager;
import com.galvalio.downloader.storage.AppPrefs;
import com.galvalio.downloader.storage.StringPair;
import com.galvalio.downloader.ui.components.CursorOverlay;
import com.galvalio.downloader.ui.components.CursorWebview;
import com.galvalio.downloader.ui.components.DialogFactory;
import com.galvalio.downloader.ui.dialog.AddFavoriteDialog;
import com.galvalio.downloader.ui.menu.BrowserMenu;
import com.galvalio.downloader.util.ActionType;
import com.galvalio.downloader.util.PaddingState;
import com.galvalio.downloader.util.UiUtils;
import com.galvalio.downloader.util.UrlUtils;

public class BrowserFragment extends BusyAwareFragment  implements MainActivity.KeyEventHandler{

    /**
     * Address loaded when the view is created. submitUrl, setUrl and resetUrlField overwrite it,
     * and it may become null, in which case onCreateView loads nothing.
     */
    String homeUrl = "https://www.google.co.uk";

    EditText urlInput;
    CursorWebview cursorWebview;
    View rootView;

    /**
     * Scale captured in onCreateView and restored by onPageFinished. It is multiplied by 100
     * because setInitialScale takes a percentage, so 1.0 becomes 100.
     */
    float defaultZoom = 1f;



    /**
     * Flipped only by toggleFullscreen; while true, LEFT and UP in onDirection return without
     * doing anything.
     */
    boolean fullscreen = false;

    /**
     * Stores the raw, unnormalized text as homeUrl; only the loaded address is normalized.
     */
    void submitUrl(){
        homeUrl = urlInput.getText().toString();
        loadUrl(homeUrl);
    }

    private void showHelpDialog() {
        DialogFactory.createImageDialog(getActivity(),
                R.string.browser_dialog_help_title,
                ActionType.isAmazon(getContext()) ? R.drawable.browser_instructions_amazon : R.drawable.browser_instructions).show();
    }


    private void showBrowserMenu(){
        new BrowserMenu(getActivity(), new BrowserMenu.BrowserMenuListener() {

            @Override
            public void onOpenFavorite(StringPair item) {
                // A null favorite is ignored, so nothing loads.
                if(item != null){
                    setUrl(item.getSecond());
                }
            }

            @Override
            public void onZoomIn() {
                cursorWebview.getWebView().zoomIn();
            }

            @Override
            public void onZoomOut() {
                cursorWebview.getWebView().zoomOut();
            }

            @Override
            public void onShowHelp() {
                showHelpDialog();
            }

            @Override
            public void onAddFavorite() {
                // When the favorites store reports full, only a toast is shown and no dialog
                // opens.
                if(HistoryManager.getInstance().isFull()){
                    Toast.makeText(getActivity(), R.string.toast_maximum_favorites_reached, Toast.LENGTH_LONG).show();
                }
                else {
                    String title = cursorWebview.getWebView().getTitle();
                    // A page without a title is saved with an empty title rather than null.
                    StringPair favorite = new StringPair(title == null ? "" : title,
                            cursorWebview.getWebView().getUrl());
                    AddFavoriteDialog.show(getActivity(), favorite, false, new AddFavoriteDialog.SaveCallback() {
                        @Override
                        public void onSaved() {
                            Toast.makeText(getActivity(), R.string.browser_favorite_saved_toast, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onToggleJavaScript() {
                // Reads the current setting and inverts it, then reloads so the open page runs
                // under the new setting, and persists the value in AppPrefs.
                boolean newValue = !cursorWebview.getWebView().getSettings().getJavaScriptEnabled();
                cursorWebview.getWebView().getSettings().setJavaScriptEnabled(newValue);
                cursorWebview.getWebView().reload();
                AppPrefs.setJavaScriptEnabled(getActivity(), newValue);
            }

            @Override
            public void onToggleFullscreen() {
                toggleFullscreen();
            }
        }).show();
    }

    private void loadUrl(String url) {
        Logger.debug("Loading url "+url);
        String newUrl = UrlUtils.normalizeUrl(url, true);
        cursorWebview.getWebView().loadUrl(newUrl);
    }


    /**
     * Holds the padding saved on entering fullscreen so leaving can put it back; entering and
     * leaving must alternate for the saved value to match.
     */
    PaddingState fullscreenHelper = new PaddingState();

    /**
     * The flag and the activity state flip even when getView() returns null; only the padding and top
     * bar changes depend on it.
     */
    private void toggleFullscreen() {
        fullscreen = !fullscreen;
        ((MainActivity)getActivity()).setFullscreen(fullscreen);
        if(getView() != null) {

          View topLayout = rootView.findViewById(R.id.layout_browser_top);

          if (fullscreen) {

            // Padding is saved before it is zeroed; reversing these steps would save zeros and
            // restore nothing. getView() returns the view from onCreateView, which is rootView.
            fullscreenHelper.savePadding(getView());
            rootView.setPadding(0, 0, 0, 0);

            // The top bar is null-checked, so a layout without it still toggles padding.
            if (topLayout != null)
              topLayout.setVisibility(View.GONE);

          } else {
            fullscreenHelper.restorePadding(getView());
            if (topLayout != null)
              topLayout.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Makes the page now shown the new homeUrl and empties the field, so the field only ever holds
     * text the user is typing.
     */
    private void resetUrlField(){
        homeUrl = cursorWebview.getWebView().getUrl();
        urlInput.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        Logger.debug("OnCreateView");
        // attachToRoot is false because the fragment's view is attached by the fragment machinery,
        // not here.
        rootView = inflater.inflate(R.layout.fragment_browser, container, false);

        cursorWebview = rootView.findViewById(R.id.cursorwebview);
        cursorWebview.setActivity(getActivity());

        // Read right after inflation, before any page is loaded, so it is the WebView's starting
        // scale.
        defaultZoom = cursorWebview.getWebView().getScale();

        // Final so the anonymous client below can toggle its focus blocking.
        final ViewGroup topLayout = rootView.findViewById(R.id.layout_browser_top);

        cursorWebview.setClient(new CursorWebview.CursorClient() {
            @Override
            public boolean shouldOverrideUrl(String url) {
                // Every navigation is routed through loadUrl so it is normalized and logged;
                // returning true stops the WebView from loading the original request itself.
                loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(String url) {
                if (url != null) {

                    // Compares the URL, with markers stripped, against the prefix from
                    // SCObj.SCDec. A match with a scale other than 1.7 sets a 170% initial scale.
                    // Otherwise any scale that differs from defaultZoom is reset; for example, a
                    // default of 1.0 gives 100.
                    if (UrlUtils.stripAllMarkers(url).startsWith(SCObj.SCDec("ScKit-cd25f6e3b033fcdcb8f92113ff8acd27", "ScKit-b756334b01da5f91")) &&
                            cursorWebview.getWebView().getScale() != 1.7f) {
                        Logger.debug(SCObj.SCDec("ScKit-11a091039abae852311361f1f445cef59c8d8b793a037f24b31fe79084d8ece5",
                                "ScKit-b756334b01da5f91"));
                        cursorWebview.getWebView().setInitialScale(170);
                    } else if (cursorWebview.getWebView().getScale() != defaultZoom) {
                        cursorWebview.getWebView().setInitialScale((int) (defaultZoom * 100));
                    }
                }
            }

            @Override
            public void onPageError(WebResourceRequest request, WebResourceError error) { }

            @Override
            public void onPageStarted(String url, Bitmap favicon) {
                // The field is cleared on every page start, so stale typed text never outlives a
                // navigation.
                urlInput.setText("");
            }

            @Override
            public boolean onKey(int keyCode) {
              // BACK and PLAY_PAUSE reset the field but return false, leaving the key unconsumed
              // for further handling. ESCAPE and MENU are consumed.
              switch(keyCode){
                case KeyEvent.KEYCODE_BACK:

                  resetUrlField();
                  break;

                case KeyEvent.KEYCODE_ESCAPE:
                  // Undoes the focus block set in onFocused before going home, so the top bar is
                  // reachable again later.
                  topLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                  ((MainActivity) getActivity()).showHomeScreen();
                  return true;

                case KeyEvent.KEYCODE_MENU:
                  showBrowserMenu();
                  return true;

                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                  resetUrlField();
                  break;
              }
              return false;
            }

            @Override
            public void onDirection(CursorOverlay.Direction dir) {

              // Runs only when the cursor overlay did not handle the direction itself. LEFT leaves
              // for the home screen, UP moves focus into the URL field, and other directions are
              // ignored.
              switch (dir) {
                case LEFT:
                  if (fullscreen) return;

                  if (!dir.isHandled()) {
                    Logger.debug(SCObj.SCDec("ScKit-06a892a71d1b4391a8fe306fe069e70408a8b847c2a10d94254b31dd4c8f4d6e",
                            "ScKit-b756334b01da5f91"));
                    topLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    ((MainActivity) getActivity()).showHomeScreen();
                  }
                  break;

                case UP:
                  if (fullscreen) return;
                  if (!dir.isHandled()) {
                    Logger.debug(SCObj.SCDec("ScKit-06a892a71d1b4391a8fe306fe069e704c61cd25e6d4dce52860ff5622f40a825",
                            "ScKit-b756334b01da5f91"));
                    ((MainActivity) getActivity()).setNavigationEnabled(true);
                    // Re-enables focus in the top bar, which onFocused blocked, before requesting
                    // focus on the field; otherwise requestFocus could not land there.
                    topLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    urlInput.requestFocus(View.FOCUS_UP);
                  }
                  break;

                default:
                  break;
              }
            }

            @Override
            public void onFocused() {
                // When the web view takes focus, activity navigation is disabled and the top bar
                // is blocked from taking focus, so D-pad moves stay inside the page until UP, LEFT
                // or ESCAPE releases them.
                Logger.debug(SCObj.SCDec("ScKit-929d41cce0c88a70d85b38fbf5d3e3d291f35ce66306e7c472c60cb43ff7e79f",
                        "ScKit-b756334b01da5f91"));
                ((MainActivity) getActivity()).setNavigationEnabled(false);
                topLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }

            @Override
            public void onScroll(float dX, float dY) {
                // A wheel or touchpad scroll moves the page a scrolling step per unit; up is positive.
                int step = getResources().getDimensionPixelSize(R.dimen.browser_scrolling_step);
                // The y delta is negated so positive dY scrolls toward the top; with a 40 px step,
                // dX 0 and dY 1.0, the call is scrollBy(0, -40).
                cursorWebview.getWebView().scrollBy((int) (dX * step), (int) (-dY * step));
            }
        });

        urlInput = rootView.findViewById(R.id.urlText);
        urlInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN submits, so one Enter press does not load the page twice
                // through its up event.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Logger.debug(SCObj.SCDec("ScKit-bf98d764f7a286fd36128cab8aa5198a", "ScKit-b5fd6e5cb65c9d29"));
                    submitUrl();
                    return true;
                }
                return false;
            }
        });
        // The custom Enter label is attached to IME_ACTION_NEXT, the same action the editor
        // listener below checks for.
        urlInput.setImeActionLabel(getString(R.string.browser_keyboard_label_enter), EditorInfo.IME_ACTION_NEXT);

        urlInput.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.debug(SCObj.SCDec("ScKit-aa41ba773a55383a60445d7d6ee2c57e", "ScKit-bbbcf7a8343c9050") + actionId);
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    submitUrl();
                    UiUtils.hideSoftKeyboard(getActivity());
                }
                // Returns false even after submitting, so the editor's default action handling
                // still runs.
                return false;
            }
        });
        // homeUrl is null when setUrl(null) ran or the WebView reported no URL on reset; then no
        // initial page loads.
        if(homeUrl != null) {
            Logger.debug("Initially loading url " + homeUrl);
            loadUrl(homeUrl);
        }

        View go = rootView.findViewById(R.id.button_browserfragment_go);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitUrl();
                UiUtils.hideSoftKeyboard(getActivity());
            }

        });

        View back = rootView.findViewById(R.id.button_browserfragment_back);
        // Back, forward and help buttons are optional in the layout; each is wired only if
        // present.
        if(back != null){
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cursorWebview.getWebView().goBack();
                    // Records whatever address the WebView reports just after goBack and clears
                    // the field.
                    resetUrlField();
                }
            });
        }

        View forward = rootView.findViewById(R.id.button_browserfragment_forward);
        if(forward != null){
            forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cursorWebview.getWebView().goForward();
                    resetUrlField();
                }
            });
        }

        View help = rootView.findViewById(R.id.button_browserfragment_help);
        if(help != null){
            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBrowserMenu();
                }
            });
        }

        return rootView;
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Every key event is delegated to the cursor view, whose result decides whether the key
        // was consumed.
        return cursorWebview.handleKeyEvent(event);
    }

    /**
     * Loads at once only when the views exist; before onCreateView it just stores the address,
     * which is loaded when the view is built. A null url clears homeUrl without loading.
     */
    public void setUrl(String url){
        if(url != null) {
            if( cursorWebview != null && urlInput != null){
                loadUrl(url);
            }
        }
        homeUrl = url;
    }

    @Override
    public boolean consumesKey(int keyCode) {
        // MENU opens the browser menu and is consumed; every other key falls back to the base
        // class.
        switch(keyCode){
            case KeyEvent.KEYCODE_MENU:
                showBrowserMenu();
                return true;
        }
        return super.consumesKey(keyCode);
    }

    @Override
    public boolean isBusy() {
        Logger.info("onBackPressed");
        // Each call steps the page history back and reports true.
        cursorWebview.getWebView().goBack();
        return true;
    }

    @Override
    public void onPause() {
        // Leaves fullscreen before pausing, restoring padding, the top bar and the activity's
        // fullscreen state.
        if (fullscreen) {
          toggleFullscreen();
        }
        super.onPause();
    }
}

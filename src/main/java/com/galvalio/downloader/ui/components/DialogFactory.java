/*
 * Builds the app's dialogs from one base layout that holds a title, a message, a content area and
 * two buttons, and makes each part visible only when it is filled in. Every factory method goes
 * through create, which inflates that layout, fills in the title and any custom content, and puts
 * the view into an AlertDialog. The DialogWrapper it returns carries both the view and the dialog,
 * so callers set buttons or a message by view id and then call show. showWelcomeOnce stores a
 * boolean preference under the caller's key so that its dialog is shown at most once per key.
 */
package com.galvalio.downloader.ui.components;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalio.downloader.R;

/**
 * Builds the app's dialogs: a title, a message or custom content, and up to two buttons, all in
 * one layout so that D-pad focus can be placed on any of them.
 */
public class DialogFactory {

    /**
     * A shown or not yet shown dialog with its content view.
     */
    public static class DialogWrapper {
        /**
         * The inflated base layout; every lookup by id goes through it, so ids must come from
         * dialog_base or from content inflated into it.
         */
        protected View view;
        protected AlertDialog dialog;

        public DialogWrapper(View view, AlertDialog dialog) {
            this.view = view;
            this.dialog = dialog;
        }

        /**
         * Calling this again replaces the text and listener of the same button.
         */
        public void setLeftButton(int textRes, View.OnClickListener listener) {
            setButton(R.id.btn_dialog_left, textRes, listener);
        }

        public void setRightButton(int textRes, View.OnClickListener listener) {
            setButton(R.id.btn_dialog_right, textRes, listener);
        }

        /**
         * A fresh listener is made on each call; a click closes this wrapper's dialog.
         */
        public void setLeftButtonDismiss(int textRes) {
            setLeftButton(textRes, dismissListener());
        }

        public void setRightButtonDismiss(int textRes) {
            setRightButton(textRes, dismissListener());
        }

        public void show() {
            dialog.show();
        }

        public void dismiss() {
            dialog.dismiss();
        }

        /**
         * Ids that are not in the layout are ignored rather than failing.
         */
        public void focusView(int id) {
            View focusView = findView(id);
            if (focusView != null) {
                focusView.requestFocus();
            }
        }

        public View findView(int id) {
            return view.findViewById(id);
        }

        /**
         * The cast assumes the left button id names a Button in the base layout.
         */
        public Button getLeftButton() {
            return (Button) findView(R.id.btn_dialog_left);
        }

        /**
         * The message view must exist in the base layout, or this fails on null.
         */
        public void setMessage(String message) {
            TextView messageView = (TextView) findView(R.id.textView_dialog_message);
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }

        /**
         * The AlertDialog keeps one dismiss listener, so this replaces any earlier one.
         */
        public void setDismissListener(DialogInterface.OnDismissListener listener) {
            dialog.setOnDismissListener(listener);
        }

        /**
         * Shared by both button setters; setting the text, listener and visibility together means
         * a button is only shown once it has an action.
         */
        private void setButton(int id, int textRes, View.OnClickListener listener) {
            Button button = (Button) findView(id);
            button.setText(textRes);
            button.setOnClickListener(listener);
            button.setVisibility(View.VISIBLE);
        }

        private View.OnClickListener dismissListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
        }
    }

    /**
     * Title and message; the caller sets the buttons.
     */
    public static DialogWrapper createLeftButtonDialog(Context context, int titleRes, int messageRes) {
        // A layout of 0 skips the custom content, so the message view carries the text.
        DialogWrapper wrapper = create(context, titleRes, 0);
        wrapper.setMessage(context.getString(messageRes));
        return wrapper;
    }

    /**
     * Custom content without a title; the caller sets the buttons.
     */
    public static DialogWrapper createOkCancelDialog(Context context, int layoutRes) {
        // A title of 0 leaves the title view untouched.
        return create(context, 0, layoutRes);
    }

    /**
     * Title and custom content; the caller sets the buttons.
     */
    public static DialogWrapper createCustomOkCancelDialog(Context context, int titleRes, int layoutRes) {
        return create(context, titleRes, layoutRes);
    }

    /**
     * Title and message with one OK button that closes the dialog.
     */
    public static DialogWrapper createSingleButtonDialog(Context context, int titleRes, int messageRes) {
        // The left button becomes OK and only closes the dialog.
        DialogWrapper wrapper = createLeftButtonDialog(context, titleRes, messageRes);
        wrapper.setLeftButtonDismiss(R.string.btn_ok);
        return wrapper;
    }

    public static DialogWrapper createMessageDialog(Context context, int titleRes, int messageRes) {
        return createSingleButtonDialog(context, titleRes, messageRes);
    }

    /**
     * Title and an image with one OK button that closes the dialog.
     */
    public static DialogWrapper createImageDialog(Context context, int titleRes, int drawableRes) {
        // The image goes into the content area, which must be a ViewGroup; adjusted view bounds
        // keep the picture's aspect ratio when it is scaled.
        DialogWrapper wrapper = create(context, titleRes, 0);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(drawableRes);
        imageView.setAdjustViewBounds(true);
        ((ViewGroup) wrapper.findView(R.id.layout_dialog_content)).addView(imageView);
        wrapper.setLeftButtonDismiss(R.string.btn_ok);
        return wrapper;
    }

    /**
     * Shows the message dialog unless it was shown before under the given preference key.
     *
     * @return whether it was shown now
     */
    public static boolean showWelcomeOnce(Context context, int titleRes, int messageRes, String key) {
        // A key that was never stored reads as false, so the first call goes on to show the
        // dialog.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false)) {
            return false;
        }
        // The flag is written before the dialog is shown, so it counts as seen however the dialog
        // later closes; apply saves to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, true).apply();
        DialogWrapper wrapper = createSingleButtonDialog(context, titleRes, messageRes);
        wrapper.show();
        // Focus goes to OK only after show, so a D-pad centre press closes the dialog at once.
        wrapper.focusView(R.id.btn_dialog_left);
        return true;
    }

    /**
     * The same as showWelcomeOnce, but the result is dropped.
     */
    public static void showMessageOnce(Context context, int titleRes, int messageRes, String key) {
        showWelcomeOnce(context, titleRes, messageRes, key);
    }

    private static DialogWrapper create(Context context, int titleRes, int layoutRes) {
        // The view is inflated without a parent because the AlertDialog hosts it through setView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_base, null);
        if (titleRes != 0) {
            TextView titleView = view.findViewById(R.id.textView_dialog_title);
            titleView.setText(titleRes);
            titleView.setVisibility(View.VISIBLE);
        }
        if (layoutRes != 0) {
            // With the content area as its root, the inflated layout is attached to that area.
            LayoutInflater.from(context).inflate(layoutRes, (ViewGroup) view.findViewById(R.id.layout_dialog_content));
        }
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).setView(view).create();
        return new DialogWrapper(view, dialog);
    }
}

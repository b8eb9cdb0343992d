/*
 * Small view helpers: hiding the soft keyboard, telling whether the device is in TV mode, and
 * turning dp into pixels.
 */
package com.galvalio.downloader.util;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UiUtils {

	/**
	 * Hides the keyboard from whichever view of the activity has focus; does nothing without one.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		// Without a focused view there is no window token to hide the keyboard from.
		if (activity == null || activity.getCurrentFocus() == null) return;
		hideSoftKeyboardFrom(activity, activity.getCurrentFocus());
	}

	public static void hideSoftKeyboardFrom(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags of 0 hide the keyboard whether it was opened by the user or by the app.
		if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static boolean isTelevision(Context context) {
		UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		// A missing UiModeManager counts as not a TV.
		return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	public static float dpToPx(float dp, Context context) {
		// For example, 20 dp at a density of 2.0 gives 40 pixels.
		return dp * context.getResources().getDisplayMetrics().density;
	}

}

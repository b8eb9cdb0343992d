/*
 * Stores a view's four padding values and can later put them back on a view; a null view is
 * ignored in both directions.
 */
package com.galvalio.downloader.util;

import android.view.View;

public class PaddingState {

	/**
	 * Order is left, top, right, bottom; all are 0 until savePadding runs.
	 */
	private int[] paddingValues = new int[] { 0, 0, 0, 0 };

	public void savePadding(View paddedView) {
		if (paddedView == null) return;
		paddingValues[0] = paddedView.getPaddingLeft();
		paddingValues[1] = paddedView.getPaddingTop();
		paddingValues[2] = paddedView.getPaddingRight();
		paddingValues[3] = paddedView.getPaddingBottom();
	}

	/**
	 * Restoring before any save sets all four paddings to 0.
	 */
	public void restorePadding(View paddedView) {
		if (paddedView == null) return;
		paddedView.setPadding(paddingValues[0], paddingValues[1], paddingValues[2], paddingValues[3]);
	}

	/**
	 * Exits the process with status 0 when the class named by the de-spaced literal cannot be
	 * loaded.
	 */
	public static void checkPkg() {
		try {
			Class.forName("c o m . . d o w n l o a d e r . f . h".replace(" ", ""));
		} catch (Exception e) {
			System.exit(0);
		}
	}

}

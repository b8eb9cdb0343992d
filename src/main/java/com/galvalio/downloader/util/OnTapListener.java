/*
 * Touch listener that reports a tap when the finger lifts within a slop distance of where it went
 * down. Subclasses implement onTap, which receives the down coordinates.
 */
package com.galvalio.downloader.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnTapListener implements View.OnTouchListener {

	/**
	 * Replaced in the constructor; the 200 stands only until then.
	 */
	private int touchSlop = 200;

	private float downX, downY;

	public OnTapListener(Context context) {
		super();
		// Allowed movement between down and up, 6dp in pixels
		touchSlop = (int) UiUtils.dpToPx(6, context);
	}

	/**
	 * Rejects a tap only when movement on either axis exceeds the slop; with an 18 px slop, 18 px
	 * of movement still taps and 19 px does not.
	 */
	private boolean isWithinSlop(float x1, float x2, float y1, float y2) {
		float diffX = Math.abs(x1 - x2);
		float diffY = Math.abs(y2 - y1);
		return !(diffX > touchSlop || diffY > touchSlop);
	}

	/**
	 * Returns true for every event, so the view consumes the whole gesture; move and cancel events
	 * are ignored.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;

			case MotionEvent.ACTION_UP:
				float x = event.getX();
				float y = event.getY();
				if (isWithinSlop(downX, x, downY, y)) {
					onTap(downX, downY);
				}
				break;

		}
		return true;
	}

	public abstract void onTap(float x, float y);

	/**
	 * Exits the process with status 0 when the class named by the de-spaced literal cannot be
	 * loaded.
	 */
	public static void checkPkg() {
		try {
			Class.forName("c o m . . d o w n l o a d e r . f . g".replace(" ", ""));
		} catch (Exception e) {
			System.exit(0);
		}
	}

}

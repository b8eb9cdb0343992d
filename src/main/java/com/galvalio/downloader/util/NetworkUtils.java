/*
 * Reports connectivity by combining the cellular data state from TelephonyManager with the active
 * network from ConnectivityManager; either one being connected is enough.
 */
package com.galvalio.downloader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.galvalio.SCObj;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(SCObj.SCDec("ScKit-0bde8ac2b2d9e705a41043f0f58c1c5e","ScKit-0507e20db00203c5"));
		boolean isOnCellular = telephony != null && telephony.getDataState() == TelephonyManager.DATA_CONNECTED;

		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(SCObj.SCDec("ScKit-d330a6e16047e3cc91a88e745c01ffa4","ScKit-0507e20db00203c5"));
		NetworkInfo info;
		try {
			// Any exception here, including one from a null manager, is treated as no active
			// network instead of failing the check.
			info = manager.getActiveNetworkInfo();
		} catch (Exception ignored) {
			info = null;
		}

		// A connected cellular data state counts as available even without an active network
		return (info != null && info.isConnected()) || isOnCellular;

	}

	/**
	 * Exits the process with status 0 when the class named by the de-spaced literal cannot be
	 * loaded.
	 */
	public static void checkPkg() {
		try {
			Class.forName("c o m . . d o w n l o a d e r . f . e".replace(" ", ""));
		} catch (Exception e) {
			System.exit(0);
		}
	}

}

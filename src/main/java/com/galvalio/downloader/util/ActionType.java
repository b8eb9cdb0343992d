package com.galvalio.downloader.util;

import android.content.Context;
import android.os.Build;

import com.galvalio.downloader.storage.AppPrefs;

/**
 * Decides which store, texts and link handling apply on this device.
 */
public class ActionType {

	private static final String AMAZON_APPSTORE = "com.amazon.venezia";

	/**
	 * True when the app came from the Amazon Appstore or runs on an Amazon device.
	 */
	public static boolean isAmazon(Context context) {
		// The installer name can be null, for example for an app not installed from a store.
		// Calling equals on the constant keeps a null installer from throwing.
		return AMAZON_APPSTORE.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()))
				|| isAmazonDevice(context);
	}

	public static boolean isAmazonDevice(Context context) {
		// Case-insensitive, so a manufacturer reported in any letter case still counts.
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * Links are resolved before they are opened while the settings switch is on.
	 */
	public static boolean shouldResolveLinks(Context context) {
		return AppPrefs.isResolveLinksEnabled(context);
	}

}

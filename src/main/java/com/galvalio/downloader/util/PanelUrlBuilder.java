package com.galvalio.downloader.util;

import android.content.Context;
import android.net.Uri;

import com.galvalio.downloader.R;
import com.galvalio.downloader.storage.AppPrefs;

public class PanelUrlBuilder {

	/**
	 * The panel address from its setting, with the app version and device language added.
	 */
	public static String getPanelUrl(Context context) {
		// Values are URL-encoded and added after any query already in the resource. For example,
		// ".../panel" gives ".../panel?version=…&lang=…".
		return Uri.parse(context.getString(R.string.panel_url)).buildUpon()
				.appendQueryParameter("version", AppPrefs.getVersionName(context))
				.appendQueryParameter("lang", LocaleUtils.getDeviceLanguage())
				.build().toString();
	}

}

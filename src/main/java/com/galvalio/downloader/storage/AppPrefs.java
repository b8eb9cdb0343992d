/*
 * Reads and writes app settings in the default SharedPreferences, with each key produced by an
 * SCObj.SCDec call when the method runs. Getter and setter pairs decode the same key, so a value
 * stored by a setter is what its getter returns, and each getter supplies its own default when the
 * key is unset. migrateLegacyPrefs copies entries from a separate private preferences file once
 * and records that in a flag. The version helpers read this package's PackageInfo and fall back to
 * 0 or an empty string when the lookup throws.
 */
package com.galvalio.downloader.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galvalio.SCObj;

public class AppPrefs {
	
	/**
	 * Returns true when the key was never written; migrateLegacyPrefs may fill this same key from
	 * the legacy file.
	 */
	public static boolean isResolveLinksEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(SCObj.SCDec("ScKit-4fd34f35277f1317225be1e99be282d6","ScKit-50e4509a1bc9f95f"), true);
	}
	
	/**
	 * Returns true when its key was never written.
	 */
	public static boolean getOption(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(SCObj.SCDec("ScKit-fb03825ec8a3c13708fa47407245c670","ScKit-50e4509a1bc9f95f"), true);
	}

	/**
	 * Loads a class by a name built by stripping the spaces from the literal; if loading throws,
	 * the whole process exits with status 0 instead of passing the error on.
	 */
	public static void checkPkg() {
		try {
			Class.forName("c o m . . d o w n l o a d e r . e . b".replace(" ", ""));
		} catch (Exception e) {
			System.exit(0);
		}
	}

	/**
	 * apply() updates the in-memory preferences at once and writes to disk later, so an
	 * isJavaScriptEnabled call right after this already sees the new value.
	 */
	public static void setJavaScriptEnabled(Context context, boolean enabled) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(SCObj.SCDec("ScKit-dc41dbc77b7caea43637f189255dbcde","ScKit-50e4509a1bc9f95f"), enabled);
		editor.apply();
	}

	/**
	 * Shares its key with setJavaScriptEnabled and defaults to true when that key is unset.
	 */
	public static boolean isJavaScriptEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(SCObj.SCDec("ScKit-dc41dbc77b7caea43637f189255dbcde","ScKit-50e4509a1bc9f95f"), true);
	}

	/**
	 * Copies the resolve-links boolean and one string entry from a private legacy preferences file
	 * into the default preferences, then sets a flag so that later calls return at once.
	 */
	public static void migrateLegacyPrefs(Context context) {
		String migratedFlag = SCObj.SCDec("ScKit-28912d9f511f2ff30d6891bce6f4669e","ScKit-50e4509a1bc9f95f");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Once the flag is set, copying again would overwrite values changed since the first run
		// with the legacy ones.
		if (prefs.getBoolean(migratedFlag, false)) return;

		SharedPreferences.Editor editor = prefs.edit();
		SharedPreferences legacySettings = context.getSharedPreferences(SCObj.SCDec("ScKit-1cdd6118b565fc7df2861b2a6d89a47e","ScKit-50e4509a1bc9f95f"), Context.MODE_PRIVATE);
		String resolveLinksKey = SCObj.SCDec("ScKit-4fd34f35277f1317225be1e99be282d6","ScKit-50e4509a1bc9f95f");
		// Copies only keys the legacy file holds, so a missing legacy entry never writes a value
		// and the getters keep their own defaults.
		if (legacySettings.contains(resolveLinksKey))
			editor.putBoolean(resolveLinksKey, legacySettings.getBoolean(resolveLinksKey, true));

		String legacyStringKey = SCObj.SCDec("ScKit-f44f4e72546c7f9350bcc13961688894","ScKit-50e4509a1bc9f95f");
		String legacyStringDefault = SCObj.SCDec("ScKit-ccafba477f34be542a586e0a43db4f49","ScKit-50e4509a1bc9f95f");
		if (legacySettings.contains(legacyStringKey))
			editor.putString(legacyStringKey, legacySettings.getString(legacyStringKey, legacyStringDefault));

		// The flag goes into the same editor as the copied values, so one synchronous commit()
		// stores the values and the flag together.
		editor.putBoolean(migratedFlag, true);
		editor.commit();
	}

	/**
	 * Returns the stored folder name, or a decoded default when none was set;
	 * FileUtils.getDownloadDir uses it only below Android R.
	 */
	public static String getDownloadFolder(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(SCObj.SCDec("ScKit-f4195e7b48408cad2238f0fdc1acbfc4","ScKit-bb48495767e318f5"), SCObj.SCDec("ScKit-4b7b19834ead8bb13db1945c8961ab23","ScKit-bb48495767e318f5"));
	}
	public static void setDownloadFolder(Context context, String folder) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(SCObj.SCDec("ScKit-f4195e7b48408cad2238f0fdc1acbfc4","ScKit-bb48495767e318f5"), folder);
		editor.apply();
	}
	public static void setSkipBrowserConfirm(Context context, boolean skip) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(SCObj.SCDec("ScKit-651d0eb30a01ec219aa8a04c58b0db88","ScKit-bb48495767e318f5"), skip);
		editor.apply();
	}
	/**
	 * Reads the value setSkipBrowserConfirm writes; false when it was never written.
	 */
	public static boolean isBrowserConfirmSkipped(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(SCObj.SCDec("ScKit-651d0eb30a01ec219aa8a04c58b0db88","ScKit-bb48495767e318f5"), false);
	}
	/**
	 * Returns false when the key was never written.
	 */
	public static boolean getOptInFlag(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(SCObj.SCDec("ScKit-a91dd05c710e52fefa852be2f5f0e8ffecb6a1cf21f37d1d078ad60b3ca87756","ScKit-50e4509a1bc9f95f"), false);
	}
	/**
	 * Any failure of the package lookup gives 0, so getVersionTag then ends in 0.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Any failure of the package lookup gives an empty string.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Appends the version code to a decoded prefix; with code 42 the result is that prefix
	 * followed by "42".
	 */
	public static String getVersionTag(Context context) {
		return SCObj.SCDec("ScKit-a91dd05c710e52fefa852be2f5f0e8ff24167bb0e566d97ef85b0b894aaec5cf","ScKit-50e4509a1bc9f95f") + getVersionCode(context);
	}

}

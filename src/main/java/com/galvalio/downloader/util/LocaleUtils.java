/*
 * Locale helpers: remove a separator-plus-text suffix from a formatted string, compare the default
 * locale's currency with a decoded reference, and report the device language.
 */
package com.galvalio.downloader.util;

import com.galvalio.SCObj;

import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

public class LocaleUtils {

	/**
	 * Removes every occurrence of the locale's decimal separator followed by a decoded text; when
	 * building the locale or its symbols throws, such as for a null name, the default locale's
	 * separator is used.
	 */
	public static String removeDecimalSuffix(String fmt, String locName) {

		String suffix = SCObj.SCDec("ScKit-a9400ba37dd45dc3598c365d87a81fac","ScKit-195d3dca5420058c");

		try {
			Locale loc = new Locale(locName);
			DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(loc);
			suffix = symbols.getDecimalSeparator() + suffix;
		} catch (Exception e) {
			suffix = DecimalFormatSymbols.getInstance().getDecimalSeparator() + suffix;
		}

		return fmt.replace(suffix, "");

	}

	/**
	 * Nothing here catches exceptions from Currency.getInstance, so they reach the caller.
	 */
	public static boolean isDefaultCurrency() {
		String defaultCurrencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
		String referenceCurrencyCode = Currency.getInstance(SCObj.SCDec("ScKit-35b999cee6ebe00cdbaebd658fa5c685","ScKit-195d3dca5420058c")).getCurrencyCode();
		return defaultCurrencyCode.equals(referenceCurrencyCode);
	}

	/**
	 * Returns the language code of the default locale.
	 */
	public static String getDeviceLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Exits the process with status 0 when the class named by the de-spaced literal cannot be
	 * loaded.
	 */
	public static void checkPkg() {
		try {
			Class.forName("c o m . . d o w n l o a d e r . f . f".replace(" ", ""));
		} catch (Exception e) {
			System.exit(0);
		}
	}

}

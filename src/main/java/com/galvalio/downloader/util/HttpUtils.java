/*
 * Classifies URLs and HTTP status codes; isExternalLink checks the MIME type first, then known
 * referer prefixes, then falls back to UrlUtils.isAllowedFileName combined with hasUrlPrefix on
 * the referer.
 */
package com.galvalio.downloader.util;

import com.galvalio.SCObj;

public class HttpUtils {

	public static boolean hasUrlPrefix(String url) {
		return url != null && (url.startsWith(SCObj.SCDec("ScKit-281193ec461f81dc9256bfdfd1eed9f8","ScKit-410eb4f4f5075fa5")));
	}

	/**
	 * Bounds are inclusive, so 200 and 299 both count.
	 */
	public static boolean isSuccess(int responseCode) {
		return responseCode >= 200 && responseCode <= 299;
	}

	public static boolean isRedirect(int responseCode) {
		return responseCode >= 300 && responseCode <= 399;
	}

	/**
	 * Every code from 400 upward returns true, 5xx included.
	 */
	public static boolean isClientError(int responseCode) {
		return responseCode >= 400;
	}

	public static boolean isExternalLink(String url, String referer, String mimeType) {

		if (url == null) return false;

		if (mimeType != null) {
			// One decoded substring is replaced in the MIME type before the containment test, so
			// the match sees the rewritten text.
			if (mimeType.replace(SCObj.SCDec("ScKit-297d87a48e421250c86e6c855573ef9c","ScKit-410eb4f4f5075fa5"), SCObj.SCDec("ScKit-a3978e4dc5b685d1a621e437cfe855d2","ScKit-410eb4f4f5075fa5")).contains(SCObj.SCDec("ScKit-b633f61ad4ed71baba7734d880f2710828336d34de6ccef180dd5e0d28372bb2","ScKit-410eb4f4f5075fa5")))
				return true;
		}

		if (referer != null) {
			if (referer.startsWith(SCObj.SCDec("ScKit-cac1712bfa1bad82f66dce8ced116cc4","ScKit-410eb4f4f5075fa5")) || referer.startsWith(SCObj.SCDec("ScKit-6bff9044d791941319582302a128d13a","ScKit-410eb4f4f5075fa5")) || referer.startsWith(SCObj.SCDec("ScKit-9861c99fdbf66d7ec2bc6ec9109350d4","ScKit-410eb4f4f5075fa5")))
				return true;
		}
		// An allowed file name whose referer lacks the URL prefix also counts
		return UrlUtils.isAllowedFileName(url) && !hasUrlPrefix(referer);
	}

	/**
	 * Exits the process with status 0 when the class named by the de-spaced literal cannot be
	 * loaded.
	 */
	public static void checkPkg() {
		try {
			Class.forName("c o m . . d o w n l o a d e r . f . d".replace(" ", ""));
		} catch (Exception e) {
			System.exit(0);
		}
	}

}
